/*
 * Mutable carrier of every field of one upload, each filled through its setter. contact, envInfo,
 * logType, sysModel and errorMsg start as empty text, and the other text fields and file start
 * null until set. sourceType starts at the app source value from WebBulidBody, and the other
 * integers start at 0.
 */
package com.selnelia.histor.feedback.bean;

import com.selnelia.intel.net.WebBulidBody;

import java.io.File;

/**
 * One feedback or log upload: the multipart form fields and the attached file. A field the sender
 * leaves unset goes as empty text (a log upload has no contact, system model or message).
 */
public class HSFeedbackBean {

    /**
     * Preset from WebBulidBody's companion when the bean is constructed, so setSourceType is
     * needed only to send a different source.
     */
    private int sourceType = WebBulidBody.Companion.getINTEL_ANDROID_APP_SOURCE_TYPE();
    private String sourceModel;
    private String sourceVersion;
    private String sourceId;
    private String sourceOsVersion;
    /**
     * msgType and secretVersion stay 0 when not set.
     */
    private int msgType;
    private String msgId;
    private int secretVersion;
    private String accessToken;
    private String contact = "";
    private String deviceModel;
    private String deviceVersion;
    private String envInfo = "";
    private String logType = "";
    /**
     * HSErrorType.value gives FUNCTION 1, ADVICE 2 and OTHER 3, so a 0 here means no type was set.
     */
    private int errorCode;
    /**
     * HSErrorType.stringValue gives the lowercase name, for example ADVICE gives "advice".
     */
    private String sysModel = "";
    private String errorMsg = "";
    /**
     * checkId, accessToken, msgId and the source and device text fields have no preset, so they
     * are null unless set.
     */
    private String checkId;
    /**
     * The attachment, null unless setFile runs.
     */
    private File file;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceModel() {
        return sourceModel;
    }

    public void setSourceModel(String sourceModel) {
        this.sourceModel = sourceModel;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceOsVersion() {
        return sourceOsVersion;
    }

    public void setSourceOsVersion(String sourceOsVersion) {
        this.sourceOsVersion = sourceOsVersion;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getSecretVersion() {
        return secretVersion;
    }

    public void setSecretVersion(int secretVersion) {
        this.secretVersion = secretVersion;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Passing null replaces the empty-text default, so a caller that wants an empty field must
     * pass "" instead.
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getEnvInfo() {
        return envInfo;
    }

    public void setEnvInfo(String envInfo) {
        this.envInfo = envInfo;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getSysModel() {
        return sysModel;
    }

    public void setSysModel(String sysModel) {
        this.sysModel = sysModel;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
