/*
 * Provides local-file helpers (unique names, name and extension parsing, folder size, deletion,
 * saving an HTTP body, media-store lookups) and the app's log writers. Each log method funnels
 * into writeLog, which is synchronized so concurrent writers cannot interleave entries. Each log
 * is a named file under LOG_PATH, appended to or overwritten per call. connectInfo supplies the
 * common prefix of device serial, connection mode, and app, phone, Android and firmware versions.
 */
package com.selnelia.histor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.constants.RequestConstans;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import okhttp3.Response;

/**
 * Local file helpers, and the log files that the feedback and log upload send to the server.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /** Folder of the app's own log files (ends with "/"). */
    public static final String LOG_PATH = FileConstants.CACHE_PATH + "/log/";
    static final String CONN_ERROR_LOG = "ConnError.log";
    static final String FEEDBACK_LOG = "FeedBackError.log";
    static final String REPAIR_LOG = "Repair.log";
    static final String VIDEO_ERROR_LOG = "VideoError.log";
    static final String ACT_LOGIN_LOG = "ActLoginError.log";

    public static String bean2Json(Object bean) {
        return new Gson().toJson(bean);
    }

    /** Appends (or, with append false, writes) one time-stamped entry to a log file under LOG_PATH. */
    static synchronized File writeLog(String name, String content, boolean append) {
        // mkdirs creates LOG_PATH on first use. An IOException is only logged, and the File is
        // returned even if nothing was written.
        File file = new File(LOG_PATH, name);
        try {
            file.getParentFile().mkdirs();
            // With append false the file is truncated, so it holds just this entry.
            try (FileWriter writer = new FileWriter(file, append)) {
                writer.write(ToolUtils.getCurrentTime() + " " + content + "\n");
            }
        } catch (IOException e) {
            KLog.e(TAG, "write log " + name + ": " + e);
        }
        return file;
    }

    /** Writes an uncaught exception to a crash report of its own under LOG_PATH (sent at the next start). */
    public static void writeCrash2File(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // Overwrites rather than appends, so the report holds only the latest crash with its
        // thread name and full stack trace.
        writeLog(ToolUtils.getLogName(RequestConstans.ReportType.CRASH), "thread=" + thread.getName() + "\n" + trace, false);
    }

    private static String connectInfo() {
        return "sn=" + HSDeviceInfo.CURRENT_SN + " mode=" + ToolUtils.getConnectType()
                + " app=" + ToolUtils.getAppVersion() + " phone=" + ToolUtils.getPhoneName()
                + " android=" + ToolUtils.getSystemVersion() + " firmware=" + ToolUtils.getFirmareVersion();
    }

    /** Connection state for the feedback log (overwritten) and/or the connection-error log (appended). */
    public static void saveConnectError2File(String code, boolean feedback, boolean connError) {
        // A null code adds nothing instead of the text code=null.
        String content = connectInfo() + (code == null ? "" : " code=" + code);
        if (feedback) {
            // The feedback log keeps only the latest state, while the connection-error log
            // accumulates entries.
            writeLog(FEEDBACK_LOG, content, false);
        }
        if (connError) {
            writeLog(CONN_ERROR_LOG, content, true);
        }
    }

    public static void ConnectError2File(String message, int code, String mode) {
        writeLog(CONN_ERROR_LOG, connectInfo() + " via=" + mode + " code=" + code + " msg=" + message, true);
    }

    public static void MqttError2File(String message, int code, RequestConstans.ReportType type, String mode, String logType) {
        MqttError2File(message, code, -1, type, mode, logType);
    }

    public static void MqttError2File(String message, int code, int pingTime, RequestConstans.ReportType type, String mode, String logType) {
        // Each report type has its own log, named after the enum constant plus .log; a ping of -1
        // comes from the shorter overload.
        writeLog(type.name() + ".log", "sn=" + HSDeviceInfo.CURRENT_SN + " via=" + mode + " event=" + logType
                + " code=" + code + " ping=" + pingTime + (message == null ? "" : " msg=" + message), true);
    }

    public static void writeRepair2File(String result) {
        writeLog(REPAIR_LOG, connectInfo() + " repair=" + result, true);
    }

    public static void writeVideoErr2File(Object videoError) {
        writeLog(VIDEO_ERROR_LOG, bean2Json(videoError), true);
    }

    public static void writeActLoginErr2File(Object bean) {
        writeLog(ACT_LOGIN_LOG, connectInfo() + " " + bean2Json(bean), true);
    }

    /** A name not yet used in dir: name, name(1), name(2)... */
    public static String createNewFileName(String dir, String name) {
        // Loops until the name is free: with a.jpg and a(1).jpg present, a.jpg becomes a(1).jpg
        // and then a(2).jpg.
        while (new File(dir, name).exists()) {
            name = createNewFileName(name);
        }
        return name;
    }

    /** The next name after this one: a(1).jpg after a.jpg, a(2).jpg after a(1).jpg. */
    public static String createNewFileName(String name) {
        String base = getFileNameNoEx(name);
        // The extension keeps its dot: for a(1).jpg, base is a(1) and ext is .jpg.
        String ext = name.length() > base.length() ? name.substring(base.length()) : "";
        int n = 1;
        // A trailing number in parentheses is incremented in place. If the parentheses hold no
        // number, as in a(x), parsing fails, n stays 1 and base keeps them, giving a(x)(1).
        if (base.endsWith(")") && base.lastIndexOf('(') >= 0) {
            try {
                n = Integer.parseInt(base.substring(base.lastIndexOf('(') + 1, base.length() - 1)) + 1;
                base = base.substring(0, base.lastIndexOf('('));
            } catch (NumberFormatException ignored) {
                n = 1;
            }
        }
        return base + "(" + n + ")" + ext;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // One trailing slash is dropped so a folder path yields its own name: /a/b/ gives b.
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameNoEx(String name) {
        // A dot at index 0 is not treated as an extension, so .nomedia keeps its full name; null
        // returns null.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getExtensionName(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // A trailing dot gives no extension, the same as a name without a dot; for a.tar.gz only
        // gz is returned.
        return dot > -1 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }

    public static String getMIMEType(String name) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionName(name).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static long getSdAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles is null for a plain file and for a missing or unreadable path; a plain file
        // then counts its own length and anything else counts 0.
        File[] files = file == null ? null : file.listFiles();
        if (files == null) {
            return file != null && file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only plain files are deleted; a directory or a missing path returns false.
        return file.isFile() && file.delete();
    }

    public static boolean deleteSourceFile(String path) {
        boolean ok = deleteFile(path);
        if (ok) {
            // Once the file is gone, the MediaStore row matching its DATA path is removed as well.
            HSApplication.mContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
        return ok;
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // Children are deleted first because File.delete fails on a non-empty directory. A child
        // that fails shows up only as false from the final delete.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteDirectory(files[i].getAbsolutePath());
            } else {
                files[i].delete();
            }
        }
        return dir.delete();
    }

    /** Lets the gallery see a newly downloaded file. */
    public static void updateGallery(String path) {
        HSApplication.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static File createDocDirectory(File parent, String name) {
        File dir = new File(parent, name);
        // Succeeds whether the folder was created now or already existed; null means it could not
        // be made, for example when a file already has that name.
        return dir.mkdirs() || dir.isDirectory() ? dir : null;
    }

    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        return DocumentFile.fromFile(file);
    }

    public static File saveFile(Response response, String dir, String name) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // Streams the body in 8 KB chunks; an existing file with that name is truncated and
        // overwritten.
        try (InputStream in = response.body().byteStream();
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        return file;
    }

    public static Uri getVideoContentUri(Context context, File file) {
        String path = file.getAbsolutePath();
        // Looks for an existing video row by absolute path first; a new row is inserted only when
        // none matches and the file exists.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The content Uri is the collection Uri with the row id appended.
                    return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Any failure, including an unknown package, returns null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
