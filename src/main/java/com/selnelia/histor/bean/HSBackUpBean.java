/*
 * Serializable progress record of one backup: operation kind, done and total counts and sizes,
 * speed, progress, current file path and state.
 */
package com.selnelia.histor.bean;

import java.io.Serializable;

public class HSBackUpBean implements Serializable {
    private BackUpOperate backUpOperate;
    /**
     * Has a getter but no setter, unlike totalCount.
     */
    private int completeCount;
    private long completeSize;
    private String filePath;
    private long networkSpeed;
    /**
     * Stored as given; nothing here derives it from completeSize and totalSize.
     */
    private int progress;
    private int totalCount;
    private long totalSize;
    /**
     * Write-only in this class: it has a setter but no getter.
     */
    private int state;

    public BackUpOperate getBackUpOperate() {
        return backUpOperate;
    }

    public void setBackUpOperate(BackUpOperate backUpOperate) {
        this.backUpOperate = backUpOperate;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setState(int state) {
        this.state = state;
    }


    /**
     * Each constant pairs a source with a target, apart from WECHAT_BACK_UP. Java serialization
     * writes enum constants by name, so renaming one breaks records saved earlier.
     */
    public enum BackUpOperate {
        PHOTO_TO_H100, PHOTO_TO_UDISK, PHOTO_TO_W100, CONTACTS_TO_H100, CONTACTS_TO_UDISK, CONTACTS_TO_W100,
        SD_TO_W100, UDISK_A_TO_W100, UDISK_B_TO_W100, WECHAT_BACK_UP
    }
}
