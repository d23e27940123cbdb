/*
 * Shared selected positions for time, year and month lists, plus mode.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

public class SelectRecord {
    public int TIME = 0;
    public int YEAR = 0;
    public int MONTH = 0;
    public int MODE = 0;

    public SelectRecord() {
    }
}
