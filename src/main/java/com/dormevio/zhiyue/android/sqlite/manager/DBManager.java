package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.ZhiyueHelper;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Base of the table managers: opens zhiYue.db through ZhiyueHelper.
 */
public class DBManager {

    // one helper (one connection pool on zhiYue.db) for all managers of the application
    private static ZhiyueHelper sharedHelper;
    private static Context sharedContext;
    private final ZhiyueHelper helper;

    public DBManager(Context context) {
        synchronized (DBManager.class) {
            if (sharedContext != context.getApplicationContext()) {
                sharedContext = context.getApplicationContext();
                sharedHelper = new ZhiyueHelper(sharedContext);
            }
            helper = sharedHelper;
        }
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
