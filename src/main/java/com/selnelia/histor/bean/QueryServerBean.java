/*
 * Read-only response with an int code, a message and a DataBean giving a proxy server host and
 * port; data stays null unless it is filled in, since nothing here sets it.
 */
package com.selnelia.histor.bean;

public class QueryServerBean {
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
        private String proxyServerHost;
        private int proxyPort;

        public String getProxyServerHost() {
            return proxyServerHost;
        }

        public int getProxyPort() {
            return proxyPort;
        }
    }
}
