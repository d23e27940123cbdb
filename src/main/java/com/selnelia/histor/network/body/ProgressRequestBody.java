/*
 * Wraps another request body so that each chunk OkHttp writes is counted, and posts to the handler
 * on the main thread the running total, the total length and, about once a second, the speed from
 * SpeedMeter. Type and length come from the wrapped body; only writeTo adds the counting layer.
 */
package com.selnelia.histor.network.body;

import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.network.response.IResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body that reports the bytes written to the handler (on the main thread).
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody mRequestBody;
    private final IResponseHandler mResponseHandler;
    /**
     * Bound to the main looper, so progress callbacks run on the UI thread whichever thread OkHttp
     * writes on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(RequestBody requestBody, IResponseHandler responseHandler) {
        mRequestBody = requestBody;
        mResponseHandler = responseHandler;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        mRequestBody.writeTo(bufferedSink);
        // The flush is required because the counting wrapper buffers, and bytes still held there
        // would neither reach the network nor be counted when writeTo returns.
        bufferedSink.flush();
    }

    private class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;
        /**
         * -1 means the length is not yet known.
         */
        private long contentLength = -1;
        private final SpeedMeter speedMeter = new SpeedMeter();

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // This contentLength() is the outer body's, which asks the wrapped body; it is read on
            // the first write and read again on each later write while it stays negative.
            if (contentLength < 0) {
                contentLength = contentLength();
            }
            bytesWritten += byteCount;
            // Copied into finals so that the posted Runnable reports this write's numbers even if
            // later writes run before it.
            final long current = bytesWritten;
            final long total = contentLength;
            // done becomes true once the whole length is written, which makes SpeedMeter close its
            // window and report at once.
            final long speed = speedMeter.update(current, current >= total);
            if (mResponseHandler == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onProgress(current, total);
                    // SpeedMeter returns -1 while its one-second window is open, so only the plain
                    // progress is sent then.
                    if (speed >= 0) {
                        mResponseHandler.onProgressWithSpeed(current, total, speed);
                    }
                }
            });
        }
    }
}
