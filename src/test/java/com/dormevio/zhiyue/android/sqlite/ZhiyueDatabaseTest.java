/*
 * Checks that zhiYue.db ends at version 8 with eight app tables, whether it is created fresh or
 * upgraded from an older install. assertAllTables opens the database through ZhiyueHelper, which
 * creates or upgrades it, lists the tables from sqlite_master and compares them with ALL.
 * oldInstall writes a database file by hand at a chosen version, so the helper has to take its
 * upgrade path on the next open. The fresh-install test also checks how the push-info manager
 * keeps and deletes records by timestamp.
 */
package com.dormevio.zhiyue.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.sqlite.manager.DBPushInfoManager;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;
import com.dormevio.zhiyue.android.sqlite.model.DBPushInfo;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchSecondHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchServiceHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSubjectSearchHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ZhiyueDatabaseTest extends TestSupport {

    /**
     * The eight app tables, held sorted so that a failing comparison prints the names in order.
     */
    private static final Set<String> ALL = new TreeSet<>(Set.of("user_info", "search_history", "comment_content",
            "search_second_history", "search_service_history", "post_info", "subject_search_history", "push_info"));

    /** Opens zhiYue.db through the app's helper: version 8 with all eight tables. */
    private static void assertAllTables() {
        SQLiteDatabase db = new ZhiyueHelper(app()).getWritableDatabase();
        Set<String> names = new TreeSet<>();
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        // Drops the tables that Android and SQLite add for their own bookkeeping, so only app
        // tables are compared.
        names.removeAll(Set.of("android_metadata", "sqlite_sequence"));
        assertEquals(8, db.getVersion());
        assertEquals(ALL, names);
        db.close();
    }

    /** An old install: a database of the given version holding the given tables. */
    private static void oldInstall(int version, String... sqls) {
        // Starts from no file, so nothing from an earlier test remains.
        app().deleteDatabase("zhiYue.db");
        // openOrCreateDatabase needs the parent directory to exist, which it may not on a fresh
        // app.
        app().getDatabasePath("zhiYue.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("zhiYue.db"), null);
        for (String sql : sqls) {
            db.execSQL(sql);
        }
        // SQLiteOpenHelper compares this stored version with its own, so a lower value makes it
        // run the upgrade on the next open.
        db.setVersion(version);
        db.close();
    }

    // A fresh install, opened through DBManager by the push-info manager
    @Test
    public void freshInstallHasVersion8WithAllTables() {
        // With no file present, the manager's first write creates the database.
        app().deleteDatabase("zhiYue.db");
        DBPushInfoManager manager = new DBPushInfoManager(app());
        long now = System.currentTimeMillis();
        manager.addDBPushInfo(new DBPushInfo("fresh-key", now - 1000));
        // A second add under the same key; reading the key back gives the later time.
        manager.addDBPushInfo(new DBPushInfo("fresh-key", now));
        assertEquals(now, manager.getDBPushInfo("fresh-key").timeStamp);
        // A cutoff half a second before the kept time leaves the record, while a cutoff equal to
        // it removes it, so the bound is inclusive.
        manager.deletePushInfo(now - 500);
        assertEquals(now, manager.getDBPushInfo("fresh-key").getTimeStamp());
        manager.deletePushInfo(now);
        assertNull(manager.getDBPushInfo("fresh-key"));
        assertAllTables();
    }

    @Test
    public void upgradeFromVersion1Or7EndsWithAllTables() {
        // A version 1 file holding only user_info must gain the other seven tables.
        oldInstall(1, DBUserInfo.toTableString("user_info"));
        assertAllTables();
        // A version 7 file has every table but push_info.
        oldInstall(7, DBUserInfo.toTableString("user_info"), DBSearchHistory.toTableString("search_history"),
                DBCommentContent.toTableString("comment_content"),
                DBSearchSecondHistory.toTableString("search_second_history"),
                DBSearchServiceHistory.toTableString("search_service_history"),
                DBPostInfo.toTableString("post_info"),
                DBSubjectSearchHistory.toTableString("subject_search_history"));
        assertAllTables();
    }
}
