/*
 * Scans the media store on a worker thread for pictures, and also videos unless the type is 1.
 * Each existing file becomes an HSFileItem; the items are sorted by modification time and each is
 * wrapped in an HSFileItemForOperation appended to the caller's list. Calls must go in order: init
 * sets the context, target list and type, getImageAndVideoDataForOperate stores the callback, and
 * execute starts the scan.
 */
package com.selnelia.histor.transferlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the phone's pictures and videos together, newest first, for choosing what to upload
 * (the baby album's "from phone" upload). The result comes to the callback on the main thread.
 */
public class UploadPAVHelper {

    public interface IGetImageAndVideoDataForOperateList {
        void getBabyImageAndVideo(List<HSFileItemForOperation> list);
    }

    private Context mContext;
    /**
     * init replaces this with the caller's list; execute appends to it and never clears it first.
     */
    private List<HSFileItemForOperation> mList = new ArrayList<>();
    private int mType;
    private IGetImageAndVideoDataForOperateList mCallback;

    public static UploadPAVHelper getHelper() {
        return new UploadPAVHelper();
    }

    /** @param list the list the results are added to; type 0 lists pictures and videos, type 1 pictures alone */
    public void init(Context context, List<HSFileItemForOperation> list, int type) {
        mContext = context.getApplicationContext();
        mList = list;
        mType = type;
    }

    public void getImageAndVideoDataForOperate(IGetImageAndVideoDataForOperateList callback) {
        mCallback = callback;
    }

    /** Starts the listing; {@code refresh} asks for a fresh scan (every run scans afresh). */
    public void execute(boolean refresh) {
        // Needs init first, because mContext is only set there.
        new Thread(() -> {
            List<HSFileItem> items = new ArrayList<>();
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", items);
            if (mType != 1) {
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", items);
            }
            // Largest modification time first, whatever store the item came from: a video modified
            // at 5000 and a picture at 2000 give the video, then the picture.
            Collections.sort(items, (a, b) -> Long.compare(b.getModifyDate(), a.getModifyDate()));
            for (HSFileItem item : items) {
                HSFileItemForOperation op = new HSFileItemForOperation();
                op.setFileItem(item);
                mList.add(op);
            }
            // The callback field is read when the post runs, so a callback set any time before
            // then still receives the list.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCallback != null) {
                    mCallback.getBabyImageAndVideo(mList);
                }
            });
        }).start();
    }

    private void query(Uri uri, String type, List<HSFileItem> out) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        try (Cursor c = mContext.getContentResolver().query(uri, columns, null, null, null)) {
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                // Index 1 is DATA, the second entry of columns; a row whose path is null or whose
                // file no longer exists is skipped.
                String path = c.getString(1);
                File file = path == null ? null : new File(path);
                if (file == null || !file.exists()) {
                    continue;
                }
                HSFileItem item = new HSFileItem();
                item.setId(c.getLong(0));
                item.setFilePath(path);
                item.setFileName(file.getName());
                int dot = path.lastIndexOf('.');
                item.setExtraName(dot > 0 ? path.substring(dot + 1) : "");
                item.setType(type);
                item.setFileSize(file.length());
                item.setModifyDate(file.lastModified());
                item.setDirectory(false);
                out.add(item);
            }
        }
    }
}
