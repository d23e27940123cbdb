/*
 * Settings that WechatBackupUtil reads and writes as JSON: the all and mobile flags, one
 * WechatBackupType per backup type with its on/off flag and a time, and the display text of the
 * chosen types.
 */
package com.selnelia.histor.backup.bean;

import java.util.List;

public class WechatBackupBean {
    private boolean wechatAllStatus;
    private boolean wechatMobileStatus;
    private List<WechatBackupType> wechatTypeList;
    /**
     * WechatBackupUtil recomputes this on every load and save, so the stored value is always
     * replaced.
     */
    private String wechatTypeShow;

    public boolean getWechatAllStatus() {
        return wechatAllStatus;
    }

    public void setWechatAllStatus(boolean wechatAllStatus) {
        this.wechatAllStatus = wechatAllStatus;
    }

    public boolean getWechatMobileStatus() {
        return wechatMobileStatus;
    }

    public void setWechatMobileStatus(boolean wechatMobileStatus) {
        this.wechatMobileStatus = wechatMobileStatus;
    }

    public List<WechatBackupType> getWechatTypeList() {
        return wechatTypeList;
    }

    public void setWechatTypeList(List<WechatBackupType> wechatTypeList) {
        this.wechatTypeList = wechatTypeList;
    }

    public String getWechatTypeShow() {
        return wechatTypeShow;
    }

    public void setWechatTypeShow(String wechatTypeShow) {
        this.wechatTypeShow = wechatTypeShow;
    }

    public static class WechatBackupType {
        private Long wechatBackupTime;
        private BackupType wechatBackupType;
        private boolean wechatTypeStatus;

        public WechatBackupType(BackupType wechatBackupType, boolean wechatTypeStatus, Long wechatBackupTime) {
            this.wechatBackupType = wechatBackupType;
            this.wechatTypeStatus = wechatTypeStatus;
            this.wechatBackupTime = wechatBackupTime;
        }

        public Long getWechatBackupTime() {
            return wechatBackupTime;
        }

        public void setWechatBackupTime(Long wechatBackupTime) {
            this.wechatBackupTime = wechatBackupTime;
        }

        /**
         * Not Comparable: compares the stored time with the given one, and throws
         * NullPointerException when wechatBackupTime is null.
         */
        public int compareTo(Long time) {
            return wechatBackupTime.compareTo(time);
        }

        public BackupType getWechatBackupType() {
            return wechatBackupType;
        }

        public boolean getWechatTypeStatus() {
            return wechatTypeStatus;
        }

        public void setWechatTypeStatus(boolean wechatTypeStatus) {
            this.wechatTypeStatus = wechatTypeStatus;
        }

    }

    /**
     * Order counts: WechatBackupUtil's defaults give each type its position as its time, IMG 0 up
     * to OTHER 4. Gson stores constants by name, so a rename no longer matches saved settings.
     */
    public enum BackupType {
        IMG, VIDEO, MUS, DOC, OTHER
    }
}
