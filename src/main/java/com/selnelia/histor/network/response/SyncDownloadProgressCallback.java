/*
 * Progress callback of SyncDownloadResponseProgressBody, called synchronously on the reading
 * thread.
 */
package com.selnelia.histor.network.response;

public interface SyncDownloadProgressCallback {
    void onProgress(long currentBytes, long totalBytes);
}
