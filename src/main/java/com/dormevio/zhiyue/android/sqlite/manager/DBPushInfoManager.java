/*
 * Reads, adds and prunes rows of the push_info table, each time taking a handle from DBManager's
 * getDb and running the call through NBSSQLiteInstrumentation. Inserts do not check for an
 * existing key, so one key can hold several rows. The lookup returns the row with the largest
 * timeStamp, and deletePushInfo removes rows by age whatever their key.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.model.DBPushInfo;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DBPushInfoManager extends DBManager{

    public static final String TABLE_NAME = "push_info";

    public DBPushInfoManager(Context context) {
        super(context);
    }

    /**
     * Returns null when getDb gives no handle or no row has this key. Otherwise it returns the
     * newest row, because the query sorts by timeStamp descending and only the first row is read.
     * Only key and timeStamp are copied into the result.
     */
    public DBPushInfo getDBPushInfo(String key) {
    	SQLiteDatabase db = this.getDb();
    	if(db == null){
    		return null;
    	}

    	DBPushInfo dbPushInfo = null;

		String selection =  DBPushInfo._key
				+ "=?";
		String[] selectionArgs = new String[] { key };

		String orderBy = DBPushInfo._timeStamp + " desc";
		Cursor cursor =null;
		if (db instanceof SQLiteDatabase) {
			cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, null,
					selection, selectionArgs, null, null, orderBy );
		}
		else {
			cursor = db.query(TABLE_NAME, null,
					selection, selectionArgs, null, null, orderBy );
		}
		if (cursor.moveToNext()) {
			dbPushInfo = new DBPushInfo();
			dbPushInfo.key = cursor.getString(cursor.getColumnIndex(DBPushInfo._key));
			dbPushInfo.timeStamp = cursor.getLong(cursor.getColumnIndex(DBPushInfo._timeStamp));

		}
		cursor.close();
		return dbPushInfo;
    }

    /**
     * With a null handle the call does nothing. The finally block ends the transaction even if
     * toContentValues or the insert throws; in that case setTransactionSuccessful was never
     * reached, so the insert is rolled back.
     */
    public void addDBPushInfo(DBPushInfo dbPushInfo) {
    	SQLiteDatabase db = this.getDb();
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = dbPushInfo.toContentValues();
				if (db instanceof SQLiteDatabase) {
					NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values );
				}
				else {
					db.insert(TABLE_NAME, null, values);
				}

				db.setTransactionSuccessful();

			} finally {
				db.endTransaction();
			}
		}
    }

    //删除timeStamp小于等于这个时间的记录
    public void deletePushInfo(long timeStamp) {
        SQLiteDatabase db = this.getDb();
        if (db == null) {
            return;
        }
        // Example: with timeStamp 1000, rows stamped 1000 or lower are removed and a row stamped
        // 1001 stays. The value is bound as its decimal text.
        String selection = DBPushInfo._timeStamp + "<=?";
        String[] selctionArgs = new String[]{timeStamp + ""};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, TABLE_NAME, selection, selctionArgs);
        }
        else {
            db.delete(TABLE_NAME, selection, selctionArgs);
        }

    }
}
