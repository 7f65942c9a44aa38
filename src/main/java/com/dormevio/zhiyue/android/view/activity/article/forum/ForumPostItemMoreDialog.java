package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.app.AlertDialog;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;

/**
 * The dialog of a comment's "more" button: reply (forum style, the reply becomes the draft's
 * target) and, for the user's own comment, delete.
 */
public class ForumPostItemMoreDialog {

    public interface OnReplyClickListener {
        void onReply(String forumCommentId, String userNick);
    }

    public interface OnDeletedCommentCallback {
        /** Called once the server has deleted the comment. */
        void onDeletedComment();
    }

    /**
     * deleteAction deletes the comment on the server; whoever runs it calls the activity's
     * OnDeletedCommentCallback once the server has done so.
     */
    public static AlertDialog show(Activity activity, final ArticleComment comment, boolean mine,
                                   final OnReplyClickListener replyListener,
                                   final Runnable deleteAction) {
        String[] items = mine
                ? new String[]{activity.getString(R.string.comment_reply), activity.getString(R.string.comment_delete)}
                : new String[]{activity.getString(R.string.comment_reply)};
        return new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        replyListener.onReply(comment.getId(), comment.getName() == null ? "" : comment.getName());
                    } else {
                        deleteAction.run();
                    }
                }).show();
    }
}
