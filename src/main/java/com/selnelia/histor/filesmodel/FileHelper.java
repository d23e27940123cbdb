/*
 * Each public operation starts a new thread and reports only through the numbered Messages posted
 * to the caller's Handler. The item list is copied once in the constructor, and only the
 * six-argument constructor sets the destination, disk flag and operation type that pasting needs.
 * The static isClose flag is shared by every instance: beginDelete and beginPaste clear it when
 * they start, and the loops, copy and the CUT clean-up check it. When a java.io call fails, the
 * granted document tree is tried instead: always in delete, in rename when asked, and for new
 * files and folders when the disk flag is set.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.documentfile.provider.DocumentFile;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rename, delete, copy and move of files on the phone or a USB disk, on a worker thread, reporting
 * to the caller's handler. A USB disk that the app cannot write directly is reached through the
 * document tree the user granted (HikistorSharedPreference.getDiskUri()).
 * <p>Messages: rename 100 done / 200 failed; delete 40 progress (arg1 percent, arg2 index,
 * obj Integer total), 10 done, 20 failed, 50 a path is gone; paste 15 name clash (ask), 16 no
 * clash, 5000 "done/total", 444 Bundle "operatingFileName", 1001 progress (arg1 percent, obj
 * name), 6 not enough space, 6000 done, 5 failed.
 */
public class FileHelper {

    /**
     * Policy for a destination name that already exists: COPY copies over it (a file is truncated
     * and rewritten, a folder gets the source's children added), REPLACE deletes it first, JUMP
     * skips the item.
     */
    public enum CopyOperation {
        COPY, REPLACE, JUMP
    }

    /** Set to stop a running delete or paste. */
    public static boolean isClose = false;

    private static final String TAG = "FileHelper";

    private final Context mContext;
    private final Handler mHandler;
    private final List<HSFileItemForOperation> mItems;
    /**
     * Set only by the six-argument constructor; while false, openOutput and mkdirByDocument never
     * try the document tree.
     */
    private boolean mIsUDisk;
    /**
     * Destination folder for CheckIsCover and beginPaste, set only by the six-argument
     * constructor.
     */
    private String mDestPath;
    /**
     * Only CUT changes behavior: the source is moved by rename, or removed after its copy; any
     * other value, or null, leaves the source in place.
     */
    private HSFileManager.FileOperationType mType;

    public FileHelper(Context context, HSFileItemForOperation item, Handler handler) {
        this(context, Collections.singletonList(item), handler);
    }

    public FileHelper(Context context, List<HSFileItemForOperation> items, Handler handler) {
        mContext = context;
        // A copy, so later changes to the caller's list don't reach a running thread.
        mItems = new ArrayList<>(items);
        mHandler = handler;
    }

    public FileHelper(Context context, boolean isUDisk, List<HSFileItemForOperation> items, String destPath,
                      HSFileManager.FileOperationType type, Handler handler) {
        this(context, items, handler);
        mIsUDisk = isUDisk;
        mDestPath = destPath;
        mType = type;
    }

    /**
     * Writes the static flag, so it stops the running delete or paste of any instance, not only
     * this one.
     */
    public void setClose(boolean close) {
        isClose = close;
    }

    /** Renames the first item; a file keeps its extension. useDiskUri goes through the granted disk tree. */
    public void rename(final String newName, final boolean useDiskUri) {
        new Thread(() -> {
            // Needs at least one item; only the first is renamed.
            File file = new File(mItems.get(0).getFileItem().getFilePath());
            String name = newName;
            String oldName = file.getName();
            // Example: oldName report.pdf with newName final gives final.pdf; a folder, a name
            // without a dot, or a name whose only dot is at 0 such as .profile takes newName as
            // is.
            int dot = oldName.lastIndexOf('.');
            if (!file.isDirectory() && dot > 0) {
                name = newName + oldName.substring(dot);
            }
            File target = new File(file.getParentFile(), name);
            boolean ok = false;
            // An existing target counts as failure (200) without touching either file.
            if (!target.exists()) {
                ok = file.renameTo(target);
                // The tree is tried only when the plain rename failed and the caller allowed it,
                // and it gets the final name with its extension.
                if (!ok && useDiskUri) {
                    DocumentFile doc = findDocument(file.getPath());
                    ok = doc != null && doc.renameTo(name);
                }
            }
            KLog.d(TAG, "rename " + file.getPath() + " -> " + name + " : " + ok);
            send(ok ? 100 : 200, 0, 0, null);
        }).start();
    }

