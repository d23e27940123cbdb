/*
 * Finds a device on the network either by a plain SADP broadcast or by a targeted chain of lookups
 * for a device decoded from a QR code. Plain mode starts a search and, after a delay, reports
 * whatever list SadpConnect has gathered through NormalCallback. Target mode stores the QR serial
 * and parsed uid in static fields and requests a Zenvivio id. It then reacts to Handler messages
 * for SADP search, server IP queries and a Zenvivio remote connection, each backed by a timeout
 * message. handlerMessage drives these steps as a state machine and reports through
 * TargetCallback; clear cancels pending messages and resets the shared static values.
 */
package com.selnelia.histor.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.socks.library.KLog;
import com.selnelia.histor.bean.h100.HSIpListBean;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.login.deviceinfo.QrCodeParser;
import com.selnelia.histor.login.intelbean.QrcodeBean;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetScanManager implements HandlerUtils.OnReceiveMessageListener {
    /**
     * Static and shared across instances. startSadpConnect runs only while it is non-empty, and
     * SADP or HiSearch outcomes blank it.
     */
    public static String sn;
    /**
     * Static uid parsed from the QR info. Its presence decides whether a Zenvivio failure falls
     * back to a server query.
     */
    public static String uuid;
    /**
     * Default wait in milliseconds, used when a non-positive time is given.
     */
    private static final int SADP_TIME = 3000;
    private HandlerUtils.HandlerHolder handler;
    private NormalCallback normalCallback;
    private TargetCallback targetCallback;
    /**
     * Kept so the Zenvivio failure branch can check the target's rct and Zenvivio support.
     */
    private QrcodeBean target;
    /**
     * Set once SADP succeeds or its timeout has been handled. A timeout arriving after a success,
     * or a second timeout, then starts no server query.
     */
    private boolean isReach;

    //传入回调
    NetScanManager(NormalCallback normalCallback) {
        // Each constructor sets only one callback; the other stays null, so that mode's reports
        // are skipped.
        handler = new HandlerUtils.HandlerHolder(this);
        isReach = false;
        this.normalCallback = normalCallback;
    }

    NetScanManager(TargetCallback targetCallback) {
        this.handler = new HandlerUtils.HandlerHolder(this);
        isReach = false;
        this.targetCallback = targetCallback;
    }

    private void startNormal(int time) {
        // A non-positive time falls back to the default, so startNormal(0) waits 3000 ms.
        if (time <= 0) time = SADP_TIME;
        SadpConnect.getInstance().searchDeviceBySadp();
        // new Handler() binds to the calling thread's looper. The callback gets whatever infoList
        // holds when the delay ends, and clear does not cancel this post because it uses a
        // separate Handler.
        new Handler().postDelayed(() -> {
            if (normalCallback != null) {
                normalCallback.onTime(SadpConnect.getInstance().infoList);
            }
        }, time);
    }

    void startNormal() {
        startNormal(SADP_TIME);
    }

    private void startTarget(QrcodeBean target, int time) {
        if (time <= 0) time = SADP_TIME;
        sn = target.getSn();
        // If parsing throws, only the info is logged and uuid keeps its previous value.
        try {
            uuid = QrCodeParser.INSTANCE.getUidV(target.getInfo());
        } catch (Exception e) {
            KLog.i("NetScanManager", "info = "+target.getInfo());
        }
        this.target = target;
        isReach = false;

        // On mobile data, getZenvivioId gets the handler so its replies arrive here, and no SADP
        // search is started. Otherwise the id is requested without a handler and a SADP search
        // with its timeout begins.
        if (ToolUtils.isMoblieNetwork(HSApplication.getContext())) {
            ServerUploadManager.Companion.getInstance().getZenvivioId(handler, FileConstants.tempMac);
        } else {
            ServerUploadManager.Companion.getInstance().getZenvivioId(null, FileConstants.tempMac);
            startSadpConnect(time);
        }
    }

    void startTarget(QrcodeBean target) {
        startTarget(target, SADP_TIME);
    }

    private void startSadpConnect(int time) {
        // With an empty sn, neither the search nor its timeout is started, so no message follows
        // from this step.
        if (!TextUtils.isEmpty(sn)) {
            SadpConnect.getInstance().searchDeviceBySadp(HSApplication.getContext(), handler);
            // 1001: SADP search timeout
            handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, time);
        }
    }

    private void startZenvivioConnect() {
        // Stops any earlier connection first. The 60-second timeout is not removed on success, but
        // by then uuid and targetCallback have been cleared, so a late timeout calls nothing.
        ZenvivioConnect.getInstance().stopConnect();
        ZenvivioConnect.getInstance().startConnect(handler);
        // 1497: Zenvivio connect timeout
        handler.sendEmptyMessageDelayed(FileConstants.ZENVIVIO_SEARCH_FAIL, 60000);
    }

    public void clear() {
        // A null token removes every pending message and callback on this handler, cancelling
        // outstanding timeouts.
        handler.removeCallbacksAndMessages(null);
        sn = "";
        uuid = "";
        FileConstants.tempMac = "";
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // Unlike the other outcomes, SADP success keeps targetCallback; isReach makes the
            // later SADP timeout a no-op.
            case FileConstants.SADP_SEARCH_SUCCESS:
                isReach = true;
                sn = "";
                if (targetCallback != null)
                    targetCallback.onSuc((SadpInfoBean) msg.obj);
                break;
            case FileConstants.SADP_SEARCH_FAIL:
                if (!isReach) {
                    isReach = true;
                    ServerUploadManager.Companion.getInstance().queryIpFromServer(handler, FileConstants.tempMac, "HiSearch");
                }
                break;
            case FileConstants.BASEONE_SEARCH_SUCCESS:
                if (targetCallback != null)
                    targetCallback.onSuc(null);
                targetCallback = null;
                break;
            case FileConstants.BASEONE_SEARCH_FAIL:
                if (targetCallback != null)
                    targetCallback.onFail();
                targetCallback = null;
                break;
            case FileConstants.ZENVIVIO_SEARCH_SUCCESS:
                uuid = "";
                if (targetCallback != null)
                    targetCallback.onSuc(null);
                targetCallback = null;
                break;
            case FileConstants.ZENVIVIO_SEARCH_FAIL:
                // With a uid and a target whose rct is set and which supports Zenvivio, a Zenvivio
                // failure falls back to a server IP query. uuid is cleared first, so a second
                // failure ends in onFail.
                boolean hasUuid = !TextUtils.isEmpty(uuid);
                uuid = "";
                if (hasUuid && target.getRct() != null && target.supportZenvivio()) {
                    ServerUploadManager.Companion.getInstance().queryIpFromServer(handler, FileConstants.tempMac);
                } else {
                    if (targetCallback != null)
                        targetCallback.onFail();
                    targetCallback = null;
                }
                break;
            // A remote-open reply starts the Zenvivio connection; remote-close ends the attempt
            // with onFail.
            case FileConstants.REMOTE_OPEN:
                startZenvivioConnect();
                break;
            case FileConstants.REMOTE_CLOSE:
                if (targetCallback != null)
                    targetCallback.onFail();
                targetCallback = null;
                break;
            case FileConstants.HI_SEARCH_SUCCESS:
                isReach = true;
                sn = "";
                if (targetCallback != null)
                    targetCallback.onSuc(null);
                break;
            // A HiSearch failure falls through to the Zenvivio remote connection.
            case FileConstants.HI_SEARCH_FAIL:
                sn = "";
                startZenvivioConnect();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the SADP results gathered once the delay has passed, whether or not the search has
     * finished.
     */
    public interface NormalCallback {
        void onTime(List<SadpInfoBean> list);
    }

    /**
     * onSuc carries a SadpInfoBean only for a SADP success; every other success passes null.
     */
    public interface TargetCallback {
        void onSuc(SadpInfoBean info);

        void onFail();
    }

    /**
     * Builds access_token as the MD5 of the salt plus the seconds timestamp, joined to that
     * timestamp; for a timestamp of 1234 it is the MD5 of the salt followed by 1234, then ":1234".
     */
    private void getDeviceIp() {
        long millis = System.currentTimeMillis() / 1000;
        String newTimeStamp = String.valueOf(millis);
        String access_token = ToolUtils.md5Encrypt("OPEN_SDK_SALT_PLACEHOLDER" + newTimeStamp) + ":" + newTimeStamp;
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // Without a saved HTTP gateway it returns without calling either callback.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "get_ip_info");
        HSH100OKHttp.getInstance().hiSearch(null, baseUrl + "/rest/1.1/openinfo", params, new GsonResponseHandler<HSIpListBean>() {
            @Override
            public void onSuccess(int statusCode, HSIpListBean response) {
                String localIp = ToolUtils.getIpAddressString();
                String network = localIp.substring(0, localIp.lastIndexOf(".") + 1);
                List<HSIpListBean.IpInfoBean> list = response.getIp_list();

                if (list == null || list.size() == 0) {
                    if (targetCallback != null)
                        targetCallback.onFail();
                    targetCallback = null;
                    return;
                }

                for (HSIpListBean.IpInfoBean bean :
                        list) {
                    if (bean.getIpaddr().contains(network)) {
                        String ipAddress = bean.getIpaddr();
                        HSApplication.CONNECT_MODE = "sadp";
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "h100IpAddress", ipAddress);
                        // Gateways here use fixed ports 80, 20443 and 6800, and no upload gateway
                        // is set.
                        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ipAddress + ":80");
                        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ipAddress + ":20443");
                        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ipAddress + ":6800");
                        if (targetCallback != null)
                            targetCallback.onSuc(null);
                        targetCallback = null;
                        return;
                    }
                }

                // No address on the phone's subnet ends the lookup with onFail.
                if (targetCallback != null)
                    targetCallback.onFail();
                targetCallback = null;
            }

            @Override
            public void onFailure(int statusCode, String error) {
                KLog.e("NetSacnManager", error);
                if (targetCallback != null)
                    targetCallback.onFail();
                targetCallback = null;
            }
        });
    }
}
