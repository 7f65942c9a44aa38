package com.dormevio.zhiyue.android.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the work waiting for app start-up to end (push callbacks that arrived early). Start-up calls
 * doEnd() once, which runs every registered AppInitImp; an imp usually replays its queue and then
 * unregisters itself.
 */
public class AppInitRegisterManager {

    private static final String TAG = "AppInitRegisterManager";

    private static final AppInitRegisterManager INSTANCE = new AppInitRegisterManager();

    // Copy-on-write: an imp that unregisters (or registers) from its doEnd does not disturb the walk.
    private final CopyOnWriteArrayList<AppInitImp> imps = new CopyOnWriteArrayList<>();

    private AppInitRegisterManager() {
    }

    public static AppInitRegisterManager getInstance() {
        return INSTANCE;
    }

    public void register(AppInitImp imp) {
        if (imp != null) {
            imps.addIfAbsent(imp);
        }
    }

    public void unRegister(AppInitImp imp) {
        if (imp != null) {
            imps.remove(imp);
        }
    }

    /**
     * Runs doEnd() of every imp registered now; a failing imp does not stop the others.
     */
    public void doEnd() {
        Log.d(TAG, "doEnd, registered: " + imps.size());
        for (AppInitImp imp : imps) {
            try {
                imp.doEnd();
            } catch (Exception e) {
                Log.e(TAG, "doEnd failed: " + e);
            }
        }
    }

    /**
     * Work to run when start-up has ended. Subclasses override doEnd() and call super first.
     */
    public static class AppInitImp {

        private volatile long endedAt;

        public void doEnd() {
            endedAt = System.currentTimeMillis();
        }

        /** When doEnd() last ran (0 = not yet). */
        public long getEndedAt() {
            return endedAt;
        }
    }
}
