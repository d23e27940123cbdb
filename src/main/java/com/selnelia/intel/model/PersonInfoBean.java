/*
 * Read-only response with a code, a message and a nested DataBean holding account, nick name and
 * head-shot strings. Nothing here assigns the fields, so they stay null or 0 until filled from
 * outside.
 */
package com.selnelia.intel.model;

public class PersonInfoBean {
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
        private String account;
        private String nickName;
        private String headShot;

        public String getAccount() {
            return account;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadShot() {
            return headShot;
        }
    }
}
