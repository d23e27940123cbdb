/*
 * Holds one recycle-bin entry as parsed from the list response, plus client-side flags: isSelected
 * for selection and isRemoved, which reSetList uses to drop entries.
 */
package com.selnelia.histor.ui.recyclebin;

import java.io.Serializable;

public class RecycleItemBean implements Serializable {

    public String name;
    public long deltime;
    public int isdir;
    public long size;
    public int file_attr;
    public int thumb;
    public String srcpath;
    public String recyclepath;
    public long livesize;
    public String livephoto;

    //前端用到的参数
    public boolean isSelected = false;
    public int picturePosition = 0;
    public boolean isRemoved = false;
}
