/*
 * Records named app events: each public method passes a fixed event name to trace, which logs it
 * at debug level with the calling context's class name. It then adds the event to the
 * application's DataStatistic when both the application and its statistic exist.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 事件跟踪：记入日志和本次运行的 DataStatistic
 */
public class ZhiyueEventTrace {

    private static final String TAG = "ZhiyueEventTrace";

    /**
     * Package-private, so only code in this package can record an event name other than the fixed
     * ones.
     */
    static void trace(Context context, String event) {
        Log.d(TAG, event + " " + context.getClass().getSimpleName());
        ZhiyueApplication application = ZhiyueApplication.getApplication();
        // Before the application object exists, or while it holds no statistic, the event is only
        // logged, not counted.
        DataStatistic statistic = application != null ? application.getDataStatistic() : null;
        if (statistic != null) {
            statistic.add(event);
        }
    }

    public static void applicationOnCreate(Context context) {
        trace(context, "applicationOnCreate");
    }

    public static void startAppContextInitAboutUiWait(Context context) {
        trace(context, "startAppContextInitAboutUiWait");
    }

    public static void applicationOnCreateCheckJump(Context context) {
        trace(context, "applicationOnCreateCheckJump");
    }

    public static void applicationOnCreateReset2App(Context context) {
        trace(context, "applicationOnCreateReset2App");
    }

    public static void onKillProcess(Context context) {
        trace(context, "onKillProcess");
    }

    public static void goComment(Context context) {
        trace(context, "goComment");
    }
}
