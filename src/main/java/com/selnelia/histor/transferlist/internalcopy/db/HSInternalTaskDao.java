/*
 * Stores and edits rows of an SQLite table named task_table that describe internal copy tasks,
 * each keyed by a unique id and a device serial number. A single shared instance opens one
 * readable and one writable database handle when it is first requested, and every read, update and
 * delete goes through those handles. Each public operation locks on the shared instance and runs
 * inside its own transaction. An operation commits only if it reaches setTransactionSuccessful;
 * otherwise the transaction is rolled back. Exceptions are logged and swallowed, so callers get an
 * empty list, a default object or 0 instead of an error. Integer operate modes are turned into the
 * strings stored in task_choice_operate by two static lookup methods.
 */
package com.selnelia.histor.transferlist.internalcopy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.socks.library.KLog;
import com.selnelia.histor.db.HSDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every instance method synchronizes on this object, and there is only one instance. So all reads
 * and writes made through this class run one at a time, even though the database handles are
 * static.
 */
public class HSInternalTaskDao {
    /**
     * Marked volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile HSInternalTaskDao mInstance = null;
    /**
     * Created once under the class lock. Being non-null also marks that both database handles
     * below have already been opened.
     */
    private static HSDBHelper mDBHelper = null;
    /**
     * These handles are used by every query and write method with no null check. getInstance must
     * therefore have run before any of those methods is called.
     */
    private static SQLiteDatabase readDatabase = null;
    private static SQLiteDatabase writeDatabase = null;

    /**
     * Double-checked initialization. Threads that find mInstance set skip the lock. The first
     * thread opens the helper and both handles before it publishes the instance, so no caller can
     * receive an instance whose handles are not open.
     */
    public static HSInternalTaskDao getInstance() {
        if (mInstance == null) {
            synchronized (HSInternalTaskDao.class) {
                // Checked on its own, not together with mInstance, so the helper and the handles
                // are opened at most once.
                if (mDBHelper == null) {
                    mDBHelper = new HSDBHelper();
                    openReader();
                    openWriter();
                }
                if (mInstance == null) {
                    mInstance = new HSInternalTaskDao();
                }
            }
        }

        return mInstance;
    }

    /**
     * Stores the helper's readable database in the static field used by the query methods.
     */
    private static void openReader() {
        readDatabase = mDBHelper.getReadableDatabase();
    }

