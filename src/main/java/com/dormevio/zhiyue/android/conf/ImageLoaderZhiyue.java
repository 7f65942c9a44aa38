/*
 * Turns fixed dp sizes into this screen's pixel sizes once, when SizeModel is first loaded.
 */
package com.dormevio.zhiyue.android.conf;

import android.content.res.Resources;

public class ImageLoaderZhiyue {

    /** Image sizes in pixels of this screen. */
    public static class SizeModel {
        public static final int width50dp = dp(50);
        public static final int height50dp = dp(50);

        static int dp(int dp) {
            // Rounds dp × density; for example, 50 dp at density 1.5 gives 75 px.
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }
    }
}
