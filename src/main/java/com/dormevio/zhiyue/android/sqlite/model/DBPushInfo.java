package com.dormevio.zhiyue.android.sqlite.model;

import android.content.ContentValues;

/**
 * One row of push_info: the text of a push message and when it was first seen.
 */
public class DBPushInfo {

    public static final String _key = "key";
    public static final String _timeStamp = "timeStamp";

    public String key;
    public long timeStamp;

    public DBPushInfo() {
    }

    public DBPushInfo(String key, long timeStamp) {
        this.key = key;
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(_key, key);
        values.put(_timeStamp, timeStamp);
        return values;
    }

    public static String toTableString(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, \""
                + _key + "\" TEXT, " + _timeStamp + " INTEGER)";
    }
}
