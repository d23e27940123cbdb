/*
 * Holds the header fields of a web message as a mutable bean that Gson maps to and from JSON. Each
 * private field is read and written only through its matching getter and setter. The
 * @SerializedName keys match the field names exactly, so renaming a field alone leaves the JSON
 * shape unchanged.
 */
package com.selnelia.intel.model;

import com.google.gson.annotations.SerializedName;

public class WebHeadBaseBean {
    /**
     * When a parsed JSON object lacks this key, the field keeps Java's default of 0, so a missing
     * sourceType cannot be told apart from an explicit 0. The same holds for msgType and
     * secretVersion, while the String fields stay null.
     */
    @SerializedName("sourceType")
    private int sourceType;
    @SerializedName("sourceModel")
    private String sourceModel;
    @SerializedName("sourceVersion")
    private String sourceVersion;
    @SerializedName("sourceId")
    private String sourceId;
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("msgType")
    private int msgType;
    @SerializedName("msgId")
    private String msgId;
    @SerializedName("secretVersion")
    private int secretVersion;
    @SerializedName("accessToken")
    private String accessToken;

    /**
     * The accessors below are plain pass-throughs with no validation or trimming, so null strings
     * and any int value are stored and returned exactly as given.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceModel() {
        return sourceModel;
    }

    public void setSourceModel(String sourceModel) {
        this.sourceModel = sourceModel;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getSecretVersion() {
        return secretVersion;
    }

    public void setSecretVersion(int secretVersion) {
        this.secretVersion = secretVersion;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


}
