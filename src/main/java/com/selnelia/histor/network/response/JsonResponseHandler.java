/*
 * Handler whose success result is a JSONObject, with empty progress defaults. An optional name or
 * object tag, set by the matching constructor and null otherwise, can be read back in the
 * callbacks.
 */
package com.selnelia.histor.network.response;

import org.json.JSONObject;

public abstract class JsonResponseHandler implements IResponseHandler {
    private String name;
    /**
     * At most one of name and object is set, since each constructor sets only one.
     */
    private Object object;

    public JsonResponseHandler() {
    }

    public JsonResponseHandler(String name) {
        this.name = name;
    }

    public JsonResponseHandler(Object object) {
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public abstract void onSuccess(int statusCode, JSONObject response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
    }
}
