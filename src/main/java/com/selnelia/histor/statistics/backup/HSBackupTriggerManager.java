/*
 * Keeps one row per date in a table of backup flags, one column per backup type. initBackupTrigger
 * inserts today's row with every flag at 0. backupTriggerMonitor sets one column on that row.
 * judgeSendBackupTriggerInfo appends every row not dated today to a log file, then deletes those
 * rows only if the write succeeded. Each database access runs under HSDBHelper.lock.
 */
package com.selnelia.histor.statistics.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records, per day, which backups ran (backup_trigger_table: phone_photos_backup, usb_drive_backup,
 * sd_card_backup, wechat_backup). Days that are over are written to the statistics log once and
 * removed.
 */
public class HSBackupTriggerManager {
    private static final String TAG = "HSBackupTriggerManager";
    private static final String TABLE = HSDBHelper.TABLE_BACKUP_TRIGGER_NAME;
    private static final String TRIGGER_LOG = "BackupTrigger.log";
    /**
     * This order sets both which columns are zeroed on insert and the order of the fields in each
     * log line.
     */
    private static final String[] COLUMNS = {"phone_photos_backup", "usb_drive_backup", "sd_card_backup", "wechat_backup"};
    public static final int TRIGGER = 1;
    private static HSBackupTriggerManager instance;

    /**
     * Synchronized, so the singleton is created lazily and only once across threads.
     */
    public static synchronized HSBackupTriggerManager getInstance() {
        if (instance == null) {
            instance = new HSBackupTriggerManager();
        }
        return instance;
    }

    private static String today() {
        // Locale.US keeps the digits ASCII. The fixed-width yyyy-MM-dd form also sorts by string
        // in date order, which the "date" ordering of the log query relies on.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Makes sure today has its row, every backup not yet triggered. */
    public void initBackupTrigger() {
        // Holding the lock across the query and the insert stops two callers from both finding no
        // row and inserting two.
        HSDBHelper.lock.lock();
        Cursor c = null;
        try {
            SQLiteDatabase db = HSDBHelper.getInstance().getWritableDatabase();
            c = db.query(TABLE, null, "date=?", new String[]{today()}, null, null, null);
            // moveToFirst returns false only when today has no row yet.
            if (!c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put("date", today());
                for (String column : COLUMNS) {
                    cv.put(column, 0);
                }
                db.insert(TABLE, null, cv);
            }
        } finally {
            // Closing in finally means the cursor is closed and the lock released even if the
            // query or insert throws.
            if (c != null) c.close();
            HSDBHelper.lock.unlock();
        }
    }

    /** Marks one backup (a column of the table) as triggered today. */
    public void backupTriggerMonitor(String backupType, int value) {
        // Without today's row, the update below would match no rows and the flag would be lost.
        // The lock is released here and taken again for the update.
        initBackupTrigger();
        ContentValues cv = new ContentValues();
        // backupType is used as the column name, and the value is stored as given.
        cv.put(backupType, value);
        HSDBHelper.lock.lock();
        try {
            HSDBHelper.getInstance().getWritableDatabase().update(TABLE, cv, "date=?", new String[]{today()});
        } finally {
            HSDBHelper.lock.unlock();
        }
    }

    /** Writes the rows of the days before today to the log, then removes them. */
    public static void judgeSendBackupTriggerInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        HSDBHelper.lock.lock();
        Cursor c = null;
        try {
            SQLiteDatabase db = HSDBHelper.getInstance().getWritableDatabase();
            // Selects every date other than today, including any later one, ordered oldest first.
            c = db.query(TABLE, null, "date<>?", new String[]{today()}, null, null, "date");
            while (c.moveToNext()) {
                // Each row becomes one line, for example "<time> backup_trigger date=<day>
                // phone_photos_backup=1 usb_drive_backup=0 sd_card_backup=0 wechat_backup=0".
                sb.append(ToolUtils.getCurrentTime()).append(" backup_trigger date=")
                        .append(c.getString(c.getColumnIndexOrThrow("date")));
                for (String column : COLUMNS) {
                    sb.append(' ').append(column).append('=').append(c.getInt(c.getColumnIndexOrThrow(column)));
                }
                sb.append('\n');
            }
            // Rows are deleted only when there was something to write and the append succeeded. If
            // the write fails, the rows stay for the next call.
            if (sb.length() > 0 && writeLog(sb.toString())) {
                db.delete(TABLE, "date<>?", new String[]{today()});
            }
        } finally {
            if (c != null) c.close();
            HSDBHelper.lock.unlock();
        }
    }

    private static boolean writeLog(String lines) {
        File file = new File(FileUtil.LOG_PATH, TRIGGER_LOG);
        file.getParentFile().mkdirs();
        // Opens in append mode, so earlier lines are kept. try-with-resources closes the writer on
        // both paths.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(lines);
            return true;
        } catch (IOException e) {
            KLog.e(TAG, "write backup trigger log: " + e);
            return false;
        }
    }
}
