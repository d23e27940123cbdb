/*
 * Read-only holder of an album's id and name; nothing here sets either field.
 */
package com.selnelia.histor.h100.babyAlbum.data.beans;

public class BabyAlbumBean {
    private String albumId;
    private String name;

    public String getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

}
