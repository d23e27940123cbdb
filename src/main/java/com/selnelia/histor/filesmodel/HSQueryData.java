/*
 * Reads a local directory off the main thread. queryData starts a thread that lists folder, drops
 * hidden entries and files outside the filter's kind, and converts each File to an HSFileItem. It
 * then swaps the results into mItems under the list's lock and signals the handler. Callers read
 * the result with getItems after QUERY_MATCH, which returns a copy rather than the live list.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists one folder of the phone (or of a USB drive) on a background thread and posts QUERY_MATCH
 * when done. Hidden entries are skipped; for the picture filters only folders and images are
 * kept, for the other UD_ filters only folders and files of that kind.
 */
public class HSQueryData {
    static final int QUERY_MATCH = 2;
    private final Context mContext;
    private final Handler responseHandler;
    private File folder;
    private final ArrayList<HSFileItem> mItems = new ArrayList<>();

    public HSQueryData(Context context, Handler handler) {
        this.mContext = context;
        this.responseHandler = handler;
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    public void queryData(final HSFileManager.FileTypeFilter filter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null folder, or one whose listFiles returns null, yields an empty list, and
                // QUERY_MATCH is still posted.
                File[] files = folder == null ? null : folder.listFiles();
                ArrayList<HSFileItem> items = new ArrayList<>();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isHidden() && matches(file, filter)) {
                            items.add(toItem(file));
                        }
                    }
                }
                // The list is replaced as a whole under the lock, so getItems sees either the old
                // listing or the new one, never a half-filled list.
                synchronized (mItems) {
                    mItems.clear();
                    mItems.addAll(items);
                }
                responseHandler.sendEmptyMessage(QUERY_MATCH);
            }
        }).start();
    }

    public List<HSFileItem> getItems() {
        synchronized (mItems) {
            return new ArrayList<>(mItems);
        }
    }

    private boolean matches(File file, HSFileManager.FileTypeFilter filter) {
        // Folders pass whatever the filter. Files are tested by extension against the kind the
        // filter names, and any other filter keeps every file.
        if (file.isDirectory()) return true;
        String extra = extension(file.getName());
        HSTypeResource types = HSTypeResource.get();
        switch (filter) {
            case PICTURE:
            case UD_PICTURE:
            case PHONE_ALBUM:
                return types.isImageFile(extra);
            case UD_VIDEO:
                return types.isVideoFile(extra);
            case UD_MUSIC:
                return types.isAudioFile(extra);
            case UD_DOCUMENT:
                return types.isDocFile(extra);
            default:
                return true;
        }
    }

    /**
     * Returns the lower-cased text after the last dot: "Photo.JPG" gives "jpg", "a.tar.gz" gives
     * "gz", and "README" gives "".
     */
    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static HSFileItem toItem(File file) {
        HSFileItem item = new HSFileItem();
        item.setFilePath(file.getAbsolutePath());
        item.setFileName(file.getName());
        item.setDirectory(file.isDirectory());
        // Directories get no extension or size; files get both, with the size taken from
        // File.length.
        if (file.isDirectory()) {
            item.setMenuFileType(1);
        } else {
            item.setExtraName(extension(file.getName()));
            item.setFileSize(file.length());
        }
        item.setModifyDate(file.lastModified());
        item.setCanRead(file.canRead());
        item.setCanWrite(file.canWrite());
        item.setSelected(false);
        return item;
    }
}
