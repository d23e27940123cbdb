/*
 * Read-only code and message; no member here assigns either field.
 */
package com.selnelia.intel.model;

public class WebResBaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
