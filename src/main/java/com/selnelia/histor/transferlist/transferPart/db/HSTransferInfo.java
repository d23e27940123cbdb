package com.selnelia.histor.transferlist.transferPart.db;

import java.util.List;

public class HSTransferInfo {
    private String fileName;
    private String fromDev;
    private String toDev;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFromDev(String fromDev) {
        this.fromDev = fromDev;
    }

    public void setToDev(String toDev) {
        this.toDev = toDev;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    private String finishTime;
    private List<String> folderList;
    private String modifyDate;
    private int progress;
    private String taskFileDestination;
    private String taskFileExtraName;
    private String taskFileName;
    private long taskFileSize;
    private String taskFileSource;
    private String taskFinishTime;
    private String taskFrom;
    private int taskId;
    private int taskStatus;
    private String taskTo;
    private String taskUniqueId;
    private long totalLength;
    private long transferLength;
    private int state;

    public String getFinishTime() {
        return finishTime;
    }

    public List<String> getFolderList() {
        return folderList;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getProgress() {
        return progress;
    }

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

    public String getTaskUniqueId() {
        return taskUniqueId;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getTransferLength() {
        return transferLength;
    }

    public void setState(int state) {
        this.state = state;
    }

}
