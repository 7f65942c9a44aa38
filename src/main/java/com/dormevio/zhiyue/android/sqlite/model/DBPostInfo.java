package com.dormevio.zhiyue.android.sqlite.model;

/**
 * An unsent post kept as a draft (post_info).
 */
public class DBPostInfo {

    public String userId, clipId, title, content, images;
    public long time;

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, clipId TEXT, title TEXT, content TEXT, images TEXT, time INTEGER)";
    }
}
