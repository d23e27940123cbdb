package com.selnelia.histor.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.IQiYiDownloadBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.IResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.response.RawResponseHandler;
import com.selnelia.histor.ui.adapters.h100.IQiYiDownloadAdapter;
import com.selnelia.histor.utils.HSLogUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HSTaskManageriQiyDownloadFragment extends Fragment {
    RecyclerView rvTransfer;
    private Timer timer;
    LinearLayout llNoData;
    private OkHttpClient pathClient; // 用于路径请求，局域网和Tutk分别使用10秒和15秒的超时时长
    /**
     * Client for the periodic /taskStatus poll; its connect, read and write timeouts all equal
     * REFRESH_INTERVAL.
     */
    private OkHttpClient client;
    /**
     * Static and overwritten in onViewCreated (10000 ms in the Tutk case, 2000 otherwise); it is
     * both the poll period and the status client's timeout, so one request may last as long as the
     * gap between polls, and every instance shares the last value set.
     */
    private static int REFRESH_INTERVAL = 2000;
    private IQiYiDownloadAdapter adapter;
    /**
     * Status-poll failures since the last success; each timer tick compares it with RETRY_LIMIT
     * before polling again.
     */
    private int retryCount;
    /**
     * Failures among those whose message names SocketTimeoutException; 5 or more picks the timeout
     * message over the generic network error.
     */
    private int timeOutCount;
    private static final int RETRY_LIMIT = 10;

    /**
     * Taken from the config response's datapath field and handed to the adapter when it is first
     * built.
     */
    private String dataPath;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private TextView tvLoad;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iqiy_download, container, false);
        rvTransfer = (RecyclerView)rootView.findViewById(R.id.rv_transfer);
        llNoData = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout);

        View layLoading = rootView.findViewById(R.id.load_data_tips_layout);
        layLoading.setVisibility(View.VISIBLE);

        imgLoadTip = (ImageView) rootView.findViewById(R.id.img_load_tip);
        // setBackgroundDrawable is the older name of the same call, used only below API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = (TextView) rootView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) rootView.findViewById(R.id.tv_reload);


        tvLoad = (TextView) rootView.findViewById(R.id.load_tv);
        mLoadLayout = (RelativeLayout) rootView.findViewById(R.id.load_layout);
        mLoadImg = (ImageView) rootView.findViewById(R.id.load_img);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before either client is built, since the poll interval and both timeout sets
        // derive from it.
        boolean isTutk = isConnectByTutk();
        REFRESH_INTERVAL = isTutk ? 10000 : 2000;

        client = new OkHttpClient.Builder()
                .connectTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .readTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .writeTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        int pathRequestTimeout = isTutk ? 15000 : 10000;
        pathClient = new OkHttpClient.Builder()
                .connectTimeout(pathRequestTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(pathRequestTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(pathRequestTimeout, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        // Comes after both clients exist: the path request uses pathClient at once and the timer
        // it starts uses client.
        initData();
    }

    private void initData() {
        getIQiYiPath();
    }

    private void initList(final String datapath) {
        // Returns before any request when the fragment has no activity or no gateway is saved, so
        // such ticks leave retryCount unchanged and never move toward RETRY_LIMIT.
        if (getActivity() == null) {
            return;
        }
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }

        // No query parameters are added, and the short-timeout client is used because this runs on
        // every tick.
        String url = saveGateway + "/taskStatus";
        iQiYiGet(client, null, url, null, new GsonResponseHandler<IQiYiDownloadBean>() {
            @Override
            public void onSuccess(int statusCode, IQiYiDownloadBean response) {
                // Callbacks can arrive after the fragment left its activity; they are dropped so
                // no view or counter is touched then.
                if (!HSTaskManageriQiyDownloadFragment.this.isAdded() || HSTaskManageriQiyDownloadFragment.this.isDetached()) {
                    return;
                }

                // Resetting here makes RETRY_LIMIT count only consecutive failures: 9 failures,
                // one success, then 9 more failures never show the error panel.
                retryCount = 0;
                timeOutCount = 0;
                loadFinish();
                KLog.e("wzy6", "get iqiyi taskStatus success");
                // The first success for each view builds the adapter with the data path; later
                // polls only replace the item list.
                if (adapter == null || rvTransfer.getAdapter() != adapter) {
                    adapter = new IQiYiDownloadAdapter(getActivity(), response.getData().getAll(), datapath);
                    rvTransfer.setAdapter(adapter);
                    rvTransfer.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The empty panel is hidden only when the adapter is built; later polls just
                    // pass the new list to refresh.
                    llNoData.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.refresh(response.getData().getAll());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (!HSTaskManageriQiyDownloadFragment.this.isAdded() || HSTaskManageriQiyDownloadFragment.this.isDetached()) {
                    return;
                }
                KLog.e("wzy6", "get iqiyi taskStatus fail" + statusCode + error_msg);
                // Timeouts are recognised only by the text that IQiYiCallback.onFailure builds
                // from e.toString(); non-2xx statuses and parse errors only raise retryCount.
                if (error_msg.contains("java.net.SocketTimeoutException")) {
                    timeOutCount ++;
                }
                retryCount ++;
            }
        });
    }

    private boolean isConnectByTutk() {
        boolean isTutk = false;
        Object savedSaveGateway = SharedPreferencesUtil.getH100Param(getActivity(), "saveGateway", "");
        if (savedSaveGateway != null && ((String) savedSaveGateway).contains("127.0.0.1")) {
            isTutk = true;
        }
        return isTutk;
    }

    /**
     * Shows the error panel with the given icon and message and hides the reload text, so no retry
     * is offered from this panel; callers hide the list themselves where needed.
     */
    private void loadNetError(int resId, int strNetError) {
        if (!isAdded() || isDetached()){
            return;
        }
        llNoData.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(resId);
        tvLoadTip.setText(getString(strNetError));
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Starts the animated loading GIF through Glide with its source cached on disk, and hides both
     * the empty and error panels.
     */
    private void loadStart(){
        llNoData.setVisibility(View.GONE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the image resource stops the GIF; callers then choose whether the empty or error
     * panel appears.
     */
    public void loadFinish(){
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A java.util.Timer keeps ticking until cancelled, so without this the poll would go on
        // after the views are gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 获取爱奇艺的存放路径
     */
    private void getIQiYiPath() {
        // Loading is shown before the gateway check, so the no-gateway branch must undo it with
        // loadFinish.
        loadStart();

        final String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateWay)) {
            loadFinish();
            llNoData.setVisibility(View.VISIBLE);
            return;
        }

        // The token and action are appended to the URL by iQiYiGet in map iteration order, as
        // given and without encoding.
        String access_token = ToolUtils.getH100Token();

        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("access_token", access_token);
        pathParams.put("action", "get_iqiyi_datapath");

        String pathURL = saveGateWay + "/rest/1.1/config";
        iQiYiGet(pathClient, null, pathURL, pathParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 get_iqiyi_datapath onSuccess: ", statusCode + " " + response);
                if (!HSTaskManageriQiyDownloadFragment.this.isAdded() || HSTaskManageriQiyDownloadFragment.this.isDetached()) {
                    return;
                }
                try {
                    // A missing datapath key makes get throw JSONException, which leads to the
                    // empty panel below instead of polling.
                    dataPath = (String) response.get("datapath");
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so each tick switches to
                            // the UI thread before touching views or the counters.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked before each poll: at 10 failures the timer is
                                    // cancelled and the list hidden; with a 2000 ms interval that
                                    // takes at least ten ticks, about 20 s, of failures with no
                                    // success between them.
                                    if (retryCount>=RETRY_LIMIT) {
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        loadFinish();
                                        rvTransfer.setVisibility(View.GONE);
                                        if (timeOutCount>=5) {
                                            loadNetError(R.mipmap.net_abnormal, R.string.network_timeout);
                                        } else {
                                            loadNetError(R.mipmap.net_abnormal, R.string.network_error);
                                        }
                                        return;
                                    }
                                    // 获取当前爱奇艺的下载列表
                                    initList(dataPath);
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // First tick is immediate (delay 0), then one every REFRESH_INTERVAL ms; a new
                    // Timer is created each time the view is created.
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
                KLog.e("wzy6 get_iqiyi_datapath onFailure: ", statusCode + " " + error_msg);
                if (!HSTaskManageriQiyDownloadFragment.this.isAdded() || HSTaskManageriQiyDownloadFragment.this.isDetached()) {
                    return;
                }
                // A failed path request shows the error at once and is not retried, unlike the
                // status poll.
                loadFinish();
                if(error_msg.contains("java.net.SocketTimeoutException")){
                    loadNetError(R.mipmap.net_abnormal, R.string.network_timeout);
                }else{
                    loadNetError(R.mipmap.net_abnormal, R.string.network_error);
                }
            }
        });
    }

    /**
     * Builds a GET URL by appending params as ?k=v&k=v in map iteration order; e.g. two entries
     * turn "g/config" into "g/config?a=1&b=2", with the order set by the HashMap. A non-null
     * context becomes the request tag. The Handler is created on the calling thread, which needs a
     * Looper, and results are delivered there.
     */
    public void iQiYiGet(OkHttpClient client, Context context, String url, Map<String, String> params, IResponseHandler responseHandler) {
        if(params!= null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                i++;
                if(i == 1) {
                    url += ( "?" + entry.getKey() + "=" + entry.getValue());
                }else {
                    url += ("&" + entry.getKey() + "=" + entry.getValue());
                }
            }
        }

        Request request;
        if(context == null) {
            request = new Request.Builder()
                    .url(url)
                    .build();
        }else {
            request = new Request.Builder()
                    .url(url)
                    .tag(context)
                    .build();
        }
        // enqueue runs the call on OkHttp's own threads, so this method returns before any
        // response arrives.
        client.newCall(request).enqueue(new IQiYiCallback(new Handler(), responseHandler));
    }

    /**
     * Adapts OkHttp's background callbacks to IResponseHandler by posting results to mHandler.
     * Transport errors and non-2xx statuses report code 0 with a text message; a successful body
     * is decoded according to which of three handler types was given, and a handler of none of
     * them gets no success callback.
     */
    public static class IQiYiCallback implements Callback {

        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public IQiYiCallback(Handler handler, IResponseHandler responseHandler) {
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
            if (response.isSuccessful()) {
                // The body is read on OkHttp's thread before posting and decoded with the platform
                // default charset.
                final String response_body = new String(response.body().bytes());
                KLog.i("lhy", "=========== response_body: " + response_body);
                if (mResponseHandler instanceof JsonResponseHandler) {
                    try {
                        // Parsed here, off the handler thread; malformed JSON becomes onFailure
                        // carrying the HTTP status code.
                        final JSONObject jsonBody = new JSONObject(response_body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
                            }
                        });
                    } catch (final JSONException e) {
                        HSLogUtil.e("onResponse fail parse jsonobject, body=" + response_body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + response_body);
                            }
                        });
                    }
                } else if (mResponseHandler instanceof GsonResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads a signed code value by string search, not JSON parsing: the
                            // text from "code" plus the length of code": up to the first comma.
                            // E.g. {"code":-3,"data":...} gives sCode "-3" and retCode -3, which
                            // goes to onFailure; {"code":0,...} gives 0 and goes to Gson. If the
                            // first comma comes before "code", sCode stays null and retCode stays
                            // 0. A body with no "code" or no comma uses the HTTP status instead.
                            int retCode = 0;
                            String sCode = null;
                            if (response_body.contains("code") && response_body.contains(",")) {
                                if (response_body.indexOf(",") > response_body.indexOf("code")) {
                                    sCode = response_body.substring(response_body.indexOf("code")+"code\":".length(), response_body.indexOf(",")).trim();
                                }
                                if (sCode != null) {
                                    if (sCode.contains("-")) {
                                        retCode = 0 - Integer.parseInt(sCode.substring(1));
                                    } else {
                                        retCode = Integer.parseInt(sCode);
                                    }
                                }
                            } else {
                                retCode = response.code();
                            }

                            Log.i("jwf", "========= GsonResponseHandler retCode = "+retCode);
                            // Any exception from Gson, including a body that does not match the
                            // handler's getType(), is reported as onFailure with retCode.
                            try {
                                Gson gson = new Gson();
                                if (retCode>=0) {
                                    Log.i("jwf", "========= GsonResponseHandler onSuccess");
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(response_body, ((GsonResponseHandler) mResponseHandler).getType()));
                                } else {
                                    Log.i("jwf", "========= GsonResponseHandler onFailure");
                                    mResponseHandler.onFailure(retCode, "fail parse gson, body=" + response_body);
                                }
                            } catch (Exception e) {
                                Log.i("jwf", "========= GsonResponseHandler onFailure " + e.toString());
                                HSLogUtil.e("onResponse fail parse gson, body=" + response_body, e);
                                mResponseHandler.onFailure(retCode, "fail parse gson, body=" + response_body);
                            }
                        }
                    });

                } else if (mResponseHandler instanceof RawResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
                        }
                    });
                }
            } else {
                HSLogUtil.e("onResponse fail status=" + response.code());
                // Closed explicitly because the body is never read on this path; callers get code
                // 0 and see the status only inside the message.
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
}
