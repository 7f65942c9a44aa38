package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports to the server what became of a push message (ignored, broken, duplicate, shown, opened).
 * The report is sent on a background thread; failures are only logged.
 */
public class UserClickCommiter {

    private static final String TAG = "UserClickCommiter";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "user-click-commiter");
        t.setDaemon(true);
        return t;
    });

    public enum MessageProcessResult {
        /** the message targets an app this application is not in charge of */
        IGNORED_FOR_APPID,
        /** the push intent came without extras */
        NULL_BUNDLE,
        /** the push came without a payload */
        NULL_BUNDLE_PAYLOAD,
        /** the payload is not a push message this app understands */
        INVALID_MESSAGE,
        /** the same message was seen before */
        DUPLICATED,
        /** shown as a system notification */
        NOTIFIED,
        /** its screen was opened at once */
        OPENED
    }

    private final ZhiyueApplication application;

    public UserClickCommiter(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext instanceof ZhiyueApplication) {
            application = (ZhiyueApplication) appContext;
        } else if (context instanceof ZhiyueApplication) {
            application = (ZhiyueApplication) context;
        } else {
            application = ZhiyueApplication.getApplication();
        }
    }

    /**
     * Sends key (the message key), extra (the push type) and result to the server.
     */
    public void commitMessageNofity(final String key, final String extra, final MessageProcessResult result) {
        if (application == null || result == null) {
            return;
        }
        final ZhiyueModel model = application.getBaseZhiyueModel();
        if (model == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    model.commitMessageNotify(key, extra, result.name());
                } catch (Exception e) {
                    Log.w(TAG, "commit message notify failed: " + key + " " + result + " " + e);
                }
            }
        });
    }
}
