/*
 * restoreContact and restoreContactFromUDisk only choose the file; both go through restore, which
 * parses and inserts on a new thread and posts one toast to the main thread. insert reads the file
 * line by line, collecting a name, phones and emails for each card, and addContact turns each kept
 * card into a raw-contact insert followed by data rows pointing back at it. All cards go into one
 * applyBatch at the end, so nothing is written until the whole file has been read.
 */
package com.selnelia.histor.filesmodel;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Restores phone contacts from a backup file (vCard text: BEGIN:VCARD … FN/N, TEL, EMAIL …
 * END:VCARD) into the phone's address book, on a background thread; the result is shown as a
 * toast.
 */
public class HSContactManager {
    private static final String TAG = "HSContactManager";
    /**
     * Application context, so the worker thread keeps no activity alive.
     */
    private final Context mContext;
    /**
     * Toasts are shown on the main thread, so the result is posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HSContactManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Restores the file of that name downloaded into CONTACT_TEMP_PATH. */
    public void restoreContact(String fileName) {
        restore(new File(HSApplication.CONTACT_TEMP_PATH, fileName));
    }

    /** Restores a backup file read straight from a U disk. */
    public void restoreContactFromUDisk(String path) {
        restore(new File(path));
    }

    private void restore(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 remains only when insert throws; a file with no cards gives 0, which still
                // counts as success.
                int count = -1;
                try {
                    count = insert(file);
                } catch (Exception e) {
                    KLog.e(TAG, "restore " + file + ": " + e);
                }
                final boolean ok = count >= 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(ok ? R.string.restore_contact_success : R.string.restore_contact_fail);
                    }
                });
            }
        }).start();
    }

    private int insert(File file) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int count = 0;
        // The file is decoded as UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String name = null;
            ArrayList<String> phones = new ArrayList<>();
            ArrayList<String> emails = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Keys are matched in upper case, so begin:vcard or Tel;type=cell are accepted,
                // while the values keep their case.
                String upper = line.toUpperCase();
                if (upper.equals("BEGIN:VCARD")) {
                    // Each card starts empty, so fields don't carry over from the card before.
                    name = null;
                    phones.clear();
                    emails.clear();
                } else if (upper.equals("END:VCARD")) {
                    // A card needs a name or at least one phone; one with only emails is dropped,
                    // and count counts only the cards added.
                    if (name != null || !phones.isEmpty()) {
                        addContact(ops, name, phones, emails);
                        count++;
                    }
                } else if (upper.startsWith("FN")) {
                    // FN overwrites any name, while the N line below fills only an empty one.
                    name = value(line);
                } else if (upper.startsWith("N:") || upper.startsWith("N;")) {
                    if (name == null) name = value(line).replace(";", " ").trim();
                } else if (upper.startsWith("TEL")) {
                    phones.add(value(line));
                } else if (upper.startsWith("EMAIL")) {
                    emails.add(value(line));
                }
            }
        }
        // The batch is sent only when at least one card was kept.
        if (!ops.isEmpty()) {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
        return count;
    }

    private static String value(String line) {
        // Everything after the first colon, trimmed: TEL;TYPE=CELL:+1 555 gives +1 555, and a line
        // without a colon (indexOf -1) is returned whole.
        return line.substring(line.indexOf(':') + 1).trim();
    }

    private static void addContact(ArrayList<ContentProviderOperation> ops, String name, ArrayList<String> phones, ArrayList<String> emails) {
        // back is the raw-contact insert's position in the whole batch, so each data row links to
        // its own card even with many cards in one batch.
        int back = ops.size();
        // Null account type and name make a contact stored on the device, not tied to any account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        for (String phone : phones) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        for (String email : emails) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .build());
        }
    }
}
