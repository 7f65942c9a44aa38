/*
 * Writes the image, id, title and description extras into an Intent for the image viewer and
 * starts it from the given activity. The static getters read the image, title and description back
 * on the viewer side. The keys are package-visible, so classes in this package can also read the
 * extras by key.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;

/**
 * Starts the image viewer with an image URL (its callers pass remote true).
 */
public class ImgViewerActivityFactory {

    static final String EXTRA_IMAGE = "image";
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESC = "desc";

    public static void start(Activity activity, String image, String id, String title, String desc,
            boolean remote) {
        Intent intent = new Intent(activity, ImgViewerActivity.class);
        intent.putExtra(EXTRA_IMAGE, image);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESC, desc);
        activity.startActivity(intent);
    }

    public static String getImage(Intent intent) {
        return intent.getStringExtra(EXTRA_IMAGE);
    }

    public static String getTitle(Intent intent) {
        return intent.getStringExtra(EXTRA_TITLE);
    }

    public static String getDesc(Intent intent) {
        return intent.getStringExtra(EXTRA_DESC);
    }
}
