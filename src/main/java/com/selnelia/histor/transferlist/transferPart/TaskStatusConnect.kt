/*
 * Keeps one combined task status for the current device and pushes it to every registered
 * TaskStatusView listener. The upload/download side is computed from the local transfer task
 * records. The copy/move side comes from a long-lived HTTP stream that the gateway keeps sending
 * status messages on. Each side change is merged with the other side's last value, and views are
 * refreshed only when the merged value changes or a device switch forces it. The object's init
 * runs initCurrentDeviceData, so first access resets the state, computes the upload side and may
 * open the stream.
 */
package com.selnelia.histor.transferlist.transferPart

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.socks.library.KLog
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.logger.XLog
import com.selnelia.histor.login.deviceinfo.HSDeviceBean
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.network.HSLongConnectOKHttp
import com.selnelia.histor.network.response.ResponseHandler
import com.selnelia.histor.transferlist.internalcopy.HSH100TaskManager
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao
import com.selnelia.histor.ui.view.TaskStatusView
import com.selnelia.histor.utils.HSH100Util
import com.selnelia.histor.utils.HSWIFIUtil
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.ToolUtils
import java.nio.charset.Charset
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

// 上传下载与复制任务状态的全局合并更新
object TaskStatusConnect {
    /**
     * TAG is also the key passed to HSLongConnectOKHttp.load and cancel, so cancelCopyConnect
     * stops exactly the stream opened here.
     */
    const val TAG = "TaskStatusConnect"
    /**
     * Set to true before the stream is opened and cleared in onFinish, onFailure and
     * cancelCopyConnect; initLongConnect returns early while it is true, so a second stream is not
     * opened from here.
     */
    internal var socketRunning = false
    /**
     * True from opening the stream until the first recognised status message, so taskCopyChange
     * refreshes views even when the merged value equals the current one.
     */
    internal var deviceChangeCopy = false
    /**
     * Same role as deviceChangeCopy for the upload side; initUploadData holds it true only while
     * it computes that side.
     */
    private var deviceChangeUpload = false
    /**
     * Keyed by view, so adding the same view again replaces its listener instead of adding a
     * second one.
     */
    private var listeners: HashMap<TaskStatusView, TaskStatusListener> = HashMap()
    private var upAndDownStatus = TASKS_STATUS.FINISH //上传下载状态
    private var copyAndMoveStatus = TASKS_STATUS.FINISH //复制移动状态
    /**
     * Last merged value sent to views; new merges are compared against it to skip redundant
     * refreshes.
     */
    private var taskStatus = TASKS_STATUS.FINISH   //真正传给view的总状态
    /**
     * Main-looper handler used only to post the delayed reconnect attempts.
     */
    internal var handler: Handler = Handler(Looper.getMainLooper())

    enum class TASKS_STATUS {
        ERROR, RUNNING, FINISH, PAUSE_ERROR
    }

    init {
        initCurrentDeviceData()
    }


    //上传下载状态更新
    fun taskUploadChange(tempStatus: TASKS_STATUS) {
        // Stored before merging so later copy updates merge against it; copy status is passed as
        // the leading side, e.g. copy RUNNING with upload FINISH gives RUNNING.
        upAndDownStatus = tempStatus
        val toUpdateStatus = merageStatus(copyAndMoveStatus, upAndDownStatus, false)
        XLog.e("TaskStatusConnect","上传前状态"+upAndDownStatus,"要更新的状态"+ tempStatus,"合并后状态"+ toUpdateStatus)
        if (toUpdateStatus != taskStatus || deviceChangeUpload) {
            XLog.e("TaskStatusConnect","需要更新的状态"+ toUpdateStatus, taskStatus)
            taskStatus = toUpdateStatus
            refreshTaskView()
        }
    }

    //复制状态更新
    fun taskCopyChange(tempStatus: TASKS_STATUS) {
        copyAndMoveStatus = tempStatus
        // Arguments are swapped relative to taskUploadChange, so here the upload side leads the
        // merge table; e.g. upload ERROR gives ERROR whatever the copy status is.
        val toUpdateStatus = merageStatus(upAndDownStatus, copyAndMoveStatus, true)
        KLog.e("TaskStatusConnect","复制前状态"+copyAndMoveStatus,"要更新的状态"+ upAndDownStatus, "合并后状态"+toUpdateStatus)

        if (toUpdateStatus != taskStatus || deviceChangeCopy) {
            XLog.e("TaskStatusConnect","需要更新的状态"+ toUpdateStatus, taskStatus)
            taskStatus = toUpdateStatus
            refreshTaskView()
        }
    }

