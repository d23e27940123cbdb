/*
 * Builds the Retrofit for the account server and rebuilds it whenever the resolved base URL
 * changes, so a URL set through HSRetrofitUrlManager or a preference takes effect on the next
 * getInstance call. getBaseUrl picks the first non-empty source and appends the slash that
 * Retrofit needs.
 */
package com.selnelia.histor.network.server;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit of the account server. The base URL is a setting: the system property
 * "histor.cloud.url", else the persistent preference "cloud_base_url", else the production host;
 * a URL the developer screen put in HSRetrofitUrlManager comes before all of these.
 */
public class HSRetrofitClient {
    public static final String DEFAULT_BASE_URL = "https://api.vendor.example/";
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getInstance() {
        String baseUrl = getBaseUrl();
        // The URL is resolved on every call, but a new client and Retrofit are built only on the
        // first call or when the URL differs from the last one used.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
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

    private static String getBaseUrl() {
        // The in-memory override comes first, and fetchDomain returns null when none was put.
        String url = HSRetrofitUrlManager.getInstance().fetchDomain(HSRetrofitUrlManager.DOMAIN_NAME);
        if (url == null || url.isEmpty()) {
            url = System.getProperty("histor.cloud.url");
        }
        if (url == null || url.isEmpty()) {
            // DEFAULT_BASE_URL is passed as the fallback, so the check below only catches a stored
            // value that is null or empty.
            url = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "cloud_base_url", DEFAULT_BASE_URL);
        }
        if (url == null || url.isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
