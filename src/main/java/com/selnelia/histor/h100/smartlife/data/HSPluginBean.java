/*
 * Carries one plugin entry of a device. The @SerializedName keys let Gson fill curr_ver,
 * latest_ver, device_need_update and module_name from snake_case JSON, and every other field under
 * its own name. Instances order by id alone, so equal ids line up when two sorted lists are
 * compared pairwise. The local store writes and reads back most fields, but nowdl, totaldl and
 * showSuccessTip have no column there and return to their defaults after a round trip.
 */
package com.selnelia.histor.h100.smartlife.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A plugin of the device; lists of them compare after sorting by id. */
public class HSPluginBean implements Comparable<HSPluginBean>, Serializable {

    /**
     * Integer.compare gives the sign directly, so ids far apart such as Integer.MIN_VALUE and 1
     * cannot overflow the way id - other.id would. Equal ids compare as 0 even when every other
     * field differs.
     */
    @Override
    public int compareTo(HSPluginBean other) {
        return Integer.compare(id, other.id);
    }

    public void setNowdl(long nowdl) {
        this.nowdl = nowdl;
    }

    public void setTotaldl(long totaldl) {
        this.totaldl = totaldl;
    }

    private int belongDoneList;
    @SerializedName("curr_ver")
    private String currentVer;
    @SerializedName("device_need_update")
    private int deviceNeedUpdate;
    private int id;
    @SerializedName("latest_ver")
    private String latestVer;
    /**
     * nowdl and totaldl change only through their setters or Gson here, and the local store never
     * persists them.
     */
    private long nowdl;
    private String sn;
    private int status;
    private long totaldl;
    private String type;
    private int upgradable;
    private boolean showSuccessTip;
    @SerializedName("module_name")
    private String moduleName;
    private String size;

    public int getBelongDoneList() {
        return belongDoneList;
    }

    public void setBelongDoneList(int belongDoneList) {
        this.belongDoneList = belongDoneList;
    }

    public String getCurrentVer() {
        return currentVer;
    }

    public void setCurrentVer(String currentVer) {
        this.currentVer = currentVer;
    }

    public int getDeviceNeedUpdate() {
        return deviceNeedUpdate;
    }

    public void setDeviceNeedUpdate(int deviceNeedUpdate) {
        this.deviceNeedUpdate = deviceNeedUpdate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatestVer() {
        return latestVer;
    }

    public void setLatestVer(String latestVer) {
        this.latestVer = latestVer;
    }

    public long getNowdl() {
        return nowdl;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotaldl() {
        return totaldl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUpgradable() {
        return upgradable;
    }

    public void setUpgradable(int upgradable) {
        this.upgradable = upgradable;
    }

    public boolean isShowSuccessTip() {
        return showSuccessTip;
    }

    public void setShowSuccessTip(boolean showSuccessTip) {
        this.showSuccessTip = showSuccessTip;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getSize() {
        return size;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
