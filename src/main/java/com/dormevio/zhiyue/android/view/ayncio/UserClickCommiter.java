package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Reports to the server, off the main thread, a push message that was not handled.
 */
public class UserClickCommiter {

    public enum MessageProcessResult {
        /**
         * The constant names go to the server as they are, so renaming one changes the reported
         * value.
         */
        IGNORED_FOR_APPID,
        NULL_BUNDLE,
        NULL_BUNDLE_PAYLOAD
    }

    private final ZhiyueApplication application;

    public UserClickCommiter(Context context) {
        application = (ZhiyueApplication) context.getApplicationContext();
    }

    /** Sends key, the push type and result to the server. */
    public void commitMessageNofity(final String key, final String pushType, final MessageProcessResult result) {
        new GenericAsyncTask<Void>() {
            @Override
            protected void query(Result r) {
                // Errors are logged here, so the task never reports a failure.
                try {
                    application.getBaseZhiyueModel().commitMessageNotify(key, pushType, result.name());
                } catch (Exception e) {
                    Log.w("UserClickCommiter", "commit message notify failed: " + key + " " + e);
                }
            }
        }.execute();
    }
}
