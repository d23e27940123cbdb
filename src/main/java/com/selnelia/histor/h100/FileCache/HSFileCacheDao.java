/*
 * Stores and reads file_cache rows, one per device serial, user name and device path. insertRecord
 * replaces a row, updateRecord and updateVisitTime change time columns in place, and queryRecord
 * and queryAll turn rows back into Record objects. Every database call runs under HSDBHelper.lock,
 * and each number is kept as a decimal string and parsed back by toLong.
 */
package com.selnelia.histor.h100.FileCache;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnelia.histor.db.HSDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of file_cache: a device document copied to the phone (device path, local path, when it was
 * downloaded and last opened, the device's modify time and size), per device and user.
 */
public class HSFileCacheDao {
    private static final String TABLE = HSDBHelper.TABLE_FILE_CACHE_NAME;
    /**
     * Three-part key: a path is told apart per device and per user, so the same path on two
     * devices gives two rows.
     */
    private static final String WHERE = "device_sn=? and username=? and device_path=?";

    public static class Record {
        public String devicePath;
        public String localPath;
        public long downloadTime;
        public long lastVisitTime;
        public long deviceModifyTime;
        public long size;
    }

    /**
     * Deletes any row with the same key before inserting, so the table keeps at most one row per
     * key and a repeated download overwrites the old record.
     */
    public void insertRecord(String sn, String userName, Record r) {
        ContentValues values = new ContentValues();
        values.put("device_sn", sn);
        values.put("username", userName);
        values.put("device_path", r.devicePath);
        values.put("local_path", r.localPath);
        values.put("download_time", String.valueOf(r.downloadTime));
        values.put("last_visit_time", String.valueOf(r.lastVisitTime));
        values.put("device_modify_time", String.valueOf(r.deviceModifyTime));
        values.put("size", String.valueOf(r.size));
        // Delete and insert sit under one lock hold, so a query from another thread cannot see the
        // key with no row between the two steps.
        HSDBHelper.lock.lock();
        try {
            HSDBHelper.getInstance().getWritableDatabase().delete(TABLE, WHERE, new String[]{sn, userName, r.devicePath});
            HSDBHelper.getInstance().getWritableDatabase().insert(TABLE, null, values);
        } finally {
            HSDBHelper.lock.unlock();
        }
    }

    /** After the cached copy was uploaded back: the device's copy now dates from modifyTime. */
    public void updateRecord(String sn, String userName, String devicePath, long modifyTime) {
        // Both columns get the same value; HSFileCacheManager.initDocCheck treats the copy as
        // edited only when the local file's time passes last_visit_time.
        ContentValues values = new ContentValues();
        values.put("device_modify_time", String.valueOf(modifyTime));
        values.put("last_visit_time", String.valueOf(modifyTime));
        update(sn, userName, devicePath, values);
    }

    public void updateVisitTime(String sn, String userName, String devicePath, long time) {
        ContentValues values = new ContentValues();
        values.put("last_visit_time", String.valueOf(time));
        update(sn, userName, devicePath, values);
    }

    private void update(String sn, String userName, String devicePath, ContentValues values) {
        HSDBHelper.lock.lock();
        try {
            HSDBHelper.getInstance().getWritableDatabase().update(TABLE, values, WHERE, new String[]{sn, userName, devicePath});
        } finally {
            HSDBHelper.lock.unlock();
        }
    }

    public void deleteRecord(String sn, String userName, String devicePath) {
        HSDBHelper.lock.lock();
        try {
            HSDBHelper.getInstance().getWritableDatabase().delete(TABLE, WHERE, new String[]{sn, userName, devicePath});
        } finally {
            HSDBHelper.lock.unlock();
        }
    }

    /**
     * Returns the first matching row, or null when there is none.
     */
    public Record queryRecord(String sn, String userName, String devicePath) {
        List<Record> list = query(WHERE, new String[]{sn, userName, devicePath});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Record> queryAll(String sn, String userName) {
        return query("device_sn=? and username=?", new String[]{sn, userName});
    }

    private List<Record> query(String selection, String[] args) {
        List<Record> list = new ArrayList<>();
        HSDBHelper.lock.lock();
        Cursor c = null;
        try {
            // A null column list returns every column; getColumnIndexOrThrow throws if a named
            // column is missing from the table.
            c = HSDBHelper.getInstance().getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
            while (c.moveToNext()) {
                Record r = new Record();
                r.devicePath = c.getString(c.getColumnIndexOrThrow("device_path"));
                r.localPath = c.getString(c.getColumnIndexOrThrow("local_path"));
                r.downloadTime = toLong(c.getString(c.getColumnIndexOrThrow("download_time")));
                r.lastVisitTime = toLong(c.getString(c.getColumnIndexOrThrow("last_visit_time")));
                r.deviceModifyTime = toLong(c.getString(c.getColumnIndexOrThrow("device_modify_time")));
                r.size = toLong(c.getString(c.getColumnIndexOrThrow("size")));
                list.add(r);
            }
        } finally {
            if (c != null) c.close();
            HSDBHelper.lock.unlock();
        }
        return list;
    }

    /**
     * Null or unparsable text counts as 0: "42" gives 42, while "abc" and null both give 0, so a
     * damaged time column looks like the oldest possible time.
     */
    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
