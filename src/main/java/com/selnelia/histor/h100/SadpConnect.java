/*
 * Finds the user's saved device on the local network and stores its HTTP, HTTPS and BT gateway
 * addresses. There are three routes: SADP UDP inquiries answered through HSDeviceFindCallBack, an
 * mDNS browse whose TXT records carry JSON, and an HTTP lookup that returns candidate IPs, each
 * then probed over HTTPS. Single-device searches report through a caller's Handler and use
 * ConnectDevice.isSadpSuccess so only the first match is acted on. All-device searches collect
 * answers in infoList. A W100 search swaps in its own SADP callback until stopW100Sadp restores
 * this class's callback.
 */
package com.selnelia.histor.h100;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hikvision.sadp.DeviceFindCallBack;
import com.hikvision.sadp.SADP_DEVICE_INFO;
import com.hikvision.sadp.Sadp;
import com.socks.library.KLog;
import com.selnelia.histor.bean.h100.HSIpListBean;
import com.selnelia.histor.bean.h100.NsdInfoBean;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.NetScanManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Singleton wrapping one SADP session; every SADP answer is routed by isSingleDecive to either
 * singleDevice or allDevice.
 */
public class SadpConnect {
    private static final String TAG = "sadpConnect";
    /**
     * Created eagerly, so the SADP engine is started with this class's callback as soon as the
     * class is first used.
     */
    private static final SadpConnect instance = new SadpConnect();
    /**
     * Filled only by allDevice during an all-device search and cleared when a new one begins;
     * holds at most one entry per serial number.
     */
    public final List<SadpInfoBean> infoList = Collections.synchronizedList(new ArrayList<SadpInfoBean>());
    /**
     * Receives SADP_SEARCH_SUCCESS; while null, singleDevice ignores every answer.
     */
    public Handler handler;
    /**
     * Created lazily by stopSadp or changeNetwork; one thread, so their queued tasks run in
     * submission order.
     */
    private ExecutorService mSingleThreadExecutor = null;
    /**
     * Read at answer time, not at inquiry time, so a mode switch also changes how late answers
     * from an earlier inquiry are handled.
     */
    private boolean isSingleDecive;
    /**
     * Reloaded on every answer from NetScanManager.sn, or from the persisted "currentSN" when that
     * is empty.
     */
    private static volatile String serialNum;
    /**
     * Defaults used by checkIp until an IP entry reports a positive secure port; a later entry
     * then keeps whatever value the last such entry set.
     */
    private int secureport = DEFAULT_HTTPS_PORT;
    private int port = DEFAULT_HTTP_PORT;
    /**
     * Position in the candidate IP list that checkIp is probing; it is shared across calls and
     * reset to 0 on success or on final failure.
     */
    private int index = 0;
    /**
     * Substring that an mDNS-reported IP must contain to be accepted.
     */
    private String getWayIpS;

    private static final String SERVICE_TYPE = "_http._tcp.";
    /**
     * Multicast lock held while mDNS is browsing, because a Wi-Fi interface may drop multicast
     * packets without it.
     */
    private WifiManager.MulticastLock lock;
    private DiscoverResolver resolver;

    /**
     * Default ports; also the fallback whenever a SADP answer reports HTTP port 80.
     */
    private static final int DEFAULT_HTTPS_PORT = 20443;
    private static final int DEFAULT_HTTP_PORT = 80;

    /**
     * True from an H100 search until stopSadp; TutkConnect then leaves the offline notice to it.
     */
    public static volatile boolean isRunning = false;
    /**
     * W100 search: the handler told 1256 when the saved W100 answers; null once stopped or found.
     */
    private static volatile Handler w100Handler;

    private SadpConnect() {
        Sadp.getInstance().SADP_Start_V30(new HSDeviceFindCallBack());

    }

    public static SadpConnect getInstance() {
        return instance;
    }

