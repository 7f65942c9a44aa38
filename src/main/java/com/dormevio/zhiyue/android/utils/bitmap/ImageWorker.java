package com.dormevio.zhiyue.android.utils.bitmap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageWorker {

    /**
     * Drops the images shown by every ImageView inside view (view itself included), so their
     * bitmaps can be freed once the image cache lets go of them.
     */
    public static void recycleImageViewChilds(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleImageViewChilds(group.getChildAt(i));
            }
        }
    }
}
