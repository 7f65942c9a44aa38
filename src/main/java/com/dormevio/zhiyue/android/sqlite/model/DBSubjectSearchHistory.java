package com.dormevio.zhiyue.android.sqlite.model;

/**
 * A search word used inside a subject (subject_search_history).
 */
public class DBSubjectSearchHistory {

    public String userId, subjectId, keyword;
    public long time;

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, subjectId TEXT, keyword TEXT, time INTEGER)";
    }
}
