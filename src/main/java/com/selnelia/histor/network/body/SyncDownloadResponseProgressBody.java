/*
 * Wraps a download response body and, after every read, calls the callback directly on the reading
 * thread with the running byte total and the body's length. Unlike the handler-based bodies,
 * nothing is posted, so a slow callback slows the download.
 */
package com.selnelia.histor.network.body;

import com.selnelia.histor.network.response.SyncDownloadProgressCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Response body that reports the bytes read to a synchronous download callback (on the reading thread).
 */
public class SyncDownloadResponseProgressBody extends ResponseBody {
    private final ResponseBody mResponseBody;
    private final SyncDownloadProgressCallback mCallback;
    private BufferedSource bufferedSource;

    public SyncDownloadResponseProgressBody(ResponseBody responseBody, SyncDownloadProgressCallback callback) {
        mResponseBody = responseBody;
        mCallback = callback;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so that the running total lives in one forwarding source shared by all readers of
        // this body.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // The -1 at end of stream adds nothing, yet it still triggers a last callback
                    // with the final total.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (mCallback != null) {
                        // The length is re-read each time and is -1 when the body's length is
                        // unknown.
                        mCallback.onProgress(totalBytesRead, mResponseBody.contentLength());
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
