/*
 * Runs streamed device requests whose bodies may stay open for a long time. It reports each chunk
 * as it arrives, and the end or a failure on the main thread. load enqueues a call on a
 * per-request copy of the shared client, which adds a network interceptor wrapping the body in
 * ProgressResponseBody. MyCallback then drains the body, which drives those progress reports. Tags
 * set in load let cancel stop one stream, such as an older listing, while cancel() stops them all.
 */
package com.selnelia.histor.network;

import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.network.body.ProgressResponseBody;
import com.selnelia.histor.network.mqtt.HSMqttFilterInterceptor;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.HSLogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Client of the device's streamed ("long connection") operations: the body is read to its end and
 * every chunk goes to ResponseHandler.onProgress.
 */
public class HSLongConnectOKHttp {
    private static HSLongConnectOKHttp instance;
    private final OkHttpClient client;

    private HSLongConnectOKHttp() {
        // A read timeout of 0 disables it, so a stream that stays silent for a while is not cut
        // off; only connecting is limited, to 15 seconds.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(Http.DO_NOT_VERIFY)
                .addInterceptor(new HSTokenInterceptor(0))
                .addInterceptor(new HSMqttFilterInterceptor(true))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    public static synchronized HSLongConnectOKHttp getInstance() {
        if (instance == null) {
            instance = new HSLongConnectOKHttp();
        }
        return instance;
    }

    public void load(Object tag, String url, final ResponseHandler responseHandler) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (tag != null) {
                builder.tag(tag);
            }
            request = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            responseHandler.onFailure(e.toString());
            return;
        }
        // newBuilder shares the dispatcher and connection pool of the base client, so cancel finds
        // these calls through client.dispatcher().
        client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                .build();
                    }
                })
                .build()
                .newCall(request)
                .enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * A cancelled call still ends in MyCallback.onFailure, so its handler receives onFailure too.
     */
    public void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    public void cancel() {
        client.dispatcher().cancelAll();
    }

    /**
     * Reads the streamed body to its end (its chunks reach the handler through ProgressResponseBody),
     * then reports onFinish, or onFailure on an error.
     */
    public static class MyCallback implements Callback {
        private final Handler mHandler;
        private final ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) {
            if (!response.isSuccessful()) {
                HSLogUtil.e("onResponse fail status=" + response.code());
                // The body is closed before the post, and the status code stays readable from the
                // closed response.
                response.close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
                return;
            }
            try {
                BufferedSource source = response.body().source();
                // Each exhausted() check pulls more bytes through ProgressResponseBody, which
                // passes them to onProgress. Clearing the buffer afterwards keeps memory flat
                // however long the stream runs.
                while (!source.exhausted()) {
                    source.buffer().clear();
                }
            } catch (final IOException e) {
                // A read error, including one caused by a cancel mid-stream, takes the same path
                // as a failed call, and onFinish is then never posted.
                onFailure(call, e);
                return;
            } finally {
                response.close();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFinish();
                }
            });
        }
    }
}
