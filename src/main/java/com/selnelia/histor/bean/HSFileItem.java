/*
 * Holds one file or folder entry: id, name, paths and URL, size and dates, type codes, permission
 * and selection flags, and backup and share state. Every setter and getter reads or writes its
 * field directly with no checks, so values come back exactly as they were given. The class is
 * Serializable, so an item can be passed whole. HSFileItemForOperation extends it, HSFileItemSet
 * wraps items that are not already that subclass, and VideoRecordBean keeps one as its fileItem.
 */
package com.selnelia.histor.bean;

import java.io.Serializable;

public class HSFileItem implements Serializable {
    private int DLNA;
    private String folderName;
    private String folderPath;

    /**
     * DLNA is an int, not a boolean: setDLNA stores any value as given and isDLNA returns it
     * unchanged, so callers compare it with 1.
     */
    public void setDLNA(int DLNA) {
        this.DLNA = DLNA;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * Reads menuFileType, which is declared further down; the order of instance fields does not
     * matter to methods.
     */
    public int getMenuFileType() {
        return menuFileType;
    }

    /** 1 when the file is shared to the TV (DLNA). */
    public int isDLNA() {
        return DLNA;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public void setShortcut(int shortcut) {
        this.shortcut = shortcut;
    }

    /**
     * albumId, fileType, name and videoLength have getters only here, so within this class they
     * are only read.
     */
    private String albumId;
    private String artist;
    /**
     * double_backup_status and fileBackupType are int codes stored and returned unchanged; this
     * class defines no set of allowed values for them.
     */
    private int double_backup_status;
    private String extraName;
    private int fileBackupType;
    private String fileName;
    private String filePath;
    /**
     * fileSize is a long, so sizes above 2,147,483,647 fit; an int would overflow there.
     */
    private long fileSize;
    private int fileType;
    private String fileUrl;
    private int file_attr;
    private int headerId;
    private long id;
    /**
     * modifyDate and createDate are longs whose unit this class does not fix.
     */
    private long modifyDate;
    private String name;
    private int shortcut;
    private String type;
    private long videoLength;
    /**
     * zipProgress is a float stored as given, with no range check.
     */
    private float zipProgress;
    /**
     * canWrite and writeable are separate fields with separate setters, so setting one leaves the
     * other unchanged; the same holds for canRead.
     */
    private boolean canWrite;
    private boolean directory;
    private int docCache;
    /**
     * selected lives on the item itself and is not transient, so it is serialized along with the
     * other fields.
     */
    private boolean selected;
    private boolean writeable;
    private boolean canRead;
    private long createDate;
    private String coverPicUrl;
    private boolean isHaveTh;
    private int menuFileType;

    public String getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDouble_backup_status() {
        return double_backup_status;
    }

    public void setDouble_backup_status(int double_backup_status) {
        this.double_backup_status = double_backup_status;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public int getFileBackupType() {
        return fileBackupType;
    }

    public void setFileBackupType(int fileBackupType) {
        this.fileBackupType = fileBackupType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getFile_attr() {
        return file_attr;
    }

    public void setFile_attr(int file_attr) {
        this.file_attr = file_attr;
    }

    public int getHeaderId() {
        return headerId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getName() {
        return name;
    }

    public int getShortcut() {
        return shortcut;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getZipProgress() {
        return zipProgress;
    }

    public void setZipProgress(float zipProgress) {
        this.zipProgress = zipProgress;
    }

    public boolean isCanWrite() {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /** 1 when the file goes to the device's document cache (uploaded with mode=1). */
    public int isDocCache() {
        return docCache;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isWriteable() {
        return writeable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /** The item's date: the create date it was given. */
    public long getDate() {
        // HSFileItemForOperation overrides getDate to return its own date parsed from text, so on
        // such an object getDate does not return this createDate value.
        return createDate;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public void setIsHaveTh(boolean isHaveTh) {
        this.isHaveTh = isHaveTh;
    }

    public void setMenuFileType(int menuFileType) {
        this.menuFileType = menuFileType;
    }

}
