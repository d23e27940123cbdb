/*
 * Read-only response with an int code, a message and a DataBean carrying a remoteSwitch int, a
 * zenvivioId string and a remoteFileLimit long.
 */
package com.selnelia.histor.bean;

public class RemoteSwitchBean {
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
        private int remoteSwitch;
        private String zenvivioId;
        /**
         * remoteFileLimit is a long, so limits above 2,147,483,647 fit without overflow.
         */
        private long remoteFileLimit;

        public int getRemoteSwitch() {
            return remoteSwitch;
        }

        public String getZenvivioId() {
            return zenvivioId;
        }

        public long getRemoteFileLimit() {
            return remoteFileLimit;
        }
    }
}
