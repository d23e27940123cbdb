/*
 * Callbacks of a file download: subclasses must implement onFinish and onFailure, while the
 * progress methods do nothing unless overridden. ResponseProgressBody calls the progress methods
 * on the main thread.
 */
package com.selnelia.histor.network.response;

import java.io.File;

public abstract class DownloadResponseHandler {

    public abstract void onFinish(File download_file);

    public abstract void onFailure(String error_msg);

    public void onProgress(long currentBytes, long totalBytes) {
    }

    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
    }
}
