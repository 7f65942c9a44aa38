package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.AlertDialog;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;

/**
 * The dialog of a tapped comment: reply, and delete when it is the user's own comment.
 */
public class CommentItemClickDialog {

    public interface OnReplyClickListener {
        void onReply(String commentId, String name);
    }

    public static AlertDialog show(Activity activity, final ArticleComment comment, boolean mine,
                                   final OnReplyClickListener replyListener,
                                   final Runnable deleteAction) {
        String[] items = mine
                ? new String[]{activity.getString(R.string.comment_reply), activity.getString(R.string.comment_delete)}
                : new String[]{activity.getString(R.string.comment_reply)};
        return new AlertDialog.Builder(activity)
                .setTitle(comment.getName())
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        replyListener.onReply(comment.getId(), comment.getName() == null ? "" : comment.getName());
                    } else {
                        deleteAction.run();
                    }
                }).show();
    }
}
