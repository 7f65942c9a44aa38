package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;

/**
 * Reads and writes the comment drafts of table comment_content, one row per user, type, article
 * and reply target.
 */
public class DBCommentContentManager extends DBManager {

    public static final String TABLE_NAME = "comment_content";

    private static final String WHERE_KEY = DBCommentContent._userId + "=? AND "
            + DBCommentContent._type + "=? AND " + DBCommentContent._articleId + "=? AND "
            + DBCommentContent._commentId + "=?";

    public DBCommentContentManager(Context context) {
        super(context);
    }

    private static String[] keyArgs(String userId, String type, String articleId, String commentId) {
        return new String[]{nn(userId), nn(type), nn(articleId), nn(commentId)};
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    /** The stored draft for the key, or null when there is none (or no database). */
    public DBCommentContent find(String userId, String type, String articleId, String commentId) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(TABLE_NAME, null, WHERE_KEY,
                keyArgs(userId, type, articleId, commentId), null, null, "_id desc", "1");
        try {
            return cursor.moveToFirst() ? DBCommentContent.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the draft stored under the same key. A blank text removes the draft, so a sent
     * comment leaves none behind.
     */
    public void save(DBCommentContent content) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return;
        }
        content.userId = nn(content.userId);
        content.type = nn(content.type);
        content.articleId = nn(content.articleId);
        content.commentId = nn(content.commentId);
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, WHERE_KEY, keyArgs(content.userId, content.type,
                    content.articleId, content.commentId));
            if (content.content != null && content.content.trim().length() > 0) {
                db.insert(TABLE_NAME, null, content.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
