/*
 * Builds the HTTP request body for each server API call. buildBody fills a head object with client
 * identity (source type, phone model, app version, device UUID, stored session token, a fresh
 * message id) and an MD5 access token. For API206 it hands the head to bulidUploadFile, which
 * returns a multipart form. For every other code it fills a body object from the positional parms,
 * then sends both as JSON of the form head plus body. Each branch reads parms by fixed index and
 * casts some of them, so callers must pass arguments in exactly the order and types that branch
 * expects.
 */
package com.selnelia.intel.net

import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.StringToSixthUtils
import com.selnelia.histor.utils.ToolUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class WebBulidBody{

    /**
     * code is sent as msgType and mixed into the access token; constants with no branch below,
     * such as API207 or API230, are sent with an empty body object.
     */
    enum class APICODE(val code:String) {
        API105("105"),      //	客户端升级查询
        API107("107"),      //	BOX 升级检测
        API111("111"),      //	BOX 配置信息查询
        API117("117"),
        API118("118"),      //	ads of a screen (AdUtil)
        API201("201"),
        API202("202"),
        API203("203"),
        API204("204"),
        API205("205"),
        API206("206"),
        API207("207"),
        API210("210"),
        API211("211"),
        API212("212"),
        API214("214"),
        API215("215"),
        API216("216"),
        API221("221"),
        API230("230"),
        API231("231"),
        API232("232"),
        API235("235"),
    }
    companion object {
        /**
         * Sent as sourceType, as clientType for API107 (where 11 means android), and as the first
         * part of the token input.
         */
        val INTEL_ANDROID_APP_SOURCE_TYPE = 11
        val SECRET_VERSION =1
        fun buildBody(apiCode: APICODE, vararg parms:Any?):RequestBody? {
            val allobject = JSONObject()
            val body = JSONObject()
            val head = JSONObject()

            // Fetched once so that the msgId in the head and the one hashed into accessToken are
            // the same value.
            val msgId = ToolUtils.getMsgId()
            try {
                head.put("sourceType", INTEL_ANDROID_APP_SOURCE_TYPE)
                head.put("sourceModel", ToolUtils.getPhoneModel())
                head.put("sourceVersion", ToolUtils.getAppVersion())
                head.put("msgType", apiCode.code)
                head.put("sourceId", ToolUtils.getUUID(HSApplication.getContext()))
                // The stored "token" preference; before one is saved the request carries an empty
                // sessionId.
                head.put("sessionId", SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "token", ""))
                head.put("msgId", msgId)
                head.put("secretVersion", SECRET_VERSION)
                // The MD5 input is sourceType, UUID, API code, msgId and a fixed suffix joined in
                // that order; for API105 it begins with "11", then the UUID, then "105".
                head.put("accessToken", ToolUtils.md5Encrypt(INTEL_ANDROID_APP_SOURCE_TYPE.toString() + ToolUtils.getUUID(HSApplication.getContext()) + apiCode.code + msgId + "ACCESS_TOKEN_SALT_PLACEHOLDER"))

                // file upload is sent as a multipart form instead of JSON
                if (apiCode ==  WebBulidBody.APICODE.API206){
                    // Expects parms[0] as an Int file type and parms[1] as a File; a wrong type
                    // throws ClassCastException, which the JSONException handler does not catch.
                    return bulidUploadFile(head, parms[0] as Int, parms[1] as File)
                }
                when (apiCode) {
                    WebBulidBody.APICODE.API105 -> {
                        // Android's JSONObject.put drops the key when the value is null, so a null
                        // parm omits that field instead of sending null.
                        body.put("firmwareCode", parms[0])
                        body.put("versionCode", parms[1])//版本号

                    }
                    WebBulidBody.APICODE.API107 -> {
                        //deviceModel	string	是	设备型号
                        //deviceVersionCode	string	是	版本号
                        //clientType	int	是	升级客户端类别	10、IOS
                        //11、android
                        //clientVersionCode	string	是	当前客户端版本号
                        //switchType	int	是	接口请求方式（每日或即时）	0、不定期
                        //1、每日（每天第一次登录调用）
                        //2、即时（不需要特殊处理，新版本即时检查）
                        body.put("clientVersionCode", StringToSixthUtils.encode(ToolUtils.getAppVersion()))
                        // Only the device serial comes from parms and it must be a String; the
                        // model is always "Intel" and switchType is always 2.
                        body.put("deviceModel", "Intel")
                        body.put("deviceSn", parms[0] as String)
                        body.put("clientType", INTEL_ANDROID_APP_SOURCE_TYPE)
                        body.put("deviceVersionCode", StringToSixthUtils.encode(ToolUtils.getFirmareVersion()))
                        body.put("switchType", 2)
                    }
                    WebBulidBody.APICODE.API111 -> {
                        body.put("deviceSn", parms[0])
                    }
                    WebBulidBody.APICODE.API118 -> {
                        body.put("position", parms[0])//1 splash
                        body.put("terminalType", parms[1])//1 tablet, 2 phone
                    }
                    WebBulidBody.APICODE.API117 -> {
                        //serviceWindowType	int	是	服务窗口类别
                        //accountId	long	是	账号ID
                        //account	string	是	手机号或邮箱账号
                        var accountId = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "accountId", 0L) as Long
                        body.put("serviceWindowType", 1)
                        var account = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "phone", "") as String
                        body.put("accountId", accountId)
                        body.put("account", account)
                    }
                    WebBulidBody.APICODE.API201 -> {
                        //account	string	是	手机号
                        //brandId	int	是	推送平台对应的品牌标识
                        body.put("account", parms[0])
                        body.put("brandId", parms[1])
                    }
                    WebBulidBody.APICODE.API202 -> {
                        //account	string	否	账号，注册或登录
                        //verifyCode	string	是	验证码
                        if (parms.size == 2) {
                            body.put("account", parms[0])
                            body.put("verifyCode", parms[1])
                        }

                    }
                    WebBulidBody.APICODE.API203 -> {
                        //nickName	string	否	昵称
                        //headShot	string	否	头像
                        body.put("nickName", parms[0])
                        body.put("headShot", parms[1])
                    }
                    WebBulidBody.APICODE.API204 -> {
                        //account	string	是	账号
                        //type	int	是	验证码类别
                        body.put("account", parms[0])
                        body.put("type", parms[1])
                    }
                    WebBulidBody.APICODE.API205 -> {
                        //newAccount	string	是	手机号/邮箱
                        //verifyCode	string	是	验证码
                        body.put("newAccount", parms[0])
                        body.put("verifyCode", parms[1])
                    }
                    WebBulidBody.APICODE.API210 -> {
                        body.put("deviceSn", parms[0])
                    }
                    WebBulidBody.APICODE.API211 -> {
                        //type	int	是	邀请类型
                        //inviteeAccount	string	否	被邀请人手机/邮件号
                        //inviteeAddressBookName	string	否	通讯录好友备注名称
                        //deviceSn	string	是	设备Sn编码
                        body.put("type", parms[0])
                        // Needs four parms in order: type, invitee account, address-book name,
                        // device serial; fewer throws ArrayIndexOutOfBoundsException, which
                        // propagates to the caller.
                        body.put("inviteeAccount", parms[1])
                        body.put("inviteeAddressBookName", parms[2])
                        body.put("deviceSn", parms[3])
                    }
                    WebBulidBody.APICODE.API212 -> {
                        body.put("deviceSn", parms[0])
                    }
                    WebBulidBody.APICODE.API214 -> {
//                        deviceSn	string	是	设备Sn编码
                        body.put("deviceSn", parms[0])
                    }
                    WebBulidBody.APICODE.API215 -> {
//                deviceSn	string	是	设备Sn编码
//                type	int	是	验证类型	1--原管理员
//                2--新任管理员
//                verifyCode	string	否	验证码	仅当type为1时有效
//                account	string	否	账号	仅当type为2时有效

                        body.put("deviceSn", parms[0])
                        body.put("type", parms[1])
                        // The match uses equals, so type must be an Int: a Long 1 matches neither
                        // branch and only deviceSn and type are sent. Type 2 reads parms[3], so
                        // the caller passes four parms even though parms[2] is then unused.
                        if (parms[1] == 1) {
                            body.put("verifyCode", parms[2])
                        } else if (parms[1] == 2) {
                            body.put("account", parms[3])
                        }
                    }
                    WebBulidBody.APICODE.API216 -> {

//                deviceSn	string	是	设备Sn编码
//                verifyCode	string	否	验证码
//                newAdminAccountId	long	是	新任管理员ID
                        body.put("deviceSn", parms[0])
                        body.put("verifyCode", parms[1])
                        body.put("newAdminAccountId", parms[2])
                    }
                    WebBulidBody.APICODE.API221 -> {
                        body.put("deviceSn", parms[0])
                    }
                    WebBulidBody.APICODE.API231 -> {
//                cardId	string	否	卡记录ID
                        body.put("cardId", parms[0])
                    }
                    WebBulidBody.APICODE.API232 -> {
//                outTradeNo	string	是	订单ID
//                platformType	int	是	平台类别
                        body.put("outTradeNo", parms[0])
                        body.put("platformType", parms[1])
                    }
                    WebBulidBody.APICODE.API235 -> {
                        body.put("code", parms[0])
                    }
                    else -> {}
                }
                // head and body are attached only after the switch, so a JSONException anywhere
                // above leaves allobject empty, and "{}" is still returned below.
                allobject.put("head", head)
                allobject.put("body", body)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), allobject.toString())

        }
        /**
         * Every head key becomes its own text form field (numbers as strings, such as "11"),
         * followed by fileType and the file part named after the file.
         */
        private fun bulidUploadFile(head:JSONObject , type:Int,file:File):RequestBody{
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

            head.keys().forEach {
                builder.addFormDataPart(it,head.get(it).toString())
            }
            // Concatenating with an empty string turns the Int type into its decimal text, since
            // form fields take strings.
            builder.addFormDataPart("fileType",""+type)
            builder.addFormDataPart("file",file.name,
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
            return builder.build()
        }

    }
}
