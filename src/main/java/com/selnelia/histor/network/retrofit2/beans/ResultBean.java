/*
 * Generic account-server reply holding only a code and a message, which Gson fills by field name.
 */
package com.selnelia.histor.network.retrofit2.beans;

public class ResultBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
