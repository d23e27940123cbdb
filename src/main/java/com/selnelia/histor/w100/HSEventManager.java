package com.selnelia.histor.w100;

import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * The W100's event streams (FileConstants.EVENT): a long connection over which the device pushes
 * its events, one for notices to the admin, and the progress stream of an import. Every chunk
 * read is posted on EventBus as text (an import's bean is posted after each chunk).
 */
public class HSEventManager {
    private static final String TAG = "HSEventManager";
    private static HSEventManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();
    private Call eventCall;
    private Call noticeCall;

    public static synchronized HSEventManager getInstance() {
        if (instance == null) {
            instance = new HSEventManager();
        }
        return instance;
    }

    private String eventUrl(String action) {
        String gateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        String token = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        return gateway + FileConstants.EVENT + "?access_token=" + token + "&action=" + action;
    }

    public void buildLongConnection() {
        stopLongConnection();
        eventCall = stream(new Request.Builder().url(eventUrl("get_event")).build(), null);
    }

    public void eventNoticeConnection() {
        if (noticeCall != null) noticeCall.cancel();
        noticeCall = stream(new Request.Builder().url(eventUrl("get_notice")).build(), null);
    }

    public void importConnection(Request request, HSBackUpBean backUpBean) {
        stream(request, backUpBean);
    }

    public void stopLongConnection() {
        if (eventCall != null) {
            eventCall.cancel();
            eventCall = null;
        }
        HSApplication.isW100NewLongConnectOnline = false;
    }

    /** Stops both device streams, e.g. when leaving the device's account. */
    public void stopDeviceLongConnection() {
        stopLongConnection();
        if (noticeCall != null) {
            noticeCall.cancel();
            noticeCall = null;
        }
    }

    private Call stream(Request request, final HSBackUpBean bean) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, request.url() + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSource source = response.body().source();
                while (!source.exhausted()) {
                    source.request(1);
                    String chunk = source.getBuffer().readString(Charset.forName("UTF-8"));
                    if (bean != null) {
                        EventBus.getDefault().post(bean);
                    } else {
                        EventBus.getDefault().post(chunk);
                    }
                }
                response.close();
            }
        });
        return call;
    }
}
