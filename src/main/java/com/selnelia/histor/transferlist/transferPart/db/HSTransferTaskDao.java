/*
 * Stores transfer tasks as rows of the SQLite table transfer_list and maps those rows to and from
 * TransferInfo beans. One instance, created through getInstance, shares a helper and a read and a
 * write database handle, all static and opened once. Each write takes the instance monitor and
 * wraps one statement, or one batch in insertAll, in a transaction that is ended in finally.
 * Several writes then call TaskStatusConnect so listeners learn of the change after the commit. A
 * task's folder list is kept in one text column, joined with "@@@" on write and split on "@@@" on
 * read.
 */
package com.selnelia.histor.transferlist.transferPart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.socks.library.KLog;
import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HSTransferTaskDao {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance once
     * another thread has published it.
     */
    private static volatile HSTransferTaskDao mInstance;
    /**
     * Static and shared by every method; openReader and openWriter need it to be non-null before
     * they are called.
     */
    private static HSDBHelper mDBHelper;
    /**
     * Both handles are static fields opened once and reused by all queries and writes; none of the
     * public methods close them.
     */
    private static SQLiteDatabase readDatabase = null;
    private static SQLiteDatabase writeDatabase = null;

    /**
     * Replaces the shared read handle with a fresh one from the helper and throws
     * NullPointerException if the helper has not been created yet.
     */
    public static void openReader() {
        readDatabase = mDBHelper.getReadableDatabase();
    }

    /**
     * Replaces the shared write handle in the same way; all update, insert and delete methods go
     * through this handle.
     */
    public static void openWriter() {
        writeDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Double-checked locking: the outer null check skips the monitor once the instance exists. The
     * second check inside the monitor stops two racing threads from each building an instance.
     */
    public static HSTransferTaskDao getInstance() {
        if (mInstance == null) {
            synchronized (HSTransferTaskDao.class) {
                if (mInstance == null) {
                    mInstance = new HSTransferTaskDao();
                }
                // The constructor has already created the helper and opened both handles, so this
                // branch runs only when the helper is still null after the instance exists.
                if (mDBHelper == null) {
                    mDBHelper = new HSDBHelper();
                    openReader();
                    openWriter();
                }
            }
        }

        return mInstance;
    }

    /**
     * Closes the cursor if it is open and then the database if it is open, and accepts null for
     * either. Closing one of the shared static handles would leave later calls using a closed
     * database until openReader or openWriter runs again.
     */
    private void closeDatabase(SQLiteDatabase database, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance; opens both handles the first
     * time a helper is made.
     */
    private HSTransferTaskDao() {
        if (mDBHelper == null) {
            mDBHelper = new HSDBHelper();
            openReader();
            openWriter();
        }
    }

    /**
     * Sets the file name and destination of every row with this unique id and returns the number
     * of rows changed, or 0 if an exception is thrown.
     */
    public int updateTaskPath(String uniqueId, String fileName, String filePath) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_file_name", fileName);
            values.put("task_file_destination", filePath);
            try {
                writeDatabase.beginTransaction();
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                // The transaction is still open here on both the success and the exception path,
                // so it is ended and listeners are told of the change only after the row is
                // committed or rolled back.
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                    TaskStatusConnect.INSTANCE.taskStatusChange();
                }
            }
        }
    }

    /**
     * Writes only part of the columns; current path, pause position, file type, upload type, album
     * fields, doc cache and device serial are left out of this insert.
     */
    public void insertSingle(HSTransferInfo bean) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("task_unique_id", bean.getTaskUniqueId());
                values.put("task_id", bean.getTaskId());
                values.put("task_status", bean.getTaskStatus());
                values.put("task_file_name", bean.getTaskFileName());
                values.put("task_file_extra_name", bean.getTaskFileExtraName());
                values.put("task_file_size", bean.getTaskFileSize());
                values.put("task_file_source", bean.getTaskFileSource());
                values.put("task_file_destination", bean.getTaskFileDestination());
                values.put("task_from", bean.getTaskFrom());
                values.put("task_to", bean.getTaskTo());
                values.put("task_finish_time", bean.getTaskFinishTime());
                values.put("task_modify_date", bean.getModifyDate());
                // A null or empty folder list is stored as an empty string, which the queries read
                // back as an empty list.
                values.put("task_folder_item_list", getFolderListString(bean.getFolderList()));
                // SQLiteDatabase.insert reports a failed insert by returning -1 rather than
                // throwing, so the log line below and the commit still run in that case.
                writeDatabase.insert("transfer_list", null, values);

                KLog.e("devA", "insert: " + bean.getTaskId());

                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devA", "insert: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Inserts the whole list in a single transaction. An exception while building or inserting any
     * row skips setTransactionSuccessful, so endTransaction rolls back the rows already inserted
     * from this list.
     */
    public void insertAll(List<TransferInfo> mTransferInfo) {
        // Read before taking the monitor; if no serial has been saved, the default empty string is
        // written to every row.
        String currentSN = SharedPreferencesUtil.getPersistentData(HSApplication.getInstance().getApplicationContext(), "currentSN", "");
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                for (int i = 0; i < mTransferInfo.size(); i++) {
                    TransferInfo bean = mTransferInfo.get(i);
                    ContentValues values = new ContentValues();
                    values.put("task_unique_id", bean.getTaskUniqueId());
                    values.put("task_id", bean.getId());
                    values.put("task_status", bean.getState());
                    values.put("task_file_name", bean.getFileName());
                    values.put("task_file_extra_name", bean.getFileExtraName());
                    values.put("task_file_size", bean.getTotalLength());
                    values.put("task_file_source", bean.getFileSource());
                    values.put("task_file_destination", bean.getTargetPath());
                    values.put("task_from", bean.getFromDev());
                    values.put("task_to", bean.getToDev());
                    values.put("task_current_path", bean.getTargetFolder());
                    values.put("task_finish_time", bean.getFinishTime());
                    values.put("task_modify_date", bean.getModifyDate());
                    values.put("task_pause_position", bean.getPausePosition());
                    values.put("task_file_type", bean.getFileType());
                    values.put("task_upload_type", bean.getFileUploadType());
                    values.put("task_album_id", bean.getAlbumId());
                    values.put("task_album_name", bean.getAlbumName());
                    values.put("task_doc_cache", bean.isDocCache());
                    // Tags each row with the current device serial so that queryAllTasksByDeviceSN
                    // and deleteTaskByDeviceSN can select rows by device.
                    values.put("task_device_sn", currentSN);
                    values.put("task_folder_item_list", getFolderListString(bean.getFolderList()));
                    writeDatabase.insert("transfer_list", null, values);

                    KLog.e("devB", "insertall:" + "TaskId " + bean.getTaskUniqueId() + "   Name:  " + bean.getFileName() + " sn:" + currentSN);
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devA", "insertall: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Returns every row of the table as HSTransferInfo beans; on an exception it returns the beans
     * built before the failing row, and an empty list if nothing was read.
     */
    public List<TransferInfo> queryAllTasks() {
        List<TransferInfo> mAllTransferList = new ArrayList<>();
        synchronized (this) {
            // Polls every 10 ms while the read handle reports a lock held by this thread or
            // another. An InterruptedException is printed and the loop keeps waiting, and catching
            // it clears the thread's interrupt flag.
            while (readDatabase.isDbLockedByOtherThreads() || readDatabase.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            Cursor cursor = null;
            try {
                // The read runs inside a transaction on the read handle; finally ends it whether
                // or not setTransactionSuccessful was reached.
                readDatabase.beginTransaction();
                cursor = readDatabase.query("transfer_list", null, null, null, null, null, null);
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    TransferInfo bean = new HSTransferInfo();
                    bean.setTaskUniqueId(cursor.getString(cursor.getColumnIndex("task_unique_id")));
                    bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Status and file size are read as text and parsed, so a null or non-numeric
                    // value throws NumberFormatException, which ends the loop and returns the
                    // partial list.
                    bean.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status"))));
                    bean.setFileName(cursor.getString(cursor.getColumnIndex("task_file_name")));
                    bean.setFileExtraName(cursor.getString(cursor.getColumnIndex("task_file_extra_name")));
                    bean.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size"))));
                    bean.setFileSource(cursor.getString(cursor.getColumnIndex("task_file_source")));
                    bean.setTargetPath(cursor.getString(cursor.getColumnIndex("task_file_destination")));
                    bean.setFromDev(cursor.getString(cursor.getColumnIndex("task_from")));
                    bean.setToDev(cursor.getString(cursor.getColumnIndex("task_to")));
                    bean.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                    bean.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                    bean.setFinishTime(cursor.getString(cursor.getColumnIndex("task_finish_time")));
                    // task_finish_length is written as text by updateProcess; getLong converts
                    // numeric text, for example "2048" becomes 2048.
                    bean.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                    bean.setPausePosition(cursor.getString(cursor.getColumnIndex("task_pause_position")));
                    bean.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                    bean.setAlbumId(cursor.getString(cursor.getColumnIndex("task_album_id")));
                    bean.setAlbumName(cursor.getString(cursor.getColumnIndex("task_album_name")));
                    bean.setFileUploadType(cursor.getString(cursor.getColumnIndex("task_upload_type")));
                    // Reverses getFolderListString, so "a@@@b" becomes ["a", "b"]. String.split
                    // drops trailing empty strings, so a stored list ["a", ""] comes back as
                    // ["a"], and a path that contains "@@@" comes back as several entries.
                    String folderListString = cursor.getString(cursor.getColumnIndex("task_folder_item_list"));
                    List<String> folderList = new ArrayList<>();
                    if (folderListString != null && !folderListString.equals("")) {
                        // Arrays.asList returns a fixed-size list, so callers cannot add to or
                        // remove from a list read from a row that has folders.
                        folderList = Arrays.asList(folderListString.split("@@@"));
                    }
                    bean.setFolderList(folderList);
                    mAllTransferList.add(bean);
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devA", "queryAll: " + e.toString());
            } finally {
                if (readDatabase != null && readDatabase.inTransaction()) {
                    readDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mAllTransferList;
        }
    }

    /**
     * Runs without the instance monitor or the lock-wait loop. It always returns a bean: with no
     * matching row its fields keep their default values, and with several matches each row
     * overwrites the last, so the last row wins.
     */
    public TransferInfo queryTaskByTaskID(String uniqueId) {
        TransferInfo bean = new HSTransferInfo();
        Cursor cursor = null;
        try {
            readDatabase.beginTransaction();
            cursor = readDatabase.query("transfer_list",
                    null, "task_unique_id=?", new String[]{uniqueId},
                    null, null, null);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                bean.setTaskUniqueId(cursor.getString(cursor.getColumnIndex("task_unique_id")));
                bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                bean.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status"))));
                bean.setFileName(cursor.getString(cursor.getColumnIndex("task_file_name")));
                bean.setFileExtraName(cursor.getString(cursor.getColumnIndex("task_file_extra_name")));
                bean.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size"))));
                bean.setFileSource(cursor.getString(cursor.getColumnIndex("task_file_source")));
                bean.setTargetPath(cursor.getString(cursor.getColumnIndex("task_file_destination")));
                bean.setFromDev(cursor.getString(cursor.getColumnIndex("task_from")));
                bean.setToDev(cursor.getString(cursor.getColumnIndex("task_to")));
                bean.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                bean.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                bean.setFinishTime(cursor.getString(cursor.getColumnIndex("task_finish_time")));
                bean.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                bean.setPausePosition(cursor.getString(cursor.getColumnIndex("task_pause_position")));
                bean.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                bean.setAlbumId(cursor.getString(cursor.getColumnIndex("task_album_id")));
                bean.setAlbumName(cursor.getString(cursor.getColumnIndex("task_album_name")));
                bean.setFileUploadType(cursor.getString(cursor.getColumnIndex("task_upload_type")));
                // Unlike queryAllTasks, this query also fills in the device serial stored by
                // insertAll.
                bean.setTaskSn(cursor.getString(cursor.getColumnIndex("task_device_sn")));
                String folderListString = cursor.getString(cursor.getColumnIndex("task_folder_item_list"));
                List<String> folderList = new ArrayList<>();
                if (folderListString != null && !folderListString.equals("")) {
                    folderList = Arrays.asList(folderListString.split("@@@"));
                }
                bean.setFolderList(folderList);
            }
            readDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            KLog.e("devA", "queryAll: " + e.toString());
        } finally {
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Returns only the rows whose device serial equals deviceSN, using the same lock wait,
     * transaction and partial-result behaviour as queryAllTasks.
     */
    public List<TransferInfo> queryAllTasksByDeviceSN(String deviceSN) {
        List<TransferInfo> mAllTransferList = new ArrayList<>();
        synchronized (this) {
            while (readDatabase.isDbLockedByOtherThreads() || readDatabase.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            Cursor cursor = null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("transfer_list", null, "task_device_sn=?", new String[]{deviceSN}, null, null, null);
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    TransferInfo bean = new HSTransferInfo();
                    bean.setTaskUniqueId(cursor.getString(cursor.getColumnIndex("task_unique_id")));
                    bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    bean.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status"))));
                    bean.setFileName(cursor.getString(cursor.getColumnIndex("task_file_name")));
                    // A row with a null extra name is skipped; the bean already partly filled for
                    // it is dropped and never added to the list.
                    if (cursor.getString(cursor.getColumnIndex("task_file_extra_name")) == null)
                        continue;
                    bean.setFileExtraName(cursor.getString(cursor.getColumnIndex("task_file_extra_name")));
                    bean.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size"))));
                    bean.setFileSource(cursor.getString(cursor.getColumnIndex("task_file_source")));
                    bean.setTargetPath(cursor.getString(cursor.getColumnIndex("task_file_destination")));
                    bean.setFromDev(cursor.getString(cursor.getColumnIndex("task_from")));
                    bean.setToDev(cursor.getString(cursor.getColumnIndex("task_to")));
                    bean.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                    bean.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                    bean.setFinishTime(cursor.getString(cursor.getColumnIndex("task_finish_time")));
                    bean.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                    bean.setPausePosition(cursor.getString(cursor.getColumnIndex("task_pause_position")));
                    bean.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                    bean.setAlbumId(cursor.getString(cursor.getColumnIndex("task_album_id")));
                    bean.setAlbumName(cursor.getString(cursor.getColumnIndex("task_album_name")));
                    bean.setFileUploadType(cursor.getString(cursor.getColumnIndex("task_upload_type")));
                    bean.setTaskSn(cursor.getString(cursor.getColumnIndex("task_device_sn")));
                    // Only this query reads the error tag written by updateTaskErrorTag.
                    bean.setErrorTag(cursor.getInt(cursor.getColumnIndex("task_error_tag")));
                    String folderListString = cursor.getString(cursor.getColumnIndex("task_folder_item_list"));
                    List<String> folderList = new ArrayList<>();
                    if (folderListString != null && !folderListString.equals("")) {
                        folderList = Arrays.asList(folderListString.split("@@@"));
                    }
                    bean.setFolderList(folderList);
                    mAllTransferList.add(bean);
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devA", "queryAll: " + e.toString());
            } finally {
                if (readDatabase != null && readDatabase.inTransaction()) {
                    readDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mAllTransferList;
        }
    }

    /**
     * Replaces the stored folder list of rows with this unique id. It returns nothing and sends no
     * status notification, and an exception is only printed.
     */
    public void updateFolderList(String uniqueId, List<String> folderList) {
        ContentValues values = new ContentValues();
        values.put("task_folder_item_list", getFolderListString(folderList));
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    private static String getFolderListString(List<String> folderList) {
        StringBuilder folderListBuilder = new StringBuilder();
        if (folderList != null && folderList.size() > 0) {
            for (String path : folderList) {
                folderListBuilder.append(path);
                folderListBuilder.append("@@@");
            }
            // drop the trailing separator
            folderListBuilder.setLength(folderListBuilder.length() - 3);
        }
        return folderListBuilder.toString();
    }

    /**
     * Stores the transferred byte count as text in task_finish_length and returns the number of
     * rows changed, or 0 on an exception; it sends no status notification.
     */
    public int updateProcess(String uniqueId, long position) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_finish_length", String.valueOf(position));
            try {
                writeDatabase.beginTransaction();
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                writeDatabase.endTransaction();
            }

        }
    }

    /**
     * Deletes the rows whose album id equals taskID, except those whose status text is "4". The
     * concatenation turns a null taskID into the text "null". It sends no status notification.
     */
    public void deleteAllBabyTaskByID(String taskID) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", "task_album_id=? and task_status!=?", new String[]{"" + taskID, "4"});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devC", "delete: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Removes every task tagged with this device serial by insertAll; finally notifies listeners
     * even when the delete threw and was rolled back.
     */
    public void deleteTaskByDeviceSN(String deviceSN) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", "task_device_sn=?", new String[]{deviceSN});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devC", "delete: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
                TaskStatusConnect.INSTANCE.taskStatusChange();
            }
        }
    }

    /**
     * Sets the status and stamps task_finish_time with the current epoch milliseconds as text. It
     * returns the number of rows changed, or 0 on an exception.
     */
    public int updateTask(String uniqueId, int taskStatus) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_status", taskStatus);
            values.put("task_finish_time", String.valueOf(System.currentTimeMillis()));
            try {
                writeDatabase.beginTransaction();
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                    TaskStatusConnect.INSTANCE.taskStatusChange();
                }
            }
        }
    }

    /**
     * Same as updateTask(uniqueId, taskStatus) but also stores the error tag that
     * queryAllTasksByDeviceSN reads back.
     */
    public int updateTaskErrorTag(String uniqueId, int taskStatus, int errorTag) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_status", taskStatus);
            values.put("task_finish_time", String.valueOf(System.currentTimeMillis()));
            values.put("task_error_tag",errorTag);
            try {
                writeDatabase.beginTransaction();
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
                // Outside the inTransaction check, so listeners are notified on every call,
                // including when the update threw.
                TaskStatusConnect.INSTANCE.taskStatusChange();
            }
        }
    }

    /**
     * Changes only the destination path. It returns the number of rows changed, or 0 on an
     * exception, and sends no status notification.
     */
    public int updateTargetPathTask(String uniqueId, String targetPath) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_file_destination", targetPath);
            writeDatabase.beginTransaction();
            try {
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Stores the size as a number, while the queries read it with getString and parse it, for
     * example 1048576 comes back as "1048576" and then 1048576L.
     */
    public int updateFolderTotalLength(String uniqueId, long totalSize) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_file_size", totalSize);
            try {
                writeDatabase.beginTransaction();
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Sets status, pause position and finish time together in one update, then notifies listeners
     * after the transaction ends.
     */
    public int updateTask(String uniqueId, int taskStatus, String position) {
        String[] whereArgs = {uniqueId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_status", taskStatus);
            values.put("task_pause_position", position);
            values.put("task_finish_time", String.valueOf(System.currentTimeMillis()));
            try {
                writeDatabase.beginTransaction();
                int i = writeDatabase.update("transfer_list", values, "task_unique_id=?", whereArgs);
                writeDatabase.setTransactionSuccessful();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                writeDatabase.endTransaction();
                TaskStatusConnect.INSTANCE.taskStatusChange();
            }
        }
    }

    /**
     * Removes the rows with this unique id; finally notifies listeners whether or not the delete
     * succeeded.
     */
    public void delete(String uniqueId) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", "task_unique_id=?", new String[]{"" + uniqueId});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("devB", "delete: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
                TaskStatusConnect.INSTANCE.taskStatusChange();
            }
        }
    }

    /**
     * Empties the whole table, for every device serial, in one transaction and then notifies
     * listeners.
     */
    public void deleteAll() {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", null, null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.i("delete", e.toString());
            } finally {
                writeDatabase.endTransaction();
                TaskStatusConnect.INSTANCE.taskStatusChange();
            }
        }
    }

    /**
     * Returns the parsed file size of the first row matching this unique id, or 0 if no row
     * matches.
     */
    public long queryTaskTotalLength(String uniqueId) {
        Cursor cursor = null;
        try {
            readDatabase.beginTransaction();
            cursor = readDatabase.query("transfer_list",
                    null, "task_unique_id=?", new String[]{uniqueId},
                    null, null, null);
            // Returning from inside try skips setTransactionSuccessful, but finally still ends the
            // read transaction and closes the cursor before the value reaches the caller.
            if (cursor != null && cursor.moveToNext()) {
                return Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size")));
            }
            readDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // any failure yields a length of 0
        } finally {
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