    /**
     * Single-device search that runs SADP and mDNS side by side; whichever first reports the saved
     * serial sets isSadpSuccess and messages hanlder.
     */
    public void searchDeviceBySadp(Context context, Handler hanlder) {
        getWayIpS = HSH100Util.getWayIpS();
        this.handler = hanlder;
        isSingleDecive = true;
        isRunning = true;
        // Cleared so that the matching answer from this search is not mistaken for a duplicate of
        // an earlier success.
        ConnectDevice.getInstance().isSadpSuccess = false;

        // UDP search flow
        Sadp.getInstance().SADP_Clearup();
        // The result code is only logged here; unlike the no-argument overload, this path does not
        // restart SADP when the inquiry fails.
        int result = Sadp.getInstance().SADP_SendInquiry();
        HSApplication.isH100SearchFinished = true;
        XLog.d("ConnectDevice", "启用sadp了: " + result);

        // MDNS search flow
        if (resolver != null) {
            // Any resolver from an earlier search is stopped first, so two browses never run at
            // once.
            try {
                resolver.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The lock is reference counted, so the old hold is released before a new lock is made;
        // otherwise the previous acquire would stay held.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        // Lock failures are only logged and the browse still starts, just without multicast
        // protection.
        try {
            WifiManager manager = (WifiManager) HSApplication.mContext.getSystemService(Context.WIFI_SERVICE);
            lock = manager.createMulticastLock("mylockthereturn");
            lock.setReferenceCounted(true);
            lock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each services update is scanned in full, so the same device can be reported more than
        // once; deviceFind's isSadpSuccess check absorbs the repeats.
        resolver = new DiscoverResolver(context, SERVICE_TYPE, new DiscoverResolver.Listener() {
            @Override
            public void onServicesChanged(Map<String, MDNSDiscover.Result> services) {
                for (MDNSDiscover.Result info : services.values()) {
                    if (info != null && info.txt != null && info.txt.dict != null) {
                        for (Map.Entry<String, String> attr : info.txt.dict.entrySet()) {
                            // Only the "TXT" key inside the TXT dictionary holds the JSON
                            // description; other keys are ignored.
                            if (attr.getKey().equals("TXT")) {
                                String jsonString = attr.getValue();
                                // The last character of the value is dropped before parsing; for
                                // example, a 42-character value yields its first 41 characters.
                                String realJson = jsonString.substring(0, jsonString.length() - 1);
                                Gson gson = new Gson();
                                NsdInfoBean bean = null;
                                try {
                                    // Malformed JSON leaves bean null, so the entry is logged and
                                    // skipped rather than ending the scan.
                                    bean = gson.fromJson(realJson, NsdInfoBean.class);
                                } catch (JsonSyntaxException e) {
                                    KLog.e("NsdConnect fromSadp ", "err: " + realJson);
                                }
                                if (bean != null) {
                                    // The address comes from the record's A entry, not from the
                                    // JSON.
                                    bean.setIpAddress(info.a.ipaddr);
                                    deviceFind(context, bean, hanlder);
                                    KLog.e("NsdConnect fromSadp ", "find: " + realJson);
                                }
                            }
                        }
                    }
                }
            }
        }, 500);
        // An IllegalStateException from start is logged only, and the search then relies on SADP
        // alone.
        try {
            resolver.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one mDNS-described device: it accepts the saved serial only when its IP also
     * contains the gateway string, then stores gateways and messages handler.
     */
    private void deviceFind(Context context, NsdInfoBean bean, Handler handler) {
        String ipAddress = bean.getIpAddress();
        if (!TextUtils.isEmpty(NetScanManager.sn)) {
            serialNum = NetScanManager.sn;
        } else {
            serialNum = SharedPreferencesUtil.getPersistentData(HSApplication.mContext, "currentSN", "");
        }
        // stopSadp runs before the success check, so every matching answer ends the mDNS browse,
        // even one arriving after SADP already succeeded.
        if (serialNum.equals(bean.getDeviceSN()) && ipAddress.contains(getWayIpS)) {
            stopSadp();
            if (ConnectDevice.getInstance().isSadpSuccess) {
                return;
            }
            ConnectDevice.getInstance().isSadpSuccess = true;
            if (!ToolUtils.isEmpty(ipAddress)) {
                HSApplication.CONNECT_MODE = "sadp";
                SharedPreferencesUtil.setH100Param(context, "h100IpAddress", ipAddress);
                // mDNS carries no port data here, so the defaults 80 and 20443 and the
                // FileConstants BT suffix are always used.
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ipAddress + ":" + DEFAULT_HTTP_PORT);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ipAddress + ":" + DEFAULT_HTTPS_PORT);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ipAddress + FileConstants.H100_BT_PORT);

                SadpInfoBean info = new SadpInfoBean();

                // Activation arrives as text in the JSON and is parsed to the byte SadpInfoBean
                // expects.
                info.setIsActivated(Byte.parseByte(bean.getActivated()));
                info.setModel(bean.getDeviceDescription());
                info.setIpAddress(bean.getIpAddress());
                info.setSerialNo(bean.getDeviceSN());
                info.setBuildVersion(bean.getSoftwareVersion());

                // Falls back to the Ethernet MAC when the main MAC field is empty.
                if (TextUtils.isEmpty(bean.getMAC())) {
                    info.setMac(bean.getEth_MAC());
                } else {
                    info.setMac(bean.getMAC());
                }

                // The reply matches SADP's SADP_SEARCH_SUCCESS message, so the handler cannot tell
                // which route found the device.
                Message message = Message.obtain();
                message.what = FileConstants.SADP_SEARCH_SUCCESS;
                message.obj = info;
                handler.sendMessage(message);
                UmAppUtil.onEventHConnType("LAN");
            }
        }
    }

    /**
     * All-device search: it collects every qualifying answer into infoList and messages no
     * handler.
     */
    public void searchDeviceBySadp() {
        getWayIpS = HSH100Util.getWayIpS();
        infoList.clear();
        isSingleDecive = false;
        Sadp.getInstance().SADP_Clearup();
        HSApplication.isH100SearchFinished = true;
        int result = Sadp.getInstance().SADP_SendInquiry();
        XLog.e("sadpDebug", "启用sadp了: " + result);
        // Any result other than 1 restarts the engine with a fresh callback, but the inquiry
        // itself is not resent here.
        if (result != 1) {
            Sadp.getInstance().SADP_Stop();
            Sadp.getInstance().SADP_Start_V30(new HSDeviceFindCallBack());
        }
    }

    /**
     * SADP inquiry whose answers all go to callBack (the caller keeps and filters them) until
     * stopW100Sadp hands them back to this class.
     */
    public static void searchDeviceBySadp(DeviceFindCallBack callBack) {
        // Stopping first replaces HSDeviceFindCallBack, so single and all-device handling stop
        // until stopW100Sadp restores it.
        Sadp.getInstance().SADP_Stop();
        Sadp.getInstance().SADP_Start_V30(callBack);
        int result = Sadp.getInstance().SADP_SendInquiry();
        XLog.d(TAG, "W100 sadp: " + result);
    }

    /**
     * Looks for the W100 saved under "serialNum" (any W100 when none is saved). When it answers,
     * its address becomes the W100 gateway and handler gets 1256; the caller's own timer sends
     * 1257 when it does not.
     */
    public static void searchW100DeviceBySadp(Context context, Handler handler) {
        // The callback outlives this call, so it keeps the application context rather than the
        // caller's.
        final Context appContext = context.getApplicationContext();
        w100Handler = handler;
        searchDeviceBySadp(deviceInfo -> {
            String model = bytesToString(deviceInfo.szDevDesc);
            String serialNo = bytesToString(deviceInfo.szSerialNO);
            String ip = bytesToString(deviceInfo.szIPv4Address);
            // Reread on every answer, so a serial saved during the search takes effect at once.
            String serialNum = SharedPreferencesUtil.getParam(appContext, "serialNum", "");
            // Rejects answers whose description lacks "W100" or has no IP, plus any serial
            // mismatch when a serial is saved.
            if (model == null || !model.contains("W100") || ToolUtils.isEmpty(ip)
                    || (!TextUtils.isEmpty(serialNum) && !serialNum.equals(serialNo))) {
                return;
            }
            // Read once and cleared before sending, so only the first accepted answer reaches the
            // handler; later answers, or answers after stopW100Sadp, see null.
            Handler target = w100Handler;
            if (target == null) {
                return;
            }
            w100Handler = null;
            KLog.e(TAG, "W100 find: " + serialNo + " " + ip);
            // Fixed ports 80 and 20443 are written, whatever ports the device reports.
            SharedPreferencesUtil.setParam(appContext, "saveGateway", "http://" + ip + ":80");
            SharedPreferencesUtil.setParam(appContext, "saveGatewayHttp", "http://" + ip + ":80");
            SharedPreferencesUtil.setParam(appContext, "saveGatewayHttps", "https://" + ip + ":20443");
            target.sendEmptyMessage(FileConstants.W100_SADP_SEARCH_SUCCESS);
        });
    }

    /**
     * Ends a W100 search: late answers are dropped and SADP reports to this class again.
     */
    public static void stopW100Sadp() {
        // Cleared before the engine stops, so an answer still in flight is dropped by the
        // callback's null check.
        w100Handler = null;
        Sadp.getInstance().SADP_Stop();
        // A static method has no enclosing instance, so the inner callback is bound to the
        // singleton explicitly.
        Sadp.getInstance().SADP_Start_V30(instance.new HSDeviceFindCallBack());
    }

    /**
     * Handles one SADP answer in single-device mode: it matches the saved serial only, with no
     * gateway check, and the first match stores gateways and messages handler.
     */
    private void singleDevice(SADP_DEVICE_INFO deviceInfo) {
        if (handler == null) {
            return;
        }
        byte[] buf = deviceInfo.szIPv4Address;
        byte[] mask = deviceInfo.szIPv4SubnetMask;
        String ip = bytesToString(buf);
        bytesToString(mask);
        String serialNo = bytesToString(deviceInfo.szSerialNO);
        KLog.w(TAG, serialNo);
        if (!TextUtils.isEmpty(NetScanManager.sn)) {
            serialNum = NetScanManager.sn;
        } else {
            serialNum = SharedPreferencesUtil.getPersistentData(HSApplication.mContext, "currentSN", "");
        }
        // The serial is read before the isSadpSuccess check, so a non-matching answer costs only a
        // preference read.
        if (serialNum != null && serialNum.equals(serialNo)) {
            // Guards against a second success from mDNS or repeated SADP answers for the same
            // device.
            if (ConnectDevice.getInstance().isSadpSuccess) {
                return;
            }
            ConnectDevice.getInstance().isSadpSuccess = true;
            if (!ToolUtils.isEmpty(ip)) {
                HSApplication.CONNECT_MODE = "sadp";

                int port = 0;
                int securePort = 0;
                // Example: a wHttpPort of 80 gives ports 80 and 20443, while 8080 gives 8080 plus
                // the device's dwPort.
                if(deviceInfo.wHttpPort == DEFAULT_HTTP_PORT) {
                    port = DEFAULT_HTTP_PORT;
                    securePort = DEFAULT_HTTPS_PORT;
                } else {
                    // Masking keeps the low 16 bits, so a port stored as a signed 16-bit value
                    // such as -1 reads as 65535.
                    port = deviceInfo.wHttpPort & 0xFFFF;
                    securePort = deviceInfo.dwPort;
                }
                KLog.i("port", "httpPort = " + port);
                KLog.i("port", "httpsPort = " + securePort);
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "h100IpAddress", ip);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ip + ":" + port);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ip + ":" + securePort);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ip + ":6800");

                SadpInfoBean info = new SadpInfoBean();
                info.setIsActivated(deviceInfo.byActivated);
                info.setModel(bytesToString(deviceInfo.szDevDesc));
                info.setIpAddress(bytesToString(deviceInfo.szIPv4Address));
                info.setSerialNo(bytesToString(deviceInfo.szSerialNO));
                info.setBuildVersion(bytesToString(deviceInfo.szDeviceSoftwareVersion));
                info.setMac(bytesToString(deviceInfo.szMAC));
                info.setOem(bytesToString(deviceInfo.szOEMinfo));
                info.setAdminPhone(bytesToString(deviceInfo.szDSPVersion));
                // The bean records the device-reported ports even when the gateways above used the
                // defaults.
                info.setHttpPort(deviceInfo.wHttpPort & 0xFFFF);
                info.setHttpsPort(deviceInfo.dwPort);
                XLog.e("sadpDebug", "SADP find: " + info.toString());

                Message message = Message.obtain();
                message.what = FileConstants.SADP_SEARCH_SUCCESS;
                message.obj = info;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Locks infoList so that the duplicate check in shouldInfoStored and the add happen as one
     * step when answers arrive concurrently.
     */
    private void allDevice(SADP_DEVICE_INFO deviceInfo) {
        synchronized (infoList) {
            SadpInfoBean info = new SadpInfoBean();
            info.setIsActivated(deviceInfo.byActivated);
            info.setModel(bytesToString(deviceInfo.szDevDesc));
            info.setIpAddress(bytesToString(deviceInfo.szIPv4Address));
            info.setSerialNo(bytesToString(deviceInfo.szSerialNO));
            info.setBuildVersion(bytesToString(deviceInfo.szDeviceSoftwareVersion));
            info.setMac(bytesToString(deviceInfo.szMAC));
            info.setOem(bytesToString(deviceInfo.szOEMinfo));
            info.setAdminPhone(bytesToString(deviceInfo.szDSPVersion));
            if(deviceInfo.wHttpPort == DEFAULT_HTTP_PORT) {
                info.setHttpPort(DEFAULT_HTTP_PORT);
                info.setHttpsPort(DEFAULT_HTTPS_PORT);
            } else {
                info.setHttpPort(deviceInfo.wHttpPort & 0xFFFF);
                info.setHttpsPort(deviceInfo.dwPort);
            }
            KLog.w(TAG, bytesToString(deviceInfo.szSerialNO) + " " + deviceInfo.wHttpPort);
            if (shouldInfoStored(info)) {
                infoList.add(info);
                KLog.e(TAG, "find: " + info.toString());
            }
        }
    }

    /**
     * Accepts only the model "FamilyCloud" whose serial is not yet listed; the check is a linear
     * scan of infoList.
     */
    private boolean shouldInfoStored(SadpInfoBean info) {
        if (!"FamilyCloud".equals(info.getModel())) {
            return false;
        }
        for (int j = 0; j < infoList.size(); j++) {
            if ((infoList.get(j)).getSerialNo().equals(info.getSerialNo())) {
                return false;
            }
        }
        return true;
    }

    /**
     * isRunning drops at once, while the resolver stop and lock release run later on the executor
     * thread.
     */
    public void stopSadp() {
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        isRunning = false;
        mSingleThreadExecutor.execute(() -> {
            HSApplication.isH100SearchFinished = true;
            KLog.e(TAG, "sadp已停止了");
            if(resolver != null) {
                try {
                    resolver.stop();
                    // A release that throws, such as on a lock not held, is caught and logged with
                    // the stop.
                    lock.release();
                    KLog.e(TAG, "NSD结束");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restarts discovery after a network change on the executor, so it queues behind any pending
     * stopSadp task.
     */
    public void changeNetwork(Context context, Handler handler) {
        ConnectDevice.getInstance().isSadpSuccess = false;
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        mSingleThreadExecutor.execute(() -> {
            try {
                Sadp.getInstance().SADP_Stop();
                // Clearing handler before the restart makes singleDevice ignore answers that
                // arrive between stop and the new search.
                this.handler = null;
                Sadp.getInstance().SADP_Start_V30(new HSDeviceFindCallBack());
                // The new search installs the caller's handler and resets the mDNS browse and
                // multicast lock.
                searchDeviceBySadp(context, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Dispatch checks isSingleDecive on each answer.
     */
    private class HSDeviceFindCallBack implements DeviceFindCallBack {
        @Override
        public void fDeviceFindCallBack(SADP_DEVICE_INFO deviceInfo) {
            if (isSingleDecive) {
                singleDevice(deviceInfo);
            } else {
                allDevice(deviceInfo);
            }
        }
    }

    /**
     * Returns the index of the first byte equal to target, or -1 when none matches.
     */
    public static int searchByte(byte[] toBeSearched, byte target) {
        int searchLength = toBeSearched.length;
        for (int i = 0; i < searchLength; ++i) {
            if (toBeSearched[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes the UTF-8 bytes before the first zero byte; for example, {'1','0',0,'x'} gives "10".
     * A buffer with no zero byte makes the length -1, the String constructor throws, and null is
     * returned.
     */
    private static String bytesToString(byte[] buffer) {
        String ret = null;
        try {
            int maxLen = searchByte(buffer, (byte) 0);
            ret = new String(buffer, 0, maxLen, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            KLog.e(TAG, "ip转化异常");
        }
        return ret;
    }

    public void getDeviceIp(Handler handler) {
        // The token is the MD5 of the fixed prefix plus Unix seconds, followed by ":" and the same
        // seconds; at second 1000 it is md5("HISTOROPENSDK1000") + ":1000".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String str = "HISTOROPENSDK" + timeStamp;
        String token = ToolUtils.md5Encrypt(str);
        token += ":" + timeStamp;
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a saved HTTP gateway nothing is sent, and handler receives no message.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "get_ip_info");
        HSH100OKHttp.getInstance().hiSearch(null, baseUrl + "/rest/1.1/openinfo", params, new GsonResponseHandler<HSIpListBean>() {
            @Override
            public void onSuccess(int statusCode, HSIpListBean hsIpListBean) {
                List<HSIpListBean.IpInfoBean> list = hsIpListBean.getIp_list();
                // An empty list means failure; the device is marked offline only when neither easy
                // connect nor activation is in progress.
                if (list == null || list.size() == 0) {
                    XLog.d("ConnectDevice", "HiSearch搜索失败，无设备");
                    handler.sendEmptyMessage(FileConstants.HI_SEARCH_FAIL);
                    if (!ToolUtils.isSupportEasyConnect() && !ToolUtils.isActivingDevice()) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                        EventBus.getDefault().post("h100_offline");
                    }
                    return;
                }
                checkIp(list, handler);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                XLog.d("ConnectDevice", responseString);
                handler.sendEmptyMessage(FileConstants.HI_SEARCH_FAIL);
                // On request failure only easy-connect support stops the offline notice; the
                // activation check does not apply here.
                if (!ToolUtils.isSupportEasyConnect()) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                    EventBus.getDefault().post("h100_offline");
                }
            }
        });
    }

    /**
     * Probes ipInfoBeanList[index] over HTTPS and recurses to the next entry on each network
     * failure; the first entry that answers becomes the gateway.
     */
    private void checkIp(List<HSIpListBean.IpInfoBean> ipInfoBeanList, Handler handler) {
        try {
            int size = ipInfoBeanList.size();
            HSIpListBean.IpInfoBean ipInfoBean = ipInfoBeanList.get(index);
            String ipaddr = ipInfoBean.getIpaddr();
            // Ports change only when the entry reports a positive secure port; otherwise the
            // current fields are kept.
            if (ipInfoBean.getSecureport() > 0) {
                this.secureport = ipInfoBean.getSecureport();
                this.port = ipInfoBean.getPort();
            }
            XLog.d("ConnectDevice", "port = " + this.port);
            XLog.d("ConnectDevice", "secureport = " + this.secureport);
            String baseUrl = "https://" + ipaddr + ":" + secureport;
            String url = baseUrl + "/rest/1.1/config?access_token=" + ToolUtils.getH100Token() + "&action=upload_speed_test&time=0";
            XLog.d("ConnectDevice", url);
            HSH100OKHttp.getInstance().get(url, new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Example with three entries: failures advance index from 0 to 1 to 2, then to
                    // 3, which is not below size, so index resets to 0 and failure is reported.
                    index++;
                    if (index < size) {
                        XLog.d("ConnectDevice", "检查设备：" + index + " 共计：" + size);
                        checkIp(ipInfoBeanList, handler);
                    } else {
                        index = 0;
                        XLog.d("ConnectDevice", "HiSearch搜索失败，无匹配设备: " + e.toString());
                        handler.sendEmptyMessage(FileConstants.HI_SEARCH_FAIL);
                        if (!ToolUtils.isSupportEasyConnect()) {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                            EventBus.getDefault().post("h100_offline");
                        }
                    }
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    // Any HTTP response, whatever its status, counts as reaching the device.
                    response.close();
                    index = 0;
                    HSApplication.CONNECT_MODE = "sadp";
                    ConnectDevice.getInstance().isSadpSuccess = true;
                    SharedPreferencesUtil.setH100Param(HSApplication.mContext, "h100IpAddress", ipaddr);
                    // The ports used are the fields as they stood when this callback ran.
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ipaddr + ":" + port);
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ipaddr + ":" + secureport);
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ipaddr + ":6800");
                    XLog.d("ConnectDevice", "HiSearch搜索成功");
                    handler.sendEmptyMessage(FileConstants.HI_SEARCH_SUCCESS);
                    // The heartbeat resumes if its scheduler is suspended; with no scheduler, a
                    // new heartbeat job is scheduled.
                    if (HSApplication.getJobSchesuler() != null) {
                        if (HSApplication.getJobSchesuler().suspendFlag) {
                            HSApplication.getJobSchesuler().resume();
                        }
                    } else {
                        HeartBeatJob.scheduleJob();
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while preparing a probe, such as an index beyond the list, resets
            // index and reports failure the same way as the last failed probe.
            e.printStackTrace();
            index = 0;
            XLog.d("ConnectDevice", "HiSearch搜索失败: " + e.toString());
            handler.sendEmptyMessage(FileConstants.HI_SEARCH_FAIL);
            if (!ToolUtils.isSupportEasyConnect()) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                EventBus.getDefault().post("h100_offline");
            }
        }
    }
}
