/*
 * Holds just the integer code of a reply, which reads 0 when absent.
 */
package com.selnelia.histor.bean.w100;

public class HSSuccessReturnBean {
    private int code;

    public int getCode() {
        return code;
    }

}
