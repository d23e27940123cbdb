/*
 * A Glide stream loader that downloads each URL with OkHttp and wraps the body so that every read
 * posts progress to a handler. Glide calls getResourceFetcher per request and then drives the
 * fetcher through loadData, cleanup and, if the request is dropped, cancel. Progress is in
 * kilobytes: arg1 is the amount read, arg2 the total.
 */
package com.selnelia.histor.ui.view.GlideProgress;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.selnelia.histor.network.HSOkHttp;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A Glide model loader for picture URLs that reports download progress to a handler: message 1
 * with arg1 = bytes read and arg2 = total bytes (what ProgressHandler shows as a percentage).
 */
public class ProgressModelLoader implements StreamModelLoader<String> {

    /**
     * Shared by every fetcher this loader makes; it may be null, and then no progress is sent.
     */
    private final Handler handler;

    public ProgressModelLoader(Handler handler) {
        this.handler = handler;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // Each request gets its own fetcher, so per-request state such as the call and stream is
        // never shared.
        return new ProgressDataFetcher(model, handler);
    }

    private static class ProgressDataFetcher implements DataFetcher<InputStream> {
        private final String url;
        private final Handler handler;
        /**
         * Volatile so that cancel(), which may run on a different thread from loadData, sees the
         * call once it is set.
         */
        private volatile Call call;
        private InputStream stream;

        ProgressDataFetcher(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // Builds a new client for each load, using HSOkHttp's socket factory and hostname
            // verifier.
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .build();
            call = client.newCall(new Request.Builder().url(url).build());
            Response response = call.execute();
            // A non-2xx response is closed and turned into an IOException, so Glide treats the
            // load as failed.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            final ResponseBody body = response.body();
            // contentLength() is -1 when the server sends no length; then total > 0 fails below
            // and no progress is posted.
            final long total = body.contentLength();
            BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // The -1 returned at end of stream is not added, so read stays equal to the
                    // bytes actually received.
                    read += n != -1 ? n : 0;
                    if (handler != null && total > 0) {
                        Message msg = handler.obtainMessage(1);
                        // Example: 512000 of 2048000 bytes gives arg1 = 500 and arg2 = 2000; a
                        // body under 1024 bytes would give 0, so arg2 is raised to 1 and never
                        // reads as zero.
                        msg.arg1 = (int) (read / 1024);
                        msg.arg2 = (int) Math.max(1, total / 1024);
                        // One message per read call, including the final read that returns -1, so
                        // the last message reports the full size.
                        handler.sendMessage(msg);
                    }
                    return n;
                }
            });
            // Kept so cleanup() can close it; closing this stream also closes the wrapped response
            // source.
            stream = source.inputStream();
            return stream;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public String getId() {
            // Glide uses this id for caching, so the same URL maps to the same cached image.
            return url;
        }

        @Override
        public void cancel() {
            // If cancel comes before loadData has made the call, call is still null and nothing is
            // cancelled.
            if (call != null) {
                call.cancel();
            }
        }
    }
}
