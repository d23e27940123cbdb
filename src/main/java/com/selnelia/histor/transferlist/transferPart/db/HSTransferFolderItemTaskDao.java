/*
 * A single lazily created instance works over one table of the shared HSDBHelper. Every read and
 * write locks on the class object, the same monitor that the static synchronized getInstance uses,
 * so calls from different threads run one at a time. Rows are written from TransferInfo through
 * toValues, with numbers stored as text and each item's list index as its position. queryFileTask
 * reads them back sorted on that position cast to an integer and parses the numbers with 0 as the
 * fallback. updateFolderChildTask runs its delete and inserts in one transaction, so an exception
 * partway leaves the previous rows in place.
 */
package com.selnelia.histor.transferlist.transferPart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over transfer_folder_list: the files inside a folder transfer. Each row carries the
 * task_unique_id of its folder task and its position in the folder's item list.
 */
public class HSTransferFolderItemTaskDao {
    private static final String TABLE = HSDBHelper.TABLE_TRANSFER_FOLDER_LIST_NAME;
    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * creating two instances.
     */
    private static HSTransferFolderItemTaskDao mInstance;
    /**
     * Each method asks this helper for a database on every call instead of keeping its own handle.
     */
    private final HSDBHelper mDBHelper = HSDBHelper.getInstance();

    public static synchronized HSTransferFolderItemTaskDao getInstance() {
        if (mInstance == null) {
            mInstance = new HSTransferFolderItemTaskDao();
        }
        return mInstance;
    }

    /**
     * Appends rows without deleting any, so calling it twice with the same items stores each one
     * twice; positions restart at 0 on every call.
     */
    public void insertAll(List<TransferInfo> items) {
        synchronized (HSTransferFolderItemTaskDao.class) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (int i = 0; i < items.size(); i++) {
                    db.insert(TABLE, null, toValues(items.get(i), i));
                }
                // Reached only if nothing threw; otherwise endTransaction rolls back every insert
                // of this call. db.insert reports a failed row by returning -1 rather than
                // throwing, so such a row is skipped without undoing the others.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("folderItemDao", "insertAll: " + e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Replaces the stored items of one folder task with the given list. */
    public void updateFolderChildTask(String uniqueId, List<TransferInfo> items) {
        synchronized (HSTransferFolderItemTaskDao.class) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                // Deletes by the given uniqueId, but the new rows take each item's own
                // taskUniqueId, so an item whose id differs is stored under that id instead.
                db.delete(TABLE, "task_unique_id=?", new String[]{uniqueId});
                // Positions are renumbered 0 to n-1 from the new list's order.
                for (int i = 0; i < items.size(); i++) {
                    db.insert(TABLE, null, toValues(items.get(i), i));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("folderItemDao", "updateFolderChildTask: " + e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Sets the status of every item of one folder task. */
    public void updateTask(String uniqueId, int status) {
        ContentValues values = new ContentValues();
        values.put("task_status", String.valueOf(status));
        synchronized (HSTransferFolderItemTaskDao.class) {
            // A single UPDATE changes all matching rows at once; an unknown id matches none and
            // changes nothing.
            mDBHelper.getWritableDatabase().update(TABLE, values, "task_unique_id=?", new String[]{uniqueId});
        }
    }

    /** The items of one folder task, in their stored order. */
    public List<TransferInfo> queryFileTask(String uniqueId) {
        List<TransferInfo> list = new ArrayList<>();
        synchronized (HSTransferFolderItemTaskDao.class) {
            Cursor c = null;
            // No catch here: a query error propagates to the caller, while finally still closes
            // the cursor.
            try {
                c = mDBHelper.getReadableDatabase().query(TABLE, null, "task_unique_id=?", new String[]{uniqueId},
                        null, null, "CAST(task_item_position AS INTEGER)");
                while (c.moveToNext()) {
                    TransferInfo bean = new TransferInfo();
                    bean.setTaskUniqueId(c.getString(c.getColumnIndex("task_unique_id")));
                    bean.setId(c.getInt(c.getColumnIndex("task_id")));
                    // A null or non-numeric status becomes 0 through parseInt.
                    bean.setState(parseInt(c.getString(c.getColumnIndex("task_status"))));
                    bean.setFileName(c.getString(c.getColumnIndex("task_file_name")));
                    bean.setFileExtraName(c.getString(c.getColumnIndex("task_file_extra_name")));
                    bean.setTotalLength(parseLong(c.getString(c.getColumnIndex("task_file_size"))));
                    bean.setFileSource(c.getString(c.getColumnIndex("task_file_source")));
                    bean.setTargetPath(c.getString(c.getColumnIndex("task_file_destination")));
                    bean.setFromDev(c.getString(c.getColumnIndex("task_from")));
                    bean.setToDev(c.getString(c.getColumnIndex("task_to")));
                    bean.setTargetFolder(c.getString(c.getColumnIndex("task_current_path")));
                    bean.setModifyDate(c.getString(c.getColumnIndex("task_modify_date")));
                    bean.setFinishTime(c.getString(c.getColumnIndex("task_finish_time")));
                    bean.setTransferLength(parseLong(c.getString(c.getColumnIndex("task_finish_length"))));
                    bean.setPausePosition(c.getString(c.getColumnIndex("task_pause_position")));
                    bean.setFileType(c.getString(c.getColumnIndex("task_file_type")));
                    list.add(bean);
                }
            } finally {
                if (c != null) c.close();
            }
        }
        return list;
    }

    /**
     * Empties the whole table, removing the items of every folder task, not just one.
     */
    public void deleteAll() {
        synchronized (HSTransferFolderItemTaskDao.class) {
            mDBHelper.getWritableDatabase().delete(TABLE, null, null);
        }
    }

    /**
     * Writes the same columns that queryFileTask reads. The position comes from the caller's loop
     * index, not from the bean's itemPosition.
     */
    private static ContentValues toValues(TransferInfo bean, int position) {
        ContentValues values = new ContentValues();
        values.put("task_unique_id", bean.getTaskUniqueId());
        values.put("task_id", bean.getId());
        // Numbers go in as text through String.valueOf and are parsed back by parseInt and
        // parseLong when read.
        values.put("task_status", String.valueOf(bean.getState()));
        values.put("task_file_name", bean.getFileName());
        values.put("task_file_extra_name", bean.getFileExtraName());
        values.put("task_file_size", String.valueOf(bean.getTotalLength()));
        values.put("task_file_source", bean.getFileSource());
        values.put("task_file_destination", bean.getTargetPath());
        values.put("task_from", bean.getFromDev());
        values.put("task_to", bean.getToDev());
        values.put("task_current_path", bean.getTargetFolder());
        values.put("task_finish_time", bean.getFinishTime());
        values.put("task_modify_date", bean.getModifyDate());
        values.put("task_finish_length", String.valueOf(bean.getTransferLength()));
        values.put("task_pause_position", bean.getPausePosition());
        values.put("task_item_position", String.valueOf(position));
        values.put("task_file_type", bean.getFileType());
        return values;
    }

    /**
     * Returns 0 for null, empty or non-numeric text and for values outside int range; for example,
     * "3000000000" reads as 0.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same fallback for longs; a value past Long.MAX_VALUE, or null, reads as 0.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