    //上传下载任务完成/出错的状态改变
    fun taskStatusChange(){

        // With no current SN the list is empty, which falls into the FINISH branch below.
        val taskList = if (!HSDeviceInfo.CURRENT_SN.isNullOrEmpty()) {
            HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(HSDeviceInfo.CURRENT_SN)
        } else {
            ArrayList()
        }

        if (taskList.isNullOrEmpty()){
            taskUploadChange(TASKS_STATUS.FINISH)
        }else{
            var pauseError = false
            var hasError = false
            var finishNum = 0
            var pauseCount = 0

            // State 4 counts as finished, 5 or 9 stops the scan as an error, 2 counts as paused;
            // any other state is counted nowhere.
            for (i in 0 until taskList.size) {
                if (taskList[i].state == 4) {
                    finishNum++
                } else if (taskList[i].state == 5 || taskList[i].state == 9) {
                    hasError = true
                    break
                } else if (taskList[i].state == 2) {
                    pauseCount++
                }
            }

            // PAUSE_ERROR means every unfinished task is paused; e.g. 5 tasks with three in state
            // 4 and two in state 2 gives 2 == 5 - 3.
            if (pauseCount > 0 && pauseCount == taskList.size - finishNum) {
                pauseError = true
            }

            // If no branch matches, no update is sent and the upload side keeps its previous
            // value; e.g. states 4, 2 and a state outside the checked ones give finishNum 1 and
            // pauseCount 1, and 1 != 3 - 1.
            if (pauseError) {
                taskUploadChange(TASKS_STATUS.PAUSE_ERROR)
            } else if (hasError) {
                taskUploadChange(TASKS_STATUS.ERROR)
            } else if (finishNum == taskList.size) {
                taskUploadChange(TASKS_STATUS.FINISH)
            }
        }
    }

    //任务状态合并
    private fun merageStatus(
        currentStatus: TASKS_STATUS,
        tempStatus: TASKS_STATUS,
        isCopy: Boolean
    ): TASKS_STATUS {
        // Any pair not matched below leaves FINISH.
        var merged = TASKS_STATUS.FINISH
        // currentStatus selects the row and tempStatus the column; an ERROR in the leading side
        // wins outright.
        when (currentStatus) {
            TASKS_STATUS.ERROR -> {//错误，始终为错误
                merged = TASKS_STATUS.ERROR
            }

            TASKS_STATUS.PAUSE_ERROR -> {
                if (tempStatus == TASKS_STATUS.ERROR) {
                    merged = TASKS_STATUS.ERROR
                }
                if (tempStatus == TASKS_STATUS.RUNNING) {
                    merged = TASKS_STATUS.RUNNING
                }
                // Two paused sides merge to ERROR, while a finished other side keeps PAUSE_ERROR
                // whichever way isCopy is set.
                if (tempStatus == TASKS_STATUS.PAUSE_ERROR) {
                    merged = TASKS_STATUS.ERROR
                }

                if (isCopy) {
                    if (tempStatus == TASKS_STATUS.FINISH) {
                        merged = TASKS_STATUS.PAUSE_ERROR
                    }
                } else {
                    if (tempStatus == TASKS_STATUS.FINISH) {
                        merged = TASKS_STATUS.PAUSE_ERROR
                    }
                }
            }

            TASKS_STATUS.RUNNING -> {//执行中，除错误外都保持执行中
                if (tempStatus == TASKS_STATUS.ERROR) {
                    merged = TASKS_STATUS.ERROR
                }
                if (tempStatus == TASKS_STATUS.RUNNING) {
                    merged = TASKS_STATUS.RUNNING
                }
                if (tempStatus == TASKS_STATUS.PAUSE_ERROR) {
                    merged = TASKS_STATUS.RUNNING
                }
                if (tempStatus == TASKS_STATUS.FINISH) {
                    merged = TASKS_STATUS.RUNNING
                }
            }

            TASKS_STATUS.FINISH -> {//完成，所有状态都更新
                if (tempStatus == TASKS_STATUS.ERROR) {
                    merged = TASKS_STATUS.ERROR
                }
                if (tempStatus == TASKS_STATUS.RUNNING) {
                    merged = TASKS_STATUS.RUNNING
                }
                if (tempStatus == TASKS_STATUS.PAUSE_ERROR) {
                    merged = TASKS_STATUS.PAUSE_ERROR
                }
                if (tempStatus == TASKS_STATUS.FINISH) {
                    merged = TASKS_STATUS.FINISH
                }
            }
        }

        return merged
    }

    /**
     * Resets without notifying views; each caller follows it with refreshTaskView.
     */
    private fun initStatus() {
        upAndDownStatus = TASKS_STATUS.FINISH
        copyAndMoveStatus = TASKS_STATUS.FINISH
        taskStatus = TASKS_STATUS.FINISH
    }

