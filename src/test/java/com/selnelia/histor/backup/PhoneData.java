package com.selnelia.histor.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;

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
 * providers would answer them, with the rows the app inserts. As on Android, the Files table holds every
 * media row too, a new raw contact is a new contact, and Phone rows are the Data rows of phone numbers.
 * Of the selections only one column matched against the arguments ("mimetype=? OR mimetype=?",
 * "mimetype IN (?,?)") is applied.
 */
public class PhoneData extends ContentProvider {
    private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();

    /** Serves {@code authority} (e.g. "media", "com.android.contacts") from the rows added with {@link #add}. */
    public static void serve(String authority) {
        Robolectric.setupContentProvider(PhoneData.class, authority);
    }

    public static void clear() {
        TABLES.clear();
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
        List<Map<String, Object>> rows = new ArrayList<>(rows(uri));
        if (uri.equals(MediaStore.Files.getContentUri("external"))) {
            for (String media : new String[]{"images", "video", "audio"}) {
                rows.addAll(rows(Uri.parse("content://media/external/" + media + "/media")));
            }
        } else if (uri.equals(CommonDataKinds.Phone.CONTENT_URI)) {
            rows(Data.CONTENT_URI).stream().filter(row -> CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(row.get(Data.MIMETYPE))).forEach(rows::add);
        }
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

    private static List<Map<String, Object>> rows(Uri uri) {
        return TABLES.computeIfAbsent(uri.toString(), k -> new ArrayList<>());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(Data._ID, rows(uri).size() + 1L);
        values.keySet().forEach(key -> row.put(key, values.get(key)));
        rows(uri).add(row);
        if (uri.equals(RawContacts.CONTENT_URI)) { // a contact of its own
            row.put(RawContacts.CONTACT_ID, rows(Contacts.CONTENT_URI).size() + 1L);
            add(Contacts.CONTENT_URI, Contacts._ID, row.get(RawContacts.CONTACT_ID));
        } else if (uri.equals(Data.CONTENT_URI)) { // with its contact's id and name
            row.put(Data.CONTACT_ID, rows(RawContacts.CONTENT_URI).get(values.getAsInteger(Data.RAW_CONTACT_ID) - 1).get(RawContacts.CONTACT_ID));
            Map<String, Object> contact = rows(Contacts.CONTENT_URI).get(((Long) row.get(Data.CONTACT_ID)).intValue() - 1);
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.get(Data.MIMETYPE))) {
                contact.put(Contacts.DISPLAY_NAME, values.get(Data.DATA1));
            }
            row.put(Data.DISPLAY_NAME, contact.get(Contacts.DISPLAY_NAME));
        }
        return ContentUris.withAppendedId(uri, (Long) row.get(Data._ID));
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
