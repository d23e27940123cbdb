package com.selnelia.histor.mvvm.repository

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.selnelia.histor.bean.HSFileItem
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.filesmodel.HSFileManager
import com.selnelia.histor.filesmodel.h100i.HSH100AllParseJson
import com.selnelia.histor.h100.FileCache.HSFileCacheManager
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.mvvm.all.FileItemsViewModel
import com.selnelia.histor.mvvm.network.AllNetwork
import com.selnelia.histor.network.HSH100OKHttp
import com.selnelia.histor.network.HSLongConnectOKHttp
import com.selnelia.histor.network.response.DownloadResponseHandler
import com.selnelia.histor.network.response.ResponseHandler
import com.selnelia.histor.utils.ToolUtils
import com.socks.library.KLog
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okio.Buffer

/**
 * Data of the file browser: disk list and rename through [AllNetwork], directory listing through the
 * device's streamed get_list, documents into the local file cache.
 */
object AllRepository {
    private const val TAG = "AllRepository"
    private const val LOAD_TAG = "all_load_path"
    /** Counts loadPath calls: only the latest one reports a failure, an older one was cancelled by it. */
    private var loadCount = 0

    suspend fun getDiskList(): HSH100DiskList = AllNetwork.getDiskList()

    suspend fun rename(fileItem: HSFileItem, newName: String): String = AllNetwork.rename(fileItem, newName)

    /**
     * Streams the listing of [path]. Pieces, the final count and error codes reach [listener] on the
     * main thread; a newer call cancels the stream of the older one.
     */
    fun loadPath(path: String, listener: FileItemsViewModel.ReceiveListener) {
        val http = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val token = ToolUtils.getH100Token()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    3003 -> {
                        @Suppress("UNCHECKED_CAST")
                        listener.onReceive(msg.obj as ArrayList<HSFileItemForOperation>)
                    }
                    3004 -> listener.onReceiveCount(msg.arg1)
                    444 -> listener.onFail(msg.arg1)
                    else -> listener.onFail(msg.what)
                }
            }
        }
        if (ToolUtils.isEmpty(http) || ToolUtils.isEmpty(token)) {
            handler.sendEmptyMessage(-1)
            return
        }
        HSLongConnectOKHttp.getInstance().cancel(LOAD_TAG)
        val load = ++loadCount
        val url = http + "/rest/1.0/file?access_token=" + token + "&action=get_list&path=" + URLEncoder.encode(path, "UTF-8")
        val parser = HSH100AllParseJson(path, HSFileManager.FileTypeFilter.NEW_H_ALL)
        HSLongConnectOKHttp.getInstance().load(LOAD_TAG, url, object : ResponseHandler() {
            override fun onProgress(buffer: Buffer) {
                if (buffer.size() > 0) {
                    parser.appendString(handler, buffer.readString(StandardCharsets.UTF_8))
                }
            }

            override fun onFailure(error_msg: String) {
                KLog.e(TAG, "loadPath $path: $error_msg")
                if (load == loadCount) {
                    handler.sendEmptyMessage(-1)
                }
            }
        })
    }

    /**
     * Downloads a document into the file cache folder under its own name.
     */
    fun downloadWebDoc(tag: String, url: String, fileItem: HSFileItem, handler: DownloadResponseHandler) {
        val dir = HSFileCacheManager.getInstance().cacheDir
        HSH100OKHttp.getInstance().download(tag, url, dir.absolutePath, fileItem.fileName, handler)
    }
}
