/*
 * Stores and reads per-directory file listings in a local SQLite table, so a folder's entries can
 * be saved and later fetched by parent path. Every public method opens its own database through
 * FileListHelper, does its work inside a transaction, and closes the database again in finally, so
 * no connection is held between calls. Fields are copied from FileListInfo to the table by column
 * name on write, and back by column position 0 to 7 on read, which depends on the column order in
 * FileListHelper's CREATE TABLE. Exceptions inside the try blocks are logged and swallowed, so
 * callers get an empty or partial result rather than an error.
 */
package com.selnelia.histor.w100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FileListDao {
    private static final String TAG = "FileListDao";
    /**
     * Created once per DAO; each call to openReader or openWriter asks it for a database, which
     * closeDatabase closes again when the call ends.
     */
    private final FileListHelper fileListHelper;

    public FileListDao() {
        fileListHelper = new FileListHelper();
    }

    /**
     * 打开可读数据库
     */
    private SQLiteDatabase openReader() {
        return fileListHelper.getReadableDatabase();
    }

    /**
     * 打开可写数据库
     */
    private SQLiteDatabase openWriter() {
        return fileListHelper.getWritableDatabase();
    }

    /**
     * Either argument may be null, and objects that are already closed are skipped, so every
     * finally block can call this whatever state its try block reached.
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
     * 向数据库添加文件
     */

    public void insert(List<FileListInfo> fileinfo) {
        // Opened outside the try, so a failure to get a writable database reaches the caller
        // instead of being logged.
        SQLiteDatabase database = openWriter();
        try {
            // All rows go in one transaction: if anything in the loop throws, such as a null
            // element in the list, setTransactionSuccessful is never reached and endTransaction
            // rolls back the whole batch, so a failure on the third of five entries leaves none of
            // them stored. SQLiteDatabase.insert reports a rejected row by returning -1 rather
            // than throwing, so such a row is skipped while the rest commit. An empty list commits
            // nothing.
            database.beginTransaction();

            for (int i = 0; i < fileinfo.size(); i++) {
                FileListInfo fileListInfo = fileinfo.get(i);
                ContentValues values = new ContentValues();
                values.put("parentPath", fileListInfo.getParentPath());
                values.put("name", fileListInfo.getName());
                values.put("extraName", fileListInfo.getExtraName());
                values.put("mtime", fileListInfo.getMtime());
                values.put("ctime", fileListInfo.getCtime());
                values.put("isdir", fileListInfo.getIsdir());
                values.put("size", fileListInfo.getSize());
                database.insert(FileListHelper.TABLE_NAME, null, values);
                Log.e("jwfinsert","insert: "+fileListInfo.getName());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "insert: " + e.toString());
        } finally {
            // The inTransaction check skips endTransaction when beginTransaction itself threw,
            // because ending a transaction that was never begun raises a second exception inside
            // finally.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase(database, null);
        }
    }

    /**
     * 删除某一个目录下的所有文件
     */
    public void delete(String parentPath) {
        SQLiteDatabase database = openWriter();
        try {
            database.beginTransaction();
            // Removes only rows whose parentPath equals the argument exactly; rows of
            // subdirectories carry a different parentPath and are not matched.
            database.delete(FileListHelper.TABLE_NAME, "parentPath=?", new String[]{parentPath});
            Log.d("jwfdelete", "delete: "+parentPath);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete: " + e.toString());
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase(database, null);
        }
    }

    /**
     * 删除某一个文件
     */
    public void deleteSigle(String parentPath, String name) {
        // Both values must match, so a name shared by files in different directories is removed
        // only under the given parentPath.
        String where = "parentPath=?and name=?";
        String[] whereValue = {parentPath, name};
        SQLiteDatabase database = openWriter();
        try {
            database.beginTransaction();
            database.delete(FileListHelper.TABLE_NAME, where, whereValue);
            Log.d("jwfdelete", "delete: "+parentPath);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete: " + e.toString());
        } finally {
            database.endTransaction();
            closeDatabase(database, null);
        }
    }

    /**
     * 查询某一目录下某一个文件信息
     */
    public FileListInfo get(String parentPath, String extraName) {
        Cursor cursor = null;
        // A match needs parentPath and the name column to equal the arguments; the second argument
        // is compared with name, not with the extraName column.
        String where = "parentPath=?and name=?";
        String[] whereValue = {parentPath, extraName};
        // Created before the query and returned even when nothing matches, so a miss yields an
        // object with default fields rather than null; if several rows match, each one overwrites
        // the fields and the last row read wins.
        FileListInfo fileListInfo = new FileListInfo();
        SQLiteDatabase database = openReader();
        try {
            database.beginTransaction();
            cursor = database.query(FileListHelper.TABLE_NAME, null, where, whereValue, null, null, null);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                // The indices follow the table's column order: 0 _id, 1 parentPath, 2 name, 3
                // extraName, 4 mtime, 5 ctime, 6 isdir, 7 size.
                fileListInfo.setId(cursor.getInt(0));
                fileListInfo.setParentPath(cursor.getString(1));
                fileListInfo.setName(cursor.getString(2));
                fileListInfo.setExtraName(cursor.getString(3));
                fileListInfo.setMtime(cursor.getLong(4));
                fileListInfo.setCtime(cursor.getLong(5));
                fileListInfo.setIsdir(cursor.getInt(6));
                fileListInfo.setSize(cursor.getLong(7));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "queryAll: " + e.toString());
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase(database, cursor);
        }
        return fileListInfo;
    }

    /**
     * 查询某一个目录下所有文件信息
     */
    public List<FileListInfo> getAll(String parentPath) {
        Cursor cursor = null;
        SQLiteDatabase database = openReader();
        List<FileListInfo> list = new ArrayList<FileListInfo>();
        try {
            database.beginTransaction();
            // No order clause, so rows come back in whatever order SQLite returns them; an unknown
            // parentPath gives an empty list.
            cursor = database.query(FileListHelper.TABLE_NAME, null, "parentPath=?", new String[]{parentPath}, null, null, null);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                FileListInfo fileListInfo = new FileListInfo();
                fileListInfo.setId(cursor.getInt(0));
                fileListInfo.setParentPath(cursor.getString(1));
                fileListInfo.setName(cursor.getString(2));
                fileListInfo.setExtraName(cursor.getString(3));
                fileListInfo.setMtime(cursor.getLong(4));
                fileListInfo.setCtime(cursor.getLong(5));
                fileListInfo.setIsdir(cursor.getInt(6));
                fileListInfo.setSize(cursor.getLong(7));
                list.add(fileListInfo);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "queryAll: " + e.toString());
        } finally {
            database.endTransaction();
            closeDatabase(database, cursor);
        }
        return list;
    }


    //获取某一目录下，某一ext的所有文件
    public List<FileListInfo> getAllByExt(String parentPath, String extraName) {//获取的只是文件信息
        Cursor cursor = null;
        // Filters on the extraName column, unlike get, which compares its own extraName argument
        // with name.
        String where = "parentPath=?and extraName=?";
        String[] whereValue = {parentPath, extraName};
        SQLiteDatabase database = openReader();
        List<FileListInfo> list = new ArrayList<FileListInfo>();
        try {
            database.beginTransaction();
            cursor = database.query(FileListHelper.TABLE_NAME, null, where, whereValue, null, null, "mtime DESC");//时间降序排序
            while (!cursor.isClosed() && cursor.moveToNext()) {
                FileListInfo fileListInfo = new FileListInfo();  //把cursor的值赋值给filelistinfo
                fileListInfo.setId(cursor.getInt(0));
                fileListInfo.setParentPath(cursor.getString(1));
                fileListInfo.setName(cursor.getString(2));
                fileListInfo.setExtraName(cursor.getString(3));
                fileListInfo.setMtime(cursor.getLong(4));
                fileListInfo.setCtime(cursor.getLong(5));
                fileListInfo.setIsdir(cursor.getInt(6));
                fileListInfo.setSize(cursor.getLong(7));

                list.add(fileListInfo);//filelistinfo加入到list    就是每一个父路径下 所有文件的信息
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "queryAll: " + e.toString());
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase(database, cursor);
        }
        return list;
    }

}
