/*
 * Models a Wi-Fi reply that holds two lists of the same entry type, a full list and a saved list,
 * both filled from JSON by Gson. Each entry carries a name, channel, auth type, MAC, save flag,
 * signal value, two more MAC fields and a password. Three of those keys contain spaces and are
 * mapped through @SerializedName. Only the entry class is Serializable, so entries, not the
 * wrapper, can go through Java serialization.
 */
package com.selnelia.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSNewWifiData {

    private List<ListBean> list;
    /**
     * Gson binds by field name, so this list is read from the key "save_list" even though its
     * accessors are named getListSaved and setListSaved.
     */
    private List<ListBean> save_list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public List<ListBean> getListSaved() {
        return save_list;
    }

    public void setListSaved(List<ListBean> saved_list) {
        this.save_list = saved_list;
    }

    /**
     * Has the same fields as HSWifiData.ListBean but is a separate type, so a list of one can't be
     * assigned to a list of the other.
     */
    public static class ListBean implements Serializable {

        private String ssid;
        private int channel;
        private String auth_type;
        private String mac;
        /**
         * Held as an int, so a missing key yields 0.
         */
        private int save_flag;
        @SerializedName("signal intensity")
        private int signal_intensity;
        @SerializedName("mac connecting")
        private String mac_connecting;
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
