package com.selnelia.histor.backup;

import android.os.FileObserver;

/**
 * Watches one folder for files written or moved in; rootPath is the backup source folder the
 * watched path belongs to.
 */
public abstract class BaseObserver extends FileObserver {
    protected static final int EVENTS = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO;
    protected final String path;
    protected final String rootPath;

    public BaseObserver(String path, String rootPath) {
        super(path, EVENTS);
        this.path = path;
        this.rootPath = rootPath;
    }
}
