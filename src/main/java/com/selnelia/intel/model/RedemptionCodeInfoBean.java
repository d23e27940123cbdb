/*
 * Read-only response with a code and nested data holding one long codeTime; nothing here assigns
 * either field.
 */
package com.selnelia.intel.model;

public class RedemptionCodeInfoBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long codeTime;

        public long getCodeTime() {
            return codeTime;
        }
    }

}
