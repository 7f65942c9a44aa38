/*
 * Image viewer screen: reads the title, description and image address from the launching intent
 * through ImgViewerActivityFactory, fills the header and description, and loads the image with a
 * fetcher scoped to this screen. The fetcher is created before the null-image return, so onResume
 * and onPause, which use it without a check, always find it set.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;

/** Shows one image (a URL) with its title and description. */
public class ImgViewerActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

    private ZhiyueScopedImageFetcher imageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_viewer);
        Intent intent = getIntent();
        // The header gets the default title first; a title from the intent then replaces it.
        super.initHeader1Btn(R.string.title_activity_img_viewer, R.drawable.ico_arrowleft);
        String title = ImgViewerActivityFactory.getTitle(intent);
        if (title != null) {
            super.setHeaderTitle(title);
        }
        ((TextView) findViewById(R.id.img_viewer_desc)).setText(ImgViewerActivityFactory.getDesc(intent));

        String image = ImgViewerActivityFactory.getImage(intent);
        ImageView imageView = (ImageView) findViewById(R.id.img_viewer_image);
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        if (image == null) {
            return;
        }
        imageFetcher.loadImage(image, imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, pending loads are told to stop early and cached images are flushed;
        // onResume lets loads run again.
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }
}
