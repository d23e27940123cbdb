package com.selnelia.histor.bean;

import java.io.Serializable;

import java.util.List;

public class HSFileItemForOperation extends HSFileItem implements Serializable {
    private String allSize;
    private int count;
    private long date;
    private HSFileItem fileItem;
    private List<HSFileItem> fileItemList;
    private List<String> folderPathList;
    private int frameListIndex;
    /** The frame's name as the device sent it (a day, or an initial in name order). */
    private String frameTime;

    public String getAllSize() {
        return allSize;
    }

    public void setAllSize(String allSize) {
        this.allSize = allSize;
    }

    public int getCount() {
        return count;
    }

    public long getDate() {
        return date;
    }

    public String getFrameTime() {
        return frameTime;
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    public List<HSFileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(List<HSFileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }

    public List<String> getFolderPathList() {
        return folderPathList;
    }

    public void setFolderPathList(List<String> folderPathList) {
        this.folderPathList = folderPathList;
    }

    public int getFrameListIndex() {
        return frameListIndex;
    }

    public void setFrameListIndex(int frameListIndex) {
        this.frameListIndex = frameListIndex;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The frame's time as the device names it: a number in text, else (a day, an initial) 0; headers compare it with 0. */
    public void setDate(String date) {
        this.frameTime = date;
        this.date = date == null || !date.matches("\\d+") ? 0 : Long.parseLong(date);
    }

}
