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
        return new ArrayList<Object>(images);
    }

    /** Drops the attached pictures; recycleBitmaps also frees the taken photos (not while previewed). */
    public void clearImages(boolean recycleBitmaps) {
        for (Object image : images) {
            if (recycleBitmaps && image instanceof Bitmap) {
                ((Bitmap) image).recycle();
            }
        }
        images.clear();
    }

    /** Uploads each picture (off the main thread) and returns the URLs in order. */
    List<String> upload(List<Object> pictures, ZhiyueModel model) throws Exception {
        List<String> urls = new ArrayList<String>();
        for (Object picture : pictures) {
            byte[] bytes;
            if (picture instanceof Bitmap) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
                bytes = out.toByteArray();
            } else {
                try (InputStream in = resolver.openInputStream((Uri) picture)) {
                    bytes = in.readAllBytes();
                }
            }
            urls.add(model.uploadImage(bytes));
        }
        return urls;
    }
}
