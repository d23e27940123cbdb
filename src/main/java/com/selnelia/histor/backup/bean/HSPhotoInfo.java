/*
 * Serializable record of one photo backup: source and target device, device serial number, file
 * path and name, modification time, completion time and a status code, plus an optional
 * AutoBackupItemBean. Besides plain getters and setters, it declares string key names and integer
 * status constants.
 */
package com.selnelia.histor.backup.bean;

import com.selnelia.histor.bean.AutoBackupItemBean;

import java.io.Serializable;

public class HSPhotoInfo implements Serializable {
    private int id;
    private String deviceFrom;
    private String deviceTo;
    private String deviceSerialNum;
    private String filePath;
    private String fileName;
    /**
     * modifyDate and completTime are plain longs whose unit this class does not fix; both are 0
     * until set.
     */
    private long modifyDate;
    private long completTime;
    /**
     * String keys named after the fields they sit beside: for example, ID is "_id" and
     * FILE_MODIFY_TIME is "backup_file_time", while BACKUP_STATE pairs with backupStatus.
     */
    public static final String ID = "_id";
    public static final String DEVICE_FROM_NAME = "device_from_name";
    public static final String DEVICE_TO_NAME = "device_to_name";
    public static final String DEVICE_SERIAL_NUM = "device_serial_num";
    public static final String BACKUP_FILE_PATH = "backup_file_path";
    public static final String FILE_MODIFY_TIME = "backup_file_time";
    public static final String BACKUP_STATE = "backup_state";

    /**
     * Status codes for backupStatus. No constant has the value 1, and a new object's backupStatus
     * is 0 until set, which equals RUNNING.
     */
    public static final int RUNNING = 0;
    public static final int PAUSE = 2;
    public static final int WAITING = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private int backupStatus;
    /**
     * Optional link to the auto-backup item. It is null until setAutoBackupItemBean is called, and
     * toString prints it through the item's own toString.
     */
    private AutoBackupItemBean autoBackupItemBean;

    public AutoBackupItemBean getAutoBackupItemBean() {
        return autoBackupItemBean;
    }

    public void setAutoBackupItemBean(AutoBackupItemBean autoBackupItemBean) {
        this.autoBackupItemBean = autoBackupItemBean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceFrom() {
        return deviceFrom;
    }

    public void setDeviceFrom(String deviceFrom) {
        this.deviceFrom = deviceFrom;
    }

    public String getDeviceTo() {
        return deviceTo;
    }

    public void setDeviceTo(String deviceTo) {
        this.deviceTo = deviceTo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public long getCompletTime() {
        return completTime;
    }

    public void setCompletTime(long completTime) {
        this.completTime = completTime;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    @Override
    public String toString() {
        return "HSPhotoInfo{" +
                "id=" + id +
                ", deviceFrom='" + deviceFrom + '\'' +
                ", deviceTo='" + deviceTo + '\'' +
                ", deviceSerialNum='" + deviceSerialNum + '\'' +
                ", filePath='" + filePath + '\'' +
                ", modifyDate=" + modifyDate +
                ", completTime=" + completTime +
                ", backupStatus=" + backupStatus +
                ", autoBackupItemBean=" + autoBackupItemBean +
                '}';
    }
}
