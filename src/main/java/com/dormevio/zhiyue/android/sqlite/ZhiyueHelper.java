/*
 * Opens the app's SQLite database file and brings its schema to version 8 by running the table
 * definitions that the DB* model classes build with toTableString. For a new file,
 * SQLiteOpenHelper calls onCreate, which creates all eight tables. For a file stored at a lower
 * version, it calls onUpgrade, which creates only the tables that version lacked. Every statement
 * goes through NBSSQLiteInstrumentation.execSQL. DATABASE_VERSION, the table order in onCreate and
 * the switch cases in onUpgrade must stay in step, because upgrade case N runs onCreate's list
 * from table N+1 onward.
 */
package com.dormevio.zhiyue.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;
import com.dormevio.zhiyue.android.sqlite.model.DBPushInfo;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchSecondHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchServiceHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSubjectSearchHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBUserInfo;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class ZhiyueHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper. Changing it opens a different, empty file, which
     * onCreate would then build from scratch.
     */
    private static final String DATABASE_NAME = "zhiYue.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file and calls
     * onUpgrade with the stored one as oldVersion. Raising it for a ninth table also needs that
     * table appended to onCreate, added to cases 1 to 7, and given a new case 8; otherwise
     * upgraded installs never get it.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Only passes name, default cursor factory and version. The file is opened or created later,
     * on the first getReadableDatabase or getWritableDatabase call, and that is when onCreate or
     * onUpgrade runs.
     */
    public ZhiyueHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once per new file and creates the eight tables in the same order onUpgrade relies on,
     * so a new install and an upgraded one end with the same set of tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // user_info is the only table no upgrade case creates, so it is the one already present at
        // version 1.
        String sql = DBUserInfo.toTableString("user_info");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        sql = DBSearchHistory.toTableString("search_history");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        sql = DBCommentContent.toTableString("comment_content");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        sql = DBSearchSecondHistory.toTableString("search_second_history");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        sql = DBSearchServiceHistory.toTableString("search_service_history");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        sql = DBPostInfo.toTableString("post_info");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        sql = DBSubjectSearchHistory.toTableString("subject_search_history");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }

        // push_info comes last here, and every upgrade case from 1 to 7 creates it, so it is the
        // table version 8 brought in.
        sql = DBPushInfo.toTableString("push_info");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    // Each case creates every table added after the old version, then stops.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }

        // Example: a file stored at version 5 takes case 5 and gets post_info,
        // subject_search_history and push_info, the sixth to eighth tables of onCreate. The cases
        // do not fall through, so each one repeats every later table itself; newVersion plays no
        // part in the choice.
        switch (oldVersion) {
            case 1:

                // sql is declared under case 1, but a switch body is a single scope in Java, so
                // cases 2 to 7 assign this same variable. Putting case 1 in its own braces would
                // leave those cases with no declaration and stop compilation.
                String sql = DBSearchHistory.toTableString("search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBCommentContent.toTableString("comment_content");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }


                sql = DBSearchSecondHistory.toTableString("search_second_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSearchServiceHistory.toTableString("search_service_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }


                sql = DBPostInfo.toTableString("post_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSubjectSearchHistory.toTableString("subject_search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                // Without this break, control would run on into case 2 and execute its six
                // statements again for tables this case just created.
                break;

            // A version 2 file already holds user_info and search_history, so the work starts at
            // comment_content, the third table of onCreate.
            case 2:

                sql = DBCommentContent.toTableString("comment_content");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }


                sql = DBSearchSecondHistory.toTableString("search_second_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSearchServiceHistory.toTableString("search_service_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }


                sql = DBPostInfo.toTableString("post_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSubjectSearchHistory.toTableString("subject_search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                break;
            // At version 3 the first three tables exist, so this starts at search_second_history.
            case 3:

                sql = DBSearchSecondHistory.toTableString("search_second_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSearchServiceHistory.toTableString("search_service_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }


                sql = DBPostInfo.toTableString("post_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSubjectSearchHistory.toTableString("subject_search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                break;
            // At version 4 only the last four tables are missing.
            case 4:

                sql = DBSearchServiceHistory.toTableString("search_service_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }


                sql = DBPostInfo.toTableString("post_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSubjectSearchHistory.toTableString("subject_search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                break;
            case 5:

                sql = DBPostInfo.toTableString("post_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBSubjectSearchHistory.toTableString("subject_search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                break;
            case 6:

                sql = DBSubjectSearchHistory.toTableString("subject_search_history");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                break;
            // Version 7 lacks only push_info.
            case 7:

                sql = DBPushInfo.toTableString("push_info");
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
                break;
            // Any oldVersion outside 1 to 7 lands here, and no table is created.
            default:
                break;
        }
    }
}
