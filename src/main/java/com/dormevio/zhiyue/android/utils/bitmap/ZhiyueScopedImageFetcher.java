package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;

/**
 * An image fetcher owned by one screen: a smaller cache of its own, paused and flushed with the
 * screen (setExitTasksEarly / flushCache in onPause), so the app-wide fetcher is not affected.
 */
public class ZhiyueScopedImageFetcher extends ZhiyueImageFetcher {

    public ZhiyueScopedImageFetcher(Context context) {
        super(context, (int) (Runtime.getRuntime().maxMemory() / 32));
    }
}
