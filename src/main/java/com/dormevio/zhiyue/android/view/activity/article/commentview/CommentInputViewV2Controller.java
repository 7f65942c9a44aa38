/*
 * Wires the V2 comment input view to the inherited posting controller. The send button passes the
 * typed text to post, and the take and pick buttons start camera and gallery activities. Their
 * results come back through onActivityResult and are attached both to the upload list and to the
 * view. The superclass calls showReplyMeta and onPosting to reflect the reply target and the
 * posting state. Drafts are read through a database manager keyed by the view's user id, type,
 * article id and comment id, so setDBUserId and setDBCommentId must run before
 * findDBCommentContent for the lookup to use the new key.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.sqlite.manager.DBCommentContentManager;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/** Binds CommentInputViewV2 to the posting logic, pictures, emoticons, reply prefix and drafts. */
public class CommentInputViewV2Controller extends CommentInputViewController {

    private final CommentInputViewV2 view;
    private final DBCommentContentManager drafts;
    private CommentInputViewV2.DBCommentShowCallback showCallback;

    /** No sign-in is started for loginRequestCode: the user the server gave this device posts. */
    public CommentInputViewV2Controller(final ZhiyueActivity activity, final CommentInputViewV2 view,
                                        int loginRequestCode, boolean snsBindShow,
                                        ReplyMeta defaultReplyMeta, final int takePictureCode,
                                        final int peekPictureCode, Callback callback) {
        super(activity, defaultReplyMeta, callback);
        this.view = view;
        // One draft manager per controller, built on the activity context.
        this.drafts = new DBCommentContentManager(activity);
        view.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed unchanged; any trimming or emptiness check is left to
                // post.
                post(view.text.getText().toString());
            }
        });
        view.footer.findViewById(R.id.comment_btn_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an output Uri the camera returns its photo as a small Bitmap in the
                // "data" extra, which onActivityResult picks up.
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), takePictureCode);
            }
        });
        view.footer.findViewById(R.id.comment_btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), peekPictureCode);
            }
        });
        setSnsBindShow(snsBindShow);
    }

    /** Attaches the picture a gallery (its data Uri) or the camera (its "data" Bitmap) returned. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one with no Intent gives null. Otherwise a gallery Uri wins over a
        // camera Bitmap.
        Object picture = resultCode != Activity.RESULT_OK || data == null ? null
                : data.getData() != null ? data.getData() : data.getParcelableExtra("data");
        if (picture != null) {
            // The picture goes into the upload list and the view in the same order, so the shown
            // thumbnails match what will be uploaded.
            imageUploadController.addImage(picture);
            view.addImage(picture);
        }
    }

    @Override
    protected void showReplyMeta(ReplyMeta meta) {
        // A blank reply text, as for a plain comment, restores the view's default hint.
        view.text.setHint(StringUtils.isBlank(meta.replyText) ? view.defaultHint : meta.replyText);
    }

    @Override
    protected void onPosting(boolean posting, boolean success) {
        // Send stays disabled while a post is in flight, so a second tap cannot start a second
        // post.
        view.sendButton.setEnabled(!posting);
        if (success) {
            // Text is cleared only on success, so a failed post keeps what the user typed.
            view.text.setText("");
        }
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the footer frees its layout space.
        view.footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSnsBindShow(boolean show) {
        view.footer.findViewById(R.id.comment_sns_bind).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onEmojiconClicked(Emoticon emoticon) {
        view.text.insertEmoticon(emoticon);
    }

    public void onEmoticonBackspaceClicked(View v) {
        view.text.backspace();
    }

    public void setDBCommentShowCallback(CommentInputViewV2.DBCommentShowCallback callback) {
        showCallback = callback;
    }

    /** Hands the draft stored under the view's key, if any, to the show callback. */
    public void findDBCommentContent() {
        // The key is all four view fields, so values changed by setDBUserId or setDBCommentId take
        // effect here.
        String draft = drafts.find(view.userId, view.type, view.articleId, view.commentId);
        if (draft != null) {
            // The show callback is needed only when a draft is found, but setDBCommentShowCallback
            // must have been called by then.
            showCallback.showComment(draft);
        }
    }

    public void setDBCommentId(String commentId) {
        view.commentId = commentId;
    }

    public void setDBUserId(String userId) {
        view.userId = userId;
    }

    public void addCommentContent(DBCommentContent content) {
        // The content passed in is saved as given; this method does not apply the view's key
        // fields to it.
        drafts.save(content);
    }
}
