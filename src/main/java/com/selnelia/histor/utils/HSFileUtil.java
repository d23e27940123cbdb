package com.selnelia.histor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size formatting and local-file helpers of the file screens.
 */
public class HSFileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private static String format(double size, int unit) {
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + UNITS[unit];
    }

    /** A size the device reports in KB (disk space, transfer totals). */
    public static String formatFromSize(long kb) {
        return format(kb, 1);
    }

    /** The same for a fractional size (transfer speeds and totals reported as decimals). */
    public static String formatFromSize(float kb) {
        return format(kb, 1);
    }

    public static String formatFromSizeByByte(long bytes) {
        return format(bytes, 0);
    }

    /** Size of a cloud-video file, in bytes. */
    public static String formatEZCLoudFromSize(long bytes) {
        return format(bytes, 0);
    }

    public static long getDirSize(File dir) {
        return FileUtil.getFolderSize(dir);
    }

    /** An intent that opens a local file in an app that shows its type. */
    public static Intent openFile(Context context, String path, boolean newTask) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FileUtil.getMIMEType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The file path behind a shared file:// or content:// uri, or null. */
    public static String uri2Path(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HSFileItemForOperation localPath2FileItemForOperation(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        HSFileItem item = new HSFileItem();
        item.setFilePath(path);
        item.setFileName(file.getName());
        // the transfer list keeps only rows with an extension name
        item.setExtraName(FileUtil.getExtensionName(file.getName()));
        item.setFileSize(file.length());
        item.setModifyDate(file.lastModified());
        item.setType(FileUtil.getMIMEType(file.getName()));
        HSFileItemForOperation operation = new HSFileItemForOperation();
        operation.setFileItem(item);
        return operation;
    }
}
