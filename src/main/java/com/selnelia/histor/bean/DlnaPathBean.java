/*
 * Plain data holder for a disk path, an integer all_shared value and a list of directory strings,
 * each with a getter and setter and no other logic.
 */
package com.selnelia.histor.bean;

import java.util.List;

public class DlnaPathBean {

    private String disk_path;
    private int all_shared;
    private List<String> dir_list;


    public String getDisk_path() {
        return disk_path;
    }

    public void setDisk_path(String disk_path) {
        this.disk_path = disk_path;
    }

    public int getAll_shared() {
        return all_shared;
    }

    public void setAll_shared(int all_shared) {
        this.all_shared = all_shared;
    }

    public List<String> getDir_list() {
        return dir_list;
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show through
     * getDir_list.
     */
    public void setDir_list(List<String> dir_list) {
        this.dir_list = dir_list;
    }
}
