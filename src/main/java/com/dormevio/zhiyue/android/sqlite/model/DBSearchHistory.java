package com.dormevio.zhiyue.android.sqlite.model;

/**
 * A search word the user entered (search_history), per user.
 */
public class DBSearchHistory {

    public String userId, keyword;
    public long time;

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, keyword TEXT, time INTEGER)";
    }
}