    //断开长连接并重置状态
    fun resetTaskStutus() {
        // The stream is cancelled first, so no late message can overwrite the reset; views then
        // receive FINISH.
        cancelCopyConnect()
        initStatus()
        refreshTaskView()
    }

    //切换设备时，刷新状态
    fun initCurrentDeviceData() {
        XLog.e("TaskStatusConnect", "切换设备", HSDeviceInfo.CURRENT_SN)
        // Both sides return to FINISH before the new device's upload tasks are read.
        initStatus()
        initUploadData()
        refreshTaskView()

        // 切换设备时创建长连接
        val isOnline: Boolean = SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "isOnline", false) as Boolean
        if (isOnline) {
            XLog.e("TaskStatusConnect", "切换在线尝试长连接", HSDeviceInfo.CURRENT_SN)
            // When the new device has no internal copy tasks recorded, its device data is cleared
            // before the stream is opened.
            if (HSInternalTaskDao.getInstance().queryAllTasks(HSDeviceInfo.CURRENT_SN).size == 0) {
                HSH100TaskManager.getInstance().deleteDeviceData()
            }
            initLongConnect()
        }

    }

    private fun initUploadData() {
        // Devices below V1.25.0 skip this calculation; the upload side stays FINISH from
        // initStatus.
        if (!HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.25.0")) {
            return
        }
        // Held true while the status is computed so taskUploadChange refreshes views after a
        // switch even if the merged value is unchanged; it is cleared at the end even when no
        // update was sent.
        deviceChangeUpload = true
        // 上传和下载的状态判断
        val taskList = if (!HSDeviceInfo.CURRENT_SN.isNullOrEmpty()) {
            HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(HSDeviceInfo.CURRENT_SN)
        } else {
            ArrayList()
        }

        var pauseError = false
        var hasError = false
        var finishNum = 0
        var pauseCount = 0

        // States 5 and 9 count as errors here. An empty list gives finishNum == size == 0, which
        // yields FINISH.
        for (i in 0 until taskList.size) {
            if (taskList[i].state == 4) {
                finishNum++
            } else if (taskList[i].state == 5 || taskList[i].state == 9) {
                hasError = true
                break
            } else if (taskList[i].state == 2) {
                pauseCount++
            }
        }

        if (pauseCount > 0 && pauseCount == taskList.size - finishNum) {
            pauseError = true
        }

        if (pauseError) {
            taskUploadChange(TASKS_STATUS.PAUSE_ERROR)
        } else if (hasError) {
            taskUploadChange(TASKS_STATUS.ERROR)
        } else if (finishNum == taskList.size) {
            taskUploadChange(TASKS_STATUS.FINISH)
        }
        deviceChangeUpload = false
    }


    fun initLongConnect() {
        // The same version gate applies to the copy stream, so older devices never open it.
        if (!HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.25.0")) {
            return
        }

        KLog.e(TAG, "socketRunning" + socketRunning)
        if (socketRunning) {
            KLog.e(TAG, "Connection already exists")
            return
        }

        val token = ToolUtils.getH100Token()
        val url =
            HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        // Without a gateway URL or token the method returns with socketRunning still false, so a
        // later call can try again.
        if (url == null || url.isEmpty()) {
            return
        }
        if (token.isEmpty()) {
            return
        }

        val longConnectUrl =
            "$url/rest/1.1/task?access_token=$token" + "&action=get_all_task_status" + "&uuid=" + ToolUtils.getUUID(
                HSApplication.getContext()
            )

        // Both flags are set before load, so any call made while the request is in progress sees
        // socketRunning and returns.
        socketRunning = true
        deviceChangeCopy = true

        HSLongConnectOKHttp.getInstance()
            .load(TAG, longConnectUrl, object : ResponseHandler() {
                override fun onProgress(buffer: Buffer?) {
                    KLog.e(TAG, " long connection onProgress")
                    if (buffer != null && buffer.size() > 0) {
                        KLog.e(TAG, buffer.toString())
                        val response: String =
                            buffer.readString(Charset.forName("iso-8859-1"))
                        // 截取响应中的JSON部分再解析
                        if (response.contains("code") && response.contains("msg") && response.contains(
                                "{ "
                            )
                        ) {
                            socketRunning = true
                            // Anything before the first "{ " in the chunk is dropped, and the rest
                            // is parsed as one JSON object.
                            val responseJson = response.substring(response.indexOf("{ "))
                            val jsonObject = try {
                                JSONObject(responseJson)
                            } catch (e: JSONException) {
                                KLog.e(TAG, "incomplete status message")
                                // This return leaves only onProgress; the chunk is dropped and
                                // deviceChangeCopy stays true until a later message parses.
                                return
                            }
                            if (jsonObject.has("code") && jsonObject.get("code") == 0) {
                                    KLog.e(TAG, "task_status" + jsonObject.get("task_status"))
                                // task_status 0, 5, 2 and 4 map to RUNNING, ERROR, PAUSE_ERROR and
                                // FINISH; any other value sends no update.
                                if (jsonObject.get("task_status") == 0) {
                                    taskCopyChange(TASKS_STATUS.RUNNING)
                                } else if (jsonObject.get("task_status") == 5) {
                                    taskCopyChange(TASKS_STATUS.ERROR)
                                } else if (jsonObject.get("task_status") == 2) {
                                    taskCopyChange(TASKS_STATUS.PAUSE_ERROR)
                                } else if (jsonObject.get("task_status") == 4) {
                                    taskCopyChange(TASKS_STATUS.FINISH)
                                }

                            }
                            // Cleared after the first parsed message even when code is not 0, so
                            // later messages refresh views only when the merged value changes.
                            deviceChangeCopy = false
                        }
                    }
                }

                override fun onFinish() {
                    // Clearing both flags lets the delayed initLongConnect below open a new
                    // stream.
                    socketRunning = false
                    deviceChangeCopy = false

                    var isLogin = false
                    val deviceBean: HSDeviceBean? =  HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN)
                    isLogin = if (deviceBean!= null && deviceBean.isLogin == 1) {
                        true
                    } else {
                        false
                    }

                    if (HSWIFIUtil.isConnectNetwork(HSApplication.getInstance())) {
                        val isOnline: Boolean = SharedPreferencesUtil.getH100Param(
                            HSApplication.getInstance(),
                            "isOnline",
                            false
                        ) as Boolean
                        // A reconnect is scheduled 5000 ms later only when the network is up, the
                        // device is marked online, the current device bean has isLogin == 1 and
                        // CONNECT_MODE is set.
                        if (isOnline && isLogin && HSApplication.CONNECT_MODE!=null) {
                            handler.postDelayed(Runnable {
                                initLongConnect() }, 5000)
                        }
                    }
                    KLog.e(TAG, "onFinish()")
                }

                override fun onFailure(error_msg: String) {
                    KLog.e(TAG, "onFailure()" + error_msg)
                    socketRunning = false
                    deviceChangeCopy = false

                    var isLogin = false
                    val deviceBean: HSDeviceBean? = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN)
                    if (deviceBean != null && deviceBean.isLogin == 1) {
                        isLogin = true
                    }
                    if (HSWIFIUtil.isConnectNetwork(HSApplication.getInstance())) {
                        val isOnline: Boolean = SharedPreferencesUtil.getH100Param(
                            HSApplication.getInstance(),
                            "isOnline",
                            false
                        ) as Boolean
                        if (isOnline && isLogin && HSApplication.CONNECT_MODE!=null) {
                            // Only messages containing "timeout" or "Failed to connect" schedule a
                            // retry; after other failures the stream stays closed until
                            // initLongConnect is called again.
                            if (error_msg.contains("timeout") || error_msg.contains("Failed to connect")) {
                                KLog.e(TAG, "延迟重试" + System.currentTimeMillis())
                                handler.postDelayed(Runnable {
                                    initLongConnect() }, 5000)
                            }
                        }
                    }
                }
            })
    }

    fun addListener(
        taskStatusView: TaskStatusView,
        listener: TaskStatusListener
    ) {
        listeners[taskStatusView] = listener
        // The new listener receives the current merged status at once instead of waiting for the
        // next change.
        refreshTaskView()
    }

    fun removeListener(context: Context) {
        val iterator = listeners.entries.iterator()
        while (iterator.hasNext()) {
            // Every view whose context equals the given one is removed; removing through the
            // iterator avoids modifying the map while it is being iterated.
            if (iterator.next().key.context == context) {
                iterator.remove()
            }
        }
    }


    interface TaskStatusListener {
        fun refreshTaskStatus(status: TASKS_STATUS)
    }

    private fun refreshTaskView() {
        // Listeners are called in turn on the caller's thread with the same taskStatus value.
        for (listener in listeners.values) {
            listener.refreshTaskStatus(taskStatus)
        }
    }

    fun cancelCopyConnect() {
        // The flag is cleared before cancel, so a later initLongConnect is not blocked by the old
        // stream.
        socketRunning = false
        HSLongConnectOKHttp.getInstance().cancel(TAG)
    }
}
