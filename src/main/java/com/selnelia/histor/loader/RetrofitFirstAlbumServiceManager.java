/*
 * Caches one Retrofit built on the current device's saved HTTP gateway and rebuilds it when that
 * gateway has changed since the last call. The whole check-and-build runs under the class lock, so
 * concurrent callers get the same instance.
 */
package com.selnelia.histor.loader;

import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.Http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit of the device's album service (FirstAlbumService), on the saved HTTP gateway of the
 * current device; built again when that gateway changes.
 */
public class RetrofitFirstAlbumServiceManager {
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getInstance() {
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Retrofit's baseUrl needs a trailing slash, so a gateway ending in ":80" becomes ":80/".
        // The comparison below uses this normalised form.
        baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // Services already created from an earlier instance keep its base URL. Callers must call
        // getInstance again to follow a gateway change.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(Http.DO_NOT_VERIFY)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
