/*
 * Models a frequency reply: the current frequency as a string plus a list of options, each wrapped
 * in a one-field Serializable entry, all bound by Gson.
 */
package com.selnelia.histor.bean.w100;

import java.io.Serializable;
import java.util.List;

public class HSWifiFrequencyData {

    private String current_frequency;
    /**
     * Each entry holds only a string, so matching current_frequency against this list means
     * comparing with equals on getFrequency().
     */
    private List<FrequencyListBean> frequency_list;

    public String getCurrent_frequency() {
        return current_frequency;
    }

    public void setCurrent_frequency(String current_frequency) {
        this.current_frequency = current_frequency;
    }

    public List<FrequencyListBean> getFrequency_list() {
        return frequency_list;
    }

    public void setFrequency_list(List<FrequencyListBean> frequency_list) {
        this.frequency_list = frequency_list;
    }

    public static class FrequencyListBean implements Serializable{

        private String frequency;

        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }
    }
}
