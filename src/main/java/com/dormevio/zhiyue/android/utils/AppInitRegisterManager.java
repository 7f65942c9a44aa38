package com.dormevio.zhiyue.android.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the work waiting for app start-up to end; start-up calls doEnd(), which runs every
 * registered AppInitImp (an imp usually replays its queue and unregisters itself).
 */
public class AppInitRegisterManager {

    private static final AppInitRegisterManager INSTANCE = new AppInitRegisterManager();

    // Copy-on-write: an imp may unregister itself from its doEnd.
    private final CopyOnWriteArrayList<AppInitImp> imps = new CopyOnWriteArrayList<>();

    public static AppInitRegisterManager getInstance() {
        return INSTANCE;
    }

    public void register(AppInitImp imp) {
        imps.addIfAbsent(imp);
    }

    public void unRegister(AppInitImp imp) {
        imps.remove(imp);
    }

    /** Runs doEnd() of every registered imp; a failing imp does not stop the others. */
    public void doEnd() {
        for (AppInitImp imp : imps) {
            try {
                imp.doEnd();
            } catch (Exception e) {
                Log.e("AppInitRegisterManager", "doEnd failed: " + e);
            }
        }
    }

    /** Work to run when start-up has ended; subclasses override doEnd(). */
    public static class AppInitImp {

        public void doEnd() {
        }
    }
}
