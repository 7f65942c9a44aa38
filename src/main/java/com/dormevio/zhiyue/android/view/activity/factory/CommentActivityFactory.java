package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.CommentActivity;

/**
 * Builds the Intent of the comment screen and reads its extras back.
 */
public class CommentActivityFactory {

    public static final int REQUEST_CODE = 0x1c0;

    private static final String EXTRA_ARTICLE_ID = "comment_article_id";
    private static final String EXTRA_ARTICLE_ITEM_ID = "comment_article_item_id";
    private static final String EXTRA_COMMENT_COUNT = "comment_count";

    public static Intent createIntent(Context context, String articleId, String articleItemId,
                                      int commentCount) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_ARTICLE_ITEM_ID, articleItemId);
        intent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
        return intent;
    }

    /** Opens the screen for a result: the changed list and count come back in onActivityResult. */
    public static void start(Activity activity, String articleId, String articleItemId,
                             int commentCount) {
        activity.startActivityForResult(createIntent(activity, articleId, articleItemId,
                commentCount), REQUEST_CODE);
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