    public void beginDelete() {
        // Cleared before the thread starts, so a stop requested for an earlier run doesn't cancel
        // this one.
        isClose = false;
        new Thread(() -> {
            int total = mItems.size();
            boolean ok = true;
            for (int i = 0; i < total && !isClose; i++) {
                File file = new File(mItems.get(i).getFileItem().getFilePath());
                // A missing item ends the whole run with 50; items already deleted stay deleted
                // and no 10 or 20 follows.
                if (!file.exists()) {
                    send(50, 0, 0, null);
                    return;
                }
                // &= keeps going after a failure: the remaining items are still tried, and one
                // failed item turns the final answer into 20.
                ok &= delete(file);
                // Example with 3 items, after the second: arg1 = 2*100/3 = 66, arg2 = 2, obj 3.
                send(40, (i + 1) * 100 / total, i + 1, total);
            }
            // A stopped run ends without a final message.
            if (!isClose) {
                send(ok ? 10 : 20, 0, 0, null);
            }
        }).start();
    }

    /** Tells the caller whether any item's name already exists in the destination (15) or not (16). */
    public void CheckIsCover() {
        new Thread(() -> {
            for (HSFileItemForOperation item : mItems) {
                // Compares only top-level names against mDestPath, not contents; the first clash
                // answers 15 and ends the check.
                if (new File(mDestPath, new File(item.getFileItem().getFilePath()).getName()).exists()) {
                    send(15, 0, 0, null);
                    return;
                }
            }
            send(16, 0, 0, null);
        }).start();
    }

    /** Copies (or, for a CUT, moves) the items into the destination; clashes follow {@code operation}. */
    public void beginPaste(final CopyOperation operation) {
        // Cleared before the thread starts, like in beginDelete.
        isClose = false;
        new Thread(() -> {
            // need is the full size of all sources, so even a CUT that ends up only renaming must
            // find that much free space.
            long need = 0;
            for (HSFileItemForOperation item : mItems) {
                need += sizeOf(new File(item.getFileItem().getFilePath()));
            }
            // getUsableSpace gives 0 for a path that doesn't exist, so a paste of any non-empty
            // item then ends with 6; an all-empty selection (need 0) passes.
            if (new File(mDestPath).getUsableSpace() < need) {
                send(6, 0, 0, null);
                return;
            }
            int total = mItems.size();
            try {
                // isClose is checked per item and again inside copy; a stopped paste sends neither
                // 6000 nor 5.
                for (int i = 0; i < total && !isClose; i++) {
                    File src = new File(mItems.get(i).getFileItem().getFilePath());
                    File dest = new File(mDestPath, src.getName());
                    // obj is text such as 2/5 for the second of five items.
                    send(5000, 0, 0, (i + 1) + "/" + total);
                    Bundle bundle = new Bundle();
                    bundle.putString("operatingFileName", src.getName());
                    send(444, 0, 0, bundle);
                    // Only JUMP and REPLACE act here; COPY falls through and copies over the
                    // existing entry.
                    if (dest.exists()) {
                        if (operation == CopyOperation.JUMP) {
                            continue;
                        }
                        if (operation == CopyOperation.REPLACE) {
                            // delete's result is ignored; if it fails, the copy below writes into
                            // whatever remains.
                            delete(dest);
                        }
                    }
                    // For a CUT a plain rename is tried first and moves the item at once; when it
                    // fails, for example across volumes, the item is copied and the source
                    // deleted.
                    if (mType == HSFileManager.FileOperationType.CUT && src.renameTo(dest)) {
                        send(1001, (i + 1) * 100 / total, 0, src.getName());
                        continue;
                    }
                    copy(src, dest);
                    // A stop during copy leaves the source in place, while the part already copied
                    // stays in the destination.
                    if (mType == HSFileManager.FileOperationType.CUT && !isClose) {
                        delete(src);
                    }
                    // arg1 is the share of items done, not of bytes: after 1 of 4 it is 25.
                    send(1001, (i + 1) * 100 / total, 0, src.getName());
                }
                if (!isClose) {
                    send(6000, 0, 0, null);
                }
            } catch (IOException e) {
                KLog.e(TAG, "paste failed: " + e);
                send(5, 0, 0, null);
            }
        }).start();
    }

