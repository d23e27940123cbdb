/*
 * One album as PhotoUpAlbumHelper builds it: bucket id and name, its pictures and their count,
 * plus a selected flag.
 */
package com.selnelia.histor.backup.bean;

import java.util.List;

public class PhotoUpImageBucket {
    private String bucketId;
    /**
     * Public, and also reachable through its getter and setter.
     */
    public String bucketName;
    /**
     * Not derived here: PhotoUpAlbumHelper sets it to imageList's size after each add, so a list
     * changed elsewhere can disagree with it.
     */
    private int count;
    private List<PhotoUpImageItem> imageList;
    private boolean selected;

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public List<PhotoUpImageItem> getImageList() {
        return imageList;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageList(List<PhotoUpImageItem> imageList) {
        this.imageList = imageList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
