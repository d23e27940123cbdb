package com.selnelia.histor.backup.bean;

import java.util.List;

public class WechatBackupBean {
    private boolean wechatAllStatus;
    private boolean wechatMobileStatus;
    private List<WechatBackupType> wechatTypeList;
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

    public String getWechatTypeShow() {
        return wechatTypeShow;
    }

    public static class WechatBackupType {
        private Long wechatBackupTime;
        private BackupType wechatBackupType;
        private boolean wechatTypeStatus;

        public Long getWechatBackupTime() {
            return wechatBackupTime;
        }

        public int compareTo(Long time) {
            return wechatBackupTime.compareTo(time);
        }

        public BackupType getWechatBackupType() {
            return wechatBackupType;
        }

        public boolean getWechatTypeStatus() {
            return wechatTypeStatus;
        }

    }

    public enum BackupType {
        IMG, VIDEO, MUS, DOC, OTHER
    }
}
