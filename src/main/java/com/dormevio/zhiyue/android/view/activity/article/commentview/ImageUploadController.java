package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The pictures attached to the comment (picked: content Uri, taken: Bitmap), uploaded on sending. */
public class ImageUploadController {

    private final ContentResolver resolver;
    private final List<Object> images = new ArrayList<Object>();

    public ImageUploadController(ContentResolver resolver) {
        this.resolver = resolver;
    }

    void addImage(Object uriOrBitmap) {
        images.add(uriOrBitmap);
    }

    List<Object> snapshot() {
        // Returns a copy, so an upload works on a fixed list while pictures are added or cleared.
        return new ArrayList<Object>(images);
    }

    /** Drops the attached pictures; recycleBitmaps is not used (the taken photos are not recycled). */
    public void clearImages(boolean recycleBitmaps) {
        images.clear();
    }

    /** Uploads each picture (off the main thread) and returns the URLs in order. */
    List<String> upload(List<Object> pictures, ZhiyueModel model) throws Exception {
        List<String> urls = new ArrayList<String>();
        for (Object picture : pictures) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Anything that is not a Bitmap is cast to Uri.
            if (picture instanceof Bitmap) {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = resolver.openInputStream((Uri) picture)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Each picture is held in memory in full. Any failure aborts the rest, and no URLs are
            // returned.
            urls.add(model.uploadImage(out.toByteArray()));
        }
        return urls;
    }
}
