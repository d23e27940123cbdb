/*
 * Holds one task's file name, extra name, size, source and destination, its from and to ends, id,
 * status, finish time and a grouping key, on top of what TransferInfo provides. Every field but
 * taskKey is only read here, through a getter; taskKey is only written, through its setter, and
 * this class never reads it.
 */
package com.selnelia.histor.transferlist.transferPart.db;

import com.selnelia.histor.transferlist.transfer.TransferInfo;

/** A row of the device transfer list; shares the task fields of {@link TransferInfo}. */
public class HSTransferInfo extends TransferInfo {

    private String taskFileDestination;
    private String taskFileExtraName;
    private String taskFileName;
    /**
     * A long, so sizes above Integer.MAX_VALUE bytes (about 2 GiB) still fit.
     */
    private long taskFileSize;
    private String taskFileSource;
    private String taskFinishTime;
    private String taskFrom;
    private int taskId;
    private int taskStatus;
    private String taskTo;
    private String taskKey;

    public String getTaskFileDestination() {
        return taskFileDestination;
    }

    public String getTaskFileExtraName() {
        return taskFileExtraName;
    }

    public String getTaskFileName() {
        return taskFileName;
    }

    public long getTaskFileSize() {
        return taskFileSize;
    }

    public String getTaskFileSource() {
        return taskFileSource;
    }

    public String getTaskFinishTime() {
        return taskFinishTime;
    }

    public String getTaskFrom() {
        return taskFrom;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public String getTaskTo() {
        return taskTo;
    }

    /** Date key (from the unique id's millis) the finished list groups by. */
    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

}
