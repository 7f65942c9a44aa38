// Stand-in for the MagicWindow (zxinsight) SDK: onKillProcess closes the analytics session.
package com.zxinsight;

public final class Session {

    public static volatile long endedAt;

    public static void onKillProcess() {
        endedAt = System.currentTimeMillis();
    }
}
