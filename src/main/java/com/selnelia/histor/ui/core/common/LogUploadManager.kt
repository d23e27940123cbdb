/*
 * Sends feedback records to the server and asks the server for a proxy address. The three send
 * methods fill in the device UUID, and in some cases the log type and serial, on an
 * HSFeedbackBean. They submit it through a new HSFeedbackManager and delete the bean's file only
 * when the reply code is 200. queryIpFromServer builds an API111 request from a MAC address and
 * stores the returned proxy host, port and MAC in FileConstants on success. It reports the result
 * to an optional Handler as message 2008 or 2009.
 */
package com.selnelia.histor.ui.core.common

import android.os.Handler

import com.socks.library.KLog
import com.selnelia.histor.constants.FileConstants
import com.selnelia.histor.feedback.HSFeedbackManager
import com.selnelia.histor.feedback.bean.HSFeedbackBean
import com.selnelia.histor.feedback.bean.HSLogType
import com.selnelia.histor.feedback.bean.getValue
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.network.server.HSRetrofitClient
import com.selnelia.histor.utils.ToolUtils
import com.selnelia.intel.net.WebBulidBody
import com.selnelia.intel.net.WebService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class LogUploadManager {

    var TAG: String = "LogUploadManager"

    /**
     * 异常上报后台
     */
    fun sendCrashReportsToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendCrashReportsToServer: ")
        ToolUtils.writeTestLog("1、文件名称：${mFeedbackBean.file?.name}")
        ToolUtils.writeTestLog("2、上传文件时间：${ToolUtils.getCurrentTime()}")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        // Overwrites whatever log type the caller set, so every report sent here is marked FATAL.
        mFeedbackBean.logType =
            getValue(HSLogType.FATAL)

        val manager = HSFeedbackManager()
        // The returned Disposable is not kept. Only code 200 deletes the file, so any other code
        // or an error leaves it on disk.
        manager.submit(mFeedbackBean).subscribe({ resultBean ->
            KLog.d(TAG, "成功: code " + resultBean.code + " msg: " + resultBean.msg)
            ToolUtils.writeTestLog("接口请求成功：${resultBean.msg}")
            if (resultBean.code == 200) {
                ToolUtils.writeTestLog("3、文件上传成功时间：${ToolUtils.getCurrentTime()}")
                mFeedbackBean.file?.delete()
            } else {
                ToolUtils.writeTestLog("文件上传失败时间：${ToolUtils.getCurrentTime()}")
            }
        }) { throwable ->
            KLog.e(TAG, "失败: " + throwable.message)
            ToolUtils.writeTestLog("接口请求失败：${throwable.message}")
            ToolUtils.writeTestLog("文件上传失败时间：${ToolUtils.getCurrentTime()}")
        }
    }

    /**
     * 连接异常上传后台
     */
    fun sendConnErrorToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendConnErrorToServer: ")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        // The log type is forced to CONNERROR, and envInfo is replaced with the current serial
        // number.
        mFeedbackBean.logType =
            getValue(HSLogType.CONNERROR)
        mFeedbackBean.envInfo = HSDeviceInfo.CURRENT_SN
        val manager = HSFeedbackManager()
        manager.submit(mFeedbackBean).subscribe({ resultBean ->
            KLog.d(TAG, "成功: code " + resultBean.code + " msg: " + resultBean.msg)
            if (resultBean.code == 200) {
                mFeedbackBean.file?.delete()
            } else {
                KLog.d(TAG, "失败: code " + resultBean.code + " msg: " + resultBean.msg)

            }
        }) { throwable ->
            KLog.e(TAG, "失败: " + throwable.message)
        }
    }


    /**
     * MQTT异常上传后台
     */
    fun sendMqttToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendMqttErrorToServer: ")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.envInfo = HSDeviceInfo.CURRENT_SN
        // Unlike the other two senders, this one does not assign logType, so the caller's value is
        // sent unchanged and is only logged here.
        KLog.d(TAG, mFeedbackBean.logType)
        val manager = HSFeedbackManager()
        manager.submit(mFeedbackBean).subscribe({ resultBean ->
            KLog.d(TAG, "成功: code " + resultBean.code + " msg: " + resultBean.msg)

            if (resultBean.code == 200) {
                mFeedbackBean.file?.delete()
            } else {
                KLog.d(TAG, "失败: code " + resultBean.code + " msg: " + resultBean.msg)

            }
        }) { throwable ->
            KLog.e(TAG, "失败: " + throwable.message)
        }
    }




    /**
     * 从服务器获取ip
     */
    fun queryIpFromServer(handler: Handler?, vararg parms: Any) {
        KLog.d(TAG, "queryIpFromServer: ")

        val mac: String
        // With no extra arguments the MAC comes from the current device. Any argument at all
        // switches to FileConstants.tempMac, because the arguments' values are never read.
        if (parms.isEmpty()) {
            val currentDevice = HSDeviceInfo.getCurrentDevice()
            mac = currentDevice.mac
        } else {

            mac = FileConstants.tempMac
        }

        val queryBuilder = WebBulidBody.buildBody(WebBulidBody.APICODE.API111, mac)

        // The request runs on the io scheduler and its result arrives on the Android main thread.
        // The FileConstants writes and Handler messages below therefore happen on the main thread.
        HSRetrofitClient.getInstance().create<WebService>(WebService::class.java)
            .queryServer(queryBuilder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resultBean ->
                if (resultBean.code == 200) {
                    FileConstants.deviceIp = resultBean.data.proxyServerHost
                    FileConstants.devicePort = resultBean.data.proxyPort
                    // Saves the queried MAC next to the host and port so that all three describe
                    // the same device.
                    FileConstants.mac = mac
                    if(handler!=null){
                        // The "h100_online" event is posted only inside this null check. A call
                        // with a null handler still updates FileConstants but posts no event.
                        handler.sendEmptyMessage(2008)
                        EventBus.getDefault().post("h100_online")
                    }
                    KLog.d(
                        TAG, "成功: code " + FileConstants.deviceIp
                                + " msg: " + resultBean.msg
                    )
                } else {
                    if(handler!=null){
                        // A non-200 reply leaves FileConstants untouched and reports 2009, the
                        // same code as a failed request.
                        handler.sendEmptyMessage(2009)
                    }
                    KLog.d(TAG, "失败: code " + resultBean.code + " msg: " + resultBean.msg)
                }
            }) { throwable ->
                if(handler!=null){
                    // A network or parsing error is reported with 2009, so the handler cannot tell
                    // it apart from a non-200 reply.
                    handler.sendEmptyMessage(2009)
                }
                KLog.e(TAG, "失败: " + throwable.message)
            }
    }

}
