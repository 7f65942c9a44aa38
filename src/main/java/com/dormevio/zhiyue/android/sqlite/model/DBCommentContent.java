package com.dormevio.zhiyue.android.sqlite.model;

/** A user's unsent comment text per type ("article"), article and reply target ("0" for none). */
public class DBCommentContent {

    public static final String _userId = "userId";
    public static final String _type = "type";
    public static final String _articleId = "articleId";
    public static final String _commentId = "commentId";
    public static final String _content = "content";
    public static final String _time = "time";

    public final String userId;
    public final String type;
    public final String articleId;
    public final String commentId;
    public final String content;
    public final String time;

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
}
