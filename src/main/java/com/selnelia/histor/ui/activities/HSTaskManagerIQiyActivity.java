/*
 * Shows the download tasks that a device gateway reports, and keeps the list current by polling.
 * onCreate wires the views, then initData builds two OkHttp clients whose timeouts depend on
 * whether the gateway is loopback, and calls getIQiYiPath. getIQiYiPath fetches a data path once
 * and then starts a Timer. Each tick moves to the UI thread and either calls initList to fetch
 * /taskStatus or, after RETRY_LIMIT failures in a row, stops the timer and shows an error. Every
 * request goes through iQiYiGet, whose IQiYiCallback parses the body and posts the result back
 * through a Handler.
 */
package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.IQiYiDownloadBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.IResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.response.RawResponseHandler;
import com.selnelia.histor.ui.adapters.h100.IQiYiDownloadAdapter;
import com.selnelia.histor.utils.HSLogUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HSTaskManagerIQiyActivity extends Activity implements View.OnClickListener {
    /**
     * Created only after the data path arrives, and cancelled either by a tick once retries run
     * out or in onDestroy.
     */
    private Timer timer;
    /**
     * Set in onDestroy so that a data path reply arriving after the screen has closed does not
     * start a new timer.
     */
    private boolean destroyed;
    private ImageView imgBack;
    private ImageView ivDownload;
    private TextView tvTitle;
    private IQiYiDownloadAdapter adapter;
    /**
     * Data path taken from the config reply and handed to the adapter when the adapter is first
     * built.
     */
    private String dataPath;
    /**
     * Counts /taskStatus polls that failed in a row; any successful poll resets it to zero, and
     * every tick compares it with RETRY_LIMIT.
     */
    private int retryCount;
    /**
     * Counts how many of those failures in a row were socket timeouts; a count of 5 or more
     * switches the final message to the timeout text.
     */
    private int timeOutCount;
    /**
     * Static, so every instance shares it. initData sets it to 10000 ms for a loopback gateway and
     * 2000 ms otherwise, and it serves as both the poll period and the poll client's timeouts.
     */
    private static int REFRESH_INTERVAL = 2000;
    private static final int RETRY_LIMIT = 10;
    RecyclerView rvTransfer;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView tvLoad;
    LinearLayout llNoData;

    /**
     * Poll client for /taskStatus, with all timeouts equal to REFRESH_INTERVAL.
     */
    private OkHttpClient client;
    /**
     * Client for the one-time config request, with longer timeouts: 15000 ms over loopback, 10000
     * ms otherwise.
     */
    private OkHttpClient pathClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_iqiy_download);
        // EventBus.register throws if the class has no @Subscribe method, which is why hello
        // exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the start of the page session to the Umeng analytics agent; onPause closes it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        tvTitle = findViewById(R.id.title);
        imgBack = findViewById(R.id.back);
        ivDownload = findViewById(R.id.iv_download);
        imgBack.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        rvTransfer = findViewById(R.id.rv_transfer);
        llNoData = findViewById(R.id.ll_no_data);
        errorLayout = findViewById(R.id.error_layout);
        findViewById(R.id.load_data_tips_layout).setVisibility(View.VISIBLE);
        imgLoadTip = findViewById(R.id.img_load_tip);
        // setBackground exists only from API 16, so older devices clear the background through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = findViewById(R.id.tv_load_tip);
        tvReload = findViewById(R.id.tv_reload);
        tvLoad = findViewById(R.id.load_tv);
        mLoadLayout = findViewById(R.id.load_layout);
        mLoadImg = findViewById(R.id.load_img);
    }

    private void initData() {
        tvTitle.setText(getString(R.string.iqiyi));
        // REFRESH_INTERVAL must be set before the poll client is built, because the builder reads
        // it for all three timeouts; for example, a loopback gateway gives 10000 ms for both the
        // period and each timeout.
        if (isConnectByTutk()) {
            REFRESH_INTERVAL = 10000;
        } else {
            REFRESH_INTERVAL = 2000;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .readTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .writeTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        int time = isConnectByTutk() ? 15000 : 10000;
        pathClient = new OkHttpClient.Builder()
                .connectTimeout(time, TimeUnit.MILLISECONDS)
                .readTimeout(time, TimeUnit.MILLISECONDS)
                .writeTimeout(time, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        getIQiYiPath();

    }

    @Override
    public void onClick(View view) {
        // Only the back button has a case here, and it closes the screen.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    //网关为127.0.0.1时表示通过tutk连接
    private boolean isConnectByTutk(){
        // Looks the gateway up twice, once for the null check and once for the substring test, and
        // returns false when no gateway is saved.
        if(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) !=null &&
                HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP).contains("127.0.0.1")){
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hello(String msg) {

    }

    //获取爱奇艺路径
    private void getIQiYiPath() {
        // Shows the loading animation before any request; each path below that ends loading calls
        // loadFinish to hide it.
        loadStart();
        String gateway;
        gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no saved gateway, no request is made and the empty-data view is shown instead.
        if (ToolUtils.isEmpty(gateway)) {
            loadFinish();
            llNoData.setVisibility(View.VISIBLE);
        } else {
                String mToken = ToolUtils.getH100Token();
            Map<String, String> map = new HashMap<>();
                map.put("access_token", mToken);
            map.put("action", "get_iqiyi_datapath");
            // iQiYiGet builds the query from the map, for example
            // gateway/rest/1.1/config?action=get_iqiyi_datapath&access_token=..., with the key
            // order coming from the HashMap.
            iQiYiGet(pathClient, null,gateway + "/rest/1.1/config", map
                    , new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            KLog.e("wzy6 get_iqiyi_datapath onSuccess: ", statusCode + " " + response);
                            // The config reply can arrive after onDestroy; returning here keeps a
                            // timer from starting for a closed screen.
                            if (destroyed) {
                                return;
                            }
                            try {
                                // JSONObject.get throws JSONException when datapath is absent,
                                // which lands in the catch below and shows the empty-data view.
                                dataPath = (String) response.get("datapath");
                                TimerTask task = new TimerTask() { //启动任务调度，定望获取当前的下载文件状
                                    @Override
                                    public void run() {
                                        // Timer runs on its own thread, so the tick switches to
                                        // the UI thread before touching views or counters. That
                                        // also lets iQiYiGet create its Handler on the main
                                        // Looper, which the Timer thread lacks.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked before each new poll; because polls are
                                                // asynchronous, the count seen here covers only
                                                // replies already received. For example, ten
                                                // failures in a row with six timeouts show the
                                                // timeout message, while ten with four timeouts show
                                                // the generic network error.
                                                if (retryCount >= RETRY_LIMIT ) {
                                                    if (timer != null) {
                                                        timer.cancel();
                                                    }
                                                    loadFinish();
                                                    rvTransfer.setVisibility(View.GONE);
                                                    if (timeOutCount >= 5) {
                                                        loadNetError(R.mipmap.net_abnormal, R.string.network_timeout);
                                                    } else {
                                                        loadNetError(R.mipmap.net_abnormal, R.string.network_error);
                                                    }

                                                } else {
                                                    initList(dataPath);
                                                }
                                            }
                                        });
                                    }
                                };
                                timer = new Timer();
                                // The first tick runs at once (delay 0), then one runs every
                                // REFRESH_INTERVAL ms.
                                timer.schedule(task, 0, REFRESH_INTERVAL);
                            } catch (JSONException e) {
                                KLog.e("wzy6 get_iqiyi_datapath onFailure: ", e.toString());
                                e.printStackTrace();
                                loadFinish();
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.e("wzy6 get_iqiyi_datapath onFailure: ", statusCode + " " +error_msg);
                            loadFinish();
                            // IQiYiCallback passes IOException.toString() as the message, and that
                            // string starts with the exception's class name, so a timeout can be
                            // recognised by substring.
                            if (error_msg.contains("java.net.SocketTimeoutException")) {
                                loadNetError(R.mipmap.net_abnormal, R.string.network_timeout);
                            } else {
                                loadNetError(R.mipmap.net_abnormal, R.string.network_error);
                            }
                        }
                    });
        }
    }

    //初始化爱奇艺列表
    private void initList(final String dataPath) {
        if (this==null) return;
        String gateway;
        gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Skips this tick quietly when no gateway is saved, leaving both counters unchanged.
        if (TextUtils.isEmpty(gateway)) return;

        // Uses the short-timeout client, so a stalled poll ends within about one refresh period.
        iQiYiGet(client, null, gateway + "/taskStatus", null
                , new GsonResponseHandler<IQiYiDownloadBean>() {
                    @Override
                    public void onSuccess(int statusCode, IQiYiDownloadBean response) {
                        // Any success clears both failure counters, so RETRY_LIMIT counts only
                        // failures in a row.
                        retryCount = timeOutCount = 0;
                        loadFinish();
                        KLog.e("wzy6" , "get iqiyi taskStatus success");
                        // The first reply builds the adapter with the data path, attaches the
                        // layout manager and hides the empty view; later replies only pass the new
                        // list to refresh.
                        if (adapter == null) {
                            adapter = new IQiYiDownloadAdapter(HSTaskManagerIQiyActivity.this, response.getData().getAll(), dataPath);
                            rvTransfer.setAdapter(adapter);
                            rvTransfer.setLayoutManager(new LinearLayoutManager(HSTaskManagerIQiyActivity.this));
                            llNoData.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.refresh(response.getData().getAll());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e("wzy6" , "get iqiyi taskStatus fail" + statusCode + error_msg);
                        // Timeouts are counted apart from other failures so the tick can pick the
                        // right error text.
                        if (error_msg.contains("java.net.SocketTimeoutException")) {
                            timeOutCount++;
                        }
                        retryCount++;
                    }
                });
    }

    public void iQiYiGet(OkHttpClient client, Context context, String url, Map<String, String> params,
                      IResponseHandler responseHandler){
        // Appends params as a query string: the first key gets "?" and each later key gets "&", so
        // two entries become url?k1=v1&k2=v2.
        String get_url = url;
        if(params != null && params.size() > 0){
            Set<String> keys = params.keySet();
            Iterator<String> it = keys.iterator();
            int i = 0;
            while(it.hasNext()){
                Object key = it.next();
                if(i++ == 0){
                    get_url = get_url + "?" + key + "=" + params.get(key);
                }else{
                    get_url = get_url + "&" + key + "=" + params.get(key);
                }
            }
        }
        Request request;
        // A non-null context is attached as the request tag; both callers here pass null.
        if(context == null){
            request = new Request.Builder()
                    .url(get_url)
                    .build();
        }else{
            request = new Request.Builder()
                    .url(get_url)
                    .tag(context)
                    .build();
        }

        // new Handler() binds to the calling thread's Looper. Both callers run on the main thread,
        // so every handler callback runs there too.
        client.newCall(request).enqueue(new IQiYiCallback(new Handler(), responseHandler));
    }

    /**
     * Bridges OkHttp's background callbacks to an IResponseHandler: it reads and parses the body
     * on the OkHttp thread, then posts the matching onSuccess or onFailure through the Handler.
     */
    public static class IQiYiCallback implements Callback {
        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public IQiYiCallback(Handler handler, IResponseHandler responseHandler){
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(0, e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            if(response.isSuccessful()){
                // bytes() reads the whole body and closes it, so the body is read once, before
                // branching on handler type. If the handler is none of the three types checked
                // below, nothing is posted.
                final String response_body = new String(response.body().bytes());
                KLog.i("lhy", "=========== response_body: " + response_body);

                if(mResponseHandler instanceof JsonResponseHandler){
                    try{
                        // A body that is not a JSON object becomes a failure that carries the real
                        // HTTP code.
                        final JSONObject jsonBody = new JSONObject(response_body);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
                            }
                        });
                    }catch (JSONException e){
                        HSLogUtil.e("onResponse fail parse jsonobject, body=" + response_body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + response_body);
                            }
                        });
                    }
                }else if(mResponseHandler instanceof GsonResponseHandler){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            int retCode=0;
                            String sCode = null;
                            // Pulls a numeric code from the raw text. With {"code":-3,"data":{}},
                            // "code" starts at index 2, adding the 6 characters of code": gives 8,
                            // and the first comma is at 10, so sCode is "-3". If the first comma
                            // comes before "code", sCode stays null and retCode stays 0.
                            if(response_body.contains("code") && response_body.contains(",")){
                                if(response_body.indexOf(",")>response_body.indexOf("code")){
                                    sCode=response_body.substring(response_body.indexOf("code")+"code\":".length(),response_body.indexOf(",")).trim();
                                }
                                if(sCode!=null){
                                    if(sCode.contains("-")){
                                        // A leading minus is handled by parsing the digits after
                                        // it and negating them.
                                        retCode=0-Integer.parseInt(sCode.substring(1));
                                    }else{
                                        retCode=Integer.parseInt(sCode);
                                    }
                                }
                            }else{
                                retCode=response.code();
                            }

                            Log.i("jwf","========= GsonResponseHandler retCode = " + retCode);
                            try{
                                Gson gson = new Gson();
                                // A negative code fails with retCode as the status; zero or above
                                // deserializes into the handler's type, and a Gson exception is
                                // reported as a failure.
                                if(retCode >= 0){
                                Log.i("jwf","========= GsonResponseHandler onSuccess");
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(response_body, ((GsonResponseHandler) mResponseHandler).getType()));
                                }else{
                                Log.i("jwf","========= GsonResponseHandler onFailure");
                                    mResponseHandler.onFailure(retCode, "fail parse gson, body=" + response_body);
                                }
                            }catch (Exception e){
                                Log.i("jwf","========= GsonResponseHandler onFailure "+e.toString());
                                HSLogUtil.e("onResponse fail parse gson, body=" + response_body ,e);
                                mResponseHandler.onFailure(retCode, "fail parse gson, body=" + response_body);
                            }
                        }
                    });
                }else if(mResponseHandler instanceof RawResponseHandler){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
                        }
                    });
                }
            }else{
                // A non-2xx reply closes the body unread and reports status 0 with the HTTP code
                // in the message.
                HSLogUtil.e("onResponse fail status=" + response.code());
                response.body().close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFailure(0, "fail status=" + response.code());
                    }
                });
            }
        }
    }

    /**
     * Swaps the no-data view for the error tip and hides the reload link, so nothing is offered to
     * restart polling.
     */
    private void loadNetError(int imgId, int textId) {
        llNoData.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgId);
        tvLoadTip.setText(getString(textId));
        tvReload.setVisibility(View.GONE);
    }

    private void loadStart() {
        llNoData.setVisibility(View.GONE);
        // Plays the animated loading GIF, with Glide keeping the source file in its disk cache.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void loadFinish() {
        // Resource id 0 clears the image, dropping the GIF that loadStart set.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Marks the screen as gone for late config replies and stops the poll timer; requests
        // already in flight still run their callbacks.
        destroyed = true;
        if (timer != null) {
            timer.cancel();
        }
    }
}
