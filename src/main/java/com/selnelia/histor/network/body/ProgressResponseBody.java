/*
 * Wraps the response body of a long connection. Each read pulls bytes from the wrapped source and
 * posts a copy of just those bytes to the handler on the main thread. Length and type come from
 * the wrapped body.
 */
package com.selnelia.histor.network.body;

import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.network.response.ResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Body of a long connection: every chunk read is handed, as a copy, to the handler on the main thread.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody mResponseBody;
    private final ResponseHandler mResponseHandler;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ResponseHandler responseHandler) {
        mResponseBody = responseBody;
        mResponseHandler = responseHandler;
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
        // Built once and cached, so repeated source() calls share one stream and each byte passes
        // through the forwarding source, and is posted, only once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // The sink may already hold unread bytes, and its size before the read is the
                    // offset where the new ones start.
                    long before = sink.size();
                    long bytesRead = super.read(sink, byteCount);
                    // End of stream (-1) and empty reads post nothing, and onFinish is not called
                    // here.
                    if (bytesRead > 0 && mResponseHandler != null) {
                        // A copy is needed because the reader consumes sink on this thread before
                        // the main thread runs the Runnable. For example, with before 10 and
                        // bytesRead 5 the copy takes bytes 10 to 14.
                        final Buffer chunk = new Buffer();
                        sink.copyTo(chunk, before, bytesRead);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseHandler.onProgress(chunk);
                            }
                        });
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
