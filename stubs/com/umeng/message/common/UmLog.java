// Stand-in for the Umeng push SDK: its log helper, writing to the Android log.
package com.umeng.message.common;

import android.util.Log;

public final class UmLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
