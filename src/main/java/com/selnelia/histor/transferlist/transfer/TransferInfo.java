/*
 * Mutable record of one transfer task, either a file or a folder, used both by the transfer queue
 * and by the task tables. A folder task carries its child tasks in itemList and paths in
 * folderList. Identity rests on taskUniqueId alone: equals and hashCode ignore every other field,
 * so a record whose progress or state has changed still matches its stored copy. A record with a
 * null taskUniqueId matches only itself, and changing taskUniqueId while the record sits in a
 * hash-based collection stops it from being found there.
 */
package com.selnelia.histor.transferlist.transfer;

import java.util.List;

public class TransferInfo {

    /**
     * Stores the int as given; isDocCache returns it unchanged.
     */
    public void setDocCache(int docCache) {
        this.docCache = docCache;
    }


    /**
     * String codes for a single-file and a folder task; compare them with equals, not ==.
     */
    public static final String TASK_FILE = "0";
    public static final String TASK_FOLDER = "1";
    private String albumId;
    private String albumName;
    private String fileExtraName;
    private String fileName;
    private String fileSource;
    private String fileType;
    private String fileUploadType;
    private String finishTime;
    private List<String> folderList;
    private String folderName;
    /**
     * Separate from totalLength; setting one does not update the other.
     */
    private long folderTotalLength;
    private String fromDev;
    /**
     * Stored as task_id by the folder-item DAO and not part of equals.
     */
    private int id;
    /**
     * Child tasks of a folder task; the setter keeps the caller's list itself, so later changes to
     * that list show through here.
     */
    private List<TransferInfo> itemList;
    private String modifyDate;
    private String pausePosition;
    /**
     * A float set from outside; nothing in this class derives it from transferLength and
     * totalLength.
     */
    private float progress;
    private int state;
    private String targetFolder;
    private String targetPath;
    private String taskSn;
    /**
     * The only field equals and hashCode use, and the key that ties rows in transfer_folder_list
     * to their folder task.
     */
    private String taskUniqueId;
    private String toDev;
    /**
     * Saved by HSTransferFolderItemTaskDao as text in task_file_size, and transferLength as text
     * in task_finish_length; each reads back as 0 if unparsable.
     */
    private long totalLength;
    private long transferLength;
    private int docCache;
    /**
     * This field and the three below have setters only in this class.
     */
    private int errorTag;
    private int itemPosition;
    private int itemType;
    private long networkSpeed;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getFileExtraName() {
        return fileExtraName;
    }

    public void setFileExtraName(String fileExtraName) {
        this.fileExtraName = fileExtraName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUploadType() {
        return fileUploadType;
    }

    public void setFileUploadType(String fileUploadType) {
        this.fileUploadType = fileUploadType;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public List<String> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<String> folderList) {
        this.folderList = folderList;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getFolderTotalLength() {
        return folderTotalLength;
    }

    public void setFolderTotalLength(long folderTotalLength) {
        this.folderTotalLength = folderTotalLength;
    }

    public String getFromDev() {
        return fromDev;
    }

    public void setFromDev(String fromDev) {
        this.fromDev = fromDev;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<TransferInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<TransferInfo> itemList) {
        this.itemList = itemList;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getPausePosition() {
        return pausePosition;
    }

    public void setPausePosition(String pausePosition) {
        this.pausePosition = pausePosition;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTaskSn() {
        return taskSn;
    }

    public void setTaskSn(String taskSn) {
        this.taskSn = taskSn;
    }

    public String getTaskUniqueId() {
        return taskUniqueId;
    }

    public void setTaskUniqueId(String taskUniqueId) {
        this.taskUniqueId = taskUniqueId;
    }

    public String getToDev() {
        return toDev;
    }

    public void setToDev(String toDev) {
        this.toDev = toDev;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(long transferLength) {
        this.transferLength = transferLength;
    }

    /**
     * Returns the int passed to setDocCache, or 0 if it was never set.
     */
    public int isDocCache() {
        return docCache;
    }

    public void setErrorTag(int errorTag) {
        this.errorTag = errorTag;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    /** A task is one queued transfer whichever copy holds it (the queue's, or one read back from the task table). */
    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and unrelated types, and the null check makes a record without
        // an id equal only to itself. Because instanceof accepts subclasses, an HSInternalTaskInfo
        // equals a plain TransferInfo with the same taskUniqueId.
        return o == this || o instanceof TransferInfo && taskUniqueId != null && taskUniqueId.equals(((TransferInfo) o).taskUniqueId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals, since such records equal only
        // themselves.
        return taskUniqueId == null ? 0 : taskUniqueId.hashCode();
    }
}
