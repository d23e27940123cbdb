package com.selnelia.histor.backup.bean;

import java.util.List;

public class PhotoUpImageBucket {
    private String bucketId;
    private String bucketName;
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

}
