package com.selnelia.histor.backup.bean;

public class PhotoUpImageItem {
    private String bucketId;
    private String bucketName;
    private String fileName;
    private String imagePath;
    private long modifyDate;
    private long size;
    private long takenTime;

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public long getSize() {
        return size;
    }

    public long getTakenTime() {
        return takenTime;
    }

}
