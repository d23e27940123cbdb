/*
 * Sends JSON requests, each made of a head and a body, through the shared Retrofit service and
 * returns Observables that subscribe on the IO scheduler and deliver on the Android main thread.
 * Each public method picks a message code, and buildHeadBean fills a head with the device id,
 * model, app version, a fresh message id and an MD5 access token. That head is then wrapped with a
 * body by buildDeviceRequest, buildRequest or Gson. The stored session id is added unless the
 * caller passes false.
 */
package com.selnelia.histor.network.server

import android.text.TextUtils
import com.google.gson.Gson
import com.socks.library.KLog
import com.selnelia.histor.bean.HSWebHeadBean
import com.selnelia.histor.bean.SpeedCollectionSpeed
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.kutil.SP
import com.selnelia.histor.login.deviceinfo.HSAccountBean
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.network.retrofit2.QueryServerBean
import com.selnelia.histor.network.retrofit2.beans.LocationBean
import com.selnelia.histor.network.retrofit2.beans.ResultBean
import com.selnelia.histor.utils.ToolUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

//服务器操作管理类
class HSWebServerManager {
    companion object {
        const val CODE_114 = 114
        const val CODE_107 = 107
        const val CODE_111 = 111
        const val CODE_310 = 310
        const val CODE_311 = 311
        const val CODE_312 = 312
        const val CODE_321 = 321
        /**
         * Created once when the companion initializes and shared by every request method below.
         */
        val service: HSServerService = HSRetrofitClient.getInstance().create(HSServerService::class.java)


        //手机号
        const val PHONE = "phone"
        //账户id
        const val ACCOUNT_ID = "account_id"
        /**
         * Key under which SP keeps the session id that buildHeadBean reads.
         */
        const val SESSION_ID = "sessionId"



        //构建头部
        //@api:接口码
        private fun buildHeadBean(api: Int, needSessionId: Boolean = true): HSWebHeadBean {
            val webHeadBean = HSWebHeadBean()
            webHeadBean.sourceId = ToolUtils.getUUID(HSApplication.getContext())
            webHeadBean.sourceModel = ToolUtils.getPhoneModel()
            webHeadBean.sourceVersion = ToolUtils.getAppVersion()
            // A new message id is taken on every call, so each request gets its own id and token.
            webHeadBean.msgId = ToolUtils.getMsgId()
            webHeadBean.msgType = api
            if (needSessionId)
                // Reads the stored session id, giving "" if none is stored; when skipped,
                // sessionId keeps whatever default HSWebHeadBean has.
                webHeadBean.sessionId = SP[SESSION_ID, ""]
            // The token hashes sourceType, sourceId, msgType and msgId joined with a fixed suffix,
            // so those fields must be set before this line. sourceType is not assigned here and
            // comes from the bean itself.
            webHeadBean.accessToken = ToolUtils.md5Encrypt(webHeadBean.sourceType.toString() + webHeadBean.sourceId + webHeadBean.msgType + webHeadBean.msgId + "YOUR_SECRET_KEY")
            return webHeadBean
        }

        //构建请求体
        private fun buildDeviceRequest(headBean: HSWebHeadBean): RequestBody {
            val requestJson = JSONObject()
            // The head is serialized with buildHeadJson, so its keys match buildRequest's heads.
            val head = buildHeadJson(headBean)
            val body = JSONObject()
            try {
                //防止HSDeviceInfo.ADDING_DEVICE为空导致的崩溃
                if (HSDeviceInfo.ADDING_DEVICE != null) {
                    //设置sn码
                    if (!TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.sn)) {
                        // Uses the serial number of the device being added when it is non-empty.
                        body.put("deviceSn", HSDeviceInfo.ADDING_DEVICE.sn)
                    } else {
                        KLog.e("ServerUploadManager", "ADDING_DEVICE为空")
                        // A blank serial on the adding device falls back to the current device's
                        // serial, the same as the null case below.
                        body.put("deviceSn", HSDeviceInfo.CURRENT_SN)
                    }
                } else {
                    KLog.e("ServerUploadManager", "ADDING_DEVICE为空")
                    body.put("deviceSn", HSDeviceInfo.CURRENT_SN)
                }
                //设置头部信息

                requestJson.put("head", head)
                //设置body
                requestJson.put("body", body)
                KLog.w("ServerUploadManager", body.toString())
            } catch (e: Exception) {
                // If a put fails, the exception is only printed and the partly filled JSON is
                // still sent.
                e.printStackTrace()
            }
            // The whole envelope is sent as a UTF-8 JSON string whatever happened above.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString())
        }

