/*
 * Handler whose success result is the raw reply text, with empty progress defaults.
 */
package com.selnelia.histor.network.response;

public abstract class RawResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
    }
}
