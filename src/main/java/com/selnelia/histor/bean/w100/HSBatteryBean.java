/*
 * Holds two battery readings, both as strings, which Gson fills from JSON keys that contain
 * spaces, so the @SerializedName names must match the sender exactly.
 */
package com.selnelia.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

public class HSBatteryBean {

    /**
     * A key that differs even by its space leaves this field null.
     */
    @SerializedName("battery remain")
    private String battery_remain;
    @SerializedName("remain use time")
    private String remain_use_time;

    public String getBattery_remain() {
        return battery_remain;
    }

    public void setBattery_remain(String battery_remain) {
        this.battery_remain = battery_remain;
    }

    public String getRemain_use_time() {
        return remain_use_time;
    }

    public void setRemain_use_time(String remain_use_time) {
        this.remain_use_time = remain_use_time;
    }
}
