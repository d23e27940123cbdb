package com.selnelia.histor.bean.w100;

public class HSListBean {
    private int DLNA;
    private int double_backup_status;
    private int file_attr;
    private long id;
    private int isdir;
    private long mtime;
    private String name;
    private String path;
    private int shortcuts;
    private long size;
    private String thumbs;
    private boolean writeable;
    private Long ctime;

    public int getDLNA() {
        return DLNA;
    }

    public void setDLNA(int DLNA) {
        this.DLNA = DLNA;
    }

    public int getDouble_backup_status() {
        return double_backup_status;
    }

    public void setDouble_backup_status(int double_backup_status) {
        this.double_backup_status = double_backup_status;
    }

    public int getFile_attr() {
        return file_attr;
    }

    public void setFile_attr(int file_attr) {
        this.file_attr = file_attr;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(int shortcuts) {
        this.shortcuts = shortcuts;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    public boolean isWriteable() {
        return writeable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

}
