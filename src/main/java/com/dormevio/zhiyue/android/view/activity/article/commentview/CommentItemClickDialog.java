package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;

/**
 * The dialog of a tapped comment (titled with its author) or of its "more" button (untitled):
 * reply, and delete when it is the user's own comment.
 */
public class CommentItemClickDialog {

    public interface OnReplyClickListener {
        void onReply(String commentId, String name);
    }

    /** deleteAction deletes on the server and then calls the screen's deleted callback. */
    public static void show(Activity activity, final ArticleComment comment, String title, boolean mine,
                            final OnReplyClickListener replyListener, final Runnable deleteAction) {
        String reply = activity.getString(R.string.comment_reply);
        // A missing author name becomes "" so the reply listener never gets null.
        final String name = comment.getName() == null ? "" : comment.getName();
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(mine ? new String[]{reply, activity.getString(R.string.comment_delete)} : new String[]{reply},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is always reply. Index 1, delete, exists only when mine
                                // is true.
                                if (which == 0) {
                                    replyListener.onReply(comment.getId(), name);
                                } else {
                                    // The dialog only calls deleteAction; the server call and the
                                    // deleted callback are its job.
                                    deleteAction.run();
                                }
                            }
                        }).show();
    }
}
