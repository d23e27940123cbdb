/*
 * Wraps a download response body. Each read adds its bytes to a running total and posts that
 * total, the body's length and, about once a second, the speed to the DownloadResponseHandler on
 * the main thread.
 */
package com.selnelia.histor.network.body;

import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.network.response.DownloadResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body that reports the bytes read to a download handler (on the main thread).
 */
public class ResponseProgressBody extends ResponseBody {
    private final ResponseBody mResponseBody;
    private final DownloadResponseHandler mDownloadResponseHandler;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BufferedSource bufferedSource;

    public ResponseProgressBody(ResponseBody responseBody, DownloadResponseHandler downloadResponseHandler) {
        mResponseBody = responseBody;
        mDownloadResponseHandler = downloadResponseHandler;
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
        if (bufferedSource == null) {
            // Cached so that the counting source is wrapped only once and its running total stays
            // with the single stream that callers read.
            bufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;
            final SpeedMeter speedMeter = new SpeedMeter();

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream the read returns -1, which adds nothing, but that read still
                // posts, so the handler gets a final report.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                final long current = totalBytesRead;
                // Re-read on each read; ResponseBody gives -1 when the length is unknown.
                final long total = mResponseBody.contentLength();
                // End of stream marks done, which closes SpeedMeter's window early. For example, a
                // window opened at 1,000,000 bytes that reaches 4,000,000 bytes 1,500 ms later
                // gives 3,000,000 × 1000 / 1500 = 2,000,000 bytes per second.
                final long speed = speedMeter.update(current, bytesRead == -1);
                if (mDownloadResponseHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadResponseHandler.onProgress(current, total);
                            // -1 means the window is still open, so only the plain progress goes
                            // out.
                            if (speed >= 0) {
                                mDownloadResponseHandler.onProgressWithSpeed(current, total, speed);
                            }
                        }
                    });
                }
                return bytesRead;
            }
        };
    }
}
