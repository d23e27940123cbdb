/*
 * Reply shape with a code, a message and a data part holding one service window URL; nothing here
 * checks the code.
 */
package com.selnelia.histor.bean;

public class CustomServiceBean {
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
        private String serviceWindowUrl;

        public String getServiceWindowUrl() {
            return serviceWindowUrl;
        }
    }
}
