/*
 * Callbacks shared by request handlers: a failure with a status code, plus progress counts.
 * ProgressRequestBody posts the progress callbacks on the main thread.
 */
package com.selnelia.histor.network.response;

public interface IResponseHandler {
    void onFailure(int statusCode, String error_msg);

    void onProgress(long currentBytes, long totalBytes);

    void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed);
}
