package com.selnelia.histor.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's own data for a test: rows of a content URI (MediaStore, Contacts) as the system
 * providers would answer them, and the rows the app inserts. Of the selections only one column matched
 * against the arguments ("mimetype=? OR mimetype=?", "mimetype IN (?,?)") is applied.
 */
public class PhoneData extends ContentProvider {
    private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();
    public static final List<ContentValues> INSERTED = new ArrayList<>();

    /** Serves {@code authority} (e.g. "media", "com.android.contacts") from the rows added with {@link #add}. */
    public static void serve(String authority) {
        Robolectric.setupContentProvider(PhoneData.class, authority);
    }

    public static void clear() {
        TABLES.clear();
        INSERTED.clear();
    }

    /** A row of {@code uri}: column, value, column, value... */
    public static void add(Uri uri, Object... columnsAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        TABLES.computeIfAbsent(uri.toString(), k -> new ArrayList<>()).add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = TABLES.getOrDefault(uri.toString(), new ArrayList<>());
        String[] columns = projection;
        if (columns == null) {
            columns = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        Matcher one = Pattern.compile("(\\w+)\\s*(=\\s*\\?(\\s+OR\\s+\\1\\s*=\\s*\\?)*|IN\\s*\\([?,\\s]*\\))")
                .matcher(selection == null ? "" : selection.trim());
        for (Map<String, Object> row : rows) {
            if (one.matches() && selectionArgs != null && !Arrays.asList(selectionArgs).contains(String.valueOf(row.get(one.group(1))))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("uri", uri.toString());
        INSERTED.add(v);
        return Uri.withAppendedPath(uri, String.valueOf(INSERTED.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
