/*
 * Defines and creates the SQLite database for the cached file listings: a single table whose
 * column order fixes the cursor indices FileListDao reads by position. The constructor takes the
 * application instance as its context, so the DAO can create helpers without passing one in.
 * Creation errors are logged, not rethrown, and onUpgrade only logs, so raising DB_CACHE_VERSION
 * alone changes no schema.
 */
package com.selnelia.histor.w100.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selnelia.histor.filesmodel.HSApplication;

public class FileListHelper extends SQLiteOpenHelper {
    private static final String DB_CACHE_NAME = "filelist.db";
    public static final int DB_CACHE_VERSION = 1;


    //文件信息
    public static final String TABLE_NAME = "file_list_table";

    /**
     * _id autoincrements, so each insert gets a new id and repeated entries for the same file are
     * stored as separate rows.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE file_list_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "parentPath VARCHAR, " +
            "name VARCHAR, " +
            "extraName VARCHAR, " +
            "mtime VARCHAR, " +
            "ctime VARCHAR, " +
            "isdir INTEGER, " +
            "size VARCHAR)";

    public FileListHelper() {
        super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TABLE);
            db.setTransactionSuccessful();
            Log.d("jwfFileListHelper", "onCreate: sucess "+db.getVersion());
        } catch (Exception e) {
            Log.d("jwfFileListHelper", "onCreate: " + e.toString());
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("jwfFileListHelper", "onUpgrade: " + newVersion);
    }
}
