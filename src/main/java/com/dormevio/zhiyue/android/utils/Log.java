package com.dormevio.zhiyue.android.utils;

/**
 * 日志工具：调试模式下输出到系统日志，p() 为推送相关的日志
 */
public class Log {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void p(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.i("push_" + tag, msg);
        }
    }
}
