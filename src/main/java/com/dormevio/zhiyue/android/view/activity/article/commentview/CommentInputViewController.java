/*
 * Holds the posting logic shared by comment inputs: which article or comment a new comment
 * answers, the pictures to send, and the post itself. A reply target set by beginReplyMeta stays
 * until a successful post or onCancelReplyComment restores the default, and each change is handed
 * to the subclass through showReplyMeta. post trims the text, snapshots the target and pictures,
 * then in the background uploads the pictures and sends the comment. It reports start and end
 * through onPosting and the outcome to the callback.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

import java.util.List;

/** Posting logic of a comment input (reply target, pictures, post); subclasses bind the views. */
public abstract class CommentInputViewController {

    /** What a new comment answers: the article, and the comment replied to (null for none). */
    public static class ReplyMeta {
        public final String replyText;
        public final String articleId;
        public final String commentId;
        public final String articleItemId;

        public ReplyMeta(String replyText, String articleId, String commentId, String articleItemId) {
            this.replyText = replyText;
            this.articleId = articleId;
            this.commentId = commentId;
            this.articleItemId = articleItemId;
        }
    }

    public interface Callback {
        /** Called after every post attempt; successUploaded tells whether the server took it. */
        void onNewComment(ActionMessage am, boolean successUploaded);
    }

    protected final Activity activity;
    protected final ZhiyueModel model;
    /**
     * Public, so code outside can reach the pictures it holds; post takes a snapshot of them when
     * a post begins.
     */
    public final ImageUploadController imageUploadController;
    private final ReplyMeta defaultReplyMeta;
    /**
     * Current reply target; starts as, and returns to, defaultReplyMeta.
     */
    private ReplyMeta replyMeta;
    private Callback callback;

    protected CommentInputViewController(Activity activity, ReplyMeta defaultReplyMeta, Callback callback) {
        this.activity = activity;
        this.model = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
        this.imageUploadController = new ImageUploadController(activity.getContentResolver());
        this.defaultReplyMeta = defaultReplyMeta;
        this.replyMeta = defaultReplyMeta;
        this.callback = callback;
    }

    protected abstract void showReplyMeta(ReplyMeta meta);

    /** A post starts (true) or has ended (false); success tells whether it was taken. */
    protected abstract void onPosting(boolean posting, boolean success);

    /** Toasts the server's reason for a refusal, else the fallback text. */
    public static void toastFailure(Activity activity, ActionMessage am, int fallback) {
        // A null answer or a blank message falls back to the given string resource.
        Toast.makeText(activity, am != null && StringUtils.isNotBlank(am.getMessage())
                ? am.getMessage() : activity.getString(fallback), Toast.LENGTH_SHORT).show();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ReplyMeta getDefaultReplayMeta() {
        return defaultReplyMeta;
    }

    public ReplyMeta getReplyMeta() {
        return replyMeta;
    }

    public void beginReplyMeta(ReplyMeta meta) {
        replyMeta = meta;
        showReplyMeta(meta);
    }

    public void onCancelReplyComment() {
        beginReplyMeta(defaultReplyMeta);
    }

    /** Sends text with the attached pictures (uploaded first); a blank text never reaches the server. */
    public void post(String text) {
        final String content = text.trim();
        if (content.isEmpty()) {
            Toast.makeText(activity, R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both are read before the task starts, so a reply target changed or a picture added while
        // the post runs does not affect this post.
        final ReplyMeta target = replyMeta;
        final List<Object> pictures = imageUploadController.snapshot();
        new GenericAsyncTask<ActionMessage>() {
            @Override
            protected void query(Result result) throws Exception {
                // Pictures are uploaded in the same background step, before the comment is sent;
                // if the upload throws, the comment is not sent and the post counts as failed.
                result.result = model.postComment(target.articleId, target.articleItemId,
                        target.commentId, content, imageUploadController.upload(pictures, model));
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
                onPosting(true, false);
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                ActionMessage am = (ActionMessage) result;
                // Success needs no exception, an answer, and code 0.
                boolean ok = ex == null && am != null && am.getCode() == 0;
                if (ok) {
                    // Only a successful post resets the reply target; after a failure it stays
                    // set.
                    onCancelReplyComment();
                } else {
                    toastFailure(activity, am, R.string.comment_post_failed);
                }
                // onPosting runs before the callback, and the callback runs on success and failure
                // alike.
                onPosting(false, ok);
                if (callback != null) {
                    callback.onNewComment(am, ok);
                }
            }
        }).execute();
    }
}
