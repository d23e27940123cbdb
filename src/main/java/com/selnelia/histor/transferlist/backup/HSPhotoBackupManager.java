/*
 * Photo backup runs in two stages. PhotoBackUp checks that the device is the W100, asks its quota
 * endpoint for the disk list and picks an SSD. backup then queries the image store for photos
 * modified after the stored time, hands them to HSW100DBTransferUploadManager.saveData with the
 * SSD path plus /Backup/Photo, and stores the newest modification time. The time is kept under the
 * BackUpOperate's name, so each operate keeps its own progress.
 */
package com.selnelia.histor.transferlist.backup;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.transferlist.transferPart.HSW100DBTransferUploadManager;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs the phone's photos up to the W100's SSD: the photos changed since the last backup are
 * queued as uploads into "Backup/Photo" on the SSD, and the backup time is kept per operation.
 */
public class HSPhotoBackupManager {
    private static final String TAG = "HSPhotoBackupManager";
    private static final String BACKUP_DIR = "/Backup/Photo";
    private static HSPhotoBackupManager instance;

    public static synchronized HSPhotoBackupManager getInstance() {
        if (instance == null) {
            instance = new HSPhotoBackupManager();
        }
        return instance;
    }

    public void PhotoBackUp(final Context context, FileConstants.DeviceName device, final HSBackUpBean.BackUpOperate operate) {
        if (device != FileConstants.DeviceName.W100) {
            KLog.e(TAG, "photo backup only goes to the W100, not " + device);
            return;
        }
        // The gateway and token come from preferences with empty defaults, which are used as they
        // are.
        String gateway = SharedPreferencesUtil.getParam(context, "saveGateway", "");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SharedPreferencesUtil.getParam(context, "w100AccessToken", ""));
        params.put("action", "get_space");
        HSOkHttp.getInstance().get(gateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
            @Override
            public void onSuccess(int statusCode, HSDiskList response) {
                // Only the first disk whose type matches SSD, ignoring case, is used; if none
                // matches, nothing is backed up.
                for (HSDiskList.DiskListBean disk : response.getDisk_list()) {
                    if ("SSD".equalsIgnoreCase(disk.getDisk_type())) {
                        backup(context, disk.getDisk_path() + BACKUP_DIR, operate);
                        return;
                    }
                }
                KLog.e(TAG, "no SSD on the W100");
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "get_space failed " + error_msg);
            }
        });
    }

    private void backup(Context context, String targetDir, HSBackUpBean.BackUpOperate operate) {
        String timeKey = "photoBackupTime_" + operate.name();
        // Stored in milliseconds; with nothing stored it is 0, so the first run takes every photo
        // with a positive modification time.
        long since = (long) SharedPreferencesUtil.getParam(context, timeKey, 0L);
        long newest = since;
        List<HSFileItemForOperation> items = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.Media.DATE_MODIFIED + " > ?", new String[]{String.valueOf(since / 1000)}, null)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !new File(path).isFile()) continue;
                HSFileItem file = new HSFileItem();
                file.setFilePath(path);
                file.setFileName(new File(path).getName());
                // The extension counts only if the last dot comes after the last slash:
                // "/DCIM/a.b/photo" gives "", and "/DCIM/x.jpg" gives "jpg".
                file.setExtraName(path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.') + 1) : "");
                file.setFileSize(c.getLong(1));
                // Converted back to milliseconds so that newest stays in the same unit as the
                // stored time.
                file.setModifyDate(c.getLong(2) * 1000);
                HSFileItemForOperation item = new HSFileItemForOperation();
                item.setFileItem(file);
                items.add(item);
                newest = Math.max(newest, file.getModifyDate());
            }
        } catch (Exception e) {
            KLog.e(TAG, "photo query failed " + e);
            // A failed query leaves the stored time alone, so the next run picks up the same
            // photos.
            return;
        }
        KLog.i(TAG, items.size() + " photos to " + targetDir);
        if (items.isEmpty()) return;
        HSW100DBTransferUploadManager.getInstance().saveData(context, items, targetDir, "");
        // Saved only after the items were queued, and only when there were some, so an empty run
        // keeps the old time.
        SharedPreferencesUtil.setParam(context, timeKey, newest);
    }
}
