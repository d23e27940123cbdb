// Stand-in for the EZVIZ camera cloud SDK (com.videogo.openapi.bean.EZAccessToken): the token and its expiry.
package com.videogo.openapi.bean;

public class EZAccessToken {
    private String accessToken;
    private long expire;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpire() {
        return expire;
    }
}