        //构建json格式的头部信息
        private fun buildHeadJson(webHeadBean: HSWebHeadBean): JSONObject {
            val headJson = JSONObject()
            try {
                headJson.put("sourceType", webHeadBean.sourceType)
                headJson.put("sourceModel", webHeadBean.sourceModel)
                headJson.put("sourceVersion", webHeadBean.sourceVersion)
                headJson.put("msgType", webHeadBean.msgType)
                headJson.put("sourceId", webHeadBean.sourceId)
                // On Android, putting a null value removes the key, so a head built without a
                // session id may omit sessionId entirely.
                headJson.put("sessionId", webHeadBean.sessionId)
                headJson.put("msgId", webHeadBean.msgId)
                // secretVersion is never set in buildHeadBean and comes from the bean's own value.
                headJson.put("secretVersion", webHeadBean.secretVersion)
                headJson.put("accessToken", webHeadBean.accessToken)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return headJson
        }

        /**
         * 构建请求
         *
         * @param code        接口码
         * @param needSession 是否需要sessionId
         */
        private fun buildRequest(code: Int, body: JSONObject, needSession: Boolean = true): RequestBody {
            val jsonObject = JSONObject()
            // A fresh head per call keeps msgId and accessToken unique per request.
            val headJsonObject = buildHeadJson(buildHeadBean(code, needSession))
            try {
                jsonObject.put("head", headJsonObject)
                jsonObject.put("body", body)
                // Only the body is logged, not the head with its token.
                KLog.w("ServerUploadManager", body.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        }


        //提交查询位置请求
        //post json
        fun submit(): Observable<LocationBean> {
            val requestBody = buildDeviceRequest(buildHeadBean(CODE_321))
            // Network work runs on IO, and the LocationBean result arrives on the main thread.
            return service.queryLocation(requestBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        //获取最新服务器列表
        fun queryServer(): Observable<QueryServerBean> {
            // Uses the same device-serial body as submit; only the message code differs.
            val requestBody = buildDeviceRequest(buildHeadBean(CODE_111))
            return service.queryServer(requestBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        //speedtest上传测速数据
        fun speedTestUpload(records: Array<SpeedCollectionSpeed.SpeedBody.SpeedRecords?>): Observable<ResultBean> {
            val head = buildHeadBean(CODE_114)

            // Unlike the other requests, this one is serialized by Gson from the bean, so the
            // head's JSON keys follow HSWebHeadBean's field names rather than buildHeadJson.
            val speedTestBean = SpeedCollectionSpeed()
            speedTestBean.head = head
            speedTestBean.body = SpeedCollectionSpeed.SpeedBody()
            // The records array may contain null entries, which Gson writes as JSON nulls inside
            // the array.
            speedTestBean.body!!.records = records

            val json = Gson().toJson(speedTestBean)
            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val body = RequestBody.create(mediaType, json)
            return service.speedTestUpload(body).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

        }

        /**
         * 获取验证码
         */

        @JvmStatic
        fun getVericode(phone: String): Observable<ResultBean> {
            val jsonObject = JSONObject()
            jsonObject.put("account", phone)
            // Sends the stored session id along with the phone as account.
            val body = buildRequest(CODE_310, jsonObject)
            return service.getVericode(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
        @JvmStatic
        fun login(phone: String, vericode: String): Observable<HSAccountBean> {
            val jsonObject = JSONObject()
            jsonObject.put("account", phone)
            jsonObject.put("verifyCode", vericode)
            // false omits the session id, since this login creates a session from phone and code.
            val body = buildRequest(CODE_311, jsonObject, false)
            return service.login(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * 登陆
         */
        @JvmStatic
        fun login(): Observable<HSAccountBean> {
            // Same message code as the phone login but with an empty body and the stored session
            // id.
            val body = buildRequest(CODE_311, JSONObject())
            return service.login(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * 登出
         */
        @JvmStatic
        fun logout(): Observable<ResultBean> {
            // Empty body; the stored session id in the head identifies what is logged out.
            val body = buildRequest(CODE_312, JSONObject())
            return service.logout(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }


    }
}
