package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures attached to the comment being written: picked ones by their content Uri, taken
 * ones as the camera's Bitmap. They are read and uploaded only when the comment is sent.
 */
public class ImageUploadController {

    public static final int MAX_IMAGES = 3;

    private final ContentResolver resolver;
    private final List<Object> images = new ArrayList<Object>();

    public ImageUploadController(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public boolean canAdd() {
        return images.size() < MAX_IMAGES;
    }

    public void addImage(Uri uri) {
        images.add(uri);
    }

    public void addImage(Bitmap bitmap) {
        images.add(bitmap);
    }

    /** The pictures attached now (a copy, safe to hand to a background task). */
    public List<Object> snapshot() {
        return new ArrayList<Object>(images);
    }

    /**
     * Drops the attached pictures. recycleBitmaps also frees the taken photos' bitmaps; pass false
     * while a preview may still be drawing them.
     */
    public void clearImages(boolean recycleBitmaps) {
        if (recycleBitmaps) {
            for (Object image : images) {
                if (image instanceof Bitmap) {
                    ((Bitmap) image).recycle();
                }
            }
        }
        images.clear();
    }

    /** Uploads each picture (off the main thread) and returns the URLs in order. */
    public List<String> upload(List<Object> pictures, ZhiyueModel model) throws Exception {
        List<String> urls = new ArrayList<String>();
        for (Object picture : pictures) {
            urls.add(model.uploadImage(toBytes(picture)));
        }
        return urls;
    }

    private byte[] toBytes(Object picture) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (picture instanceof Bitmap) {
            ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else {
            InputStream in = resolver.openInputStream((Uri) picture);
            if (in == null) {
                throw new IOException("cannot open " + picture);
            }
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        if (out.size() == 0) {
            throw new IOException("empty picture " + picture);
        }
        return out.toByteArray();
    }
}
