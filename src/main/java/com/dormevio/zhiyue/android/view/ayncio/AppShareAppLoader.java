package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.SocialShare;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Loads the app's share info (QR image, share text) from the server off the main thread and hands
 * it to the callback on the main thread. On failure the callback gets what the model already holds
 * (null if nothing was ever loaded).
 */
public class AppShareAppLoader {

    public interface Callback {
        void handle(SocialShare share);
    }

    private static final String TAG = "AppShareAppLoader";

    private final ZhiyueModel model;
    private Callback callback;

    public AppShareAppLoader(ZhiyueModel model) {
        this.model = model;
    }

    public AppShareAppLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        new GenericAsyncTask<SocialShare>() {
            @Override
            protected void query(Result result) throws Exception {
                // A null from the server reaches the callback as null.
                result.result = model.queryShareApp();
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                SocialShare share = (SocialShare) result;
                if (ex != null) {
                    Log.w(TAG, "share info not loaded: " + ex);
                    // On failure the callback gets the model's cached share, which may be null.
                    share = model.getShareApp();
                }
                // A callback set after execute but before the result arrives is still used.
                if (callback != null) {
                    callback.handle(share);
                }
            }
        }).execute();
    }
}
