/*
 * Keeps phone copies of device documents in step with the device, using HSFileCacheDao records
 * keyed by the current device serial and user. isNeedDownload decides whether to fetch,
 * onDownloadFinish records the fetched file, and openLocalFile opens it in another app through a
 * FileProvider URI. The record's last visit time is the base for detecting edits: it is set to the
 * file's modified time on download and on each open, and initDocCheck queues files modified after
 * that time for upload back to the device folder.
 */
package com.selnelia.histor.h100.FileCache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local copies of device documents: a document is downloaded once and opened from the phone until
 * the device's copy changes; copies edited on the phone are sent back when the device connects.
 */
public class HSFileCacheManager {
    private static final String TAG = "HSFileCacheManager";
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance.
     */
    private static volatile HSFileCacheManager instance;
    private final HSFileCacheDao dao = new HSFileCacheDao();

    public static HSFileCacheManager getInstance() {
        if (instance == null) {
            synchronized (HSFileCacheManager.class) {
                if (instance == null) instance = new HSFileCacheManager();
            }
        }
        return instance;
    }

    /** Folder of the current device's cached documents. */
    public File getCacheDir() {
        // getExternalFilesDir can return null when external storage is not available, so internal
        // app storage is used then.
        File base = HSApplication.getContext().getExternalFilesDir("docCache");
        if (base == null) base = new File(HSApplication.getContext().getFilesDir(), "docCache");
        // One subfolder per device serial keeps copies from different devices apart; mkdirs runs
        // on every call and does nothing once the folder exists.
        File dir = new File(base, String.valueOf(HSDeviceInfo.CURRENT_SN));
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * With no current device or no user name the key uses "", so records from such sessions share
     * one user slot.
     */
    private String userName() {
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        return device == null || device.getUserName() == null ? "" : device.getUserName();
    }

    /** True unless an up-to-date local copy of this device file exists. */
    public boolean isNeedDownload(HSFileItem fileItem) {
        // Example: a record made at device modify time 100 with the file still on disk gives false
        // for an item dated 100 and true for one dated 150; a missing record or a deleted local
        // file always gives true.
        HSFileCacheDao.Record r = dao.queryRecord(HSDeviceInfo.CURRENT_SN, userName(), fileItem.getFilePath());
        if (r == null || r.localPath == null || !new File(r.localPath).exists()) return true;
        return fileItem.getModifyDate() > r.deviceModifyTime;
    }

    public void onDownloadFinish(HSFileItem fileItem, File file) {
        HSFileCacheDao.Record r = new HSFileCacheDao.Record();
        long now = System.currentTimeMillis();
        r.devicePath = fileItem.getFilePath();
        r.localPath = file.getAbsolutePath();
        r.downloadTime = now;
        // The file's own modified time, not now, is the base, so initDocCheck sees no edit until
        // the file is written again.
        r.lastVisitTime = file.lastModified();
        r.deviceModifyTime = fileItem.getModifyDate();
        r.size = fileItem.getFileSize();
        dao.insertRecord(HSDeviceInfo.CURRENT_SN, userName(), r);
    }

    public void openLocalFile(Activity activity, HSFileItem fileItem) {
        HSFileCacheDao.Record r = dao.queryRecord(HSDeviceInfo.CURRENT_SN, userName(), fileItem.getFilePath());
        if (r == null || activity == null) return;
        File file = new File(r.localPath);
        // Moving the base to the file's current time means opening alone never counts as an edit;
        // only writes made after this, for example by the viewing app, do.
        dao.updateVisitTime(HSDeviceInfo.CURRENT_SN, userName(), r.devicePath, file.lastModified());
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, "com.selnelia.histor.fileProvider", file);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            KLog.e(TAG, "openLocalFile: " + e);
            ToastUtil.showShortToast(R.string.cloud_file_not_open_tip);
        }
    }

    /**
     * Drops records whose local copy is gone and queues the copies changed on the phone since they
     * were last opened for upload back to their device folder.
     */
    public void initDocCheck(Activity activity) {
        // Serial and user are read once on the calling thread, so every record in this scan is
        // keyed the same even if the current device changes meanwhile.
        final String sn = HSDeviceInfo.CURRENT_SN;
        final String user = userName();
        new Thread(() -> {
            List<HSFileCacheDao.Record> records = dao.queryAll(sn, user);
            for (HSFileCacheDao.Record r : records) {
                File local = r.localPath == null ? null : new File(r.localPath);
                if (local == null || !local.exists()) {
                    dao.deleteRecord(sn, user, r.devicePath);
                    continue;
                }
                // Files not written since the base time are left alone.
                if (local.lastModified() <= r.lastVisitTime) continue;
                HSFileItem item = new HSFileItem();
                item.setFilePath(local.getAbsolutePath());
                item.setFileName(local.getName());
                item.setFileSize(local.length());
                item.setModifyDate(local.lastModified());
                String name = local.getName();
                // The extension is the text after the last dot: "notes.txt" gives "txt", while
                // "README" gives "".
                item.setExtraName(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
                HSFileItemForOperation op = new HSFileItemForOperation();
                op.setFileItem(item);
                List<HSFileItemForOperation> list = new ArrayList<>();
                list.add(op);
                // The upload target is the device folder of the original: "/a/b/c.doc" gives
                // "/a/b".
                String dir = r.devicePath.substring(0, r.devicePath.lastIndexOf('/'));
                // The base moves before the upload is queued, so the next check does not queue the
                // same edit again.
                dao.updateVisitTime(sn, user, r.devicePath, local.lastModified());
                // Queueing happens on the UI thread, and doUpload starts only when no upload is
                // already running.
                activity.runOnUiThread(() -> {
                    HSH100DBTransferUploadManager.getInstance().saveData(activity, list, dir, dir);
                    if (!HSApplication.isUploadRunning) HSH100DBTransferUploadManager.getInstance().doUpload();
                });
            }
        }).start();
    }
}
