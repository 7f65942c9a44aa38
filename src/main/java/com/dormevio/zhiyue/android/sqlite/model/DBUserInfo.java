package com.dormevio.zhiyue.android.sqlite.model;

/**
 * A cached user profile (user_info); info is the raw profile json.
 */
public class DBUserInfo {

    public String userId, name, avatar, info;
    public long updateTime;

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, name TEXT, avatar TEXT, info TEXT, updateTime INTEGER)";
    }
}
