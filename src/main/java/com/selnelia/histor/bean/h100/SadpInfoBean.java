/*
 * Serializable holder for one device's network and ownership details, which keeps activation as a
 * raw byte whose meaning is fixed by the two constants. Callers write that byte through
 * setIsActivated but read it back as a boolean from getIsActivated. All other fields are stored
 * and returned unchanged. HttpPort, HttpsPort and bind stay 0 until set.
 */
package com.selnelia.histor.bean.h100;

import java.io.Serializable;

public class SadpInfoBean implements Serializable {
    private int HttpPort;
    private int HttpsPort;

    private String model;// 型号
    private String serialNo;//序列号
    private String buildVersion;//版本号
    private String mac;//mac地址
    private String ipAddress;//IP地址

    /**
     * Meant to hold ACTIVATED or NON_ACTIVATED, and the encoding is inverted: 0 means activated.
     */
    private byte isActivated;//是否激活
    private int bind;

    private String adminPhone;//拥有者手机号
    private String oem;//oem标志

    private boolean invited;//是否被邀请

    /**
     * Only ACTIVATED is compared in getIsActivated, so this constant matters only to code that
     * writes the byte.
     */
    public final static byte NON_ACTIVATED = 1;//未激活
    public final static byte ACTIVATED = 0;//已激活

    @Override
    public String toString() {
        // Prints isActivated as the raw byte, not the boolean from getIsActivated, and leaves out
        // HttpPort and HttpsPort.
        return "SadpInfoBean{" +
                "model='" + model + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", isActivated=" + isActivated +
                ", buildVersion='" + buildVersion + '\'' +
                ", bind=" + bind +
                ", mac='" + mac + '\'' +
                ", oem='" + oem + '\'' +
                ", adminPhone='" + adminPhone + '\'' +
                ", invited=" + invited +
                '}';
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * True only when the stored byte equals ACTIVATED (0), while NON_ACTIVATED (1) or any other
     * value, such as 2, gives false. A new bean holds 0 and so reports activated before
     * setIsActivated is called.
     */
    public boolean getIsActivated() {
        if (isActivated == ACTIVATED)
            return true;
        else
            return false;
    }

    public void setIsActivated(byte isActivated) {
        this.isActivated = isActivated;
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public void setAdminPhone(String adminPhone) {
        this.adminPhone = adminPhone;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public int getHttpsPort() {
        return HttpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        HttpsPort = httpsPort;
    }

    public int getHttpPort() {
        return HttpPort;
    }

    public void setHttpPort(int httpPort) {
        HttpPort = httpPort;
    }
}
