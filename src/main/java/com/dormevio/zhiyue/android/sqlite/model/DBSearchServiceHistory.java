package com.dormevio.zhiyue.android.sqlite.model;

/**
 * A search word of the service search (search_service_history).
 */
public class DBSearchServiceHistory {

    public String userId;
    public String keyword;
    public long time;

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, keyword TEXT, time INTEGER)";
    }
}
