/*
 * One picture of an album, filled row by row by PhotoUpAlbumHelper from MediaStore and ordered by
 * ImageComparator on modifyDate.
 */
package com.selnelia.histor.backup.bean;

public class PhotoUpImageItem {
    private String bucketId;
    private String bucketName;
    private String fileName;
    private String imagePath;
    /**
     * Milliseconds: PhotoUpAlbumHelper multiplies MediaStore's seconds by 1000, so 1500 s is
     * stored as 1500000.
     */
    private long modifyDate;
    /**
     * The byte size MediaStore reports, not read from the file.
     */
    private long size;
    /**
     * MediaStore's date taken, already in milliseconds and stored with no scaling.
     */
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


    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }
}
