/*
 * Groups nested holder types under one outer class that has no state of its own. RequireFailInfo
 * carries a failure reason and a result type, both plain strings stored through setters.
 */
package com.selnelia.histor.bean;

public class HSFeedBackBean {

    public static class ConnErrorInfo {
    }

    public static class RequireFailInfo {
        private String reqFailReason;
        private String resultType;

        public void setReqFailReason(String reqFailReason) {
            this.reqFailReason = reqFailReason;
        }

        public void setResultType(String resultType) {
            this.resultType = resultType;
        }

    }

    public static class RemoteConnectError {

        public static class Array {
        }
    }
}
