package com.dormevio.zhiyue.android.sqlite.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An unsent comment text (draft) of a user, kept per target: type ("article"), article id and the
 * id of the comment replied to ("0" for a comment on the article itself).
 */
public class DBCommentContent {

    public static final String _userId = "userId";
    public static final String _type = "type";
    public static final String _articleId = "articleId";
    public static final String _commentId = "commentId";
    public static final String _content = "content";
    public static final String _time = "time";

    public String userId;
    public String type;
    public String articleId;
    public String commentId;
    public String content;
    public String time;

    public DBCommentContent(String userId, String type, String articleId, String commentId,
                            String content, String time) {
        this.userId = userId;
        this.type = type;
        this.articleId = articleId;
        this.commentId = commentId;
        this.content = content;
        this.time = time;
    }

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + _userId + " TEXT, " + _type + " TEXT, " + _articleId + " TEXT, "
                + _commentId + " TEXT, " + _content + " TEXT, " + _time + " TEXT)";
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(_userId, userId);
        values.put(_type, type);
        values.put(_articleId, articleId);
        values.put(_commentId, commentId);
        values.put(_content, content);
        values.put(_time, time);
        return values;
    }

    public static DBCommentContent fromCursor(Cursor c) {
        return new DBCommentContent(c.getString(c.getColumnIndex(_userId)),
                c.getString(c.getColumnIndex(_type)), c.getString(c.getColumnIndex(_articleId)),
                c.getString(c.getColumnIndex(_commentId)), c.getString(c.getColumnIndex(_content)),
                c.getString(c.getColumnIndex(_time)));
    }
}
