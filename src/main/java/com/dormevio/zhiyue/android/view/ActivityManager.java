/*
 * Keeps a process-wide list of live screens in creation order, guarded by the instance lock;
 * ZhiyueActivity adds and removes each screen, and exit finishes them all.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前打开的界面，退出应用时统一关闭。
 * ZhiyueActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        // A screen added twice stays listed once and null is ignored, so a single remove takes a
        // screen out fully.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every tracked screen, newest first, and forgets them. */
    public void exit() {
        List<Activity> open;
        // Copying and clearing under the lock, then finishing outside it, keeps the lock free
        // while screens finish, and the loop works on a copy that add or remove cannot change.
        synchronized (this) {
            open = new ArrayList<Activity>(activities);
            activities.clear();
        }
        // Walks from the end, so the most recently created screen finishes first; screens already
        // finishing are skipped.
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
