/*
 * Read-only holder of one news entry: attribute name, brief, client, numeric code, level, time and
 * user. Nothing here sets them, and time is kept as a string.
 */
package com.selnelia.histor.h100.event;

public class LatestNewsMessage {
    private String attrName;
    private String brief;
    private String client;
    private int code;
    private String level;
    private String time;
    private String user;

    public String getAttrName() {
        return attrName;
    }

    public String getBrief() {
        return brief;
    }

    public String getClient() {
        return client;
    }

    public int getCode() {
        return code;
    }

    public String getLevel() {
        return level;
    }

    public String getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

}
