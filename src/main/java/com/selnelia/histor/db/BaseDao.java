/*
 * Each public operation takes the lock, calls the helper's database and releases the lock in
 * finally, so an exception never leaves the lock held. Reads build beans through
 * parseCursorToBean, and writes turn beans into rows through getContentValues; subclasses supply
 * both and the table name. Single-bean insert and replace return -1 for a null bean without
 * touching the lock. List insert runs all of its rows in one transaction.
 */
package com.selnelia.histor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Rows of one table as beans: subclasses name the table and convert between bean and row. Every
 * access holds the shared lock, so DAOs over the same database file do not write at once.
 */
public abstract class BaseDao<T> {

    protected final SQLiteOpenHelper helper;
    protected final Lock lock;

    public BaseDao(SQLiteOpenHelper helper, Lock lock) {
        this.helper = helper;
        this.lock = lock;
    }

    public abstract String getTableName();

    public abstract T parseCursorToBean(Cursor c);

    public abstract ContentValues getContentValues(T t);

    public abstract void unInit();

    /**
     * Returns the new row id. SQLiteDatabase.insert also returns -1 when the insert fails, so -1
     * can mean either a null bean or a failed insert.
     */
    public long insert(T t) {
        if (t == null) return -1;
        lock.lock();
        try {
            return helper.getWritableDatabase().insert(getTableName(), null, getContentValues(t));
        } finally {
            lock.unlock();
        }
    }

    public void insert(List<T> list) {
        // A null list does nothing; an empty list opens and commits an empty transaction.
        if (list == null) return;
        lock.lock();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The rows are committed together only if the loop completes. An exception from any
            // row skips setTransactionSuccessful, so endTransaction rolls back every row of the
            // list.
            db.beginTransaction();
            try {
                for (T t : list) {
                    db.insert(getTableName(), null, getContentValues(t));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Inserts, or replaces the row with the same primary key. */
    public long replace(T t) {
        if (t == null) return -1;
        lock.lock();
        try {
            return helper.getWritableDatabase().replace(getTableName(), null, getContentValues(t));
        } finally {
            lock.unlock();
        }
    }

    /**
     * The bean becomes a whole row, so every column that getContentValues fills is overwritten in
     * each matching row.
     */
    public int update(T t, String whereClause, String[] whereArgs) {
        return update(getContentValues(t), whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return helper.getWritableDatabase().update(getTableName(), values, whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    public int delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return helper.getWritableDatabase().delete(getTableName(), whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null where clause makes SQLite delete every row; the count of deleted rows is returned.
     */
    public int deleteAll() {
        return delete(null, null);
    }

    /**
     * The lock is held for the whole read, including parsing every row into a bean, and the cursor
     * is closed before the lock is released.
     */
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        lock.lock();
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit);
            while (c.moveToNext()) {
                list.add(parseCursorToBean(c));
            }
        } finally {
            // c is still null if the query threw, so it is closed only when it was opened.
            if (c != null) c.close();
            lock.unlock();
        }
        return list;
    }

    public List<T> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    public List<T> queryAll() {
        return query(null, null);
    }

    public T queryOne(String selection, String[] selectionArgs) {
        // Limit "1" reads at most one row. No order is given, so when several rows match, SQLite
        // decides which one comes first.
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
