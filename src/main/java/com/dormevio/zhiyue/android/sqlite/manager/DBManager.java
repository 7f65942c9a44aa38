package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.ZhiyueHelper;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Base of the table managers: opens zhiYue.db through ZhiyueHelper.
 */
public class DBManager {

    private final ZhiyueHelper helper;

    public DBManager(Context context) {
        helper = new ZhiyueHelper(context.getApplicationContext());
    }

    /** The writable database, or null when it cannot be opened. */
    protected SQLiteDatabase getDb() {
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("DBManager", "open zhiYue.db failed: " + e);
            return null;
        }
    }
}
