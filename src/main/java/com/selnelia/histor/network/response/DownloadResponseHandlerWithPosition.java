/*
 * Download handler carrying an int fixed at construction, which its callbacks can read back
 * through getPosition.
 */
package com.selnelia.histor.network.response;

public abstract class DownloadResponseHandlerWithPosition extends DownloadResponseHandler {
    private final int position;

    public DownloadResponseHandlerWithPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
