/*
 * Sends diagnostic reports to the backend and runs several server lookups whose results land in
 * shared static state rather than return values. Crash, connection-error and MQTT reports go
 * through HSFeedbackManager, and the report file is deleted according to each method's own rule. A
 * BaseOne connection starts with queryIpFromServer, which checks the gray switch and only then
 * posts requestBaseOne. requestBaseOne stores the proxy host and port in FileConstants, and
 * speedTest later reads them to build its URL. Callers learn outcomes through Handler messages, an
 * EventBus post, SharedPreferences keys and fields on ZenvivioConnect, HSApplication and
 * NetScanManager.
 */
package com.selnelia.histor.ui.core.common

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.zenvivio.libm2m.manager.M2MDeviceManager
import com.socks.library.KLog
import com.selnelia.histor.bean.SpeedCollectionSpeed
import com.selnelia.histor.constants.FileConstants
import com.selnelia.histor.constants.RequestConstans
import com.selnelia.histor.feedback.HSFeedbackManager
import com.selnelia.histor.feedback.bean.HSFeedbackBean
import com.selnelia.histor.feedback.bean.HSLogType
import com.selnelia.histor.feedback.bean.value
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.h100.ConnectDevice
import com.selnelia.histor.h100.ZenvivioConnect
import com.selnelia.histor.h100.SadpConnect
import com.selnelia.histor.logger.XLog
import com.selnelia.histor.login.NetScanManager
import com.selnelia.histor.login.deviceinfo.HSDeviceBean
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.network.HSOkHttp
import com.selnelia.histor.network.Http
import com.selnelia.histor.network.server.HSRetrofitClient
import com.selnelia.histor.network.server.HSWebServerManager
import com.selnelia.histor.utils.FileUtil
import com.selnelia.histor.utils.HSWIFIUtil
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.ToolUtils
import com.selnelia.intel.net.WebBulidBody
import com.selnelia.intel.net.WebService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class ServerUploadManager private constructor() {

    /**
     * Default log tag; several methods below log under their own literal tags instead.
     */
    var TAG = "ServerUploadManager"

    companion object {
        /**
         * The private constructor makes this the only way to get an instance; it is built once, on
         * first access, under a lock.
         */
        val instance: ServerUploadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServerUploadManager()
        }
    }

    /**
     * Stamps the report with this install's UUID and the FATAL log type, then submits it. The
     * report file is deleted only when the server answers code 200, so a rejected or failed upload
     * leaves the file on disk. The numbered test-log lines record file name, send time and success
     * time.
     */
    fun sendCrashReportsToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendCrashReportsToServer: ")
        ToolUtils.writeTestLog("1、文件名称：" + mFeedbackBean.file?.name)
        ToolUtils.writeTestLog("2、上传文件时间：" + ToolUtils.getCurrentTime())
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.logType = HSLogType.FATAL.value
        HSFeedbackManager().submit(mFeedbackBean)
                .subscribe(Consumer { bean ->
                    KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                    ToolUtils.writeTestLog("接口请求成功：" + bean.msg)
                    if (bean.code == 200) {
                        ToolUtils.writeTestLog("3、文件上传成功时间：" + ToolUtils.getCurrentTime())
                        mFeedbackBean.file?.delete()
                    } else {
                        ToolUtils.writeTestLog("文件上传失败时间：" + ToolUtils.getCurrentTime())
                    }
                }, Consumer { e ->
                    KLog.e(TAG, "失败: " + e.message)
                    ToolUtils.writeTestLog("接口请求失败：" + e.message)
                    ToolUtils.writeTestLog("文件上传失败时间：" + ToolUtils.getCurrentTime())
                })
    }

    /**
     * Tags the report as CONNERROR and puts the current device SN in envInfo. Unlike the crash
     * report, the file is deleted on every outcome: code 200, any other code, and a request error.
     * A connection-error report is therefore attempted at most once.
     */
    fun sendConnErrorToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendConnErrorToServer: ")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.logType = HSLogType.CONNERROR.value
        mFeedbackBean.envInfo = HSDeviceInfo.CURRENT_SN
        HSFeedbackManager().submit(mFeedbackBean)
                .subscribe(Consumer { bean ->
                    KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                    if (bean.code == 200) {
                        mFeedbackBean.file?.delete()
                    } else {
                        KLog.d(TAG, "失败: code " + bean.code + " msg: " + bean.msg)
                        mFeedbackBean.file?.delete()
                    }
                }, Consumer { e ->
                    mFeedbackBean.file?.delete()
                    KLog.e(TAG, "失败: " + e.message)
                })
    }

    /**
     * Keeps whatever logType the caller set, unlike the two methods above, and adds the UUID and
     * current SN. The file is deleted only on code 200.
     */
    fun sendMqttToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendMqttErrorToServer: ")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.envInfo = HSDeviceInfo.CURRENT_SN
        KLog.d(TAG, mFeedbackBean.logType)
        HSFeedbackManager().submit(mFeedbackBean)
                .subscribe(Consumer { bean ->
                    KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                    if (bean.code == 200) {
                        mFeedbackBean.file?.delete()
                    } else {
                        KLog.d(TAG, "失败: code " + bean.code + " msg: " + bean.msg)
                    }
                }, Consumer { e ->
                    KLog.e(TAG, "失败: " + e.message)
                })
    }

    /**
     * On code 200, copies isInternal, city and region from the response into ZenvivioConnect. It
     * also records the M2M library versions at that moment. Any other code or an error is only
     * logged, leaving the previous values in place.
     */
    fun queryLocationFromServer() {
        KLog.d(TAG, "sendMqttErrorToServer: ")
        HSWebServerManager
                .submit()
                .subscribe(Consumer { bean ->
                    if (bean.code == 200) {
                        KLog.d(TAG, "成功: code " + bean.code + " msg: " + FileUtil.bean2Json(bean.data))
                        val data = bean.data!!
                        ZenvivioConnect.isInternal = data.isInternal
                        ZenvivioConnect.cityName = data.city
                        ZenvivioConnect.regionName = data.region
                        ZenvivioConnect.m2mVersion = M2MDeviceManager.getVersion()
                        ZenvivioConnect.zenvivioVersion = M2MDeviceManager.getZenvivioM2MVersion()
                    } else {
                        KLog.d(TAG, "失败: code " + bean.code + " msg: " + bean.msg)
                    }
                }, Consumer { e -> KLog.e(TAG, "失败: " + e.message) })
    }

    /**
     * Asks the server whether the BaseOne path is enabled for a MAC, stores the answer under
     * "open_baseone_server", and continues to requestBaseOne only when it is on. Every failure
     * path, whether the switch is off, the code is not 200 or the request errors, sends
     * BASEONE_SEARCH_FAIL to the handler if there is one.
     */
    fun queryIpFromServer(handler: Handler?,vararg parms: Any) {
        KLog.d("liming", "queryIpFromServer")
        //查询灰度开关
        var tempMac: String
        // MAC choice, which requestBaseOne repeats: no params, or a first param equal to
        // "HiSearch", uses the current device's MAC and silently returns when there is none. Any
        // other first param uses FileConstants.tempMac. For example, ("HiSearch") gives the device
        // MAC and ("x") gives tempMac.
        if (parms.isNotEmpty() &&  parms[0] !="HiSearch") {
            tempMac = FileConstants.tempMac
        } else {
            if (HSDeviceInfo.getCurrentDevice() == null) {
                return
            }
            tempMac = HSDeviceInfo.getCurrentDevice()!!.mac
        }
        HSRetrofitClient.getInstance().create(WebService::class.java)
                .queryGraySwitch(WebBulidBody.buildBody(WebBulidBody.APICODE.API107, tempMac))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    if (bean.code == 200) {
                        KLog.e("lmGraySwitch", "BaseOneGraySwitch成功"+bean.data?.`switch`.toString())

                        if (bean.data?.`switch`==1) {
                            SharedPreferencesUtil.setPersistentData(HSApplication.mContext, "open_baseone_server", true)
                            // Posting queues the lookup as a separate main-thread message after
                            // this callback returns. At most two params are forwarded; with three
                            // or more, no branch of the when matches and no lookup is made.
                            Handler(Looper.getMainLooper()).post {
                                when(parms.size){
                                    0 -> requestBaseOne(handler)
                                    1 -> requestBaseOne(handler, parms[0])
                                    2 -> requestBaseOne(handler, parms[0],  parms[1])
                                }
                            }
                        }else{
                            // An "off" answer is persisted just like a failure, so the stored flag
                            // is cleared before the handler hears about it.
                            SharedPreferencesUtil.setPersistentData(HSApplication.mContext, "open_baseone_server", false)
                            handler?.sendEmptyMessage(FileConstants.BASEONE_SEARCH_FAIL)
                        }
                    } else {
                        XLog.e("ConnectDevice", "BaseOneGraySwitch失败" + bean.code + bean.msg)
                        SharedPreferencesUtil.setPersistentData(HSApplication.mContext, "open_baseone_server", false)
                        handler?.sendEmptyMessage(FileConstants.BASEONE_SEARCH_FAIL)
                    }
                }, Consumer { e: Throwable ->
                    XLog.e("ConnectDevice", "GraySwitch失败: " + e.message)
                    SharedPreferencesUtil.setPersistentData(HSApplication.mContext, "open_baseone_server", false)
                    handler?.sendEmptyMessage(FileConstants.BASEONE_SEARCH_FAIL)
                    // A request error, but not an error code, also queues a disconnection log
                    // entry with the fixed code 2000.
                    recordDisLog(e.message,2000,"connectFail")
                })
    }

    /**
     * Writes a BaseOne disconnection entry via FileUtil.MqttError2File. It does so only when
     * ConnectDevice asks for logs, and always on a new thread after a one-second pause. The
     * interruption is handled inside that thread, which simply drops the write.
     */
    @Throws(InterruptedException::class)
    fun recordDisLog(message:String?,code:Int,logType:String) {
        if (!ConnectDevice.getInstance().isNeedWriteLog) {
            return
        }
        Thread(Runnable {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                return@Runnable
            }
            // The connect mode is read after the pause, so switching to "sadp" within that second
            // suppresses the entry.
            if ("sadp"!= HSApplication.CONNECT_MODE){
                FileUtil.MqttError2File(message,code,RequestConstans.ReportType.MQTT_DISCONN,"baseone",logType)
            }
        }).start()
    }

    //测速
    @SuppressLint("CheckResult")
    fun speedTest() {
        KLog.d(TAG, "iscanuseBaseOne    :   "+ToolUtils.isCanUseBaseOne())
        // Returns without doing anything unless BaseOne may be used and a current device exists.
        if (!ToolUtils.isCanUseBaseOne()) {
            return
        }
        if (HSDeviceInfo.getCurrentDevice() == null) {
            return
        }
        val h100Token = ToolUtils.getH100Token()
        val deviceIp = FileConstants.deviceIp
        val devicePort = FileConstants.devicePort
        // Targets the proxy address that requestBaseOne stored. The speed action, token, model, a
        // fresh message id and the current SN are passed as query parameters.
        val speedTest = "https://" + deviceIp + ":" + devicePort + "/rest/1.1/config?action=get_baseone_speed&access_token=" + h100Token + "&product_model=" +
        HSDeviceInfo.getCurrentDevice()!!.model + "&requestId=" + ToolUtils.getMsgId()+ "&PROXY_TARGET=" + HSDeviceInfo.CURRENT_SN

        // Retries on connection failure and allows 15 s each to connect and read. A null SSL
        // factory throws here on the caller's thread, before any worker is started.
        val okHttpClient = OkHttpClient().newBuilder().retryOnConnectionFailure(true).sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory() ?: throw NullPointerException()).hostnameVerifier(Http.DO_NOT_VERIFY).connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
        val request = Request.Builder().url(speedTest).build()
        // execute() blocks, so the request and the upload run on their own thread.
        Thread(Runnable {
            try {
                // a is taken just before sending; h is taken when execute returns, before the body
                // is read.
                val a = System.currentTimeMillis()
                val response = okHttpClient.newCall(request).execute()
                val h = System.currentTimeMillis()
                var body = ""
                if (response.body() != null) {
                    body = response.body()!!.string()
                }
                // The body is parsed before the status check, so an empty or non-JSON body throws
                // and ends up in the catch below.
                val bodyObj = JSONObject(body)
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Four records share one requestId and differ only in stage and timestamp: A
                    // is app send (a), D is device receive, E is device send, and H is app receive
                    // (h). For example, A=1000 and H=1300 give a 300 ms round trip seen by the
                    // app, while D=1100 and E=1150 are 50 ms apart on the device's own stamps.
                    val speedRecordsArr : Array<SpeedCollectionSpeed.SpeedBody.SpeedRecords?> = arrayOfNulls(4)
                    KLog.d(TAG,"a : " + a
                    + " d: " + bodyObj.getLong("deviceReceiveTime")
                    +"   e : " + bodyObj.getLong("deviceSendTime")
                    +"  h : " + h)

                    speedRecordsArr[0] = SpeedCollectionSpeed.SpeedBody.SpeedRecords();
                    speedRecordsArr[0]?.deviceSn        = HSDeviceInfo.getCurrentDevice().sn
                    speedRecordsArr[0]?.deviceModel     = HSDeviceInfo.getCurrentDevice().model
                    // requestId is taken from the response body, not from the message id placed in
                    // the URL.
                    speedRecordsArr[0]?.requestId       = bodyObj.getString("requestId")
                    speedRecordsArr[0]?.action          = "get_baseone_speed"
                    speedRecordsArr[0]?.stage           = "A"
                    speedRecordsArr[0]?.timestamp       = a

                    speedRecordsArr[1] = SpeedCollectionSpeed.SpeedBody.SpeedRecords();
                    speedRecordsArr[1]?.deviceSn        = HSDeviceInfo.getCurrentDevice().sn
                    speedRecordsArr[1]?.deviceModel     = HSDeviceInfo.getCurrentDevice().model
                    speedRecordsArr[1]?.requestId       = bodyObj.getString("requestId")
                    speedRecordsArr[1]?.action          = "get_baseone_speed"
                    speedRecordsArr[1]?.stage           = "D"
                    speedRecordsArr[1]?.timestamp       = bodyObj.getLong("deviceReceiveTime")

                    speedRecordsArr[2] = SpeedCollectionSpeed.SpeedBody.SpeedRecords();
                    speedRecordsArr[2]?.deviceSn        = HSDeviceInfo.getCurrentDevice().sn
                    speedRecordsArr[2]?.deviceModel     = HSDeviceInfo.getCurrentDevice().model
                    speedRecordsArr[2]?.requestId       = bodyObj.getString("requestId")
                    speedRecordsArr[2]?.action          = "get_baseone_speed"
                    speedRecordsArr[2]?.stage           = "E"
                    speedRecordsArr[2]?.timestamp       = bodyObj.getLong("deviceSendTime")

                    speedRecordsArr[3] = SpeedCollectionSpeed.SpeedBody.SpeedRecords();
                    speedRecordsArr[3]?.deviceSn        = HSDeviceInfo.getCurrentDevice().sn
                    speedRecordsArr[3]?.deviceModel     = HSDeviceInfo.getCurrentDevice().model
                    speedRecordsArr[3]?.requestId       = bodyObj.getString("requestId")
                    speedRecordsArr[3]?.action          = "get_baseone_speed"
                    speedRecordsArr[3]?.stage           = "H"
                    speedRecordsArr[3]?.timestamp       = h

                    // The upload result is only logged; nothing is retried.
                    HSWebServerManager.speedTestUpload(speedRecordsArr).subscribe(Consumer { bean ->
                        KLog.d(TAG, "test: code " + bean?.code + " msg: " + bean?.msg)
                    }, Consumer { e ->
                        KLog.e(TAG, "test: " + e.message)
                    })
                }
            } catch (e: Exception) {
                // Network errors, JSON errors and missing keys all end here, and nothing is
                // uploaded.
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Looks up the proxy server for the chosen MAC, using the same selection rule as
     * queryIpFromServer. A response or error that arrives after SADP has already connected is
     * ignored entirely, so it neither overwrites addresses nor sends handler messages.
     */
    internal fun requestBaseOne(handler: Handler?, vararg parms: Any) {
        var tempMac: String
        if (parms.isNotEmpty() &&  parms[0] !="HiSearch") {
            tempMac = FileConstants.tempMac
        } else {
            if (HSDeviceInfo.getCurrentDevice() == null) {
                return
            }
            tempMac = HSDeviceInfo.getCurrentDevice()!!.mac
        }

        HSRetrofitClient.getInstance().create(WebService::class.java)
                .queryServer(WebBulidBody.buildBody(WebBulidBody.APICODE.API111, tempMac))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    if (ConnectDevice.getInstance().isSadpSuccess) {
                        return@Consumer
                    }
                    if (bean.code == 200) {
                        // The host, port and MAC are stored even when no handler was passed, and
                        // speedTest reads these fields later.
                        FileConstants.deviceIp = bean.data.proxyServerHost
                        FileConstants.devicePort = bean.data.proxyPort
                        FileConstants.mac = tempMac
                        if (FileConstants.deviceIp != null && handler != null) {
                            // Unlike the first-param check above, this matches "HiSearch" anywhere
                            // in params. With ("x","HiSearch"), tempMac is used and the
                            // network-search hand-off still happens, which sends no success
                            // message from here.
                            if(parms.isNotEmpty() &&  parms.contains("HiSearch")){
                                //网络搜索流程中
                                SadpConnect.getInstance().getDeviceIp(handler)
                                return@Consumer
                            }
                            // On the normal path, success is signalled to the handler and also
                            // broadcast as "h100_online". An optional speed test follows, and a
                            // connectSuccess entry is written.
                            handler.sendEmptyMessage(FileConstants.BASEONE_SEARCH_SUCCESS)
                            EventBus.getDefault().post("h100_online")
                            //baseone连接成功后测速
                            if (HSApplication.isNeedTestSpeed){
                                ToolUtils.testSpeed(2)
                            }
                            FileUtil.MqttError2File(null,bean.code,RequestConstans.ReportType.MQTT_DISCONN, "baseone","connectSuccess")
                        }
                        XLog.d("ConnectDevice", "成功: code " + FileConstants.deviceIp + " msg: " + bean.msg)
                    } else {
                        if (handler != null){
                            handler.sendEmptyMessage(FileConstants.BASEONE_SEARCH_FAIL)
                            // The server's own code is recorded. The request-error branch below
                            // records the fixed code 3000 instead. Neither is logged when the
                            // handler is null.
                            recordDisLog(bean.msg,bean.code,"connectFail")
                        }
                        XLog.d("ConnectDevice", "失败: code " + bean.code + " msg: " + bean.msg)
                    }
                }, Consumer { e: Throwable ->
                    if (ConnectDevice.getInstance().isSadpSuccess) {
                        return@Consumer
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(FileConstants.BASEONE_SEARCH_FAIL)
                        recordDisLog(e.message,3000,"connectFail")
                    }
                    XLog.d("ConnectDevice", "失败: " + e.message)
                })
    }

    /**
     * Does nothing without a network connection. With no params, the current device's MAC is used,
     * returning when there is none. With any params, tempMac is used and the param values
     * themselves are not inspected.
     */
    fun getZenvivioId(handler: Handler?, vararg parms: Any) {
        if (!HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
            return
        }
        KLog.d(TAG, "getZenvivioId: ")
        val deviceBean: HSDeviceBean? = HSDeviceInfo.getCurrentDevice()
        var mac :String
        if (parms.isEmpty()){
            if (deviceBean == null) return
            mac  = deviceBean.mac
        } else{
            mac = FileConstants.tempMac
        }

        HSRetrofitClient
                .getInstance()
                .create(WebService::class.java)
                .remoteSwitch(WebBulidBody.buildBody(WebBulidBody.APICODE.API221,mac))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    XLog.d("ConnectDevice", "getZenvivioId: " + FileUtil.bean2Json(bean))
                    if (bean.code == 200) {
                        val data = bean.data!!
                        // The remote switch is stored globally on every code-200 reply. The
                        // zenvivio id goes to NetScanManager only when params were given, as in
                        // the scan flow.
                        HSApplication.remoteSwitch = data.remoteSwitch
                        if (parms.isNotEmpty() )
                            NetScanManager.uuid =data.zenvivioId

                        if (handler != null) {
                            // Only the value 1 counts as open; any other value sends REMOTE_CLOSE.
                            // A non-200 code sends no message at all.
                            if (HSApplication.remoteSwitch == 1) {
                                handler.sendEmptyMessage(FileConstants.REMOTE_OPEN)
                            } else{
                                handler.sendEmptyMessage(FileConstants.REMOTE_CLOSE)
                            }

                        }
                        // && binds tighter than ||, so this stops when there is no current device,
                        // or when params were given and tempMac differs from the device MAC
                        // ignoring case. For example, "AA:BB" and "aa:bb" count as the same
                        // device.
                        if (deviceBean == null || parms.isNotEmpty() && !mac.equals(deviceBean.mac, true)){ return@Consumer }
                        // If the id is unchanged the stored device is left alone, so a changed
                        // remoteSwitch or remoteFileLimit alone does not reach HSDeviceInfo.
                        if (deviceBean.uuid != null && deviceBean.uuid == data.zenvivioId) {
                            return@Consumer
                        }
                        deviceBean?.uuid = data.zenvivioId
                        deviceBean?.remoteSwitch = data.remoteSwitch
                        deviceBean?.remoteFileLimit = data.remoteFileLimit
                        HSDeviceInfo.updateDevice(deviceBean)
                    }
                }, Consumer { e: Throwable ->
                    HSApplication.remoteSwitch = 0
                    if (handler != null) {
                        handler.sendEmptyMessage(FileConstants.REMOTE_CLOSE)
                    }
                    XLog.d("ConnectDevice", "getZenvivioId失败: " + e.message)
                })
    }

    /**
     * Fetches the customer-service window URL, which takes no MAC, and persists it under the key
     * "servcieUrl" as spelled. A non-200 code keeps the old value; errors are only logged.
     */
    fun getCustomServiceUrl() {
        HSRetrofitClient.getInstance().create(WebService::class.java)
                .customServiceUrl(WebBulidBody.buildBody(WebBulidBody.APICODE.API117))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean ->
                    if (bean.code == 200) {
                        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "servcieUrl", bean.data.serviceWindowUrl)
                        KLog.e(TAG, "servcieUrl: " + bean.data.serviceWindowUrl)

                    }
                }, { e -> KLog.e(TAG, e.message) })
    }
}
