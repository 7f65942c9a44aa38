// Stand-in for the MagicWindow (zxinsight) SDK: onKillProcess closes the analytics session.
package com.zxinsight;

public final class Session {

    private static volatile long endedAt;

    public static void onKillProcess() {
        endedAt = System.currentTimeMillis();
        android.util.Log.i("MagicWindow", "session ended at " + endedAt);
    }
}
