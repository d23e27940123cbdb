/*
 * Holds the descriptive fields of one discovered device as plain strings and identifies each
 * instance by its DeviceSN alone. Both equals and hashCode read only DeviceSN, so two beans with
 * the same serial count as one entry in a HashSet or as one HashMap key, even when their other
 * fields differ. isCompleted reports whether the five fields it checks have been set. RemoteUuid,
 * Vender, MAC and Eth_MAC play no part in that check.
 */
package com.selnelia.histor.bean.h100;

public class NsdInfoBean {
    private String DeviceDescription;
    private String DeviceSN;
    private String Activated;
    private String RemoteUuid;
    private String SoftwareVersion;
    private String Vender;
    private String MAC;
    private String Eth_MAC;
    private String ipAddress;

    @Override
    public boolean equals(Object obj) {
        // Compares DeviceSN only. A null DeviceSN on either bean just gives false.
        if (obj instanceof NsdInfoBean) {
            String otherSN = ((NsdInfoBean) obj).getDeviceSN();
            return otherSN != null && otherSN.equals(DeviceSN);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null DeviceSN so hashCode never throws. Equal serials give equal hashes,
        // which keeps it consistent with equals.
        return DeviceSN != null ? DeviceSN.hashCode() : 0;
    }

    public boolean isCompleted() {
        // True only when none of Activated, DeviceDescription, ipAddress, DeviceSN and
        // SoftwareVersion is null, and an empty string counts as set. Example: all five set but
        // MAC null still returns true.
        return getActivated() != null
                && getDeviceDescription() != null
                && getIpAddress() != null
                && getDeviceSN() != null
                && getSoftwareVersion() != null;
    }

    public String getDeviceDescription() {
        return DeviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        DeviceDescription = deviceDescription;
    }

    public String getDeviceSN() {
        return DeviceSN;
    }

    /**
     * Changing the serial changes both equals and hashCode, so a bean should not be given a new
     * serial while it sits in a hash-based collection.
     */
    public void setDeviceSN(String deviceSN) {
        DeviceSN = deviceSN;
    }

    public String getActivated() {
        return Activated;
    }

    public void setActivated(String activated) {
        Activated = activated;
    }

    public String getRemoteUuid() {
        return RemoteUuid;
    }

    public void setRemoteUuid(String remoteUuid) {
        RemoteUuid = remoteUuid;
    }

    public String getSoftwareVersion() {
        return SoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }

    public String getVender() {
        return Vender;
    }

    public void setVender(String vender) {
        Vender = vender;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getEth_MAC() {
        return Eth_MAC;
    }

    public void setEth_MAC(String eth_MAC) {
        Eth_MAC = eth_MAC;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        // Lists every field for debugging, and a null field prints as the text null inside its
        // quotes.
        return "NsdInfoBean{" +
                "DeviceDescription='" + DeviceDescription + '\'' +
                ", DeviceSN='" + DeviceSN + '\'' +
                ", Activated='" + Activated + '\'' +
                ", RemoteUuid='" + RemoteUuid + '\'' +
                ", SoftwareVersion='" + SoftwareVersion + '\'' +
                ", Vender='" + Vender + '\'' +
                ", MAC='" + MAC + '\'' +
                ", Eth_MAC='" + Eth_MAC + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                '}';
    }

}
