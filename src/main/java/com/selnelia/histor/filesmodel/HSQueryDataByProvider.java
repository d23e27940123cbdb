/*
 * Lists local media files of a chosen type by querying Android's MediaStore on a background thread
 * and collecting visible regular files into a list that is handed back to the caller. queryData
 * creates a fresh list, starts QueryDataThread (or QueryAlbumDataThread for one image bucket) and
 * returns the list at once. The thread gets a cursor, builds an HSFileItem from each row's path by
 * reading the file itself, closes the cursor and sends QUERY_MATCH to the Handler. query builds
 * the selection for each filter, either with bound MIME types or with literal path LIKE clauses
 * from getType that cover the storage root and an optional TF card path.
 */
package com.selnelia.histor.filesmodel;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.legacy.app.ActivityCompat;

import com.socks.library.KLog;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HSQueryDataByProvider {
    private static final String TAG = "HSQueryDataByProvider";
    static final int FINISHED = 1;
    /**
     * What-value sent to the handler once a cursor has been fully read into mItems.
     */
    static final int QUERY_MATCH = 2;
    Context mContext;
    private ContentResolver contentResolver;
    Handler responseHandler;
    private HSFileManager.FileTypeFilter mFileTypeFilter;
    /**
     * Replaced with a new list on each queryData call and then filled from a worker thread.
     */
    private ArrayList<HSFileItemForOperation> mItems;
    File folder;
    private String albumId;
    private QueryDataThread mQueryDataThread;
    private QueryAlbumDataThread queryAlbumDataThread;

    public HSQueryDataByProvider(Context context, Handler handler) {
        this.mContext = context;
        this.responseHandler = handler;
        this.contentResolver = mContext.getContentResolver();
    }

    /**
     * queryData(filter, albumId) overwrites this value before QueryAlbumDataThread reads it.
     */
    public HSQueryDataByProvider(Context context, String albumId, Handler handler) {
        this.mContext = context;
        this.albumId = albumId;
        this.responseHandler = handler;
        this.contentResolver = mContext.getContentResolver();
    }


    public void setFolder(File folder) {
        this.folder = folder;
    }


    /**
     * Returns the new list at once while QueryDataThread is still filling it, so callers should
     * read it only after QUERY_MATCH arrives. No message arrives when the cursor is null, for
     * instance when storage permission is missing.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter filter) {
        this.mFileTypeFilter = filter;
        mItems = new ArrayList<>();
        mQueryDataThread = new QueryDataThread();
        mQueryDataThread.start();
        return mItems;

    }

    /**
     * Same contract as queryData(filter), but QueryAlbumDataThread handles only ALBUM_NAME and
     * sends no message for any other filter.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter filter,String albumId) {
        this.mFileTypeFilter = filter;
        this.albumId = albumId;
        mItems = new ArrayList<>();
        queryAlbumDataThread = new QueryAlbumDataThread();
        queryAlbumDataThread.start();
        return mItems;
    }

    /**
     * Builds the item from the file on disk rather than from cursor columns, so size, dates and
     * access flags reflect the file at query time; id is the only value taken from the row.
     */
    private void setFileItem(String filePath, String artist, int id) {
        File file = new File(filePath);
        long modifyTime = file.lastModified();
        // File.lastModified returns 0 when the file does not exist or cannot be read, so rows
        // whose file is gone are dropped here.
        if (modifyTime == 0) {
            return;
        }
        HSFileItem fileItem = new HSFileItem();
        fileItem.setId(id);
        fileItem.setFilePath(filePath);
        fileItem.setModifyDate(modifyTime);
        String extra = FileUtil.getExtensionName(
                file.getName());
        String MIME = FileUtil.getMIMEType(file.getName());
        fileItem.setType(MIME);
        fileItem.setFileName(file.getName());
        // Every caller in this class passes null, so artist is left unset.
        if (!ToolUtils.isEmpty(artist)) {
            fileItem.setArtist(artist);
        }
        fileItem.setFileName(file.getName());
        fileItem.setExtraName(extra);
        fileItem.setDirectory(file.isDirectory());
        fileItem.setFileSize(file.length());//文件大小
        // Sets the same value as above, read from the file a second time.
        fileItem.setModifyDate(file.lastModified());//文件最后修改时间

        fileItem.setCanRead(file.canRead());
        fileItem.setCanWrite(file.canWrite());//文件是否可读、可写
        fileItem.setSelected(false);

        // Hidden files and directories are built but not added; only visible regular files reach
        // mItems.
        if (file.isHidden() || file.isDirectory()) {

        } else {
            HSFileItemForOperation item = new HSFileItemForOperation();
            item.setFileItem(fileItem);
            addFileItem(item);
        }


    }

    /**
     * Runs one query for the current filter, turns each row into an item, closes the cursor and
     * then sends QUERY_MATCH. A null cursor breaks out before any message is sent.
     */
    private class QueryDataThread extends Thread {
        Cursor cursor;

        public void run() {
            switch (mFileTypeFilter) {

                case ALBUM_NAME:
                    // query has no ALBUM_NAME case, so selection, args and projection stay null
                    // and every row of the external Files table is returned, newest first.
                    cursor = query(HSFileManager.FileTypeFilter.ALBUM_NAME);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            setFileItem(imagePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;

                case PICTURE_AND_VIDEO:
                    cursor = query(HSFileManager.FileTypeFilter.PICTURE_AND_VIDEO);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        int id;
                        do {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            id = cursor.getInt(cursor.getColumnIndex("_id"));
                            setFileItem(path, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;

                case PICTURE:
                    cursor = query(HSFileManager.FileTypeFilter.PICTURE);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            setFileItem(path, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;

                case MUSIC:
                    cursor = query(HSFileManager.FileTypeFilter.MUSIC);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            setFileItem(path, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;

                case VIDEO:
                    cursor = query(HSFileManager.FileTypeFilter.VIDEO);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            setFileItem(path, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;

                case DOCUMENT:
                    cursor = query(HSFileManager.FileTypeFilter.DOCUMENT);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            setFileItem(path, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                case SUBTITLE:
                    cursor = query(HSFileManager.FileTypeFilter.SUBTITLE);
                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            setFileItem(path, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;

            }
        }
    }

    /**
     * Synchronous: it runs on the calling thread. It builds the selection for one filter and
     * queries the external Files content URI, sorted by DATE_MODIFIED descending. From M on it
     * returns null without querying when READ_EXTERNAL_STORAGE is not granted, and the threads in
     * this class then send no message.
     */
    public Cursor query(HSFileManager.FileTypeFilter filter) {
        String KEY_MIME_TYPE = MediaStore.Files.FileColumns.MIME_TYPE;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String tfCardPath = "";
        String selection = null;
        // A non-empty TFCARD path becomes a second root in the LIKE clauses that getType builds.
        if (!HSApplication.TFCARD.equals("")) {
            tfCardPath = HSApplication.TFCARD;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Cursor cursor = null;
        String[] selectionArgs = null;
        String[] projection = null;

        switch (filter) {
            case PICTURE_AND_VIDEO:
                String[] picAndVideoTypes = HSTypeResource.get().getPicAndVideoType();
                // This selection embeds its values as literals, so selectionArgs stays null.
                selection = getType(picAndVideoTypes, path, tfCardPath);
                projection = new String[]{
                        "_id",
                        "_data"
                };
                break;

            case PICTURE:
                selectionArgs = new String[]{
                        "image/jpg",
                        "image/png",
                        "image/gif",
                        "image/bmp",
                        "image/jpeg",
                        "image/ico",
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getAbsolutePath() + "%"
                };
                // SQL AND binds tighter than OR, so the DCIM path pattern is tested only together
                // with the sixth MIME comparison. Six MIME placeholders plus one path
                // placeholder take the seven args in order.
                selection = KEY_MIME_TYPE + "=?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " AND _data like ? ";

                projection = new String[]{
                        "_id",
                        "_data"
                };

                break;

            case MUSIC:
                selectionArgs = new String[]{
                        "audio/mpeg",
                        "audio/x-wav",
                        "audio/x-ms-wma",
                        "audio/mp4a-latm"
                };

                // Four placeholders bind the four MIME args in order, each an exact match on the
                // mime_type text.
                selection = KEY_MIME_TYPE + "=?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?";
                projection = new String[]{
                        BaseColumns._ID, MediaStore
                        .Files.FileColumns.DATA
                };
                break;

            case VIDEO:
                selectionArgs = new String[]{
                        "video/mp4",
                        "video/x-ms-wmv",
                        "video/x-msvideo",
                        "video/quicktime",
                        "audio/x-pn-realaudio",
                        "video/x-m4v"
                };
                // Six placeholders bind the six args above in order.
                selection = KEY_MIME_TYPE + "=?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?";
                projection = new String[]{
                        "_id",
                        "_data",
                        "mime_type",
                        "media_type"
                };
                break;

            case DOCUMENT:
                // Each entry holds one type and is bound as one literal
                // string.
                selectionArgs = new String[]{
                        "application/pdf",
                        "text/plain",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "application/vnd.ms-excel",
                        "application/x-excel",
                        "application/vnd.openxmlformats-officedocument"
                                + ".wordprocessingml.document",
                        "application/msword",
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument"
                                + ".presentationml.presentation"
                };

                // There are nine placeholders for the nine args.
                selection = KEY_MIME_TYPE + "=?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?"
                        + " OR " + KEY_MIME_TYPE + " =?" + " OR " + KEY_MIME_TYPE + " =?";

                projection = new String[]{
                        "_id",
                        "_data",
                        "mime_type",
                        "media_type"
                };
                break;

            case SUBTITLE:
                String[] subTitle = new String[]{".srt"};
                // Selects rows whose _data ends in .srt and starts with the storage root or the TF
                // card path.
                selection = getType(subTitle, path, tfCardPath);
                projection = new String[]{
                        "_id",
                        "artist",
                        "_data"
                };
                break;
        }

        // The permission check runs only from M on, where storage permission is granted at run
        // time; older versions query directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return cursor;
            } else {
                long oldTime = System.currentTimeMillis();
                cursor = contentResolver.query(contentUri,
                        projection,
                        selection,
                        selectionArgs,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
                KLog.w(TAG, "数据库查询耗时：" + (System.currentTimeMillis() - oldTime) + "ms" );
                return cursor;
            }
        } else {
            cursor = contentResolver.query(contentUri,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            return cursor;
        }
    }

    /**
     * Builds a literal WHERE clause with one suffix-and-prefix pair per type and root, joined by
     * OR; AND binds tighter than OR, so each pair is tested as a unit. E.g. {".srt"} with root
     * "/sdcard" and no card gives "_data LIKE '%.srt' AND _data like '/sdcard%'". An empty
     * allowType yields an empty string.
     */
    private String getType(String[] allowType, String path, String tfCardPath) {
        String type = "";

        for (int i = 0; i < allowType.length; i++) {
            if (i != 0) {
                type += " OR ";
            }
            type += MediaStore.Files.FileColumns.DATA + " LIKE "
                    + "'%" + allowType[i] + "' AND "
                    + MediaStore.Files.FileColumns.DATA + " like '" + path + "%'";
        }
        // The card clauses are joined with OR after the storage-root clauses, e.g. a card "/ext"
        // adds " OR _data LIKE '%.srt' AND _data like '/ext%'".
        if (!tfCardPath.equals("")) {
            for (int i = 0; i < allowType.length; i++) {
                type += " OR ";
                type += MediaStore.Files.FileColumns.DATA + " LIKE "
                        + "'%" + allowType[i] + "' AND "
                        + MediaStore.Files.FileColumns.DATA + " like '" + tfCardPath + "%'";
            }
        }
        return type;
    }

    public void addFileItem(HSFileItemForOperation item) {
        mItems.add(item);
    }

    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }

    /**
     * Reads the images of one bucket from MediaStore.Images, where bucket_id equals albumId,
     * newest first. It calls contentResolver directly, without the permission check in query.
     */
    private class QueryAlbumDataThread extends Thread {
        Cursor cursor;

        public void run() {
            switch (mFileTypeFilter) {

                case ALBUM_NAME:
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = new String[]{
                            "_id",
                            "bucket_id",
                            "_data"
                    };
                    String whereClause = "bucket_id" + " = ?";
                    // String.valueOf turns a null albumId into the text "null", which is then
                    // compared as the bucket id.
                    String[] whereArgs = new String[]{String.valueOf(albumId)};
                    cursor = contentResolver.query(uri,projection,whereClause,whereArgs,MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

                    if (cursor == null) {
                        break;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            setFileItem(imagePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                default:
                    break;
            }

        }
    }

}
