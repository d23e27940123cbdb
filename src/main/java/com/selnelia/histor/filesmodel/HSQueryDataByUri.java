/*
 * Follows the same flow as the local listing, but over a DocumentFile tree. queryData starts a
 * thread that lists the children of the folder given to setDocumentFile and skips unnamed and
 * dot-named entries. It converts and filters the rest, swaps them into mItems under the list's
 * lock, and posts the message. getItems then returns a copy.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import androidx.documentfile.provider.DocumentFile;

import com.selnelia.histor.bean.HSFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one folder reached through the storage access framework (a USB drive granted by the
 * user) on a background thread and posts QUERY_MATCH_BY_URI when done.
 */
public class HSQueryDataByUri {
    static final int QUERY_MATCH_BY_URI = 4;
    private final Context mContext;
    private final Handler responseHandler;
    private DocumentFile documentFile;
    private final ArrayList<HSFileItem> mItems = new ArrayList<>();

    public HSQueryDataByUri(Context context, Handler handler) {
        this.mContext = context;
        this.responseHandler = handler;
    }

    public void setDocumentFile(DocumentFile df) {
        this.documentFile = df;
    }

    public void queryData(final HSFileManager.FileTypeFilter filter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HSFileItem> items = new ArrayList<>();
                // With no folder set the list stays empty, and the message is still posted.
                if (documentFile != null) {
                    for (DocumentFile file : documentFile.listFiles()) {
                        String name = file.getName();
                        // An entry whose name is null is skipped, and so is one starting with a
                        // dot, the counterpart of skipping hidden entries for plain files.
                        if (name == null || name.startsWith(".")) continue;
                        HSFileItem item = toItem(file, name);
                        if (matches(item, filter)) {
                            items.add(item);
                        }
                    }
                }
                // The list is replaced as a whole under the lock, so getItems never returns a
                // partly rebuilt listing.
                synchronized (mItems) {
                    mItems.clear();
                    mItems.addAll(items);
                }
                responseHandler.sendEmptyMessage(QUERY_MATCH_BY_URI);
            }
        }).start();
    }

    public List<HSFileItem> getItems() {
        synchronized (mItems) {
            return new ArrayList<>(mItems);
        }
    }

    private static HSFileItem toItem(DocumentFile file, String name) {
        HSFileItem item = new HSFileItem();
        // The stored path is the document's content URI in string form, not a file-system path.
        item.setFilePath(file.getUri().toString());
        item.setFileName(name);
        item.setDirectory(file.isDirectory());
        if (file.isDirectory()) {
            item.setMenuFileType(1);
        } else {
            // Same extension rule as the other listings: "Song.MP3" gives "mp3", and a name with
            // no dot gives "".
            int dot = name.lastIndexOf('.');
            item.setExtraName(dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
            item.setFileSize(file.length());
        }
        item.setModifyDate(file.lastModified());
        item.setCanRead(file.canRead());
        item.setCanWrite(file.canWrite());
        item.setSelected(false);
        return item;
    }

    private static boolean matches(HSFileItem item, HSFileManager.FileTypeFilter filter) {
        // Folders always pass. Here only PICTURE and the UD_ filters narrow the files; unlike the
        // local listing, PHONE_ALBUM is not among them, so it keeps every file.
        if (item.isDirectory()) return true;
        HSTypeResource types = HSTypeResource.get();
        switch (filter) {
            case PICTURE:
            case UD_PICTURE:
                return types.isImageFile(item.getExtraName());
            case UD_VIDEO:
                return types.isVideoFile(item.getExtraName());
            case UD_MUSIC:
                return types.isAudioFile(item.getExtraName());
            case UD_DOCUMENT:
                return types.isDocFile(item.getExtraName());
            default:
                return true;
        }
    }
}
