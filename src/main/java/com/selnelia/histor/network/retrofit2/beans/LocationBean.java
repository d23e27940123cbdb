/*
 * Reply of HSServerService.queryLocation: a code, a message and a data object, which Gson fills
 * from JSON fields of the same names. None of the fields have setters.
 */
package com.selnelia.histor.network.retrofit2.beans;

public class LocationBean {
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
         * Stays 0 when the JSON lacks this field.
         */
        private int isInternal;
        private String city;
        private String region;

        public int getIsInternal() {
            return isInternal;
        }

        public String getCity() {
            return city;
        }

        public String getRegion() {
            return region;
        }
    }
}
