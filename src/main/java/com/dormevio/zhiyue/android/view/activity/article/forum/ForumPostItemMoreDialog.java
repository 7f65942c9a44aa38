package com.dormevio.zhiyue.android.view.activity.article.forum;

/**
 * The listeners of a comment's "more" dialog: reply (forum style, the reply becomes the draft's
 * target) and, for the user's own comment, delete. CommentItemClickDialog.show shows it untitled.
 */
public class ForumPostItemMoreDialog {

    public interface OnReplyClickListener {
        /**
         * forumCommentId becomes the draft's target, and userNick goes into the reply prefix.
         */
        void onReply(String forumCommentId, String userNick);
    }

    public interface OnDeletedCommentCallback {
        /** Called once the server has deleted the comment. */
        void onDeletedComment();
    }
}
