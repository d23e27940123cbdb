/*
 * Queries the MediaStore files table on a background thread for images and videos modified after a
 * cutoff time, and posts the matching entries as a QUERY_PHOTO_FINISH message. deviceType decides
 * which rows are searched: those under the primary external storage root, or those outside it.
 * queryData stores the cutoff and a fresh list in fields, and each worker thread copies both when
 * it is created. The finished list goes to mHandler, with the device type in arg1.
 */
package com.selnelia.histor.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.bean.HSPhotoInfo;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.interfaces.OnDataCallBack;

import java.util.ArrayList;
import java.util.List;

public class HSQueryPhotoes {
    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    private int deviceType;
    /**
     * Replaced by a new list on each queryData call. An earlier thread keeps its own reference, so
     * it goes on filling and sending its older list.
     */
    private List<HSPhotoInfo> photoes;
    /**
     * Cutoff in DATE_MODIFIED units, which MediaStore gives in seconds since the epoch. Only rows
     * with a strictly later value are kept.
     */
    private long timeNode = 0;
    private ContentResolver contentResolver;

    private OnDataCallBack onDataCallBack;

    public void setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
    }

    public HSQueryPhotoes(Context context, int deviceType, Handler handler) {
        this.context = context;
        this.deviceType = deviceType;
        // This runs after the mHandler field initializer, so results are posted to the caller's
        // handler instead of the one built below.
        this.mHandler = handler;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Each call starts a new thread and a new list. The thread copies timeNode and photoes from the
     * fields when it is created.
     */
    public void queryData(long timeNode) {
        this.timeNode = timeNode;
        photoes = new ArrayList<>();
        // The thread's final fields are set when it is constructed, so both fields must be
        // assigned before this line.
        LoadLocalFilelistThread loadLocalFilelistThread = new LoadLocalFilelistThread();
        loadLocalFilelistThread.start();
    }

    /**
     * Runs one MediaStore query chosen by deviceType and posts the list it filled. Only
     * R.string.local and R.string.tf_card are handled; any other device type sends no message at
     * all.
     */
    class LoadLocalFilelistThread extends Thread {
        private final long timeNode = HSQueryPhotoes.this.timeNode;
        private final List<HSPhotoInfo> photoes = HSQueryPhotoes.this.photoes;

        @Override
        public void run() {
            super.run();
            // Root of primary external storage. Rows whose path starts with it count as local, and
            // the rest count as tf card.
            String localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String selection;
            // Each column read below is looked up with getColumnIndexOrThrow, which throws
            // IllegalArgumentException if the column is not in this projection.
            String[] projection = new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_ADDED};
            int i;
            Cursor cursor;
            switch (deviceType) {
                case R.string.local:
                    // Keeps image or video rows whose DATA path begins with the storage root. For
                    // example, a root of /storage/emulated/0 becomes DATA like
                    // '/storage/emulated/0%'.
                    selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            + " OR "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            + ") AND "
                            + MediaStore.MediaColumns.DATA + " like '" + localPath + "%'";
                    // Sorted by oldest modification first, so the list comes out in ascending
                    // DATE_MODIFIED order.
                    cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection,
                            null, MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC");
                    // i counts every row read, including rows the cutoff drops, and is used only
                    // in the log line.
                    i = 0;
                    // On a null cursor the empty list is still sent.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            i++;
                            HSPhotoInfo photoBean = new HSPhotoInfo();
                            String directory = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                            long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                            String display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                            // Strict comparison: with timeNode 1000, a row at 1001 is kept and a
                            // row at 1000 is skipped. A timeNode of 0 keeps every row with a
                            // positive date.
                            if (date_modified > timeNode) {
                                KLog.e(TAG, "timeNode= " + timeNode + "  id= " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)) + "    " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) + "  DATE_MODIFIED = " + date_modified);
                                // deviceFrom and deviceTo hold the localized texts of
                                // R.string.local and R.string.h100, not the resource ids.
                                photoBean.setDeviceFrom(context.getString(R.string.local));
                                photoBean.setDeviceTo(context.getString(R.string.h100));
                                photoBean.setFilePath(directory);
                                photoBean.setFileName(display_name);
                                photoBean.setModifyDate(date_modified);
                                photoes.add(photoBean);
                            }
                        }
                        KLog.e(TAG, "本地 " + photoes.size() + "  i= " + i);
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    // Sent whether or not rows matched. arg1 lets the receiver tell the local
                    // result from the tf card result, and obj is the list this thread filled.
                    Message msg = new Message();
                    msg.what = Constants.QUERY_PHOTO_FINISH;
                    msg.arg1 = deviceType;
                    msg.obj = photoes;
                    mHandler.sendMessage(msg);
                    break;
                // Same filter with the path test negated, so any image or video outside the
                // storage root counts. No sort order is given, so row order is left to the
                // provider.
                case R.string.tf_card:
                    selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            + " OR "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            + ") AND "
                            + MediaStore.MediaColumns.DATA + " not like '" + localPath + "%'";
                    cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection,
                            null, null);
                    // As in the local case, a null cursor skips the loop and an empty list is
                    // still sent.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            HSPhotoInfo photoBean = new HSPhotoInfo();
                            String directory = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                            long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                            String display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                            if (date_modified > timeNode) {
                                photoBean.setDeviceFrom(context.getString(R.string.tf_card));
                                photoBean.setDeviceTo(context.getString(R.string.h100));
                                photoBean.setFilePath(directory);
                                photoBean.setFileName(display_name);
                                photoBean.setModifyDate(date_modified);
                                photoes.add(photoBean);
                            }
                        }
                        KLog.e(TAG, "tf  " + photoes.size());
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    // msg was declared in the local case. Switch cases share one scope, so here it
                    // is only reassigned.
                    msg = new Message();
                    msg.what = Constants.QUERY_PHOTO_FINISH;
                    msg.arg1 = deviceType;
                    msg.obj = photoes;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Passes a QUERY_PHOTO_FINISH message's device type and list to onDataCallBack, on the looper
     * of the thread that constructed this object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.QUERY_PHOTO_FINISH:
                    onDataCallBack.queryFinish(msg.arg1, (List) msg.obj);
                    break;
            }
        }
    };
}
