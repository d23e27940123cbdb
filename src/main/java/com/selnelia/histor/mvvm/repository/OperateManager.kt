/*
 * Sends protection requests for one folder path to the device's REST gateway and turns each reply
 * into onSuccess or onFail of a Callback. Each public method only picks the query key and whether
 * the caller wants the raw reply. pairBackup then builds and sends the GET. Methods that take the
 * whole reply leave the code check to the caller, and the others accept only code 0.
 */
package com.selnelia.histor.mvvm.repository

import com.selnelia.histor.interfaces.Callback
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.network.HSH100OKHttp
import com.selnelia.histor.network.response.JsonResponseHandler
import com.selnelia.histor.utils.ToolUtils
import com.socks.library.KLog
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Data protection (pair backup) of one folder on the device: start, stop, merge with its copy,
 * restore from its copy, and why a protected file failed.
 */
class OperateManager private constructor() {

    companion object {
        private const val TAG = "OperateManager"
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls get one shared
         * instance.
         */
        private val sInstance by lazy { OperateManager() }
        fun getInstance() = sInstance
    }

    /** 启动实时保护 */
    fun sendProtectOneFileReq(path: String, callback: Callback<Any>) {
        pairBackup("set_protect_file", path, callback, false)
    }

    /** 关闭实时保护 */
    fun sendProtectCloseOneFileReq(path: String, callback: Callback<Any>) {
        pairBackup("remove_protect_file", path, callback, false)
    }

    /** 合并还原（副本已存在） */
    fun sendProtectMergeFileReq(path: String, callback: Callback<Any>) {
        pairBackup("merge_protect_file", path, callback, false)
    }

    /** 修复（副本恢复）：回调拿到整个应答，由调用者按 code 处理 */
    fun sendProtectRestroeOneFileReq(path: String, callback: Callback<Any>) {
        pairBackup("recover_protect_file", path, callback, true)
    }

    /** 保护文件的失败状态（file_status、source、dest）：回调拿到整个应答 */
    fun getFileErrorStatusReq(path: String, callback: Callback<Any>) {
        // Here the path travels under the key "path" to /rest/1.1/file with action get_fail_file,
        // not to the config API.
        pairBackup("path", path, callback, true, "file", "get_fail_file")
    }

    private fun pairBackup(key: String, path: String, callback: Callback<Any>, wholeResponse: Boolean,
                           api: String = "config", action: String = "pair_backup") {
        val http = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        // With no saved gateway the call fails at once, on the calling thread, before any request
        // is built.
        if (ToolUtils.isEmpty(http)) {
            callback.onFail()
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["access_token"] = ToolUtils.getH100Token()
        params["action"] = action
        // The path is URL-encoded before it enters the map, so "/a b" is stored as "%2Fa+b".
        params[key] = URLEncoder.encode(path, "UTF-8")
        HSH100OKHttp.getInstance().get("$http/rest/1.1/$api", params, object : JsonResponseHandler() {
            override fun onSuccess(statusCode: Int, response: JSONObject?) {
                if (response == null) {
                    callback.onFail()
                } else if (wholeResponse) {
                    callback.onSuccess(response)
                } else if (response.optInt("code", -1) == 0) {
                    callback.onSuccess(response)
                } else {
                    KLog.e(TAG, "$key: $response")
                    callback.onFail()
                }
            }

            override fun onFailure(statusCode: Int, error_msg: String?) {
                KLog.e(TAG, "$key: $statusCode $error_msg")
                callback.onFail()
            }
        })
    }
}
