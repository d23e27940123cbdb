/*
 * Queues downloads of H100 files to the phone. h100DownloadToOfflineSpace makes sure the
 * offline-space folder exists, lets ToolUtils.remoteRestrictionTip stop the selection, adds up the
 * file sizes and checks free storage with isHasSpace. It then hands the list to
 * h100DownloadToMobile. That method consults the Wi-Fi-only setting and the active network, and
 * either shows a dialog pointing to the device settings screen or saves the lists through
 * HSH100DBTransferDownloadManager, then sends message 9900 to the caller's handler and shows a
 * task-added toast.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.ui.view.CustomDialog;

import java.io.File;
import java.util.List;

public class OfflineSpaceUtil {

    public static void h100DownloadToOfflineSpace(Activity activity, List<HSFileItemForOperation> copyToList, Handler mHandler){

        File offlineSpaceFile = new File(HSApplication.OFFLINE_SPACE);

        if(!offlineSpaceFile.exists()){
            // mkdir creates only the last path component, so this fails with a toast when the
            // parent of OFFLINE_SPACE is missing.
            if(!offlineSpaceFile.mkdir()){
                ToastUtil.showShortToast(R.string.operation_fail);
                return;
            }
        }

        // A true result stops the whole operation before any size check.
        if (ToolUtils.remoteRestrictionTip(copyToList))
            return;

        long totalSize = 0;
        for (HSFileItemForOperation item : copyToList) {

            HSFileItem fileItem = item.getFileItem();
            // One entry without a file item abandons the whole batch silently, with no toast or
            // dialog.
            if (fileItem == null)
                return;

            totalSize += fileItem.getFileSize();
        }

        // totalSize is in whatever units getFileSize returns and is compared directly with the
        // free size isHasSpace reads; on a shortage, the dialog there is the only feedback.
        if(!isHasSpace(activity,totalSize)){
            return ;
        }

        // There is no second list here, and the download goes into OFFLINE_SPACE.
        h100DownloadToMobile(activity,copyToList,null,HSApplication.OFFLINE_SPACE,mHandler);
    }

    public static void h100DownloadToMobile(Activity activity,List<HSFileItemForOperation> copyToList,List<HSFileItemForOperation> copyToList1,String savePath,Handler mHandler){
        // When the Wi-Fi-only preference is on, downloads are queued only on a Wi-Fi connection;
        // when it is off, any active connection queues them.
        boolean isWifiDownload = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (isWifiDownload) {
            if (activeNetInfo != null) {
                // Only mobile and Wi-Fi types are handled; any other connection type, like no
                // connection at all, falls through with nothing queued and no message sent.
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.tip));
                        builder.setMessage(activity.getString(R.string.no_wifi_tip1));
                        builder.setPositiveButton(activity.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 3333 lets the calling activity recognise the return
                                // from the device settings screen in onActivityResult.
                                activity.startActivityForResult(new Intent(activity, HSHardwareAndDeviceActivity.class), 3333);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        HSH100DBTransferDownloadManager h100DBTransferDownloadManager = new HSH100DBTransferDownloadManager();
                        // Each non-empty list is saved separately to the same savePath; empty or
                        // null lists are skipped.
                        if (null != copyToList && copyToList.size() > 0) {
                            h100DBTransferDownloadManager.saveData(activity, copyToList,savePath);
                        }
                        if (null != copyToList1 && copyToList1.size() > 0) {
                            h100DBTransferDownloadManager.saveData(activity, copyToList1,savePath);
                        }
                        // Sent even when both lists were empty, so the handler must be non-null on
                        // every queuing path.
                        mHandler.sendEmptyMessage(9900);
                        AddTaskToast.makeText(R.string.add_task_tip, 3).show();
                        break;
                }
            }

        }else{
            if (activeNetInfo != null) {
                // Same queuing as the Wi-Fi case, without checking the connection type.
                HSH100DBTransferDownloadManager h100DBTransferDownloadManager = new HSH100DBTransferDownloadManager();
                if (null != copyToList && copyToList.size() > 0) {
                    h100DBTransferDownloadManager.saveData(activity, copyToList,savePath);
                }
                if (null != copyToList1 && copyToList1.size() > 0) {
                    h100DBTransferDownloadManager.saveData(activity, copyToList1,savePath);
                }
                mHandler.sendEmptyMessage(9900);
                AddTaskToast.makeText(R.string.add_task_tip, 3).show();
            }
        }
    }



    public static boolean isHasSpace(Context context,long totalSize){
        // Measures the primary external storage root, not OFFLINE_SPACE itself.
        long pa = FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath());
        // Equal sizes pass: 500 free against 500 needed returns true, while 499 free shows the
        // no-free-space dialog and returns false.
        if(pa<totalSize){
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(context.getString(R.string.copy_fail_no_free));
            builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        return true;

    }

}
