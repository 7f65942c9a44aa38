package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * Binds CommentInputViewV2 to the posting logic: send, take or pick a picture, emoticons, the
 * reply prefix and the draft calls.
 */
public class CommentInputViewV2Controller extends CommentInputViewController {

    private final CommentInputViewV2 view;
    private final int takePictureCode;
    private final int peekPictureCode;

    /**
     * loginRequestCode is the request code a sign-in screen would answer to; here the user the
     * server gave this device posts, so no sign-in is started.
     */
    public CommentInputViewV2Controller(ZhiyueActivity activity, final CommentInputViewV2 view,
                                        int loginRequestCode, boolean snsBindShow,
                                        ReplyMeta defaultReplyMeta, int takePictureCode,
                                        int peekPictureCode, Callback callback) {
        super(activity, defaultReplyMeta, callback);
        this.view = view;
        this.takePictureCode = takePictureCode;
        this.peekPictureCode = peekPictureCode;
        view.sendButton.setOnClickListener(v -> post(view.getText()));
        view.takeButton.setOnClickListener(v -> requestPicture(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), takePictureCode));
        view.pickButton.setOnClickListener(v -> requestPicture(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), peekPictureCode));
        setSnsBindShow(snsBindShow);
        showReplyMeta(defaultReplyMeta);
    }

    private void requestPicture(Intent intent, int requestCode) {
        if (!imageUploadController.canAdd()) {
            Toast.makeText(activity, R.string.comment_too_many_images, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.comment_no_picture_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** Takes the picture a camera or gallery returned: its data Uri, or the camera's "data" Bitmap. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != takePictureCode && requestCode != peekPictureCode)
                || resultCode != Activity.RESULT_OK || data == null || !imageUploadController.canAdd()) {
            return;
        }
        Uri uri = data.getData();
        Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
        if (uri != null) {
            imageUploadController.addImage(uri);
            view.addImage(uri);
        } else if (extra instanceof Bitmap) {
            imageUploadController.addImage((Bitmap) extra);
            view.addImage((Bitmap) extra);
        }
    }

    @Override
    protected void showReplyMeta(ReplyMeta meta) {
        view.setReplyHint(meta == null ? null : meta.replyText);
    }

    @Override
    protected void onPosting(boolean posting, boolean success) {
        view.sendButton.setEnabled(!posting);
        if (!posting && success) {
            view.clearText();
        }
    }

    public void setVisible(boolean visible) {
        view.setVisible(visible);
    }

    public void setSnsBindShow(boolean show) {
        view.setSnsBindShow(show);
    }

    public void onEmojiconClicked(Emoticon emoticon) {
        view.text.insertEmoticon(emoticon);
    }

    public void onEmoticonBackspaceClicked(View v) {
        view.text.backspace();
    }

    public void setDBCommentShowCallback(CommentInputViewV2.DBCommentShowCallback callback) {
        view.setDBCommentShowCallback(callback);
    }

    public void findDBCommentContent() {
        view.findDBCommentContent();
    }

    public void setDBCommentId(String commentId) {
        view.setDBCommentId(commentId);
    }

    public void setDBUserId(String userId) {
        view.setDBUserId(userId);
    }

    public void addCommentContent(DBCommentContent content) {
        view.addCommentContent(content);
    }
}
