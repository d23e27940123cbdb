/*
 * Models a Wi-Fi reply with a single list of network entries bound from JSON by Gson; it matches
 * HSNewWifiData without the saved list. Each entry is Serializable and holds the same nine fields,
 * three of them under space-containing JSON keys mapped through @SerializedName.
 */
package com.selnelia.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSWifiData {

    /**
     * Null when the reply has no "list" key, and Gson keeps the entries in the order of the JSON
     * array.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Separate from HSNewWifiData.ListBean despite identical fields, so code that converts between
     * the two has to copy field by field.
     */
    public static class ListBean implements Serializable {

        private String ssid;
        private int channel;
        private String auth_type;
        private String mac;
        private int save_flag;
        /**
         * A missing key leaves 0 here and in the other int fields, channel and save_flag, so a 0
         * can't be told apart from an absent value.
         */
        @SerializedName("signal intensity")
        private int signal_intensity;
        @SerializedName("mac connecting")
        private String mac_connecting;
        /**
         * Both MAC status strings stay null when their keys are absent.
         */
        @SerializedName("mac connected")
        private String mac_connected;
        private String password;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public String getAuth_type() {
            return auth_type;
        }

        public void setAuth_type(String auth_type) {
            this.auth_type = auth_type;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getSave_flag() {
            return save_flag;
        }

        public void setSave_flag(int save_flag) {
            this.save_flag = save_flag;
        }

        public int getSignal_intensity() {
            return signal_intensity;
        }

        public void setSignal_intensity(int signal_intensity) {
            this.signal_intensity = signal_intensity;
        }

        public String getMac_connecting() {
            return mac_connecting;
        }

        public void setMac_connecting(String mac_connecting) {
            this.mac_connecting = mac_connecting;
        }

        public String getMac_connected() {
            return mac_connected;
        }

        public void setMac_connected(String mac_connected) {
            this.mac_connected = mac_connected;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
