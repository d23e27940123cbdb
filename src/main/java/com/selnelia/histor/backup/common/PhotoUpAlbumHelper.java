/*
 * init must run before execute, since doInBackground reads the context it stores, and
 * setGetAlbumList must run before the scan ends. doInBackground reads image rows newest taken
 * first, keeps rows whose bucket is wanted and whose file exists, and groups them by bucket in the
 * order the buckets are first met. onPostExecute then hands the list to the callback on the main
 * thread. A cancelled task stops reading rows and, as AsyncTask does, skips onPostExecute.
 */
package com.selnelia.histor.backup.common;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.selnelia.histor.backup.bean.AlbumInfo;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.bean.PhotoUpImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans the phone's photo albums (MediaStore buckets) chosen for backup, off the main thread, and
 * hands the albums with their pictures to GetAlbumList. The Boolean parameter of execute() asks
 * for a fresh scan; every run scans afresh. With no album list (null) every album is scanned.
 */
public class PhotoUpAlbumHelper extends AsyncTask<Boolean, Void, List<PhotoUpImageBucket>> {

    public interface GetAlbumList {
        void getAlbumList(List<PhotoUpImageBucket> photoUpImageBucketList);
    }

    private Context mContext;
    private List<AlbumInfo> mAlbums;
    private GetAlbumList mGetAlbumList;

    public void init(Context context, List<AlbumInfo> albums) {
        // Only the application context is kept, so the task does not hold an activity.
        mContext = context.getApplicationContext();
        mAlbums = albums;
    }

    public void setGetAlbumList(GetAlbumList getAlbumList) {
        mGetAlbumList = getAlbumList;
    }

    @Override
    protected List<PhotoUpImageBucket> doInBackground(Boolean... refresh) {
        List<String> wanted = new ArrayList<>();
        // A null album list lets every bucket through, but an empty list matches none and yields
        // an empty result.
        if (mAlbums != null) {
            for (AlbumInfo album : mAlbums) {
                wanted.add(album.getBucketId());
            }
        }
        Map<String, PhotoUpImageBucket> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN};
        try (Cursor c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            // With no cursor, the callback receives null rather than an empty list.
            if (c == null) {
                return null;
            }
            while (c.moveToNext() && !isCancelled()) {
                String bucketId = c.getString(0);
                if (bucketId == null || (mAlbums != null && !wanted.contains(bucketId))) {
                    continue;
                }
                String path = c.getString(2);
                // Rows whose file is gone are dropped, at the cost of one disk check per row.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                PhotoUpImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new PhotoUpImageBucket();
                    bucket.setBucketId(bucketId);
                    // The album takes its name from the first row seen for it.
                    bucket.setBucketName(c.getString(1));
                    bucket.setImageList(new ArrayList<>());
                    buckets.put(bucketId, bucket);
                }
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setBucketId(bucketId);
                item.setBucketName(c.getString(1));
                item.setImagePath(path);
                item.setFileName(new File(path).getName());
                item.setSize(c.getLong(3));
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, so 1500
                // becomes 1500000.
                item.setModifyDate(c.getLong(4) * 1000);
                item.setTakenTime(c.getLong(5));
                bucket.getImageList().add(item);
                bucket.setCount(bucket.getImageList().size());
            }
        }
        return new ArrayList<>(buckets.values());
    }

    @Override
    protected void onPostExecute(List<PhotoUpImageBucket> buckets) {
        // Without a callback, the result is dropped.
        if (mGetAlbumList != null) {
            mGetAlbumList.getAlbumList(buckets);
        }
    }
}
