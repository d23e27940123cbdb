/*
 * Fetches an image body over HTTP for Glide as an InputStream. loadData runs a request built from
 * the GlideUrl synchronously and keeps the call and stream in fields, so cleanup can close the
 * stream and cancel the call, and cancel can stop a call still running.
 */
package com.selnelia.histor.ui.view.GlideForMqtt;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 主要用来加载网络图片
 */
public class MqttFetcher implements DataFetcher<InputStream> {


    private InputStream stream;
    private final Call.Factory client;
    /**
     * Volatile so that cancel, called on another thread, sees the call that loadData stored.
     */
    private volatile Call mqttCall;
    private boolean isCancelled;
    private GlideUrl url;

    public MqttFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public InputStream loadData(Priority priority) {
        Request request = new Request.Builder().url(url.toStringUrl()).build();
        try {

            mqttCall = client.newCall(request);
            KLog.d("MqttFetcher","请求开始："+url);
            Response response = mqttCall.execute();
            KLog.e("MqttFetcher","请求成功："+url);

            // A non-2xx response, such as 404, has its body closed and becomes an IOException, so
            // it ends in the same null return as a network failure.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }

            stream = response.body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
            KLog.e("MqttFetcher","请求失败："+url );
            // Failure reaches Glide as a null stream rather than a thrown exception.
            return null;
        }
        return stream;

    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                // The field is cleared whether or not close succeeds, so a second cleanup does
                // nothing to the stream.
                stream.close();
                stream = null;
            } catch (IOException e) {
                stream = null;
            }
        }

        if (mqttCall != null) {
            mqttCall.cancel();
        }
    }

    @Override
    public String getId() {
        return url.toStringUrl();
    }

    @Override
    public void cancel() {
        isCancelled = true;
        KLog.w("MqttFetcher","cancel()："+ url.toStringUrl());
        if (mqttCall != null) {
            mqttCall.cancel();
        }
    }
}
