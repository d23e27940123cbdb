/*
 * Read-only holder of one backup entry: its operation kind, finish time as text, source and title;
 * it has no setters.
 */
package com.selnelia.histor.bean;

public class AutoBackupItemBean {
    private HSBackUpBean.BackUpOperate backUpOperate;
    private String finishTime;
    private String from;
    private String title;

    public HSBackUpBean.BackUpOperate getBackUpOperate() {
        return backUpOperate;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTitle() {
        return title;
    }

}
