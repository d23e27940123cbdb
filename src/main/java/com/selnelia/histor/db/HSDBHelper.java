/*
 * Creates and upgrades the app's single SQLite database and holds every table's schema. For a new
 * file, the platform calls onCreate, which builds ten tables in their first-version shape inside
 * one transaction. It then replays every upgrade step from version 1 to the current version, so
 * new and old databases end up with the same schema. For an existing file, onUpgrade runs one step
 * per version, each adding columns or tables, most of them behind existence checks. The version-5
 * step also copies device settings from shared preferences into the device table and moves old
 * backup rows into the album backup table.
 */
package com.selnelia.histor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.socks.library.KLog;
import com.selnelia.histor.bean.AutoBackupItemBean;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HSDBHelper extends SQLiteOpenHelper {

    /**
     * Schema version that the CREATE statements run in onCreate produce; onCreate passes it as the
     * starting point when it replays the upgrade steps.
     */
    public static final int FIRST_DB_CACHE_VERSION = 1;

    public static final String DB_CACHE_NAME = "histor.db";
    /**
     * Raising this makes the platform call onUpgrade on existing files. Each new version also
     * needs a matching case in onUpgrade and an upgradeToVersionN method; without the case, the
     * default branch skips the step with no error.
     */
    public static final int DB_CACHE_VERSION = 18;

    public static final String TABLE_CACHE_NAME = "cache_table";

    public static final String TABLE_TASK_NAME = "task_table";

    public static final String TABLE_BACKUP_NAME = "backup_table";

    public static final String TABLE_PHOTO_BACKUP_NAME = "photo_backup_table";

    public static final String TABLE_TRANSFER_LIST_NAME = "transfer_list";

    public static final String TABLE_FILE_CACHE_NAME = "file_cache";

    public static final String TABLE_TRANSFER_FOLDER_LIST_NAME = "transfer_folder_list";

    public static final String TABLE_PLUGIN_NAME = "plugins_table";

    public static final String TABLE_TRAFFIC_NAME = "traffic_table";

    public static final String TABLE_ALBUM_BACKUP_NAME = "album_backup_table";

    public static final String TABLE_DEVICE_NAME = "device_table";

    public static final String TABLE_BACKUP_TRIGGER_NAME = "backup_trigger_table";

    public static final String TABLE_SHORTCUT_NAME = "shortcuts_table";

    public static final String TABLE_COMMON_NAME = "common_table";

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static HSDBHelper INSTANCE;

    /**
     * Version-1 shape of the task table; steps 2, 3, 4, 6, 11 and 12 add columns to it later.
     */
    private static final String SQL_CREATE_TASK_TABLE = "CREATE TABLE " + TABLE_TASK_NAME
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_unique_id VARCHAR, task_id VARCHAR, " +
            "task_status VARCHAR, task_file_name VARCHAR, task_file_extra_name VARCHAR, task_file_size VARCHAR, " +
            "task_file_source VARCHAR, task_file_destination VARCHAR, taskInsertTime VARCHAR, " +
            "taskCreateTime VARCHAR, taskFinishTime VARCHAR)";

    private static final String SQL_CREATE_CACHE_TABLE = "CREATE TABLE " + TABLE_CACHE_NAME
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, image_path VARCHAR, image_url VARCHAR, modify_time VARCHAR)";

    /**
     * Column order matters: moveBackupData reads this table by position, taking index 1 as
     * device_serial_num, 3 as backup_state and 6 as auto_backup_item_bean.
     */
    private static final String SQL_CREATE_BACKUP_TABLE = "CREATE TABLE " + TABLE_BACKUP_NAME
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, device_serial_num VARCHAR," +
            " backup_type VARCHAR, backup_state VARCHAR, last_backup_file_time VARCHAR, " +
            "backup_finish_time VARCHAR, auto_backup_item_bean TEXT)";

    private static final String SQL_CREATE_PHOTO_BACKUP_TABLE = "CREATE TABLE " + TABLE_PHOTO_BACKUP_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, device_name VARCHAR, device_serial_num VARCHAR, " +
            "backup_file_path VARCHAR, backup_file_time VARCHAR, backup_state VARCHAR)";

    /**
     * Builds common_table (TABLE_COMMON_NAME), not an album table; it is created only by step 17.
     */
    private static final String SQL_CREATE_ALBUMLIST_TABLE = "CREATE TABLE " + TABLE_COMMON_NAME
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, sn VARCHAR, type VARCHAR, " +
            "value VARCHAR)";

    /**
     * Not part of onCreate's list; step 5 creates it and fills it, and step 9 adds task_unique_id.
     */
    private static final String SQL_CREATE_ALBUM_BACKUP_TABLE = "CREATE TABLE " + TABLE_ALBUM_BACKUP_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, device_serial_num VARCHAR, users VARCHAR, task_id INTEGER, " +
            "type " +
            "INTEGER, title VARCHAR, detail VARCHAR, state INTEGER, file_path VARCHAR, file_size VARCHAR, " +
            "complete_size VARCHAR, network_speed VARCHAR, progress VARCHAR, residue_number INTEGER," +
            "complete_time VARCHAR,backup_switch INTEGER,slect_albums VARCHAR)";

    /**
     * sn is the primary key, so there is at most one row per device serial. versionCode is already
     * in this statement, so step 8's column check finds it and does nothing.
     */
    private static final String SQL_CREATE_DEVICE_TABLE = "CREATE TABLE " + TABLE_DEVICE_NAME + "(sn VARCHAR PRIMARY " +
            "KEY" +
            ", model VARCHAR, deviceName VARCHAR, uuid VARCHAR, v VARCHAR, vn VARCHAR, mac VARCHAR, info VARCHAR, w " +
            "VARCHAR, rct VARCHAR, usedStorage VARCHAR, totalStorage VARCHAR, password VARCHAR, userName VARCHAR, " +
            "userId VARCHAR, nickName VARCHAR, isLogin INTEGER,role INTEGER,versionCode VARCHAR,oem VARCHAR," +
            "firmwareVersion VARCHAR,checkUpdateTime VARCHAR)";

    /**
     * Step 5 drops and recreates this table, so transfer rows written before version 5 are
     * discarded; steps 7 and 11 add columns afterwards.
     */
    private static final String SQL_CREATE_TRANSFER_LIST_TABLE = "CREATE TABLE " + TABLE_TRANSFER_LIST_NAME
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_unique_id VARCHAR, task_id VARCHAR, task_status VARCHAR," +
            " task_file_name VARCHAR, task_file_extra_name VARCHAR, task_file_size VARCHAR, task_file_source VARCHAR," +
            " task_file_destination VARCHAR, task_from VARCHAR, task_to VARCHAR, " +
            "task_finish_time VARCHAR, task_current_path VARCHAR, task_modify_date VARCHAR, " +
            "task_finish_length VARCHAR, task_pause_position VARCHAR, " +
            "task_file_type VARCHAR, task_upload_type VARCHAR, task_album_id VARCHAR, task_album_name VARCHAR, " +
            "task_device_sn VARCHAR" +
            ", transferTask VARCHAR)";

    private static final String SQL_CREATE_FILE_CACHE_TABLE = "CREATE TABLE " + TABLE_FILE_CACHE_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, device_path VARCHAR, local_path VARCHAR, download_time VARCHAR, " +
            "last_visit_time VARCHAR, device_modify_time VARCHAR, size VARCHAR)";

    private static final String SQL_CREATE_TRANSFER_FOLDER_LIST_TABLE = "CREATE TABLE " + TABLE_TRANSFER_FOLDER_LIST_NAME
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_unique_id VARCHAR, task_id VARCHAR, task_status VARCHAR, " +
            "task_folder_name VARCHAR, task_file_name VARCHAR, task_file_extra_name VARCHAR, task_file_size VARCHAR, " +
            "task_file_source VARCHAR, task_file_destination VARCHAR, task_from VARCHAR, task_to VARCHAR, " +
            "task_finish_time VARCHAR, task_current_path VARCHAR, task_modify_date VARCHAR, task_finish_length " +
            "VARCHAR, task_pause_position VARCHAR, task_item_position VARCHAR, task_file_type VARCHAR, " +
            "transferTask VARCHAR)";

    private static final String SQL_CREATE_PLUGIN_TABLE = "CREATE TABLE " + TABLE_PLUGIN_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, plugin_id VARCHAR, name VARCHAR, type VARCHAR, belongDoneList " +
            "VARCHAR, status VARCHAR, size VARCHAR, current_version VARCHAR, latest_version VARCHAR, upgradable " +
            "VARCHAR, deviceNeedUpdate VARCHAR)";

    private static final String SQL_CREATE_TRAFFIC_TABLE = "CREATE TABLE " + TABLE_TRAFFIC_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, device_sn VARCHAR, wifi_traffic VARCHAR, mobile_traffic VARCHAR," +
            " wifi_start_traffic VARCHAR, wifi_end_traffic VARCHAR, mobile_start_traffic VARCHAR, mobile_end_traffic VARCHAR)";

    /**
     * Created in onCreate and again by step 15 if it is missing, so both new and upgraded
     * databases end up with it.
     */
    private static final String SQL_CREATE_BACKUP_TRIGGER_TABLE = "CREATE TABLE " + TABLE_BACKUP_TRIGGER_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, phone_photos_backup INTEGER, usb_drive_backup INTEGER, " +
            "sd_card_backup INTEGER, wechat_backup INTEGER)";

    /**
     * Built only by step 16, never directly in onCreate.
     */
    private static final String SQL_CREATE_SHORTCUT_TABLE = "CREATE TABLE " + TABLE_SHORTCUT_NAME + "(_id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, sn VARCHAR, username VARCHAR, shortcut_id INTEGER, shortcut_name " +
            "VARCHAR, shortcut_path VARCHAR, time VARCHAR, image VARCHAR)";

    /**
     * Static lock shared by every caller through the class; the methods shown here never take it
     * themselves.
     */
    public static final Lock lock = new ReentrantLock();

    /**
     * Creates the helper on first use; later calls return the same object, so all callers share
     * one helper and its open database.
     */
    public static HSDBHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HSDBHelper();
        }
        return INSTANCE;
    }

    /**
     * Uses the application instance as context and the default cursor factory, so the database
     * file is tied to the app and not to any screen.
     */
    public HSDBHelper() {
        super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {//第一次使用数据库的时候调用

        // The ten CREATE statements run in one transaction. If any of them throws,
        // setTransactionSuccessful is never reached, endTransaction rolls back every table, and
        // the exception is only logged.
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TASK_TABLE);
            db.execSQL(SQL_CREATE_CACHE_TABLE);
            db.execSQL(SQL_CREATE_BACKUP_TABLE);
            db.execSQL(SQL_CREATE_PHOTO_BACKUP_TABLE);
            db.execSQL(SQL_CREATE_TRANSFER_LIST_TABLE);
            db.execSQL(SQL_CREATE_FILE_CACHE_TABLE);
            db.execSQL(SQL_CREATE_TRANSFER_FOLDER_LIST_TABLE);
            db.execSQL(SQL_CREATE_PLUGIN_TABLE);
            db.execSQL(SQL_CREATE_TRAFFIC_TABLE);
            db.execSQL(SQL_CREATE_BACKUP_TRIGGER_TABLE);
            db.setTransactionSuccessful();
            KLog.d("jwfHSDBHelper", "onCreate: sucess " + db.getVersion());
        } catch (Exception e) {
            KLog.e("jwfHSDBHelper", "onCreate: " + e.toString());
        } finally {
            db.endTransaction();
        }
        // Replays every step from 1 to DB_CACHE_VERSION so a new install gets the same columns and
        // tables as an upgraded one. Steps that create tables check for them first; for example,
        // step 13 finds the traffic table from onCreate and skips it.
        onUpgrade(db, FIRST_DB_CACHE_VERSION, DB_CACHE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // i is the version being upgraded from, so each case applies the step to i+1. For example,
        // oldVersion 16 and newVersion 18 run i=16 (upgradeToVersion17) and then i=17
        // (upgradeToVersion18). i=9 has no case and reaches default, which changes nothing.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    upgradeToVersion2(db);
                    break;
                case 2:
                    upgradeToVersion3(db);
                    break;
                case 3:
                    upgradeToVersion4(db);
                    break;
                case 4:
                    upgradeToVersion5(db);
                    break;
                case 5:
                    upgradeToVersion6(db);
                    break;
                case 6:
                    upgradeToVersion7(db);
                    break;
                case 7:
                    upgradeToVersion8(db);
                    break;
                case 8:
                    upgradeToVersion9(db);
                    break;
                case 10:
                    upgradeToVersion11(db);
                    break;
                case 11:
                    upgradeToVersion12(db);
                    break;
                case 12:
                    upgradeToVersion13(db);
                    break;
                case 13:
                    upgradeToVersion14(db);
                case 14:
                    upgradeToVersion15(db);
                    break;
                case 15:
                    upgradeToVersion16(db);
                    break;
                case 16:
                    upgradeToVersion17(db);
                    break;
                case 17:
                    upgradeToVersion18(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the column without checking first; SQLite rejects adding a column that already exists,
     * so this step relies on running only once per database.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "taskDevice VARCHAR");
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "taskCompleteSize VARCHAR");
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "taskTotalSize VARCHAR");
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "taskProgress VARCHAR");
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "operateFlag VARCHAR");
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "taskModifyDate VARCHAR");
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        // The device table must exist before moveSpData inserts into it. Any exception from that
        // copy, such as a preference that is not a Boolean where a cast expects one, is caught
        // here so the rest of the step still runs.
        db.execSQL(SQL_CREATE_DEVICE_TABLE);

        try {
            moveSpData(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping and recreating gives the transfer list the CREATE statement's column layout,
        // but every row it held before is lost.
        db.execSQL("DROP TABLE " + TABLE_TRANSFER_LIST_NAME);
        db.execSQL(SQL_CREATE_TRANSFER_LIST_TABLE);
        // The album backup table is created before moveBackupData writes into it, and the old
        // backup table is dropped only after that copy has run.
        db.execSQL(SQL_CREATE_ALBUM_BACKUP_TABLE);

        moveBackupData(db);

        db.execSQL("DROP TABLE " + TABLE_BACKUP_NAME);

    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        // Before adding sn to the plugin table, reads the stored serial number, falling back to a
        // single space when none is stored, and passes it to addColumn as the value for the new
        // column; the task table's taskDeviceSn gets the same treatment below.
        if (!HSDBUtil.checkColumnExists(db, TABLE_PLUGIN_NAME, "sn")) {
            String sn = (String) SharedPreferencesUtil.getH100Param(HSApplication.getContext(),
                    "h100SerialNum", " ");
            HSDBUtil.addColumn(db, new String[]{"sn"}, new String[]{sn}, TABLE_PLUGIN_NAME);
        }
        if (!HSDBUtil.checkColumnExists(db, TABLE_TASK_NAME, "taskDeviceSn")) {
            String sn = (String) SharedPreferencesUtil.getH100Param(HSApplication.getContext(),
                    "h100SerialNum", " ");
            HSDBUtil.addColumn(db, new String[]{"taskDeviceSn"}, new String[]{sn}, TABLE_TASK_NAME);
        }
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        // Each column has its own existence check, so a step that was only partly applied, or a
        // table already created with the column, does not make the ALTER fail.
        if (!HSDBUtil.checkColumnExists(db, TABLE_TRANSFER_LIST_NAME, "task_doc_cache")) {
            db.execSQL("ALTER TABLE " + TABLE_TRANSFER_LIST_NAME + " ADD COLUMN " + "task_doc_cache" + " VARCHAR");
        }
        if (!HSDBUtil.checkColumnExists(db, TABLE_FILE_CACHE_NAME, "device_sn")) {
            db.execSQL("ALTER TABLE " + TABLE_FILE_CACHE_NAME + " ADD COLUMN " + "device_sn" + " VARCHAR");
        }
        if (!HSDBUtil.checkColumnExists(db, TABLE_FILE_CACHE_NAME, "username")) {
            db.execSQL("ALTER TABLE " + TABLE_FILE_CACHE_NAME + " ADD COLUMN " + "username" + " VARCHAR");
        }
        if (!HSDBUtil.checkColumnExists(db, TABLE_TRANSFER_LIST_NAME, "task_folder_item_list")) {
            db.execSQL("ALTER TABLE " + TABLE_TRANSFER_LIST_NAME + " ADD COLUMN " + "task_folder_item_list" + " VARCHAR");
        }
    }

    private void upgradeToVersion8(SQLiteDatabase db) {
        if (!HSDBUtil.checkColumnExists(db, TABLE_DEVICE_NAME, "versionCode")) {
            db.execSQL("ALTER TABLE " + TABLE_DEVICE_NAME + " ADD COLUMN " + "versionCode" + " VARCHAR");
        }
    }

    private void upgradeToVersion9(SQLiteDatabase db) {
        if (!HSDBUtil.checkColumnExists(db, TABLE_ALBUM_BACKUP_NAME, "task_unique_id")) {
            db.execSQL("ALTER TABLE " + TABLE_ALBUM_BACKUP_NAME + " ADD COLUMN " + "task_unique_id" +
                    " VARCHAR");
        }
    }

    private void upgradeToVersion11(SQLiteDatabase db) {
        if (!HSDBUtil.checkColumnExists(db, TABLE_TRANSFER_LIST_NAME, "task_error_tag")) {
            db.execSQL("ALTER TABLE " + TABLE_TRANSFER_LIST_NAME + " ADD COLUMN " + "task_error_tag" +
                    " INTEGER");
        }
        if (!HSDBUtil.checkColumnExists(db, TABLE_TASK_NAME, "task_error_tag")) {
            db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "task_error_tag" +
                    " INTEGER");
        }
    }

    private void upgradeToVersion12(SQLiteDatabase db) {
        if (!HSDBUtil.checkColumnExists(db, TABLE_TASK_NAME, "task_choice_operate")) {
            db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN " + "task_choice_operate" +
                    " INTEGER");
        }
    }

    private void upgradeToVersion13(SQLiteDatabase db) {
        // On a new install the traffic table already exists from onCreate, so this only creates it
        // for databases that lack it.
        if (!HSDBUtil.sqlTableIsExist(db, TABLE_TRAFFIC_NAME)){
            db.execSQL(SQL_CREATE_TRAFFIC_TABLE);
        }
        // copyAlbumType is called only when the album backup table exists, so databases without
        // that table skip it.
        if (HSDBUtil.sqlTableIsExist(db, TABLE_ALBUM_BACKUP_NAME)){
            HSHBackupDao.getInstance().copyAlbumType(db);
        }
    }

    private void upgradeToVersion14(SQLiteDatabase db) {

        // handleBackupType runs only when the album backup table exists; the seven traffic columns
        // below are then each added only if missing.
        if (HSDBUtil.sqlTableIsExist(db, TABLE_ALBUM_BACKUP_NAME)){
            HSHBackupDao.getInstance().handleBackupType(db);
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "baseone_mobile_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "baseone_mobile_traffic" +
                    " VARCHAR");
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "baseone_wifi_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "baseone_wifi_traffic" +
                    " VARCHAR");
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "tutk_mobile_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "tutk_mobile_traffic" +
                    " VARCHAR");
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "tutk_wifi_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "tutk_wifi_traffic" +
                    " VARCHAR");
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "zenvivio_mobile_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "zenvivio_mobile_traffic" +
                    " VARCHAR");
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "zenvivio_wifi_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "zenvivio_wifi_traffic" +
                    " VARCHAR");
        }

        if (!HSDBUtil.checkColumnExists(db, TABLE_TRAFFIC_NAME, "local_network_traffic")) {
            db.execSQL("ALTER TABLE " + TABLE_TRAFFIC_NAME + " ADD COLUMN " + "local_network_traffic" +
                    " VARCHAR");
        }
    }


    private void upgradeToVersion15(SQLiteDatabase db) {

        // Guarded so the trigger table from onCreate is not created twice on a new install.
        if (!HSDBUtil.sqlTableIsExist(db, TABLE_BACKUP_TRIGGER_NAME)){
            db.execSQL(SQL_CREATE_BACKUP_TRIGGER_TABLE);
        }
    }

    private void upgradeToVersion16(SQLiteDatabase db) {
        if (!HSDBUtil.sqlTableIsExist(db, TABLE_SHORTCUT_NAME)){
            db.execSQL(SQL_CREATE_SHORTCUT_TABLE);
        }
    }

    private void upgradeToVersion17(SQLiteDatabase db) {
       // Creates the common table through SQL_CREATE_ALBUMLIST_TABLE when it is absent.
       if (!HSDBUtil.sqlTableIsExist(db, TABLE_COMMON_NAME)){
           db.execSQL(SQL_CREATE_ALBUMLIST_TABLE);
       }
    }

    private void upgradeToVersion18(SQLiteDatabase db) {
        // Adds two integer columns to the device table, each guarded, so running this step again
        // has no effect.
        if (!HSDBUtil.checkColumnExists(db,TABLE_DEVICE_NAME,"remoteSwitch")){
            db.execSQL("ALTER TABLE " + TABLE_DEVICE_NAME + " ADD COLUMN " + "remoteSwitch" +
                    " INTEGER");
        }

        if (!HSDBUtil.checkColumnExists(db,TABLE_DEVICE_NAME,"remoteFileLimit")){
            db.execSQL("ALTER TABLE " + TABLE_DEVICE_NAME + " ADD COLUMN " + "remoteFileLimit" +
                    " INTEGER");
        }
    }


    /**
     * Builds one device-table row from the "h100_data" preferences. It returns before writing
     * anything when no serial number is stored, so on a new install the device table stays empty.
     */
    private void moveSpData(SQLiteDatabase db) {
        SharedPreferences spData = HSApplication.mContext.getSharedPreferences("h100_data", Context
                .MODE_PRIVATE);

        String serial_num = (String) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "h100SerialNum", "");
        if ("".equals(serial_num)) {
            return;
        }
        // Saves the serial as the current device, both in persistent preferences and in the static
        // CURRENT_SN, before the row is built.
        SharedPreferencesUtil.setPersistentData(HSApplication.mContext, "currentSN", serial_num);
        HSDeviceInfo.CURRENT_SN = serial_num;

        Map<String, ?> data = spData.getAll();

        KLog.e("======moveSpData", "moveSpData: " + data.keySet().toString());

        ContentValues cv = new ContentValues();
        // Each value is copied with toString when its key exists and is an empty string otherwise,
        // so non-string preference values are stored as text.
        cv.put("sn", data.containsKey("h100SerialNum") ? data.get("h100SerialNum").toString() : "");
        cv.put("model", data.containsKey("h100model") ? data.get("h100model").toString() : "");
        cv.put("uuid", data.containsKey("h100UUid") ? data.get("h100UUid").toString() : "");
        cv.put("v", data.containsKey("h100v") ? data.get("h100v").toString() : "");
        cv.put("vn", data.containsKey("h100vn") ? data.get("h100vn").toString() : "");
        cv.put("mac", data.containsKey("h100mac") ? data.get("h100mac").toString() : "");
        cv.put("info", data.containsKey("h100info") ? data.get("h100info").toString() : "");

        // rct is "o" only when isZenviVioSupport is true. In every other case, including when both
        // flags are missing, it is "t".
        if (data.containsKey("isZenviVioSupport") && (boolean) data.get("isZenviVioSupport")) {
            cv.put("rct", "o");
        } else if (data.containsKey("isTutkSupport") && (boolean) data.get("isTutkSupport")) {
            cv.put("rct", "t");
        } else {
            cv.put("rct", "t");
        }

        // w becomes "y" only when isWifiSupport is stored as true; a missing key or false gives
        // "n". The cast fails if the stored value is not a Boolean, and the caller catches that.
        if (data.containsKey("isWifiSupport") && (boolean) data.get("isWifiSupport")) {
            cv.put("w", "y");
        } else {
            cv.put("w", "n");
        }

        cv.put("deviceName", "");
        cv.put("password", data.containsKey("password") ? data.get("password").toString() : "");
        cv.put("userName", data.containsKey("h100UserName") ? data.get("h100UserName").toString() : "");
        cv.put("userId", data.containsKey("h100UserId") ? data.get("h100UserId").toString() : "");
        cv.put("nickName", data.containsKey("h100NickName") ? data.get("h100NickName").toString() : "");
        if (data.containsKey("isLogin")) {
            // Compares the text form, so either a Boolean true or the string "true" gives "1"; any
            // other value, or no key at all, gives "0".
            boolean isLogin = "true".equals("" + data.get("isLogin"));
            if (isLogin) {
                cv.put("isLogin", "1");
            } else {
                cv.put("isLogin", "0");
            }
        } else {
            cv.put("isLogin", "0");
        }
        cv.put("usedStorage", "");
        cv.put("totalStorage", "");
        cv.put("firmwareVersion", data.containsKey("firmwareVersion") ? data.get("firmwareVersion").toString() : "");

        // A missing key stores the text "0"; a present key stores the long read back, for example
        // 12345 is stored as the number 12345.
        long updateTime = spData.getLong("H100CheckUpdateTime", 0);
        if (!data.containsKey("H100CheckUpdateTime")) {
            cv.put("checkUpdateTime", 0 + "");
        } else {
            cv.put("checkUpdateTime", updateTime);
        }

        // Inserts the row and only afterwards calls contactDataMigration, so that migration runs
        // after the device row exists.
        db.insert(TABLE_DEVICE_NAME, null, cv);

        SharedPreferencesUtil.contactDataMigration(HSApplication.mContext);

    }

    /**
     * Turns each backup_table row into an album_backup_table row inside its own transaction. The
     * caller drops backup_table after this method returns.
     */
    private void moveBackupData(SQLiteDatabase db) {

        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BACKUP_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                // stays null for a row whose bean cannot be deserialized
                AutoBackupItemBean itemBean = null;
                while (cursor.moveToNext()) {
                    itemBean = null;
                    try {
                        // Column 6 holds a Java-serialized AutoBackupItemBean. If reading it
                        // fails, itemBean stays null and the row is still copied, but without
                        // type, title, detail and complete_time.
                        ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(6));
                        ObjectInputStream ois = new ObjectInputStream(bis);
                        itemBean = (AutoBackupItemBean) (ois.readObject());
                        try {
                            ois.close();
                            bis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Column 1 holds users and serial joined at the first underscore: "u1_SN_9"
                    // gives users "u1" and serial "SN_9". Rows that are empty or have no
                    // underscore are skipped.
                    String device_serial_summary = cursor.getString(1);
                    int state = cursor.getInt(3);
                    if (ToolUtils.isEmpty(device_serial_summary) || !device_serial_summary.contains("_")) {
                        continue;
                    }
                    String users = device_serial_summary.substring(0, device_serial_summary.indexOf("_"));
                    String device_serial_num = device_serial_summary.substring(device_serial_summary.indexOf("_") + 1);
                    // Both flags are read from preference keys prefixed with the user part, so
                    // each user's settings are migrated separately.
                    boolean isphotoClose = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, users + "_isH100PhotoBackupChecked", false);

                    boolean isUserPause = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                            users + "_isUserPause", false);
                    SharedPreferences spAlbum = HSApplication.getInstance().getSharedPreferences
                            (users + "_ablums", Context.MODE_PRIVATE);
                    // Selected albums come from a per-user preferences file and are null when none
                    // were saved, so slect_albums is then stored as null.
                    String slectAlbums = spAlbum.getString("ablums", null);

                    // A user pause saved in preferences replaces the state read from backup_state.
                    if (isUserPause) {
                        state = Constants.AUTO_BACKUP_USER_PAUSE;
                    }

                    // backup_switch is 1 unless the user's "_isH100PhotoBackupChecked" preference
                    // is true, which sets it to 0.
                    int backUpSwitch = 1;
                    if (isphotoClose) {
                        backUpSwitch = 0;
                    }

                    ContentValues cv = new ContentValues();
                    // type is set to 0 only for PHOTO_TO_H100 beans; for any other operation, or
                    // when no bean was read, the column is left unset.
                    if (itemBean != null&&itemBean.getBackUpOperate()== HSBackUpBean.BackUpOperate.PHOTO_TO_H100) {
                        cv.put("type",0);
                    }
                    cv.put("device_serial_num", device_serial_num);
                    cv.put("users", users);
                    if (itemBean != null) {
                        cv.put("title", itemBean.getTitle());
                        cv.put("detail", itemBean.getFrom());
                        cv.put("complete_time", itemBean.getFinishTime());
                    }
                    cv.put("slect_albums", slectAlbums);
                    cv.put("state", state);
                    cv.put("backup_switch", backUpSwitch);
                    db.insert(TABLE_ALBUM_BACKUP_NAME, null, cv);
                }
                // Marked successful only after every row is copied. An exception outside the
                // per-row deserialization, such as a failed cast of a preference value, goes to
                // the catch below, and the inserts made here are not committed.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //必须调用结束事务，否则锁将一直等待，锁死
            db.endTransaction();
            // The cursor is closed after the transaction ends, and only when the query returned
            // one.
            if (cursor != null)
                cursor.close();
        }


    }
}
