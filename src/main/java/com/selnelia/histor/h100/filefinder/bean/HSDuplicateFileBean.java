/*
 * One file path of a duplicate group; Gson fills it from the "filePath" key.
 */
package com.selnelia.histor.h100.filefinder.bean;

public class HSDuplicateFileBean {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

}
