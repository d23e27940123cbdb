/*
 * Mutable bean describing one entry of a file listing, filled field by field through setters and
 * read through getters. Nothing ties the fields together or checks their values.
 */
package com.selnelia.histor.w100.db;

public class FileListInfo {
    /**
     * ctime and mtime are stored as given; their unit is not fixed here.
     */
    private long ctime;
    private String extraName;
    /**
     * isdir is an int flag rather than a boolean; which values mean a directory is not fixed here.
     */
    private int isdir;
    private long mtime;
    private String name;
    private String parentPath;
    private long size;
    private int id;

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setId(int id) {
        this.id = id;
    }

}
