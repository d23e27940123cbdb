/*
 * Backs up phone contacts and photos on background threads. Contacts are read from the contacts
 * provider into a temporary vCard text file, which is then copied to a U disk through DocumentFile
 * or handed on the main thread to the H100 or W100 upload manager. Photos go only to a U disk, and
 * only those missing there or differing in size are copied. Each backup folder is named after
 * Build.MODEL and sits under a Backup folder on the target.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.transferlist.transferPart.HSW100DBTransferUploadManager;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Backs the phone up to a storage target: the contacts as a vCard text file (what
 * HSContactManager restores) into Backup/[Contacts]&lt;phone&gt;, and the photos into
 * Backup/[Photos]&lt;phone&gt;. A U disk is written directly (through its granted tree Uri); the
 * H100 and W100 get the file as an upload task of their transfer managers.
 */
public class HSBackupUtil {
    private static final String TAG = "HSBackupUtil";
    /**
     * Upload managers are called through this main-thread handler, while export and copying run on
     * plain worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The phone's name, used in the backup folder names. */
    public static String GetPhonename() {
        return Build.MODEL;
    }

    public static void ContactBackUp(final Context context, final FileConstants.DeviceName deviceName, final HSBackUpBean.BackUpOperate operate) {
        // The application context goes to the thread, so it does not keep the caller's context
        // alive.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    // Any export failure ends the backup with a log line; no target is touched.
                    file = exportContacts(app);
                } catch (Exception e) {
                    KLog.e(TAG, "export contacts: " + e);
                    return;
                }
                KLog.d(TAG, operate + ": " + file);
                final String folder = "[Contacts]" + GetPhonename();
                switch (deviceName) {
                    case UDISK:
                        copyToUDisk(app, file, folder);
                        break;
                    case H100:
                        // The H100 gets an absolute device path; the W100 gets only the folder
                        // name, because its disk path is learned from get_space.
                        uploadToH100(app, file, HSApplication.H100_MajorDisk_Path + "/Backup/" + folder);
                        break;
                    case W100:
                        uploadToW100(app, file, folder);
                        break;
                    // Other device names export the file but send it nowhere.
                    default:
                        break;
                }
            }
        }).start();
    }

    /** Copies the phone's photos that the U disk does not hold yet. */
    public static void PhotoBackUp(final Context context, final FileConstants.DeviceName deviceName, final HSBackUpBean.BackUpOperate operate) {
        // Other targets return at once, before any thread starts.
        if (deviceName != FileConstants.DeviceName.UDISK) {
            KLog.e(TAG, "photo backup not handled here: " + operate);
            return;
        }
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DocumentFile dir = uDiskDir(app, "[Photos]" + GetPhonename());
                if (dir == null) {
                    return;
                }
                int copied = 0;
                Set<String> used = new HashSet<>();
                try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATA)) {
                    while (c != null && c.moveToNext()) {
                        File photo = new File(c.getString(0));
                        String name = photo.getName();
                        // A second photo with an already used name is stored as parentFolder_name;
                        // with /sdcard/DCIM/a.jpg and /sdcard/Pictures/a.jpg, the second becomes
                        // Pictures_a.jpg.
                        if (!used.add(name)) {
                            name = photo.getParentFile().getName() + "_" + name;
                            used.add(name);
                        }
                        DocumentFile old = dir.findFile(name);
                        // Copies only when the photo exists and the disk has no file of that name,
                        // or one of a different length; a same-size file counts as already backed
                        // up. A differing one is deleted first so the copy can take its name.
                        if (photo.exists() && (old == null || old.length() != photo.length())) {
                            if (old != null) {
                                old.delete();
                            }
                            // Only successful copies count toward the logged total.
                            if (copy(app, photo, dir, name)) {
                                copied++;
                            }
                        }
                    }
                } catch (Exception e) {
                    KLog.e(TAG, "photo backup: " + e);
                }
                KLog.d(TAG, operate + ": " + copied + " photos copied");
            }
        }).start();
    }

    /** Writes all phone contacts as vCards into CONTACT_TEMP_PATH/&lt;phone&gt;_&lt;time&gt;.txt. */
    private static File exportContacts(Context context) throws Exception {
        // LinkedHashMap keeps contacts in the cursor's CONTACT_ID order, so the file lists them in
        // that order.
        Map<Long, List<String>> cards = new LinkedHashMap<>();
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        // Only name, phone and email rows are read; other contact fields are not exported.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?,?,?)";
        String[] args = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, args,
                ContactsContract.Data.CONTACT_ID)) {
            while (c != null && c.moveToNext()) {
                String value = c.getString(2);
                // Empty values are skipped before a contact gets an entry, so a contact with only
                // empty rows produces no card.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                List<String> lines = cards.get(c.getLong(0));
                if (lines == null) {
                    lines = new ArrayList<>();
                    cards.put(c.getLong(0), lines);
                }
                String mime = c.getString(1);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    // The name is inserted at the front, so FN precedes TEL and EMAIL whatever
                    // order the rows arrive in.
                    lines.add(0, "FN:" + value);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    lines.add("TEL;TYPE=CELL:" + value);
                } else {
                    // Anything else here is an email row, because the selection admits only the
                    // three types.
                    lines.add("EMAIL:" + value);
                }
            }
        }
        File dir = new File(HSApplication.CONTACT_TEMP_PATH);
        dir.mkdirs();
        // A timestamp to the second in the name keeps repeated exports from overwriting one
        // another, unless two run within the same second.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File file = new File(dir, GetPhonename() + "_" + time + ".txt");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (List<String> lines : cards.values()) {
                // Each card is BEGIN, VERSION:3.0, its lines and END, with CRLF line ends; a
                // contact with a name and one phone yields five lines.
                w.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
                for (String line : lines) {
                    w.write(line + "\r\n");
                }
                w.write("END:VCARD\r\n");
            }
        }
        return file;
    }

    /** Backup/&lt;folder&gt; on the U disk, through the granted tree Uri when there is one. */
    private static DocumentFile uDiskDir(Context context, String folder) {
        String diskUri = HikistorSharedPreference.getInstance().getDiskUri();
        String upath = HikistorSharedPreference.getInstance().getUpath();
        DocumentFile root;
        // A stored tree Uri is used on Lollipop and later; otherwise the saved path is used, and
        // with neither there is no U disk target.
        if (diskUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            root = DocumentFile.fromTreeUri(context, Uri.parse(diskUri));
        } else if (!TextUtils.isEmpty(upath)) {
            root = DocumentFile.fromFile(new File(upath));
        } else {
            return null;
        }
        // Backup and then the folder are found or created in turn; a null at either step gives
        // null.
        DocumentFile backup = child(root, "Backup");
        return backup == null ? null : child(backup, folder);
    }

    private static DocumentFile child(DocumentFile parent, String name) {
        if (parent == null) {
            return null;
        }
        DocumentFile dir = parent.findFile(name);
        // An existing entry of that name is reused; otherwise one is created, and a null from
        // createDirectory is passed through.
        return dir != null ? dir : parent.createDirectory(name);
    }

    private static boolean copy(Context context, File src, DocumentFile dir) {
        return copy(context, src, dir, src.getName());
    }

    private static boolean copy(Context context, File src, DocumentFile dir, String name) {
        DocumentFile target = dir.createFile(FileUtil.getMIMEType(src.getName()), name);
        if (target == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = context.getContentResolver().openOutputStream(target.getUri())) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            KLog.e(TAG, "copy " + src + ": " + e);
            return false;
        }
    }

    private static void copyToUDisk(Context context, File file, String folder) {
        DocumentFile dir = uDiskDir(context, folder);
        // The temporary vCard is deleted only after a successful copy; otherwise it stays in
        // CONTACT_TEMP_PATH.
        if (dir != null && copy(context, file, dir)) {
            file.delete();
        }
    }

    /**
     * Wraps the file as the one-item selection the upload managers take; the extension is fixed to
     * txt to match exportContacts.
     */
    private static List<HSFileItemForOperation> asItems(File file) {
        HSFileItem item = new HSFileItem();
        item.setFileName(file.getName());
        item.setFilePath(file.getAbsolutePath());
        item.setExtraName("txt");
        item.setFileSize(file.length());
        item.setModifyDate(file.lastModified());
        HSFileItemForOperation op = new HSFileItemForOperation();
        op.setFileItem(item);
        List<HSFileItemForOperation> list = new ArrayList<>();
        list.add(op);
        return list;
    }

    private static void uploadToH100(final Context context, final File file, final String target) {
        // Without a known H100 disk path, the exported file is left unsent.
        if (TextUtils.isEmpty(HSApplication.H100_MajorDisk_Path)) {
            KLog.e(TAG, "no H100 disk for the contact backup");
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Receives the target folder and the vCard's own parent folder along with the
                // one-item selection.
                HSH100DBTransferUploadManager.getInstance().saveData(context, asItems(file), target, file.getParent());
            }
        });
    }

    /** The W100 target is Backup/&lt;folder&gt; on its SSD, which get_space names. */
    private static void uploadToW100(final Context context, final File file, final String folder) {
        // The gateway and token come from SharedPreferencesUtil, while the chosen paths are saved
        // in HikistorSharedPreference.
        final String saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("access_token", SharedPreferencesUtil.getParam(context, "w100AccessToken", ""));
                params.put("action", "get_space");
                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSDiskList response) {
                        // The first SSD in the list is used and the method returns there; with no
                        // SSD, nothing is uploaded or logged.
                        for (HSDiskList.DiskListBean disk : response.getDisk_list()) {
                            if ("SSD".equalsIgnoreCase(disk.getDisk_type())) {
                                String target = disk.getDisk_path() + "/Backup/" + folder;
                                // diskPath and contactBackupPath are saved before the upload is
                                // queued.
                                HikistorSharedPreference.setParam(context, "diskPath", disk.getDisk_path());
                                HikistorSharedPreference.setParam(context, "contactBackupPath", target);
                                HSW100DBTransferUploadManager.getInstance().saveData(context, asItems(file), target, file.getParent());
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e(TAG, "W100 get_space: " + statusCode + " " + error_msg);
                    }
                });
            }
        });
    }
}
