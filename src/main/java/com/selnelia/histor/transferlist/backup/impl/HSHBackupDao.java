/*
 * Maps BackupInfo to the backup table through BaseDao: parseCursorToBean and getContentValues
 * convert between rows and records, and the lookups and updates key on device serial number, user
 * and type. updateBackupData merges a record into its row, and updateBackupState changes only the
 * state. Two upgrade steps fill missing types and then drop duplicate rows. A record's backup
 * switch comes from preferences in both directions, never from the stored column.
 */
package com.selnelia.histor.transferlist.backup.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelia.histor.db.BaseDao;
import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Rows of album_backup_table: one backup record per device, user and type (0 phone album,
 * 4 WeChat) with its state, current file, progress and completion time.
 */
public class HSHBackupDao extends BaseDao<BackupInfo> {

    /**
     * query, updateBackupData and updateBackupState bind serial number, user and type, in this
     * order.
     */
    private static final String WHERE = "device_serial_num=? and users=? and type=?";
    private static HSHBackupDao instance;

    public static synchronized HSHBackupDao getInstance() {
        if (instance == null) {
            instance = new HSHBackupDao();
        }
        return instance;
    }

    private HSHBackupDao() {
        super(HSDBHelper.getInstance(), HSDBHelper.lock);
    }

    @Override
    public String getTableName() {
        return HSDBHelper.TABLE_ALBUM_BACKUP_NAME;
    }

    @Override
    public void unInit() {
    }

    /**
     * A type's switch is the one the backup settings save per device (h100BackupSwitch_<type>);
     * backup_switch copies it when a row is written.
     */
    private static boolean isSwitchOn(String sn, int type) {
        // For type 0 and serial number "SN1" the key is "h100BackupSwitch_0_SN1"; the default of
        // false counts an unset switch as off.
        return SharedPreferencesUtil.getParam(HSApplication.getContext(), "h100BackupSwitch_" + type + "_" + sn, false);
    }

    @Override
    public BackupInfo parseCursorToBean(Cursor c) {
        BackupInfo info = new BackupInfo();
        // getColumnIndexOrThrow throws if the cursor lacks any of these columns, so the query
        // feeding this must select them all.
        info.setDeviceSerialNum(c.getString(c.getColumnIndexOrThrow("device_serial_num")));
        info.setUser(c.getString(c.getColumnIndexOrThrow("users")));
        info.setTaskId(c.getInt(c.getColumnIndexOrThrow("task_id")));
        info.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        info.setDetail(c.getString(c.getColumnIndexOrThrow("detail")));
        info.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        info.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
        info.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));
        info.setCompleteSize(c.getLong(c.getColumnIndexOrThrow("complete_size")));
        info.setNetSpeed(c.getLong(c.getColumnIndexOrThrow("network_speed")));
        info.setProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
        info.setTotalCount(c.getInt(c.getColumnIndexOrThrow("residue_number")));
        info.setCompleteTime(c.getString(c.getColumnIndexOrThrow("complete_time")));
        info.setTaskUniqueId(c.getLong(c.getColumnIndexOrThrow("task_unique_id")));
        // The stored backup_switch column is not read; the current preference decides.
        info.setBackupSwitchState(isSwitchOn(info.getDeviceSerialNum(), info.getType()));
        return info;
    }

    @Override
    public ContentValues getContentValues(BackupInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("device_serial_num", info.getDeviceSerialNum());
        cv.put("users", info.getUser());
        cv.put("task_id", info.getTaskId());
        cv.put("type", info.getType());
        cv.put("title", info.getTitle());
        cv.put("detail", info.getDetail());
        cv.put("state", info.getState());
        cv.put("file_path", info.getFilePath());
        // These longs go in as text; parseCursorToBean reads them back with getLong and getInt.
        cv.put("file_size", String.valueOf(info.getFileSize()));
        cv.put("complete_size", String.valueOf(info.getCompleteSize()));
        cv.put("network_speed", String.valueOf(info.getNetSpeed()));
        cv.put("progress", String.valueOf(info.getProgress()));
        cv.put("residue_number", info.getTotalCount());
        cv.put("complete_time", info.getCompleteTime());
        cv.put("task_unique_id", String.valueOf(info.getTaskUniqueId()));
        cv.put("backup_switch", isSwitchOn(info.getDeviceSerialNum(), info.getType()) ? 1 : 0);
        return cv;
    }

    public BackupInfo query(String sn, String userName, int type) {
        // updateBackupData treats a null result as "no stored row".
        return queryOne(WHERE, new String[]{sn, userName, String.valueOf(type)});
    }

    public void add(BackupInfo info) {
        insert(info);
    }

    /**
     * Writes the record's values over the stored row of its device, user and type (or adds the
     * row). Values the record leaves empty (no title, no task id 0) keep what is stored.
     */
    public void updateBackupData(BackupInfo info) {
        ContentValues cv = getContentValues(info);
        // Dropping null entries keeps an update from writing NULL over those columns; for example,
        // a record with no title keeps the stored title.
        Iterator<Map.Entry<String, Object>> it = cv.valueSet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == null) {
                it.remove();
            }
        }
        if (info.getTaskUniqueId() == 0) {
            cv.remove("task_unique_id");
        }
        if (info.getTaskId() == 0) {
            cv.remove("task_id");
        }
        String[] args = {info.getDeviceSerialNum(), info.getUser(), String.valueOf(info.getType())};
        // Only the update path uses the trimmed values; a new row gets the whole record through
        // insert, including zero ids and null fields.
        if (query(info.getDeviceSerialNum(), info.getUser(), info.getType()) == null) {
            insert(info);
        } else {
            update(cv, WHERE, args);
        }
    }

    public void updateBackupState(String sn, String userName, int state, int type) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        // Changes only the state; if no row has this key, nothing is written.
        update(cv, WHERE, new String[]{sn, userName, String.valueOf(type)});
    }

    /** Removes the records of the current device. */
    public void delete() {
        // Removes every type and user stored for that serial number.
        delete("device_serial_num=?", new String[]{HSDeviceInfo.CURRENT_SN});
    }

    /** Upgrade to 13: records moved from the old backup table without a type are album backups. */
    public void copyAlbumType(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("type", 0);
        db.update(getTableName(), cv, "type IS NULL", null);
    }

    /** Upgrade to 14: one record per device, user and type is kept, the newest. */
    public void handleBackupType(SQLiteDatabase db) {
        // Keeps the highest _id for each device, user and type: rows with _id 4, 7 and 9 under one
        // key leave only 9, so key lookups then find a single row.
        db.delete(getTableName(), "_id NOT IN (SELECT MAX(_id) FROM " + getTableName()
                + " GROUP BY device_serial_num, users, type)", null);
    }
}
