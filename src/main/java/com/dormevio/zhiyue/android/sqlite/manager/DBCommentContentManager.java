package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;

/** The comment drafts of table comment_content, one row per user, type, article and reply target. */
public class DBCommentContentManager extends DBManager {

    public static final String TABLE_NAME = "comment_content";

    private static final String[] KEY = {DBCommentContent._userId, DBCommentContent._type,
            DBCommentContent._articleId, DBCommentContent._commentId};
    private static final String WHERE_KEY = KEY[0] + "=? AND " + KEY[1] + "=? AND " + KEY[2] + "=? AND " + KEY[3] + "=?";

    public DBCommentContentManager(Context context) {
        super(context);
    }

    /** The key's values, a null one as "". */
    private static String[] keyArgs(String... key) {
        for (int i = 0; i < key.length; i++) {
            key[i] = key[i] == null ? "" : key[i];
        }
        return key;
    }

    /** The draft text stored for the key, or null. */
    public String find(String userId, String type, String articleId, String commentId) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return null;
        }
        try (Cursor c = db.query(TABLE_NAME, new String[]{DBCommentContent._content}, WHERE_KEY,
                keyArgs(userId, type, articleId, commentId), null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Replaces the draft stored under the same key; a blank text only removes it. */
    public void save(DBCommentContent d) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return;
        }
        String[] key = keyArgs(d.userId, d.type, d.articleId, d.commentId);
        db.delete(TABLE_NAME, WHERE_KEY, key);
        if (d.content != null && !d.content.trim().isEmpty()) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < KEY.length; i++) {
                values.put(KEY[i], key[i]);
            }
            values.put(DBCommentContent._content, d.content);
            values.put(DBCommentContent._time, d.time);
            db.insert(TABLE_NAME, null, values);
        }
    }
}
