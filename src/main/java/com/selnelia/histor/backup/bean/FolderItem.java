/*
 * Plain holder of a folder's name and path, with a getter and setter for each and no other logic.
 */
package com.selnelia.histor.backup.bean;

public class FolderItem {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
