/*
 * Gson maps a JSON object with a log_list array onto this bean through @SerializedName, turning
 * each array element into a RecentNewsBean whose fields take the snake_case keys named on them.
 * RecentNewsBean can also be built from a LatestNewsMessage through its copying constructor.
 * Entries that come from that event and entries parsed from JSON therefore share one shape and one
 * toString format.
 */
package com.selnelia.histor.bean.h100;

import com.google.gson.annotations.SerializedName;
import com.selnelia.histor.h100.event.LatestNewsMessage;

import java.util.List;

/**
 * 日志列表
 */

public class RecentNewsListBean {

    /**
     * 日志列表
     */
    @SerializedName("log_list")
    private List<RecentNewsBean> logList;

    /**
     * Returns the list as it was deserialized, or null when log_list was absent from the JSON or
     * was never set.
     */
    public List<RecentNewsBean> getLogList() {
        return logList;
    }

    public void setLogList(List<RecentNewsBean> logList) {
        this.logList = logList;
    }

    /**
     * 日志
     */
    public static class RecentNewsBean {
        /**
         * 日志属性名称
         */
        @SerializedName("log_attr_name")
        private String attrName;
        /**
         * 日志码
         */
        @SerializedName("log_code")
        private int logCode;
        /**
         * 日志等级
         */
        @SerializedName("log_level")
        private String logLevel;
        /**
         * 日志生成时间
         */
        @SerializedName("log_time")
        private String logTime;
        /**
         * 日志用户
         */
        @SerializedName("log_user")
        private String logUser;
        /**
         * 日志客户端
         */
        @SerializedName("log_client")
        private String logClient;
        /**
         * 日志简述
         */
        @SerializedName("log_msg")
        private String logMsg;

        @Override
        public String toString() {
            // Joins the fields with single spaces in a fixed order, logCode first and attrName
            // last, and a null field appears as the word null. Example: code 3 and level "info"
            // with everything else unset gives "3 info null null null null null".
            return logCode + " " + logLevel + " " + logTime + " " + logUser + " " + logClient + " " + logMsg + " " + attrName;
        }

        /**
         * Copies seven values one to one, with the message's brief becoming logMsg and its code
         * becoming logCode. A null latestNewsMessage throws NullPointerException on the first
         * assignment.
         */
        public RecentNewsBean(LatestNewsMessage latestNewsMessage) {
            attrName = latestNewsMessage.getAttrName();
            logCode = latestNewsMessage.getCode();
            logLevel = latestNewsMessage.getLevel();
            logTime = latestNewsMessage.getTime();
            logUser = latestNewsMessage.getUser();
            logClient = latestNewsMessage.getClient();
            logMsg = latestNewsMessage.getBrief();
        }

        /**
         * Leaves every string null and logCode 0 until setters or deserialization fill them.
         */
        public RecentNewsBean() {
        }

        public String getAttrName() {
            return attrName;
        }

        public void setAttrName(String attrName) {
            this.attrName = attrName;
        }

        public int getLogCode() {
            return logCode;
        }

        public void setLogCode(int logCode) {
            this.logCode = logCode;
        }

        public String getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public String getLogTime() {
            return logTime;
        }

        public void setLogTime(String logTime) {
            this.logTime = logTime;
        }

        public String getLogUser() {
            return logUser;
        }

        public void setLogUser(String logUser) {
            this.logUser = logUser;
        }

        public String getLogClient() {
            return logClient;
        }

        public void setLogClient(String logClient) {
            this.logClient = logClient;
        }

        public String getLogMsg() {
            return logMsg;
        }

        public void setLogMsg(String logMsg) {
            this.logMsg = logMsg;
        }
    }
}
