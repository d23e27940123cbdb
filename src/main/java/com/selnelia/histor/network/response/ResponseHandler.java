package com.selnelia.histor.network.response;

import okio.Buffer;

/**
 * Handler of a long connection: each chunk the device pushes arrives in onProgress.
 */
public abstract class ResponseHandler {

    public abstract void onProgress(Buffer buffer);

    public void onFinish() {
    }

    public abstract void onFailure(String error_msg);
}
