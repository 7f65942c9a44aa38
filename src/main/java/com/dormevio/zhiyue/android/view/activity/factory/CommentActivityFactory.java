/*
 * Pairs an Intent builder for the comment screen with readers of the same three extras, so the
 * keys stay private and callers never spell them. Reading an extra that was never put gives null
 * for the ids and 0 for the count.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.CommentActivity;

/** Builds the Intent of the comment screen and reads its extras back. */
public class CommentActivityFactory {

    private static final String EXTRA_ARTICLE_ID = "comment_article_id";
    private static final String EXTRA_ARTICLE_ITEM_ID = "comment_article_item_id";
    private static final String EXTRA_COMMENT_COUNT = "comment_count";

    public static Intent createIntent(Context context, String articleId, String articleItemId,
                                      int commentCount) {
        // putExtra returns the Intent, so the three extras chain into one expression.
        return new Intent(context, CommentActivity.class).putExtra(EXTRA_ARTICLE_ID, articleId)
                .putExtra(EXTRA_ARTICLE_ITEM_ID, articleItemId).putExtra(EXTRA_COMMENT_COUNT, commentCount);
    }

    public static String getInputArticleId(Intent intent) {
        return intent.getStringExtra(EXTRA_ARTICLE_ID);
    }

    public static String getInputArticleItemId(Intent intent) {
        return intent.getStringExtra(EXTRA_ARTICLE_ITEM_ID);
    }

    public static int getCommentCount(Intent intent) {
        return intent.getIntExtra(EXTRA_COMMENT_COUNT, 0);
    }
}
