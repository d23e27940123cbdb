package com.selnelia.histor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.socks.library.KLog;

/**
 * Schema checks for HSDBHelper's upgrade steps: whether a table or a column is there yet, and
 * adding columns that start with a value in every existing row.
 */
public class HSDBUtil {
    private static final String TAG = "HSDBUtil";

    public static boolean sqlTableIsExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            KLog.e(TAG, "sqlTableIsExist: " + e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, null, null, null, null, null, "0");
            return cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            KLog.e(TAG, "checkColumnExists: " + e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** Adds each column as VARCHAR and sets it to its value in every row already in the table. */
    public static void addColumn(SQLiteDatabase db, String[] columnNames, String[] values, String tableName) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columnNames.length; i++) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnNames[i] + " VARCHAR");
            cv.put(columnNames[i], values[i]);
        }
        db.update(tableName, cv, null, null);
    }
}
