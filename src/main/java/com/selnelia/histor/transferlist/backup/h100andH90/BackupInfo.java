/*
 * Mutable record of one backup task, read from and written to album_backup_table by HSHBackupDao:
 * its progress, sizes, counts, current file, and the device, user and type it belongs to.
 */
package com.selnelia.histor.transferlist.backup.h100andH90;

/** One row of the backup task list; sorts by state (running first, as the task states number them). */
public class BackupInfo implements Comparable<BackupInfo> {

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    /**
     * completeCount is not among the columns HSHBackupDao reads or writes, so it lives only in
     * memory.
     */
    private int completeCount;
    private long completeSize;
    private String completeTime;
    private String filePath;
    private long fileSize;
    private long netSpeed;
    /**
     * progress is written to its column as text and read back with getInt.
     */
    private int progress;
    private int state;
    /**
     * HSHBackupDao.updateBackupData treats 0 here, and in taskUniqueId, as unset and keeps the
     * stored value.
     */
    private int taskId;
    private long taskUniqueId;
    private String title;
    /**
     * Stored in the residue_number column by HSHBackupDao.
     */
    private int totalCount;
    private int type;
    /**
     * Not read from its column: HSHBackupDao sets it from the saved switch preference for the
     * device and type.
     */
    private boolean backupSwitchState;
    private String detail;
    /**
     * Together with user and type, this is the key HSHBackupDao uses to find the row.
     */
    private String deviceSerialNum;
    private String user;

    public int getCompleteCount() {
        return completeCount;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public String getCompleteTime() {
        return completeTime;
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

    public long getNetSpeed() {
        return netSpeed;
    }

    public void setNetSpeed(long netSpeed) {
        this.netSpeed = netSpeed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public long getTaskUniqueId() {
        return taskUniqueId;
    }

    public void setTaskUniqueId(long taskUniqueId) {
        this.taskUniqueId = taskUniqueId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBackupSwitchState() {
        return backupSwitchState;
    }

    public void setBackupSwitchState(boolean backupSwitchState) {
        this.backupSwitchState = backupSwitchState;
    }

    public String getDetail() {
        return detail;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public String getUser() {
        return user;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public int compareTo(BackupInfo other) {
        // Ascending by state using Integer.compare, so states 1 and 3 put the 1 first; no other
        // field takes part, so rows with equal states compare as equal.
        return Integer.compare(state, other.state);
    }

}
