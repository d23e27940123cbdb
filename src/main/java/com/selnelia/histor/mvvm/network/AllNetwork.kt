/*
 * Wraps two callback-based HTTP calls to the device's REST API as suspend functions: fetching the
 * disk list and renaming a file. Each reads the saved HTTP gateway and the H100 token first, and
 * fails with HSIPOrTokenNullException when either is empty. It then builds a parameter map with
 * access_token and an action, and issues a GET through HSH100OKHttp. The response handler resumes
 * the suspended coroutine with the parsed result; HTTP failures become HSNetException with the
 * status code and message.
 */
package com.selnelia.histor.mvvm.network

import com.selnelia.histor.bean.HSFileItem
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.mvvm.base.HSException
import com.selnelia.histor.mvvm.base.HSIPOrTokenNullException
import com.selnelia.histor.mvvm.base.HSNetException
import com.selnelia.histor.network.HSH100OKHttp
import com.selnelia.histor.network.response.GsonResponseHandler
import com.selnelia.histor.network.response.JsonResponseHandler
import com.selnelia.histor.utils.HSH100Util
import com.selnelia.histor.utils.ToolUtils

import java.io.UnsupportedEncodingException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

/**
 * Holds no fields; each call builds its own parameter map and continuation.
 */
object AllNetwork {


    /**
     * 获取磁盘列表
     * @return 去掉未挂载的盘，内置盘在前，外接盘在后
     */
    suspend fun getDiskList(): HSH100DiskList {
        // Suspends the caller until one of the branches or callbacks below resumes the
        // continuation.
        return suspendCoroutine {
            val http = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
            val h100Token = ToolUtils.getH100Token()
            // The gateway address and the token must both be non-empty; otherwise the call fails
            // before any request is made.
            if (ToolUtils.isEmpty(http)||ToolUtils.isEmpty(h100Token)){
                it.resumeWithException(HSIPOrTokenNullException())
            }else {
                val paramsTemp: MutableMap<String, String> = java.util.HashMap()
                paramsTemp["access_token"] = h100Token
                paramsTemp["action"] = "get_space"
                // The mode parameter is added only when isSupportVersion accepts "V1.10.0".
                if (HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.10.0"))
                    paramsTemp["mode"] = "1"
                val url = "$http/rest/1.0/quota"
               HSH100OKHttp.getInstance().get(url, paramsTemp, object : GsonResponseHandler<HSH100DiskList?>() {
                    override fun onSuccess(statusCode: Int, response: HSH100DiskList?) {
                        // Sorts disks into two buckets, vol for external_disk 0 and usb for any
                        // other value, and drops unmounted ones. It then puts vol before usb, each
                        // bucket keeping the server's order. Example: [usb A, internal B,
                        // unmounted C] becomes [B, A].
                        val sortedList: MutableList<HSH100DiskList.DiskListBean> = java.util.ArrayList()
                        val vol: MutableList<HSH100DiskList.DiskListBean> = java.util.ArrayList()
                        val usb: MutableList<HSH100DiskList.DiskListBean> = java.util.ArrayList()
                        response ?: throw NullPointerException()
                        val diskList = response.disk_list
                        if (diskList.size > 0) {
                            for (i in diskList.indices) {
                                val status = diskList[i].status
                                val external_disk = diskList[i].external_disk
                                if (Constants.DISK_STATUS_UMOUNTED == status) {
                                    continue  //未挂载就不显示了
                                }
                                if (external_disk == 0) {
                                    vol.add(diskList[i])
                                } else {
                                    usb.add(diskList[i])
                                }
                            }
                            sortedList.addAll(vol)
                            sortedList.addAll(usb)
                        }
                        // Replaces the response's list in place before resuming, so the caller
                        // receives only the filtered, ordered disks; an empty server list stays
                        // empty.
                        response.disk_list = sortedList
                        it.resume(response)
                    }

                    override fun onFailure(statusCode: Int, error_msg: String?) {
                       // The status code and message are kept, unlike the plain HSException that
                       // rename uses for bad success payloads.
                       it.resumeWithException(HSNetException(statusCode,error_msg))
                    }
                })
            }
        }
    }

    /**
     * 重命名
     * @param newName 新名字，不带路径
     * @return 服务器返回的新路径
     */
    suspend fun rename( fileItem: HSFileItem, newName: String): String {
        return suspendCoroutine {
            val http = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
            val h100Token = ToolUtils.getH100Token()
            if (ToolUtils.isEmpty(http)||ToolUtils.isEmpty(h100Token)){
               it.resumeWithException(HSIPOrTokenNullException())
            }else{
                val paramsTemp: MutableMap<String, String> = java.util.HashMap()
                paramsTemp["access_token"] = h100Token
                paramsTemp["action"] = "rename"
                // Keeps the parent path up to and including the last slash, then appends the new
                // name. A directory ignores extraName; a file with a non-empty extraName gets it
                // added back after a dot. Example: /a/b/photo.jpg with extraName jpg and newName
                // pic becomes /a/b/pic.jpg.
                val old_name = fileItem.filePath
                val prebfix = fileItem.extraName
                var new_name: String
                if (fileItem.isDirectory) {
                    new_name = old_name.substring(0, old_name.lastIndexOf("/") + 1) +  newName
                } else if ("" != prebfix) {
                    new_name = old_name.substring(0, old_name.lastIndexOf("/") + 1) + newName + "." + prebfix
                } else {
                    new_name = old_name.substring(0, old_name.lastIndexOf("/") + 1) + newName
                }
                // Both names are URL-encoded as UTF-8 before going into the map; an encoding
                // failure resumes with that exception and returns from the lambda, so no request
                // is sent.
                try {
                    old_name?.let {
                        val oldName = java.net.URLEncoder.encode( it, "UTF-8")
                        paramsTemp["old_name"] = oldName
                    }
                    new_name?.let {
                        val newName = java.net.URLEncoder.encode(it, "UTF-8")
                        paramsTemp["new_name"] = newName
                    }
                } catch (e: UnsupportedEncodingException) {
                    it.resumeWithException(e)
                    return@suspendCoroutine
                }
                val url = "$http/rest/1.0/file"
                HSH100OKHttp.getInstance().get(url, paramsTemp, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject?) {
                        try {
                            // The new path comes from the "path" field. A missing field makes
                            // getString throw, and that case, like a null or empty value, resumes
                            // with the same HSException.
                            val newPath = response?.getString("path")
                            if (newPath != null && newPath.isNotEmpty()) {
                                it.resume(newPath)
                            }else{
                                it.resumeWithException(HSException("重命名失败"))
                            }
                        } catch (e: Exception) {
                            it.resumeWithException(HSException("重命名失败"))

                        }

                    }

                    // Request failures carry the status code and message in HSNetException,
                    // separate from the HSException used above for unusable success responses.
                    override fun onFailure(statusCode: Int, error_msg: String?) {
                        it.resumeWithException(HSNetException(statusCode, error_msg))
                    }
                })
            }
        }

    }

}
