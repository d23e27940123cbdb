package com.selnelia.histor.backup.bean;

public class AlbumInfo {
    /** The MediaStore bucket of the album. */
    private String bucketId;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }
}