    /**
     * Stores the helper's writable database in the static field used by insert, update and delete.
     */
    private static void openWriter() {
        writeDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Closes whichever of the two arguments is non-null and still open. Null or already-closed
     * arguments are skipped, so it can be called more than once without error.
     */
    public void closeDatabase(SQLiteDatabase db, Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }

        if (null != db && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Inserts one row per list element inside a single transaction. An exception partway through
     * rolls back every row from this call. An empty list commits an empty transaction, and a null
     * list throws inside the try, which is logged.
     */
    public void insertAll(List<HSInternalTaskInfo> taskInfos) {

        synchronized (this) {

            try {
                writeDatabase.beginTransaction();
                for (int i = 0; i < taskInfos.size(); i++) {

                    HSInternalTaskInfo taskInfo = taskInfos.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put("task_unique_id", taskInfo.getTaskUniqueId());
                    cv.put("task_id", taskInfo.getTaskId());
                    cv.put("task_status", taskInfo.getTaskStatus());
                    cv.put("task_file_name", taskInfo.getTaskFileName());
                    cv.put("task_file_extra_name", taskInfo.getTaskFileExtraName());
                    cv.put("task_file_size", taskInfo.getTaskFileSize());
                    // taskTotalSize starts out equal to the file size. Several updateTask
                    // overloads later overwrite it with a caller-supplied total.
                    cv.put("taskTotalSize", taskInfo.getTaskFileSize());
                    cv.put("task_file_source", taskInfo.getTaskFileSource());
                    cv.put("task_file_destination", taskInfo.getTaskFileDestination());
                    cv.put("taskInsertTime", taskInfo.getTaskInsertTime());
                    cv.put("taskCreateTime", taskInfo.getTaskCreateTime());
                    cv.put("taskFinishTime", taskInfo.getTaskFinishTime());
                    cv.put("taskDevice", taskInfo.getTaskDevice());
                    cv.put("operateFlag", taskInfo.getOperateFlag());
                    cv.put("taskModifyDate", taskInfo.getModifyDate());
                    cv.put("taskDeviceSn", taskInfo.getTaskDeviceSn());
                    cv.put("task_choice_operate", taskInfo.getChoiceTag());
                    // SQLiteDatabase.insert returns -1 on a failed row instead of throwing. Such a
                    // row is skipped and the rest of the batch still commits.
                    writeDatabase.insert("task_table", null, cv);
                }
                // Only reached if no exception was thrown. Without this call, endTransaction in
                // the finally block would roll the inserts back.
                writeDatabase.setTransactionSuccessful();
                KLog.e("jwfinsert", "insertall:taskInfossize " + taskInfos.size());
            } catch (Exception ex) {
                KLog.e("jwfinsert", "insertall: " + ex.toString());
            } finally {
                // inTransaction guards endTransaction, so it is only called when beginTransaction
                // actually succeeded. If the handle failed before the transaction started, calling
                // it would throw.
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("insertAll", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns every row whose taskDeviceSn equals deviceSn, in the order the database yields them.
     * On no match or any exception the result is an empty list, never null.
     */
    public List<HSInternalTaskInfo> queryAllTasks(String deviceSn){
        List<HSInternalTaskInfo> list = new ArrayList<HSInternalTaskInfo>();
        Cursor cur = null;
        synchronized (this) {
            try {
                readDatabase.beginTransaction();
                // A null column list selects all columns in table order. The fixed positions 0 to
                // 20 read below are correct only while the table keeps that column order.
                cur = readDatabase.query("task_table", null, "taskDeviceSn=?",new String[]{deviceSn}, null, null, null);
                // The isClosed check is repeated on each pass, so iteration stops cleanly if the
                // cursor is closed.
                while (!cur.isClosed() && (cur.moveToNext())) {
                    HSInternalTaskInfo myTaskInfo = new HSInternalTaskInfo();
                    myTaskInfo.setId(cur.getInt(0));
                    myTaskInfo.setTaskUniqueId(cur.getString(1));
                    myTaskInfo.setTaskId(cur.getInt(2));
                    myTaskInfo.setTaskStatus(cur.getInt(3));
                    myTaskInfo.setTaskFileName(cur.getString(4));
                    myTaskInfo.setTaskFileExtraName(cur.getString(5));
                    myTaskInfo.setTaskFileSize(cur.getLong(6));
                    myTaskInfo.setTaskFileSource(cur.getString(7));
                    myTaskInfo.setTaskFileDestination(cur.getString(8));
                    myTaskInfo.setTaskInsertTime(cur.getLong(9));
                    myTaskInfo.setTaskCreateTime(cur.getLong(10));
                    myTaskInfo.setTaskFinishTime(cur.getLong(11));
                    myTaskInfo.setTaskDevice(cur.getString(12));
                    // Complete size, progress and error tag are not written by insertAll. They
                    // hold whatever the table default or a later update put there.
                    myTaskInfo.setTaskCompleteSize(cur.getLong(13));
                    myTaskInfo.setTaskTotalSize(cur.getLong(14));
                    myTaskInfo.setTaskProgress(cur.getLong(15));
                    myTaskInfo.setOperateFlag(cur.getInt(16));
                    myTaskInfo.setModifyDate(cur.getString(17));
                    myTaskInfo.setTaskDeviceSn(cur.getString(18));
                    myTaskInfo.setErrorTag(cur.getInt(19));
                    myTaskInfo.setChoiceTag(cur.getString(20));
                    list.add(myTaskInfo);
                }
                // Marks the read transaction done. The finally block still ends the transaction
                // and closes the cursor on every path.
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwfqueryall", "queryAll: "+e.toString() );
            } finally {
                if (null != readDatabase && readDatabase.inTransaction()) {
                    try {
                        readDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("queryAllTasks", e.getMessage());
                    }
                }

                // The cursor is closed here, not inside the try, so it is released even when
                // reading a column throws.
                if (null != cur && !cur.isClosed()) {
                    cur.close();
                }
            }
        }

        return list;
    }
    /**
     * Looks up a row by task_unique_id alone, with no device filter. If several rows share the id
     * across devices, only the first one the cursor returns is used.
     */
    public HSInternalTaskInfo queryTasksByID(String taskUniqueId){
        Cursor cur = null;
        HSInternalTaskInfo myTaskInfo = new HSInternalTaskInfo();
        synchronized (this) {
            try {
                readDatabase.beginTransaction();
                cur = readDatabase.query("task_table", null, "task_unique_id=?",new String[]{taskUniqueId}, null, null, null);
                // An if, not a while: at most one row is read.
                if (!cur.isClosed() && (cur.moveToNext())) {
                    myTaskInfo.setId(cur.getInt(0));
                    myTaskInfo.setTaskUniqueId(cur.getString(1));
                    myTaskInfo.setTaskId(cur.getInt(2));
                    myTaskInfo.setTaskStatus(cur.getInt(3));
                    myTaskInfo.setTaskFileName(cur.getString(4));
                    myTaskInfo.setTaskFileExtraName(cur.getString(5));
                    myTaskInfo.setTaskFileSize(cur.getLong(6));
                    myTaskInfo.setTaskFileSource(cur.getString(7));
                    myTaskInfo.setTaskFileDestination(cur.getString(8));
                    myTaskInfo.setTaskInsertTime(cur.getLong(9));
                    myTaskInfo.setTaskCreateTime(cur.getLong(10));
                    myTaskInfo.setTaskFinishTime(cur.getLong(11));
                    myTaskInfo.setTaskDevice(cur.getString(12));
                    myTaskInfo.setTaskCompleteSize(cur.getLong(13));
                    myTaskInfo.setTaskTotalSize(cur.getLong(14));
                    myTaskInfo.setTaskProgress(cur.getLong(15));
                    myTaskInfo.setOperateFlag(cur.getInt(16));
                    myTaskInfo.setModifyDate(cur.getString(17));
                    myTaskInfo.setTaskDeviceSn(cur.getString(18));
                    myTaskInfo.setErrorTag(cur.getInt(19));
                    myTaskInfo.setChoiceTag(cur.getString(20));
                    // Returning from inside try still runs the finally block, which ends the
                    // transaction and closes the cursor before the caller gets the object.
                    return myTaskInfo;
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwfqueryall", "queryAll: "+e.toString() );
            } finally {
                if (null != readDatabase && readDatabase.inTransaction()) {
                    try {
                        readDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("queryAllTasks", e.getMessage());
                    }
                }

                if (null != cur && !cur.isClosed()) {
                    cur.close();
                }
            }
        }

        // Reached on no match or on an exception. The caller gets the default-constructed object,
        // not null, so callers must check its fields to detect a miss.
        return myTaskInfo;
    }




    /**
     * Updates status, ids, times and operate mode for one task on one device. It returns the
     * number of rows changed, and 0 when nothing matched or an exception occurred, so those two
     * cases look the same to the caller.
     */
    public int updateTask(String deviceSn,String taskUniqueId, int taskId, int taskStatus,long createTime,long finishTime,int operateMode) {
        // Both the id and the device serial must match. The same task_unique_id stored under
        // another device is left unchanged.
        String where = "task_unique_id=?and taskDeviceSn=?";
        String[] whereValue = { taskUniqueId,deviceSn};
        synchronized(this) {
            ContentValues cv = new ContentValues();
            cv.put("task_id", taskId);
            cv.put("task_status", taskStatus);
            cv.put("taskCreateTime", createTime);
            // This overload always uses the non-device wording. For example, operateMode 2 is
            // stored as "operate jump" whatever the status is.
            cv.put("task_choice_operate", changeOperateMode(operateMode));
            cv.put("taskFinishTime", finishTime);
            int rt;

            try {
                writeDatabase.beginTransaction();
                rt = writeDatabase.update("task_table", cv, where, whereValue);
                writeDatabase.setTransactionSuccessful();
                // Returning here still runs the finally block. Because setTransactionSuccessful
                // came first, endTransaction commits the change.
                return rt;
            } catch (IllegalStateException idlest) {
                idlest.printStackTrace();
                KLog.e("jwf", "updateById:ex " + idlest.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }

            // Only reached after an exception, because the try block either returns or throws.
            return 0;
        }
    }
    /**
     * Same as the seven-argument updateTask, plus errorTag stored in task_error_tag. queryAllTasks
     * and queryTasksByID read that value back through setErrorTag from column position 19.
     */
    public int updateTaskError(String deviceSn,String taskUniqueId, int taskId, int taskStatus,long createTime,long finishTime,int errorTag,int operateMode) {
        String where = "task_unique_id=?and taskDeviceSn=?";
        String[] whereValue = { taskUniqueId,deviceSn};
        synchronized(this) {
            ContentValues cv = new ContentValues();
            cv.put("task_id", taskId);
            cv.put("task_status", taskStatus);
            cv.put("task_choice_operate", changeOperateMode(operateMode));
            cv.put("taskCreateTime", createTime);
            cv.put("taskFinishTime", finishTime);
            cv.put("task_error_tag", errorTag);
            int rt;

            try {
                writeDatabase.beginTransaction();
                rt = writeDatabase.update("task_table", cv, where, whereValue);
                writeDatabase.setTransactionSuccessful();
                return rt;
            } catch (IllegalStateException idlest) {
                idlest.printStackTrace();
                KLog.e("jwf", "updateById:ex " + idlest.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Also writes taskTotalSize and task_file_destination. The mode string depends on taskStatus.
     * The outer try has an empty finally block, which changes no behaviour.
     */
    public int updateTask(String deviceSn,String taskUniqueId, int taskId, int taskStatus,long createTime,long finishTime,long taskTotalSize,String destination,int operateMode) {
        try {
            String where = "task_unique_id=?and taskDeviceSn=?";
            String[] whereValue = { taskUniqueId,deviceSn};
            synchronized(this) {
                ContentValues cv = new ContentValues();
                cv.put("task_id", taskId);
                cv.put("task_status", taskStatus);
                cv.put("taskCreateTime", createTime);
                cv.put("taskFinishTime", finishTime);
                cv.put("taskTotalSize", taskTotalSize);
                cv.put("task_file_destination", destination);
                // Status 4 picks the device wording. For example, taskStatus 4 with operateMode 1
                // stores "device operate replace", while taskStatus 2 with operateMode 1 stores
                // "operate replace".
                if (taskStatus==4){
                    cv.put("task_choice_operate", changeDeviceOperateMode(operateMode));
                }else{
                    cv.put("task_choice_operate", changeOperateMode(operateMode));
                }

                int rt;

                try {
                    writeDatabase.beginTransaction();
                    rt = writeDatabase.update("task_table", cv, where, whereValue);
                    writeDatabase.setTransactionSuccessful();
                    return rt;
                } catch (IllegalStateException idlest) {
                    idlest.printStackTrace();
                    Log.e("jwf", "updateById:ex " + idlest.toString());
                } catch(Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (null != writeDatabase && writeDatabase.inTransaction()) {
                        try {
                            writeDatabase.endTransaction();
                        } catch (IllegalStateException e) {
                            KLog.e("updateTask", e.getMessage());
                        }
                    }
                }

                // Only reached after an exception, because the try either returns the row count or
                // throws.
                return 0;
            }
        }finally {

        }
    }

    /**
     * Writes only task_id, task_status and taskTotalSize. Times, destination and operate mode keep
     * their stored values.
     */
    public int updateTask(String deviceSn,String taskUniqueId, int taskId, int taskStatus,long taskTotalSize) {
        String where = "task_unique_id=?and taskDeviceSn=?";
        String[] whereValue = { taskUniqueId,deviceSn};
        synchronized(this) {
            ContentValues cv = new ContentValues();
            cv.put("task_id", taskId);
            cv.put("task_status", taskStatus);
            cv.put("taskTotalSize", taskTotalSize);
            int rt;

            try {
                writeDatabase.beginTransaction();
                rt = writeDatabase.update("task_table", cv, where, whereValue);
                writeDatabase.setTransactionSuccessful();
                return rt;
            } catch (IllegalStateException idlest) {
                idlest.printStackTrace();
                KLog.e("jwf", "updateById:ex " + idlest.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Like the six-argument progress overload, but also stores an operate mode string. It uses the
     * same status-4 rule as the nine-argument updateTask.
     */
    public int updateTaskMode(String deviceSn,String taskUniqueId, int taskId, int taskStatus,float progress,long totalSize,int operatemode) {
        String where = "task_unique_id=?and taskDeviceSn=?";
        String[] whereValue = { taskUniqueId,deviceSn};
        synchronized(this) {
            ContentValues cv = new ContentValues();
            cv.put("task_id", taskId);
            cv.put("task_status", taskStatus);
            // progress is a float here, while both query methods read taskProgress back with
            // getLong. What comes back depends on how SQLite stored the value.
            cv.put("taskProgress", progress);
            cv.put("taskTotalSize",totalSize);
            if (taskStatus==4){
                cv.put("task_choice_operate", changeDeviceOperateMode(operatemode));
            }else{
                cv.put("task_choice_operate",changeOperateMode( operatemode));
            }
            int rt;

            try {
                writeDatabase.beginTransaction();
                rt = writeDatabase.update("task_table", cv, where, whereValue);
                writeDatabase.setTransactionSuccessful();
                return rt;
            } catch (IllegalStateException idlest) {
                idlest.printStackTrace();
                Log.e("jwf", "updateById:ex " + idlest.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Writes id, status, progress and total size. The operate mode and times are left as they are.
     */
    public int updateTask(String deviceSn,String taskUniqueId, int taskId, int taskStatus,float progress,long totalSize) {
        String where = "task_unique_id=?and taskDeviceSn=?";
        String[] whereValue = { taskUniqueId,deviceSn};
        synchronized(this) {
            ContentValues cv = new ContentValues();
            cv.put("task_id", taskId);
            cv.put("task_status", taskStatus);
            cv.put("taskProgress", progress);
            cv.put("taskTotalSize",totalSize);
            int rt;

            try {
                writeDatabase.beginTransaction();
                rt = writeDatabase.update("task_table", cv, where, whereValue);
                writeDatabase.setTransactionSuccessful();
                return rt;
            } catch (IllegalStateException idlest) {
                idlest.printStackTrace();
                Log.e("jwf", "updateById:ex " + idlest.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Progress-only update. It returns nothing, so callers cannot tell whether any row matched or
     * whether an exception was swallowed.
     */
    public void updateTask(String deviceSn,String taskUniqueId, int progress, long completeSize) {
        String where = "task_unique_id=?and taskDeviceSn=?";
        String[] whereValue = { taskUniqueId,deviceSn};
        synchronized(this) {
            try {
                ContentValues cv = new ContentValues();

                // progress is an int in this overload, unlike the float taken by the two overloads
                // above.
                cv.put("taskProgress", progress);
                cv.put("taskCompleteSize", completeSize);

                try {
                    writeDatabase.beginTransaction();
                    // The row count is discarded, and exceptions are only printed, not logged
                    // through KLog.
                    writeDatabase.update("task_table", cv, where, whereValue);
                    writeDatabase.setTransactionSuccessful();
                } catch (IllegalStateException idlest) {
                    idlest.printStackTrace();
                } catch(Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (null != writeDatabase && writeDatabase.inTransaction()) {
                        try {
                            writeDatabase.endTransaction();
                        } catch (IllegalStateException e) {
                            KLog.e("updateTask", e.getMessage());
                        }
                    }
                }
            } finally {

            }
        }
    }
    /**
     * Deletes by task_unique_id for every device, unlike the updates, which also filter on
     * taskDeviceSn. Deleting an id with no rows is not an error and still commits.
     */
    public void delete(String taskUniqueId) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("task_table", "task_unique_id=?", new String[]{taskUniqueId});
                KLog.d("jwfdelete", "delete: "+taskUniqueId );
                writeDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                KLog.e("jwf", "delete: "+ex.toString() );
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("delete", e.getMessage());
                    }
                }
            }
        }
    }
    /**
     * Removes every task row stored for one device serial in a single transaction.
     */
    public void deleteDevice(String deviceSn) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("task_table", "taskDeviceSn=?", new String[]{deviceSn});
                Log.d("jwfdelete", "delete: "+deviceSn );
                writeDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                Log.e("jwf", "delete: "+ex.toString() );
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("deleteDevice", e.getMessage());
                    }
                }
            }
        }
    }
    /**
     * Deletes each listed task by unique id inside one transaction. An exception on any element
     * rolls back all deletes from this call, and an empty list commits without changing anything.
     */
    public void deleteList(List<HSInternalTaskInfo> taskInfos) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                for (int i=0;i<taskInfos.size();i++){
                    // Each element's unique id is passed as a bound argument, so the id text is
                    // never spliced into the SQL.
                    writeDatabase.delete("task_table", "task_unique_id=?", new String[]{taskInfos.get(i).getTaskUniqueId()});
                }

                writeDatabase.setTransactionSuccessful();
                KLog.d("jwfdelete", "deletelist: "+taskInfos.size() );
            } catch (Exception ex) {
                KLog.e("jwf", "delete: "+ex.toString() );
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("deleteDevice", e.getMessage());
                    }
                }
            }
        }
    }
    /**
     * A null where clause deletes every row in task_table for all devices.
     */
    public void deleteAll() {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("task_table",null, null);
                KLog.d("jwfdelete", "deleteall: " );
                writeDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                KLog.e("jwf", "delete: "+ex.toString() );
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("deleteAll", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Maps a mode number to the device-worded string: 0 to "device operate both", 1 to "device
     * operate replace", 2 to "device operate jump".
     */
    public static String changeDeviceOperateMode(int mode){
        String time="";
        switch (mode){
            case 0:
                time = "device operate both";
                break;
            case 1:
                time = "device operate replace";
                break;
            case 2:
                time = "device operate jump";
                break;
            // Any other mode, for example 3 or -1, leaves the result as an empty string, and that
            // empty string is what gets stored.
            default:
                break;
        }

    return time;
    }
    /**
     * Same mapping as changeDeviceOperateMode, but without the "device " prefix. Unknown modes
     * also return an empty string.
     */
    public static String changeOperateMode(int mode){
        String time="";
        switch (mode){
            case 0:
                time = "operate both";
                break;
            case 1:
                time = "operate replace";
                break;
            case 2:
                time = "operate jump";
                break;
            default:
                break;
        }

        return time;
    }
}
