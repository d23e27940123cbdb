/*
 * startContacSync checks the guard, sets isSysIng and runs backup on a new thread. backup reads
 * phone, email and structured-name rows, groups them by contact id, writes a temporary file under
 * CONTACT_TEMP_PATH, uploads it and deletes the local copy. The count comes back through the
 * listener on the main thread. When the count is not negative, the current time in milliseconds is
 * also saved as "contact_last_backup_time".
 */
package com.selnelia.histor.h100.contacts.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backs the phone's contacts up to the device: reads them through ContactsContract, writes them
 * as one vCard text file (.txt, the form HSContactManager restores) and uploads it into
 * {major disk}/Backup/[Contacts]{phone model}/ of the device whose serial is given. Runs on its
 * own thread; isSysIng is true meanwhile.
 */
public class ContactsManager {
    private static final String TAG = "ContactsManager";
    public static final int MODE_SYNC = 1;
    /**
     * Volatile because the worker thread clears it while the UI thread reads it, as
     * ContactBackupActivity does before starting.
     */
    public static volatile boolean isSysIng = false;

    public interface OnSyncListener {
        /** On the main thread: the number of contacts backed up, or -1 on failure. */
        void onSyncFinish(int count);
    }

    public static void startContacSync(Context context, int mode, String deviceSn) {
        startContacSync(context, mode, deviceSn, null);
    }

    /**
     * Skips when a backup is running, the serial is empty, or it differs from the current device.
     * The listener still gets -1, posted to the main thread like a real result.
     */
    public static void startContacSync(Context context, int mode, String deviceSn, final OnSyncListener listener) {
        if (isSysIng || TextUtils.isEmpty(deviceSn) || !deviceSn.equals(HSDeviceInfo.CURRENT_SN)) {
            KLog.e(TAG, "sync skipped, running=" + isSysIng + " sn=" + deviceSn);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSyncFinish(-1));
            }
            return;
        }
        // The thread keeps only the application context, so it does not hold on to the calling
        // Activity.
        final Context appContext = context.getApplicationContext();
        isSysIng = true;
        new Thread(() -> {
            // Stays -1 if backup throws, so any exception reaches the listener as a failure.
            int count = -1;
            try {
                count = backup(appContext);
            } catch (Exception e) {
                KLog.e(TAG, "backup failed: " + e);
            }
            // Cleared before the listener is posted, so the callback can start another backup
            // straight away.
            isSysIng = false;
            if (count >= 0) {
                SharedPreferencesUtil.setH100ContactParam(appContext, "contact_last_backup_time", System.currentTimeMillis() + "");
            }
            final int result = count;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSyncFinish(result));
            }
        }).start();
    }

    /** Number of contacts on the phone. */
    public static int getContactCount(Context context) {
        // The cursor is closed by try-with-resources; a null cursor or any exception gives 0.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            KLog.e(TAG, e.toString());
            return 0;
        }
    }

    private static int backup(Context context) throws Exception {
        // Without a major disk path nothing is read or written, and the result is a failure.
        if (TextUtils.isEmpty(HSApplication.H100_MajorDisk_Path)) {
            return -1;
        }
        // LinkedHashMap keeps contacts in the order their id first appears; display keeps the last
        // display name seen for each id.
        Map<String, List<String>> names = new LinkedHashMap<>();
        Map<String, String> display = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)) {
            // A name row creates the contact's entry but adds no line, so a name-only contact
            // still gets a card with just FN. For example, contact 5 with a name, phone "123" and
            // email "a@b" yields TEL:123 and EMAIL:a@b.
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                display.put(id, cursor.getString(1));
                List<String> lines = names.get(id);
                if (lines == null) {
                    lines = new ArrayList<>();
                    names.put(id, lines);
                }
                String value = cursor.getString(3);
                if (!TextUtils.isEmpty(value) && !ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                    boolean phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2));
                    lines.add((phone ? "TEL:" : "EMAIL:") + value);
                }
            }
        }
        // The mkdirs result is not checked; if the directory is missing, the FileOutputStream
        // throws and the thread reports -1.
        File dir = new File(HSApplication.CONTACT_TEMP_PATH);
        dir.mkdirs();
        // Second-precision timestamp formatted with Locale.US, so the file name always has ASCII
        // digits.
        String fileName = "Contacts_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
        File file = new File(dir, fileName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, List<String>> entry : names.entrySet()) {
                String name = display.get(entry.getKey());
                // Each card is vCard 3.0 with CRLF line ends; a missing display name gives an
                // empty FN.
                writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + (name == null ? "" : name) + "\r\n");
                for (String line : entry.getValue()) {
                    writer.write(line + "\r\n");
                }
                writer.write("END:VCARD\r\n");
            }
        }
        String target = HSApplication.H100_MajorDisk_Path + "/Backup/[Contacts]" + Build.MODEL + "/" + fileName;
        // The local file is deleted whether or not the upload succeeded; on success the result is
        // the number of contacts (ids), not lines.
        boolean ok = HSH100OKHttp.getInstance().upload(target, file, System.currentTimeMillis(), false, false);
        file.delete();
        return ok ? names.size() : -1;
    }
}
