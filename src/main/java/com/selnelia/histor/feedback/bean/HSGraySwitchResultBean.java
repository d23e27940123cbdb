/*
 * Read-only reply of the gray-switch query; with no setters, Gson fills its private fields, and
 * code, msg and data stay 0 or null when the reply lacks them.
 */
package com.selnelia.histor.feedback.bean;

import com.google.gson.annotations.SerializedName;

public class HSGraySwitchResultBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The JSON key is switch, a Java keyword, so the field takes another name and this
         * annotation maps it back.
         */
        @SerializedName("switch")
        private int switchValue;

        public int getSwitch() {
            return switchValue;
        }
    }
}
