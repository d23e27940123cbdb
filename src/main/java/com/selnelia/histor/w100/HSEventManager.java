/*
 * Opens streaming requests on one OkHttpClient and turns each received chunk into EventBus posts
 * and Android broadcasts. The get_event and get_notice calls are held in fields, so starting one
 * again or calling a stop method cancels the previous call; import streams are not held. Only the
 * get_event stream drives HSApplication.isW100NewLongConnectOnline and LONGCONNECTIONACTION, and a
 * cancelled call never reports itself as down.
 */
package com.selnelia.histor.w100;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.w100.HSEventBean;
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
 * read is posted on EventBus as text (an import's bean is posted after each chunk); the events of
 * the two device streams are also broadcast (FileConstants.EVENTACTION and its disk / heartbeat
 * actions), and the long connection's state as LONGCONNECTIONACTION.
 */
public class HSEventManager {
    private static final String TAG = "HSEventManager";
    private static HSEventManager instance;
    /**
     * A read timeout of 0 turns the timeout off in OkHttp, so streams that sit idle between events
     * stay open.
     */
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
        // Gateway and token are reread from preferences on each call, so a stream started after a
        // new login picks up the new values.
        String gateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        String token = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        return gateway + FileConstants.EVENT + "?access_token=" + token + "&action=" + action;
    }

    public void buildLongConnection() {
        // Stopping first keeps a single get_event call. The old call is cancelled, so its failure
        // is not broadcast as a lost link.
        stopLongConnection();
        eventCall = stream(new Request.Builder().url(eventUrl("get_event")).build(), null, true);
    }

    public void eventNoticeConnection() {
        if (noticeCall != null) noticeCall.cancel();
        // Notice streams pass false, so they never change the online flag or send
        // LONGCONNECTIONACTION.
        noticeCall = stream(new Request.Builder().url(eventUrl("get_notice")).build(), null, false);
    }

    public void importConnection(Request request, HSBackUpBean backUpBean) {
        // The Call is not kept, so an import stream cannot be cancelled through this class.
        stream(request, backUpBean, false);
    }

    public void stopLongConnection() {
        if (eventCall != null) {
            eventCall.cancel();
            eventCall = null;
        }
        // Clears the flag without a broadcast, so a deliberate stop sends receivers no "down"
        // notice.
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

    /** The long connection's state, as the screens' receivers of LONGCONNECTIONACTION read it. */
    private static void longConnection(boolean built) {
        HSApplication.isW100NewLongConnectOnline = built;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLongConnectionBuild", built);
        HSApplication.getInstance().sendBroadcast(new Intent(FileConstants.LONGCONNECTIONACTION).putExtras(bundle));
    }

    /** Each event of a chunk ({code, module, brief} objects) as a broadcast: EVENTACTION, and the disk and heartbeat actions. */
    private static void broadcastEvents(String chunk) {
        Gson gson = new Gson();
        // Parts that are not JSON fail parsing and are skipped; an empty part parses to null and
        // is skipped below.
        for (String part : chunk.split("--myboundary")) {
            HSEventBean event;
            try {
                event = gson.fromJson(part.trim(), HSEventBean.class);
            } catch (JsonSyntaxException e) {
                continue;
            }
            if (event == null) {
                continue;
            }
            String brief = event.getBrief() == null ? "" : event.getBrief();
            // Every event goes to EVENTACTION, then to at most one specific action. The else-if
            // chain takes the first match, so the order of the tests decides which action is sent.
            send(FileConstants.EVENTACTION, event);
            if (brief.contains(FileConstants.DISKUNMOUNTED)) {
                send(FileConstants.DISKUNMOUNTEDACTION, event);
            } else if (brief.contains(FileConstants.DISKUNMOUNTING) || brief.contains(FileConstants.DISKUNMOUNT)) {
                send(FileConstants.DISKUNMOUNTACTION, event);
            } else if ("heartbeat".equalsIgnoreCase(event.getModule())) {
                send(FileConstants.HEARTBEATACTION, event);
            }
        }
    }

    private static void send(String action, HSEventBean event) {
        HSApplication.getInstance().sendBroadcast(new Intent(action).putExtra("eventBean", event));
    }

    private Call stream(Request request, final HSBackUpBean bean, final boolean longConnection) {
        // enqueue runs the callbacks on OkHttp's worker threads, so broadcasts and EventBus posts
        // are sent from a background thread.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, request.url() + " " + e);
                if (longConnection && !call.isCanceled()) {
                    longConnection(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (longConnection) {
                    longConnection(true);
                }
                BufferedSource source = response.body().source();
                try {
                    while (!source.exhausted()) {
                        source.request(1);
                        // request(1) waits for at least one byte, and then the whole buffer is
                        // drained. A chunk is therefore whatever has arrived so far: two events
                        // that land together come as one chunk and are split by broadcastEvents.
                        String chunk = source.getBuffer().readString(Charset.forName("UTF-8"));
                        if (bean != null) {
                            EventBus.getDefault().post(bean);
                        } else {
                            broadcastEvents(chunk);
                            EventBus.getDefault().post(chunk);
                        }
                    }
                } finally {
                    // Closing in finally frees the connection whether the stream ends or throws,
                    // for example when the call is cancelled mid-read.
                    response.close();
                    // A stream that ends without being cancelled was closed by the server, so the
                    // long connection is reported down.
                    if (longConnection && !call.isCanceled()) {
                        longConnection(false);
                    }
                }
            }
        });
        return call;
    }
}
