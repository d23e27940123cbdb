/*
 * Reply object with a code, a message and a data part holding an account id, an account name and a
 * session id. Only getters exist, so no constructor or setter shown here assigns the fields.
 */
package com.selnelia.histor.login.deviceinfo;

public class HSAccountBean {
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
        private long accountId;
        private String account;
        private String sessionId;

        public long getAccountId() {
            return accountId;
        }

        public String getAccount() {
            return account;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
