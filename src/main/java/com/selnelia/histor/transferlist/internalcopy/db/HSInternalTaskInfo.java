/*
 * Plain data holder for one device task, extending TransferInfo, so it inherits that class's
 * equality based only on taskUniqueId. Its own taskId and taskStatus take no part in equals or
 * hashCode. Each field is read and written through plain accessors, except the three size and
 * progress fields, which can only be set.
 */
package com.selnelia.histor.transferlist.internalcopy.db;

import com.selnelia.histor.transferlist.transfer.TransferInfo;

/** A copy/move task inside the device; also queued where a {@link TransferInfo} goes. */
public class HSInternalTaskInfo extends TransferInfo {
    private String choiceTag;
    private int operateFlag;
    private long taskCreateTime;
    private String taskDevice;
    private String taskDeviceSn;
    private String taskFileDestination;
    private String taskFileExtraName;
    private String taskFileName;
    /**
     * Kept apart from the inherited totalLength; HSTransferFolderItemTaskDao.toValues reads only
     * inherited getters, so fields declared in this class are not stored by it.
     */
    private long taskFileSize;
    private String taskFileSource;
    private long taskFinishTime;
    /**
     * Not used by equals: two tasks with the same taskId but different taskUniqueId compare
     * unequal, and with a null taskUniqueId a task equals only itself.
     */
    private int taskId;
    private long taskInsertTime;
    /**
     * Separate from the inherited state field; setting one leaves the other unchanged.
     */
    private int taskStatus;
    /**
     * This field and the two below have setters only, so nothing in this class reads them back.
     */
    private long taskCompleteSize;
    private long taskProgress;
    private long taskTotalSize;

    public String getChoiceTag() {
        return choiceTag;
    }

    public void setChoiceTag(String choiceTag) {
        this.choiceTag = choiceTag;
    }

    public int getOperateFlag() {
        return operateFlag;
    }

    public void setOperateFlag(int operateFlag) {
        this.operateFlag = operateFlag;
    }

    public long getTaskCreateTime() {
        return taskCreateTime;
    }

    public void setTaskCreateTime(long taskCreateTime) {
        this.taskCreateTime = taskCreateTime;
    }

    public String getTaskDevice() {
        return taskDevice;
    }

    public void setTaskDevice(String taskDevice) {
        this.taskDevice = taskDevice;
    }

    public String getTaskDeviceSn() {
        return taskDeviceSn;
    }

    public void setTaskDeviceSn(String taskDeviceSn) {
        this.taskDeviceSn = taskDeviceSn;
    }

    public String getTaskFileDestination() {
        return taskFileDestination;
    }

    public void setTaskFileDestination(String taskFileDestination) {
        this.taskFileDestination = taskFileDestination;
    }

    public String getTaskFileExtraName() {
        return taskFileExtraName;
    }

    public void setTaskFileExtraName(String taskFileExtraName) {
        this.taskFileExtraName = taskFileExtraName;
    }

    public String getTaskFileName() {
        return taskFileName;
    }

    public void setTaskFileName(String taskFileName) {
        this.taskFileName = taskFileName;
    }

    public long getTaskFileSize() {
        return taskFileSize;
    }

    public void setTaskFileSize(long taskFileSize) {
        this.taskFileSize = taskFileSize;
    }

    public String getTaskFileSource() {
        return taskFileSource;
    }

    public void setTaskFileSource(String taskFileSource) {
        this.taskFileSource = taskFileSource;
    }

    public long getTaskFinishTime() {
        return taskFinishTime;
    }

    public void setTaskFinishTime(long taskFinishTime) {
        this.taskFinishTime = taskFinishTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public long getTaskInsertTime() {
        return taskInsertTime;
    }

    public void setTaskInsertTime(long taskInsertTime) {
        this.taskInsertTime = taskInsertTime;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskCompleteSize(long taskCompleteSize) {
        this.taskCompleteSize = taskCompleteSize;
    }

    public void setTaskProgress(long taskProgress) {
        this.taskProgress = taskProgress;
    }

    public void setTaskTotalSize(long taskTotalSize) {
        this.taskTotalSize = taskTotalSize;
    }

}
