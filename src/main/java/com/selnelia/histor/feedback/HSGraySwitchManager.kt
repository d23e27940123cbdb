/*
 * Requests a switch state from the server with a JSON body made of head and body sections. Both
 * query methods build an HSGraySwitchBean, fill it in configRequestBean and serialise it with Gson
 * in buildBody. query(code, parms) returns an Observable that runs on io and delivers on the main
 * thread. query() instead makes a blocking call for switch type 2 and discards the response. One
 * instance is shared through the lazily created instance property.
 */
package com.selnelia.histor.feedback

import com.google.gson.Gson
import com.socks.library.KLog
import com.selnelia.histor.feedback.bean.HSGraySwitchBean
import com.selnelia.histor.feedback.bean.HSGraySwitchResultBean
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.network.server.HSRetrofitClient
import com.selnelia.histor.network.server.HSServerService
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.StringToSixthUtils
import com.selnelia.histor.utils.ToolUtils
import com.selnelia.intel.net.WebBulidBody

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 *
 * Class HSGraySwitchManager
 *
 */
class HSGraySwitchManager private constructor(){
    /**
     * parms[0] should be a String, the device SN: with no extra argument deviceSn is left
     * unset, and another type throws ClassCastException in
     * configRequestBean.
     */
    fun query(code:Int,vararg parms: Any): Observable<HSGraySwitchResultBean>  {
        // head and body must be attached before configRequestBean runs, because its ?. assignments
        // are skipped on a null section.
        val graySwitchBean = HSGraySwitchBean()
        val headBean = HSGraySwitchBean.HeadBean()
        val bodyBean = HSGraySwitchBean.BodyBean()
        graySwitchBean.head = headBean
        graySwitchBean.body = bodyBean
        //对象单例
        var serverService: HSServerService = HSRetrofitClient.getInstance().create(HSServerService::class.java)
        //Configure common parameters
        configRequestBean(graySwitchBean,code,parms[0])
        //构造body
        val body = buildBody(graySwitchBean)
        // parms[0] is passed on as the device SN; the request runs on the io scheduler and results
        // arrive on the main thread.
        return serverService.queryGraySwitch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Blocking: execute() runs the call on the calling thread, so on Android this must be called
     * off the main thread. The response is dropped, and an IOException propagates to the caller.
     */
    @Throws(IOException::class)
    fun query() {
        val graySwitchBean = HSGraySwitchBean()
        val headBean = HSGraySwitchBean.HeadBean()
        val bodyBean = HSGraySwitchBean.BodyBean()
        graySwitchBean.head = headBean
        graySwitchBean.body = bodyBean
        //object singleton
        var serverService: HSServerService = HSRetrofitClient.getInstance().create(HSServerService::class.java)
        //Configure common parameters
        configRequestBean(graySwitchBean,2)
        //构造body
        val body = buildBody(graySwitchBean)
        // 发起同步网络请求
        val baseResponse = serverService.baseOneSwitch(body)
        baseResponse.execute()

    }


    /**
     * configuration information such as the header
     */
    private fun configRequestBean(graySwitchBean:HSGraySwitchBean, code:Int, vararg parms:kotlin.Any ){
        // Header fields: phone model, app version, app source type, device UUID, a new msgId and
        // the stored session token ("token", empty when absent).
        graySwitchBean.head?.sourceModel = ToolUtils.getPhoneModel();
        graySwitchBean.head?.sourceVersion = ToolUtils.getAppVersion()
        graySwitchBean.head?.sourceType = WebBulidBody.INTEL_ANDROID_APP_SOURCE_TYPE
        graySwitchBean.head?.sourceId = ToolUtils.getUUID(HSApplication.mContext)
        graySwitchBean.head?.msgId = ToolUtils.getMsgId();
        graySwitchBean.head?.sessionId = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(),"token","") as String

        // The token hashes the source type, the UUID, the API107 code and a msgId from a separate
        // getMsgId call, followed by the salt constant.
        graySwitchBean.head?.accessToken =  ToolUtils.md5Encrypt(WebBulidBody.INTEL_ANDROID_APP_SOURCE_TYPE.toString()
                + ToolUtils.getUUID(HSApplication.getContext()) + WebBulidBody.APICODE.API107.code
                +  ToolUtils.getMsgId()
                +"YOUR_ACCESS_TOKEN_SALT")

        // Both version strings are sent through StringToSixthUtils.encode, and the device model is
        // a fixed string.
        graySwitchBean.body?.clientVersionCode =  StringToSixthUtils.encode(ToolUtils.getAppVersion())
        graySwitchBean.body?.deviceModel = "Intel"
        parms.getOrNull(0)?.let { graySwitchBean.body?.deviceSn = it as String }
        graySwitchBean.body?.clientType = WebBulidBody.INTEL_ANDROID_APP_SOURCE_TYPE
        graySwitchBean.body?.deviceVersionCode =  StringToSixthUtils.encode(ToolUtils.getFirmareVersion())
        // switchType carries the caller's code; the blocking query() always passes 2.
        graySwitchBean.body?.switchType = code
    }

    /**
     * Construct the Body to support the Body upload type
     */
    private fun buildBody(graySwitchBean: HSGraySwitchBean) : RequestBody {
        // Gson serialises the whole bean, head and body, into the JSON request body, which is
        // logged before sending.
        val mediaType = MediaType.parse("application/json; charset=utf-8");
        val  json = Gson().toJson(graySwitchBean)
        KLog.e("jwfGraySwitch","请求灰度：" + json)
        return RequestBody.create(mediaType, json);

    }

    companion object {
        /**
         * Single shared instance, created on first access under a lock; the private constructor
         * prevents other instances.
         */
        val instance: HSGraySwitchManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED){ HSGraySwitchManager() }
    }
}
