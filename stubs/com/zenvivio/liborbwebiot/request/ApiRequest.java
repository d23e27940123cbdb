// Stand-in for the relay library (com.zenvivio.liborbwebiot.request.ApiRequest): the relay servers can't be reached, so each
// request answers "no connection" (status 0) to its listener.
package com.zenvivio.liborbwebiot.request;

import android.os.AsyncTask;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * This stub drops the tokens, account, method and body it is given and keeps only the url, which
 * the listener gets back with the fixed reply.
 */
public class ApiRequest extends AsyncTask<Void, Void, String> {
    private final SIDRequestListener listener;
    private String url;

    public ApiRequest(SIDRequestListener listener) {
        this.listener = listener;
    }

    public String encodeToken(String token) {
        return token == null ? null : Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public void setAppToken(String appToken) {
    }

    public void setNodeToken(String nodeToken) {
    }

    public void setAccount(String account) {
    }

    public void setMethod(String method) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
    }

    @Override
    protected String doInBackground(Void... voids) {
        return "{\"status\":0,\"message\":\"relay server unreachable\"}";
    }

    @Override
    protected void onPostExecute(String body) {
        if (listener != null) listener.onRequestResponse(url, body, 0);
    }
}