    private void copy(File src, File dest) throws IOException {
        // Checked on every call, so a stop also cuts a folder walk short between children.
        if (isClose) {
            return;
        }
        if (src.isDirectory()) {
            // An existing folder is merged into; otherwise mkdirs is tried, then the granted tree
            // when the disk flag is set, and failing both ends the paste.
            if (!dest.exists() && !dest.mkdirs() && mkdirByDocument(dest) == null) {
                throw new IOException("cannot create " + dest);
            }
            // listFiles gives null for a folder that can't be read; its contents are then skipped
            // without error.
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()));
                }
            }
            return;
        }
        // openOutput may hand back a content-resolver stream instead of a file stream;
        // try-with-resources closes both streams either way.
        try (InputStream in = new FileInputStream(src); OutputStream out = openOutput(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            // A stop ends the loop between 64 KB chunks and leaves a partly written file.
            while ((n = in.read(buf)) != -1 && !isClose) {
                out.write(buf, 0, n);
            }
        }
    }

    private OutputStream openOutput(File dest) throws IOException {
        try {
            return new java.io.FileOutputStream(dest);
        } catch (IOException e) {
            // Off the disk the original error is rethrown unchanged.
            if (!mIsUDisk) {
                throw e;
            }
            // The fallback creates a new document in the parent folder's document; a parent
            // outside the tree, no created file or no stream each rethrows the original error.
            DocumentFile dir = findDocument(dest.getParent());
            DocumentFile doc = dir == null ? null : dir.createFile("application/octet-stream", dest.getName());
            OutputStream out = doc == null ? null : mContext.getContentResolver().openOutputStream(doc.getUri());
            if (out == null) {
                throw e;
            }
            return out;
        }
    }

    /**
     * Creates only the last path part; its parent must already be reachable in the granted tree,
     * otherwise null is returned and copy throws.
     */
    private DocumentFile mkdirByDocument(File dir) {
        if (!mIsUDisk) {
            return null;
        }
        DocumentFile parent = findDocument(dir.getParent());
        return parent == null ? null : parent.createDirectory(dir.getName());
    }

    private boolean delete(File file) {
        // Children go first because File.delete removes only an empty folder; their results are
        // ignored, and the answer is that of the item itself.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (file.delete()) {
            return true;
        }
        // Falls back to the tree whenever File.delete fails, with or without the disk flag; for a
        // path outside /storage/ findDocument gives null and the answer is false.
        DocumentFile doc = findDocument(file.getPath());
        return doc != null && doc.delete();
    }

    private long sizeOf(File file) {
        // Sums file lengths recursively; a folder adds nothing of its own, and one that can't be
        // listed counts 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** The document for a path on the USB disk (/storage/&lt;volume&gt;/...), through the granted tree. */
    private DocumentFile findDocument(String path) {
        String uri = HikistorSharedPreference.getInstance().getDiskUri();
        // No granted tree, no path, or a path outside /storage/ gives null.
        if (uri == null || path == null || !path.startsWith("/storage/")) {
            return null;
        }
        DocumentFile doc = DocumentFile.fromTreeUri(mContext, Uri.parse(uri));
        // Example: /storage/V/DCIM/a.jpg splits into "", storage, V, DCIM, a.jpg; walking from
        // index 3 treats the tree root as the volume root and looks up DCIM, then a.jpg.
        String[] parts = path.split("/");
        for (int i = 3; i < parts.length && doc != null; i++) {
            // Empty parts from doubled or trailing slashes are skipped; any part not found makes
            // the result null, which also stops the loop.
            if (!parts[i].isEmpty()) {
                doc = doc.findFile(parts[i]);
            }
        }
        return doc;
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        // A null handler drops every message, so the operations still run but report nothing.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }
}
