package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.ZhiyueHelper;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Base of the table managers: opens zhiYue.db through ZhiyueHelper, which creates or upgrades the
 * schema on first use. The helper keeps the opened database, so getDb() is cheap after the first call.
 */
public class DBManager {

    private static final String TAG = "DBManager";

    private final Context context;
    private ZhiyueHelper helper;

    public DBManager(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * The writable database, or null when there is no context or it cannot be opened.
     */
    protected synchronized SQLiteDatabase getDb() {
        if (context == null) {
            return null;
        }
        try {
            if (helper == null) {
                helper = new ZhiyueHelper(context);
            }
            return helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "open zhiYue.db failed: " + e);
            return null;
        }
    }
}
