/*
 * Backs a file-browsing screen for a device's disks: it fetches the disk list, enters a recognized
 * disk, loads directory listings piece by piece into fileItems, and reports counters and UI states
 * through LiveData for the fragment to observe. Navigation works through currentPath. loadPath
 * first tries to restore a snapshot from CacheDataManager's stack, which saveCache pushes before
 * leaving a directory, and otherwise asks AllRepository. Selection is kept twice, as each item's
 * isSelected flag and as selectFileItems, and each change rebuilds the bottom operation bar.
 * Rename, shortcut, protection and share or download actions work on selectFileItems, mostly its
 * first entry, and most of them end with quitEdit. A background thread sorts the current listing
 * into image, audio and video lists, using a lock and a scan counter so that results from an
 * outdated scan are thrown away.
 */
package com.selnelia.histor.mvvm.all

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.socks.library.KLog
import com.selnelia.histor.R
import com.selnelia.histor.backup.api.RequestApi
import com.selnelia.histor.backup.api.RequestApi.DiskStatusCallback
import com.selnelia.histor.bean.HSFileItem
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.bean.h100.HSH100DiskList.DiskListBean
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.filesmodel.HSTypeResource
import com.selnelia.histor.filesmodel.common.FileServiceManager
import com.selnelia.histor.h100.Cache.CacheData
import com.selnelia.histor.h100.Cache.CacheDataManager
import com.selnelia.histor.h100.FileCache.HSFileCacheManager
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource
import com.selnelia.histor.interfaces.Callback
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.mvvm.base.BaseViewModel
import com.selnelia.histor.mvvm.base.FileUIState
import com.selnelia.histor.mvvm.base.NoDataCallback
import com.selnelia.histor.mvvm.base.Sort
import com.selnelia.histor.mvvm.base.getOneFileLimit
import com.selnelia.histor.mvvm.base.handleBottomState
import com.selnelia.histor.mvvm.base.moreFileMultiOperateOnclick
import com.selnelia.histor.mvvm.base.getString
import com.selnelia.histor.mvvm.base.isMirror
import com.selnelia.histor.mvvm.base.isReadOnly
import com.selnelia.histor.mvvm.base.recognize
import com.selnelia.histor.mvvm.bean.OperateBean
import com.selnelia.histor.mvvm.bean.OperateBean.OPERATE_BOTTOM
import com.selnelia.histor.mvvm.bean.OperateBean.OPERATE_BOTTOM_VISIBLE
import com.selnelia.histor.mvvm.repository.AllRepository
import com.selnelia.histor.mvvm.repository.OperateManager
import com.selnelia.histor.network.response.DownloadResponseHandler
import com.selnelia.histor.transferlist.onlinedecompress.DecompressBean
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager
import com.selnelia.histor.utils.FileUtil
import com.selnelia.histor.utils.HandlerUtils
import com.selnelia.histor.utils.OfflineSpaceUtil
import com.selnelia.histor.utils.RegexUtil
import com.selnelia.histor.utils.ShareImageUtil
import com.selnelia.histor.utils.ToastUtil
import com.selnelia.histor.utils.ToolUtils
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Implements HandlerUtils.OnReceiveMessageListener so that messages sent to handler come back to
 * handlerMessage; the download helpers are given that handler.
 */
class FileItemsViewModel : BaseViewModel(), LifecycleObserver, HandlerUtils.OnReceiveMessageListener {
    val handler: HandlerUtils.HandlerHolder = HandlerUtils.HandlerHolder(this)
    /**
     * Holds the most recent download action; download stores it and then runs it at once on the
     * calling thread.
     */
    var downloadRunnable: Runnable? = null

    /**
     * Set to true when a category scan starts and to false by loadBack; the scanning thread checks
     * it before each item and stops once it is false, so it is volatile to make the main thread's
     * write visible there.
     */
    @Volatile
    var category: Boolean = false

    /**
     * When true, a non-empty listing reported by onReceiveCount switches on edit mode; only
     * enterDisk changes it.
     */
    var isExport = false

    /**
     * When true, the downloadWebDoc callbacks post no progress, finish or ordinary failure
     * messages.
     */
    var isCancel = false

    /**
     * Adapter position of the selected item restored from a snapshot, or -1 when there is none.
     */
    var selectPos: Int = -1

    /**
     * position and offset are reset by every loadPath and are filled only when a cached snapshot
     * is restored.
     */
    var position: Int = 0 //列表位置记录
    var offset: Int = 0 //面板距离顶部距离
    var mode: HSFileItemsFragment.Mode = HSFileItemsFragment.Mode.DEFAULT
    /**
     * Receives the list index plus one of the item whose decompress progress just changed.
     */
    var operateTagDecompress = MutableLiveData<Int?>() //刷新
    var operateTag = MutableLiveData<OperateBean?>() //底部操作Bean

    /**
     * The current listing in the order received; createFolder inserts at index 0 without sorting
     * again.
     */
    var fileItems = arrayListOf<HSFileItemForOperation>()
    /**
     * Counter bumped by fileItemChanged after each recount; while its value is still null, plus
     * keeps it null, but setting it still notifies observers.
     */
    var fileItemChanged = MutableLiveData<Int?>()

    /**
     * Must stay consistent with the isSelected flags; prepareSelectFileItem replaces the whole
     * list rather than changing it in place.
     */
    var selectFileItems = arrayListOf<HSFileItemForOperation>()
    val selectFileItemsChanged = MutableLiveData<Int?>()
    /**
     * Counts the items that selectAll skipped as read-only, or as mirrors while showMirror is
     * false.
     */
    var unSelectableNum = 0

    var isEdit = MutableLiveData<Boolean>()

    var currentPath = MutableLiveData<String?>()
    var rootPath = MutableLiveData<String?>()

    var disk = MutableLiveData<DiskListBean?>()
    var diskListChanged = MutableLiveData<Int?>()

    var sortMode = MutableLiveData<Int?>()

    /**
     * Recomputed from scratch by fileItemChanged; mirrorNum counts only directories, so it is
     * never larger than dirNum.
     */
    var dirNum = 0
    var fileNum = 0
    var mirrorNum = 0

    /**
     * When false, selectAll leaves mirror items out of the selection.
     */
    var showMirror = false

    var newFileFolder = MutableLiveData<HSFileItem?>()

    var isAct = true

    var uiState = MutableLiveData<FileUIState?>()

    var sn = ""

    var uploadShow = true

    /**
     * The background scan in getCategoryFilePath writes these four lists while holding
     * categoryLock; each new scan clears them.
     */
    var imageList: ArrayList<String> = arrayListOf()
    var audioList: ArrayList<HSFileItem> = arrayListOf()
    var videoList: ArrayList<HSFileItem> = arrayListOf()
    var imageFiles: ArrayList<HSFileItemForOperation> = arrayListOf()
    private val categoryLock = Any()
    /**
     * Generation number for category scans; a thread that sees a different value knows a newer
     * scan has started and drops its results.
     */
    @Volatile
    private var categoryScan = 0

    /**
     * downloadWebDoc posts messages here: what 102 carries a progress percentage in arg1, 101
     * carries the downloaded file path in obj, and 103 carries a failure code in arg1.
     */
    var docMessage = MutableLiveData<Message?>()

    /**
     * The default argument is read when the call is made. The cache lookup compares snapshots
     * against currentPath.value and the global Sort.sort, not against the path argument, so a
     * snapshot saved under another sort order is passed over.
     */
    fun loadPath(path: String? = currentPath.value) {
        position = 0
        offset = 0
        selectPos = -1
        unSelectableNum = 0
        //从缓存中恢复当前路径的数据，并移除该缓存及其之后的缓存
        val instance = CacheDataManager.getAllIns()
        // The stack is walked from the oldest snapshot. On a match, the matched snapshot and every
        // one pushed after it are popped: with three entries and a match at index 1, 3 - 1 = 2
        // pops leave only the first entry.
        instance.dataStack.forEachIndexed { index, it ->
            if (currentPath.value == it.path && Sort.sort == it.sortMode) {
                fileItems.clear()
                fileItems.addAll(it.fileItems)
                position = it.position
                offset = it.offset
                selectPos = it.selectItemPosition
                val size = instance.dataStack.size
                for (i in index until size) {
                    instance.dataStack.pop()
                }
                KLog.e(TAG, "取出：" + it.path + ", " + fileItems.size)
                uiState.value = FileUIState.FINISH
                // A restored listing still needs its counters recomputed and a fresh category
                // scan, just like a listing from the network.
                fileItemChanged()
                getCategoryFilePath()
                return
            }
        }

        if (!path.isNullOrEmpty()) {
            uiState.value = FileUIState.LOADING
            // The listener keeps the path it was asked for, so pieces that arrive after the user
            // has moved elsewhere are ignored; uiState is still set to FINISH for them.
            AllRepository.loadPath(path, object : ReceiveListener(path) {
                override fun onReceive(piece: ArrayList<HSFileItemForOperation>) {
                    super.onReceive(piece)
                    if (this.path == currentPath.value) {
                        // count is already 1 on the first piece because super.onReceive ran first;
                        // only that piece clears the old listing, and later pieces are appended.
                        if (count == 1) {
                            fileItems.clear()
                            KLog.e(TAG, "onReceive")
                        }
                        fileItems.addAll(piece)
                        fileItemChanged()
                        getCategoryFilePath()
                    }
                    uiState.value = FileUIState.FINISH
                }

                override fun onReceiveCount(count: Int) {
                    // A count of zero clears the listing and shows the empty state; the counters
                    // are not recomputed here.
                    if (count == 0) {
                        fileItems.clear()
                        uiState.value = FileUIState.EMPTY
                    } else {
                        uiState.value = FileUIState.FINISH
                        if (isExport) {
                            isEdit.value = true
                        }
                    }
                }

                override fun onFail(code: Int) {
                    fileItems.clear()
                    // Each known error code maps to its own UI state. Code -10 calls loadPath
                    // again with whatever currentPath holds at that moment, and any other code
                    // becomes FAIL.
                    when (code) {
                        Constants.TOKEN_INVALID -> uiState.value = FileUIState.NOT_LOGIN
                        Constants.DISK_NOT_EXIST -> uiState.value = FileUIState.DISK_NOT_EXIST
                        Constants.DISK_FORMATTING -> uiState.value = FileUIState.DISK_FORMATTING
                        Constants.FILE_NOT_EXIST -> uiState.value = FileUIState.FILE_NOT_EXIST
                        Constants.QUERY_FAIL_OUTSTORAGE -> uiState.value = FileUIState.NO_AUTH
                        Constants.DISK_NOT_RECOGNIZE -> uiState.value = FileUIState.DISK_NOT_RECOGNIZE
                        -10-> loadPath()
                        else -> uiState.value = FileUIState.FAIL
                    }
                }
            })
        } else {
            uiState.value = FileUIState.FAIL
        }
    }

    /**
     * Counts the pieces delivered for one request; subclasses that override onReceive must call
     * super first, as loadPath does, so that count is 1 on the first piece.
     */
    abstract class ReceiveListener(val path: String?) {
        var count = 0
        abstract fun onReceiveCount(count: Int)
        abstract fun onFail(code: Int = 0)
        open fun onReceive(piece: ArrayList<HSFileItemForOperation>) {
            count++
        }
    }

    /**
     * Recounts from the whole list instead of adjusting the numbers: three folders, one of them a
     * mirror, plus two files give dirNum 3, mirrorNum 1 and fileNum 2.
     */
    private fun fileItemChanged() {
        dirNum = 0
        mirrorNum = 0
        fileNum = 0
        fileItems.forEach {
            if (it.fileItem.isDirectory) {
                dirNum++
                if (isMirror(it.fileItem)) {
                    mirrorNum++
                }
            } else {
                fileNum++
            }
        }
        fileItemChanged.value = fileItemChanged.value?.plus(1)
    }

    /**
     * A null disk means nothing could be entered. Otherwise the snapshot stack is cleared first so
     * that snapshots from the previous disk cannot be restored.
     */
    fun enterDisk(bean: DiskListBean?, export: Boolean = false) {
        if (bean == null) {
            uiState.value = FileUIState.ALL_DISK_NOT_RECOGNIZE
            return
        }
        clearCache()
        disk.value = bean
        // Only mounted, read-only or share disks set the paths and the export flag; for any other
        // status disk changes while rootPath and currentPath keep their old values.
        if (Constants.DISK_STATUS_MOUNTED == bean.status
                || Constants.DISK_STATUS_ONLY_READ == bean.status
                || "share" == bean.disk_type) {
            rootPath.value = bean.disk_path
            currentPath.value = bean.disk_path
            isExport = export
        }
    }

    /**
     * 100 MiB, which is 104,857,600 bytes, compared by share against the total size of the
     * selection.
     */
    private val shareSizeLimit = 100 * 1024 * 1024

    /**
     * Sets LOADING, then enters the first non-share disk that recognize accepts. It sets the paths
     * through enterDisk and does not fetch a listing itself.
     */
    fun getDiskListAndLoadPath() {
        uiState.value = FileUIState.LOADING
        RequestApi.getInstance().getDiskList(object : DiskStatusCallback {
            override fun onSuccess(statusCode: Int, diskList: HSH100DiskList) {
                diskListChanged.value = diskListChanged.value?.plus(1)
                diskList.disk_list?.forEach {
                    if ("share" != it.disk_type) {
                        if (recognize(it)) {
                            enterDisk(it)
                            // forEach is inline, so this return leaves onSuccess and skips the
                            // state updates below.
                            return
                        }
                    }
                }
                // A non-empty list with no recognized disk and a missing or empty list lead to
                // different states.
                if (diskList.disk_list != null && diskList.disk_list.size != 0) {
                    uiState.value = FileUIState.ALL_DISK_NOT_RECOGNIZE
                } else {
                    uiState.value = FileUIState.NO_DISK_LIST_FAIL
                }
            }

            override fun onFail(statusCode: Int, error_msg: String?) {
                uiState.value = FileUIState.FAIL
            }
        })
    }

    /**
     * Enters the first disk whose disk_type equals diskType; if there is none, the state becomes
     * FINISH and disk keeps its old value.
     */
    fun getDiskListAndEnterCurrentDisk(diskType: String) {
        uiState.value = FileUIState.LOADING
        RequestApi.getInstance().getDiskList(object : DiskStatusCallback {
            override fun onSuccess(statusCode: Int, diskList: HSH100DiskList) {
                diskListChanged.value = diskListChanged.value?.plus(1)
                diskList.disk_list?.forEach {
                    if (it.disk_type == diskType) {
                        enterDisk(it)
                        return
                    }
                }
                uiState.value = FileUIState.FINISH
            }

            override fun onFail(statusCode: Int, error_msg: String?) {
                uiState.value = FileUIState.FAIL
            }
        })
    }

    /**
     * An index past the end, or an item that isReadOnly rejects, changes nothing. The item's flag
     * and selectFileItems are toggled together, and then the bottom bar is rebuilt.
     */
    fun changeSelect(pos: Int) {
        if (pos >= fileItems.size) {
            return
        }
        val hsFileOperation = fileItems[pos]
        val hsFileItem = hsFileOperation.fileItem
        if (isReadOnly(hsFileItem)) {
            return
        }
        if (hsFileItem.isSelected) {
            hsFileItem.isSelected = false
            selectFileItems.remove(hsFileOperation)
        } else {
            hsFileItem.isSelected = true
            selectFileItems.add(hsFileOperation)
        }
        selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)

        moreFileOperateOnClick()
    }

    /**
     * Clears the flag on each selected item before emptying the list, so that no item stays marked
     * after it leaves the selection.
     */
    private fun deSelectAll() {
        selectFileItems.forEach {
            val hsFileItem = it.fileItem
            hsFileItem.isSelected = false
        }
        selectFileItems.clear()

        selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)
    }

    /**
     * The list is cleared first so that repeated calls do not add duplicates. Example: five items,
     * one read-only and one mirror with showMirror false, give three selected and unSelectableNum
     * 2.
     */
    fun selectAll() {
        selectFileItems.clear()
        unSelectableNum = 0
        fileItems.forEach {
            val hsFileItem = it.fileItem
            if (isReadOnly(hsFileItem)) {
                unSelectableNum++
                return@forEach
            }
            if (!showMirror && isMirror(hsFileItem)) {
                unSelectableNum++
                return@forEach
            }
            hsFileItem.isSelected = true
            selectFileItems.add(it)
        }

        selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)

        moreFileOperateOnClick()
    }

    /**
     * Every action that ends edit mode goes through here, so that both the flags and the list are
     * cleared.
     */
    fun quitEdit() {
        deSelectAll()
        isEdit.value = false
    }

    /**
     * Builds a new selection. Items that cannotDelete accepts are unflagged and dropped, and all
     * other items are kept. Returns true if any item was dropped or any item passes canDelete: for
     * [dropped, canDelete, other] the result is [canDelete, other] and true, while [other] alone
     * gives false. selectFileItemsChanged is not bumped.
     */
    fun prepareSelectFileItem(): Boolean {
        val temp = arrayListOf<HSFileItemForOperation>()
        var can = false
        selectFileItems.forEach {
            if (cannotDelete(it)) {
                it.fileItem.isSelected = false
                can = true
            } else {
                if (canDelete(it)) {
                    temp.add(it)
                    can = true
                } else {
                    temp.add(it)
                }
            }
        }
        selectFileItems = temp
        return can
    }

    /**
     * Writable items always return false; for items that cannot be written, any of the listed
     * double_backup_status or file_attr values makes the check true.
     */
    private fun cannotDelete(it: HSFileItemForOperation): Boolean {
        if (!it.fileItem.isCanWrite) {
            if (it.fileItem.double_backup_status == 2) return true
            if (it.fileItem.double_backup_status == 3) return true
            if (it.fileItem.double_backup_status == 6) return true
            if (it.fileItem.double_backup_status == 7) return true
            if (it.fileItem.file_attr == 1) return true
            if (it.fileItem.file_attr == 3) return true
            if (it.fileItem.file_attr == 11) return true
            if (it.fileItem.file_attr == 5) return true
            if (it.fileItem.file_attr == 12) return true
            if (it.fileItem.file_attr == 6) return true
            if (it.fileItem.file_attr == 14) return true
            if (it.fileItem.file_attr == 20) return true
            if (it.fileItem.file_attr == 21) return true
        }
        return false
    }

    /**
     * Only checked after cannotDelete is false, so an item with status 1 and one of the listed
     * file_attr values is still dropped.
     */
    private fun canDelete(it: HSFileItemForOperation): Boolean {
        if (!it.fileItem.isCanWrite) {
            if (it.fileItem.double_backup_status == 1) return true
        }
        return false
    }

    /**
     * Stops any running category scan. A path with no parent, such as "/" or an empty string,
     * returns false and leaves currentPath as it is. "/data/x" becomes "data" after formatPath.
     */
    fun loadBack(): Boolean {
        category = false
        var result = false
        val parentFile = File(currentPath.value.orEmpty()).parentFile
        if (parentFile != null) {
            currentPath.value = formatPath(parentFile.absolutePath)
            result = true
        }
        return result
    }

    /**
     * "/data" becomes "data", while "/drives/usb" is kept unchanged; any path that starts with
     * "/drives", including "/drivesX", keeps its slash.
     */
    private fun formatPath(path: String): String {//去掉开头的"/"，以/drives开头的路径除外
        var currentPath = path
        if (currentPath.startsWith("/") && !currentPath.startsWith("/drives")) {
            currentPath = currentPath.substring(1)
        }
        return currentPath
    }

    fun isRootNow(): Boolean {
        return rootPath.value == currentPath.value
    }

    fun isDiskNow(): Boolean {
        return currentPath.value == disk.value?.disk_path
    }

    /**
     * Pushes a snapshot before leaving the directory, for loadPath to restore later. The list is
     * copied, but the item objects are shared. The cast requires a LinearLayoutManager and throws
     * otherwise. If no child is attached, position and offset keep CacheData's defaults.
     */
    fun saveCache(recyclerView: RecyclerView, selectPos: Int, currentFileItem: HSFileItem) {
        val instance = CacheDataManager.getAllIns()
        val cacheData = CacheData()
        cacheData.path = currentPath.value
        cacheData.fileItems = arrayListOf()
        cacheData.fileItems.addAll(fileItems)
        // The sort falls back to the global Sort.sort, the same value loadPath compares against.
        cacheData.sortMode = sortMode.value ?: Sort.sort
        cacheData.fileItem = currentFileItem
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val view = layoutManager.getChildAt(0)//当前列表视图顶端与列表顶部的距离
        if (view != null) {
            cacheData.position = layoutManager.getPosition(view)//当前列表视图item在list中的位置
            cacheData.offset = view.top
        }
        cacheData.selectItemPosition = selectPos
        instance.pushData(cacheData)
    }

    fun clearCache() {
        CacheDataManager.getAllIns().clearData()
    }

    /**
     * Name-ascending becomes name-descending; any other current sort, a time sort included,
     * becomes name-ascending. Both the global Sort.sort and the observable sortMode are updated.
     */
    fun changeSortName() {
        if (Sort.sort == Sort.SORT_TYPE_BY_NAME_UP) {
            Sort.sort = Sort.SORT_TYPE_BY_NAME_DOWN
            sortMode.value = Sort.SORT_TYPE_BY_NAME_DOWN
        } else {
            Sort.sort = Sort.SORT_TYPE_BY_NAME_UP
            sortMode.value = Sort.SORT_TYPE_BY_NAME_UP
        }
    }

    /**
     * Same toggle for time: only time-ascending goes to time-descending, and every other sort goes
     * to time-ascending.
     */
    fun changeSortTime() {
        if (Sort.sort == Sort.SORT_TYPE_BY_TIME_UP) {
            Sort.sort = Sort.SORT_TYPE_BY_TIME_DOWN
            sortMode.value = Sort.SORT_TYPE_BY_TIME_DOWN
        } else {
            Sort.sort = Sort.SORT_TYPE_BY_TIME_UP
            sortMode.value = Sort.SORT_TYPE_BY_TIME_UP
        }
    }

    /**
     * Runs in viewModelScope and always renames selectFileItems[0], whatever is passed in. With a
     * non-null argument it then starts the restore request; otherwise it updates the local item's
     * path and name. Both outcomes end in quitEdit.
     */
    fun rename(hsFileOperation: HSFileItemForOperation?, newName: String) {
        viewModelScope.launch {
            try {
                val path = AllRepository.rename(selectFileItems[0].fileItem, newName)
                try {
                    if (hsFileOperation != null) {
                        ToastUtil.showShortToast(R.string.rename_file_success)
                        // The restore request reads selectFileItems[0] right away, so it has to
                        // start before quitEdit below clears the selection.
                        sendProtectRestroeOneFileReq()
                    } else if (selectFileItems.size > 0) {
                        ToastUtil.showShortToast(R.string.rename_file_success)
                        selectFileItems[0].fileItem.filePath = path
                        selectFileItems[0].fileItem.fileName = FileUtil.getFileName(path)
                    }
                } catch (ex: java.lang.Exception) {
                    ToastUtil.showShortToast(R.string.rename_file_fail)
                }
            } catch (ex: java.lang.Exception) {
                ToastUtil.showShortToast(R.string.rename_file_fail)
            }
            quitEdit()
        }
    }

    /**
     * Checks run in this order: empty, longer than 64 characters, rejected by RegexUtil, then a
     * leading dot; the first failing check shows its toast and stops.
     */
    fun createFolder(newName: String?) {
        if (newName.isNullOrEmpty()) {
            ToastUtil.showShortToast(R.string.name_not_null)
            return
        }
        if (newName.length > 64) {
            ToastUtil.showShortToast(R.string.tip_create_folder)
            return
        }
        if (RegexUtil.isReName(newName)) {
            ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename)
            return
        }
        if (newName.substring(0, 1) == ".") {
            ToastUtil.showShortToast(R.string.rename_no_point)
            return
        }
        FileServiceManager.getInstance(HSApplication.getContext()).mkdirByH100(currentPath.value, newName, object : FileServiceManager.CreateFolderCallBack {
            override fun createFolderSuccess(`object`: Any) {
                ToastUtil.showShortToast(getString(R.string.create_folder_success))
                val jsonObject = `object` as JSONObject
                val path = jsonObject.optString("path")
                val hsFileItem = HSFileItem()
                hsFileItem.filePath = path
                // mtime is converted from seconds to milliseconds, so 12 becomes 12000.
                hsFileItem.modifyDate = jsonObject.optLong("mtime") * 1000
                // A path without "/" gives lastIndexOf -1, so the whole path becomes the name.
                val fileName = path.substring(path.lastIndexOf("/") + 1)
                hsFileItem.fileName = fileName
                hsFileItem.file_attr = 0
                hsFileItem.double_backup_status = 0
                hsFileItem.menuFileType = 1
                hsFileItem.isDirectory = true
                hsFileItem.isWriteable = true
                val op = HSFileItemForOperation().apply {
                    this.fileItem = hsFileItem
                }
                // The new folder is put at the top of the list without sorting again, and the
                // counters are recomputed.
                fileItems.add(0, op)
                fileItemChanged()
                newFileFolder.value = hsFileItem
            }

            override fun createFolderFail(code: Int) {
                ToastUtil.showShortToast(getString(R.string.create_folder_fail))
            }
        })
    }

    /**
     * Called after the server has deleted the selection; removeAll matches with equals, then the
     * counters are recomputed and edit mode ends.
     */
    fun deleteSuc() {
        fileItems.removeAll(selectFileItems)
        fileItemChanged()
        quitEdit()
    }

    /**
     * Acts only on the first selected item. If encoding fails, the raw path and name are sent. On
     * success op is stored as the item's shortcut value; on failure nothing changes and edit mode
     * stays on.
     */
    fun changeShortcut(activity: Activity, op: Int) {
        if (selectFileItems.size > 0) {
            val hsFileItem = selectFileItems[0].fileItem
            var filePath = hsFileItem.filePath
            var fileName = hsFileItem.fileName
            try {
                filePath = URLEncoder.encode(filePath, "UTF-8")
                fileName = URLEncoder.encode(fileName, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            val shortcutsRepository = HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(HSApplication.getContext()), HSShortcutsLocalDataSource.getInstance())
            shortcutsRepository.setShortcutsAttr(activity, op, filePath, fileName, object : NoDataCallback {
                override fun onSuc() {
                    hsFileItem.shortcut = op
                    quitEdit()
                }

                override fun onFail() {

                }
            })
        }
    }

    /**
     * Sums the sizes of every selected item. op is compared against localized strings, so the
     * caller must pass the same resource text; any other value does nothing.
     */
    fun download(activity: Activity?, op: String) {
        var size: Long = 0
        selectFileItems.forEach {
            size += it.fileItem.fileSize
        }
        if (getString(R.string.download_to_loacal_album) == op) {
            // Only the album branch checks free space; the offline-space branch below starts
            // without a size check.
            if (OfflineSpaceUtil.isHasSpace(activity, size)) {
                val file = File(HSApplication.HIKBOX_PHOTO)
                if (file.exists()) {
                    downloadRunnable = Runnable {
                        OfflineSpaceUtil.h100DownloadToMobile(activity, selectFileItems, null, HSApplication.HIKBOX_PHOTO, handler)
                    }
                    downloadRunnable?.run()
                } else {
                    // mkdir creates a single level, so it returns false if the parent directory is
                    // missing, and then only a failure toast is shown.
                    if (file.mkdir()) {
                        downloadRunnable = Runnable {
                            OfflineSpaceUtil.h100DownloadToMobile(activity, selectFileItems, null, HSApplication.HIKBOX_PHOTO, handler)
                        }
                        downloadRunnable?.run()
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail)
                    }
                }
            }
        } else if (getString(R.string.add_to_downloaded) == op) {
            downloadRunnable = Runnable {
                OfflineSpaceUtil.h100DownloadToOfflineSpace(activity, selectFileItems, handler)
            }
            downloadRunnable?.run()
        }
    }

    /**
     * Builds a gateway download URL for each selected item and stores it on the item, then shares
     * only if the total size is within shareSizeLimit. Two 60 MiB files add up to 125,829,120
     * bytes, which is over the limit, so a toast is shown instead.
     */
    fun share(activity: Activity?) {
        val filePath = HSApplication.CACHE
        if (selectFileItems.size > 0) {
            val newFiles = ArrayList<String>()
            val fileUrls = ArrayList<String>()
            val hsFileItems = java.util.ArrayList<HSFileItem>()
            var size: Long = 0
            for (hsFileOperation in selectFileItems) {
                var fileNameTemp = FileUtil.createNewFileName(filePath, hsFileOperation.fileItem.fileName)
                do {
                    fileNameTemp = FileUtil.createNewFileName(fileNameTemp)
                } while (newFiles.contains(fileNameTemp))
                var encodePath: String? = null
                try {
                    encodePath = URLEncoder.encode(hsFileOperation.fileItem.filePath, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                val saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                val accessToken = ToolUtils.getH100Token()
                if (!TextUtils.isEmpty(saveGateWay)) {
                    val fileUrl = "$saveGateWay/rest/1.0/file?access_token=$accessToken&action=download&path=$encodePath"
                    fileUrls.add(fileUrl)
                    hsFileOperation.fileItem.fileUrl = fileUrl
                    hsFileItems.add(hsFileOperation.fileItem)
                } else {
                    // An empty gateway ends the method without a toast, but URLs already written
                    // to earlier items stay on them.
                    return
                }
                size += hsFileOperation.fileItem.fileSize
            }
            if (fileUrls.size > 0) {
                if (size > shareSizeLimit) {
                    ToastUtil.showShortToast(R.string.too_large_file_tip)
                } else {
                    ShareImageUtil(activity).checkAll(hsFileItems)
                }
            }
        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip)
        }
    }

    /**
     * Only what 9900 is handled, and it ends edit mode; every other message is ignored.
     */
    override fun handlerMessage(msg: Message?) {
        if (msg?.what == 9900) {
            quitEdit()
        }
    }

    /**
     * Works on a copy of fileItems so that the main thread can change the list meanwhile. Bumping
     * categoryScan and clearing the lists happen under the same lock, so a new scan starts from
     * empty lists.
     */
    fun getCategoryFilePath() {
        val items = ArrayList(fileItems)
        val scan = synchronized(categoryLock) {
            imageList.clear()
            videoList.clear()
            audioList.clear()
            imageFiles.clear()
            ++categoryScan
        }
        category = true
        // Any exception stops the thread silently, leaving the lists partly filled.
        Thread {
            try {
                val saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                if (items.isNotEmpty()) {
                    val size = items.size
                    for (i in 0 until size) {
                        // Stops when loadBack cleared the flag or when a newer scan has started.
                        if (!category || scan != categoryScan) break
                        val operation = items[i]
                        if (operation.fileItem == null) continue
                        val extraName = operation.fileItem.extraName
                        if (HSTypeResource.get().isImageFile(extraName)) {
                            synchronized(categoryLock) {
                                // Checked again under the lock because a newer scan could have
                                // cleared the lists between the loop check and this add.
                                if (scan == categoryScan) {
                                    imageList.add(operation.fileItem.filePath)
                                    imageFiles.add(operation)
                                }
                            }
                        } else if (HSTypeResource.get().isAudioFile(extraName) || HSTypeResource.get().isVideoFile(extraName)) {
                            // Audio and video entries are copies whose filePath is a tokenized
                            // download URL; the original items are not changed.
                            val accessToken = ToolUtils.getH100Token()
                            val url = "$saveGateWay/rest/1.0/file?access_token=$accessToken&action=download&path=" +
                                    URLEncoder.encode(operation.fileItem.filePath, "UTF-8")
                            val temp = HSFileItem()
                            temp.filePath = url
                            temp.fileName = operation.fileItem.fileName
                            temp.fileSize = operation.fileItem.fileSize
                            temp.modifyDate = operation.fileItem.modifyDate
                            synchronized(categoryLock) {
                                if (scan == categoryScan) {
                                    if (HSTypeResource.get().isAudioFile(extraName)) {
                                        audioList.add(temp)
                                    } else if (HSTypeResource.get().isVideoFile(extraName)) {
                                        videoList.add(temp)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }.start()
    }

    /**
     * Every callback posts to the main looper before setting docMessage, because LiveData.setValue
     * must run on the main thread.
     */
    fun downloadWebDoc(docUrl: String, fileItem: HSFileItem) {
        AllRepository.downloadWebDoc("downLoadTag", docUrl, fileItem, object : DownloadResponseHandler() {

            override fun onProgress(currentBytes: Long, totalBytes: Long) {
                if (!isCancel) {
                    // 512 of 2048 bytes gives 25; a total of zero or less gives 0, and the result
                    // is clamped to the range 0 to 100.
                    var progress: Int = if (totalBytes > 0) (currentBytes.toFloat() / totalBytes * 100).roundToInt() else 0
                    if (progress < 0) {
                        progress = 0
                    } else if (progress > 100) {
                        progress = 100
                    }
                    val msg: Message = Message().apply {
                        what = 102
                        arg1 = progress
                    }
                    Handler(Looper.getMainLooper()).post { docMessage.value = msg }

                }
            }

            override fun onProgressWithSpeed(currentBytes: Long, totalBytes: Long, netSpeed: Long) {}

            override fun onFinish(download_file: File) {
                if (!isCancel) {
                    // The file is handed to the cache manager before the finish message is posted.
                    HSFileCacheManager.getInstance().onDownloadFinish(fileItem, download_file)
                    val message = Message().apply {
                        what = 101
                        obj = download_file.path
                    }
                    Handler(Looper.getMainLooper()).post { docMessage.value = message }

                }
            }

            override fun onFailure(error_msg: String) {
                // A -1118 failure is reported even after cancel.
                if (error_msg.contains("-1118")) {
                    val msg = Message().apply {
                        what = 103
                        arg1 = -1118
                    }
                    Handler(Looper.getMainLooper()).post { docMessage.value = msg }
                } else {
                    // Other failures are posted with arg1 -1 only while the download has not been
                    // cancelled.
                    if (!isCancel) {
                        val msg = Message().apply {
                            what = 103
                            arg1 = -1
                        }
                        Handler(Looper.getMainLooper()).post { docMessage.value = msg }
                    }

                }
            }
        })
    }

    /**
     * An empty selection leaves operateTag as it was. On a read-only disk a fixed two-entry menu
     * is used, where copy and download are enabled, move and delete are disabled, and more is
     * enabled only for a single item; otherwise the single-item or multi-item helper builds the
     * menu and handleBottomState sets the states.
     */
    private fun moreFileOperateOnClick() {
        if (selectFileItems.isEmpty()) return
        val operate = OperateBean()
        operate.operateText = arrayOf()
        operate.operateState = hashMapOf()
        if (disk.value?.status == Constants.DISK_STATUS_ONLY_READ) {
            operate.operateText = arrayOf(getString(R.string.view_details), getString(R.string.cancel))
            operate.operateState!![OPERATE_BOTTOM.COPY] = OPERATE_BOTTOM_VISIBLE.ENABLE
            operate.operateState!![OPERATE_BOTTOM.MOVE] = OPERATE_BOTTOM_VISIBLE.DISABLE
            operate.operateState!![OPERATE_BOTTOM.DELETE] = OPERATE_BOTTOM_VISIBLE.DISABLE
            operate.operateState!![OPERATE_BOTTOM.DOWNLOAD] = OPERATE_BOTTOM_VISIBLE.ENABLE
            if (selectFileItems.size == 1) {
                operate.operateState!![OPERATE_BOTTOM.MORE] = OPERATE_BOTTOM_VISIBLE.ENABLE
            } else {
                operate.operateState!![OPERATE_BOTTOM.MORE] = OPERATE_BOTTOM_VISIBLE.DISABLE
            }
            operateTag.value = operate
            return
        }
        if (selectFileItems.size == 1) {
            //单选
            operate.operateText = getOneFileLimit(selectFileItems)
            operateTag.value = handleBottomState(selectFileItems, operate)
        } else {
            //多选
            operate.operateText = moreFileMultiOperateOnclick(selectFileItems)
            operateTag.value = handleBottomState(selectFileItems, operate)
        }
    }

    /**
     * Registers one listener that finds the first item whose filePath equals the progress path.
     * Progress is nc / tc * 100, so 30 of 120 gives 25.0; when nc is greater than tc, or tc is 0,
     * progress is 0.
     */
    fun getDecompressProgress() {
        DecompressManager.getInstance().setDecomperssInf(object : DecompressManager.DecomperessProgressInf {
            override fun sendProgress(bean: DecompressBean.ZipBean) {
                var i = 0
                val size = fileItems.size
                while (i < size) {
                    if (bean.path == fileItems[i].fileItem.filePath) {
                        if (bean.st != 0) {
                            fileItems[i].fileItem.file_attr = 13
                        }
                        if (bean.nc <= bean.tc && bean.tc != 0L) {
                            fileItems[i].fileItem.zipProgress = bean.nc.toFloat() / bean.tc * 100
                        } else {
                            fileItems[i].fileItem.zipProgress = 0f
                        }
                        KLog.e("ZIP_progress", fileItems[i].fileItem.zipProgress)
                        // Publishes the index plus one, so that the first item is reported as 1. A
                        // status of 0 or -1 resets file_attr to 0 only after this is published.
                        operateTagDecompress.value = i + 1
                        if (bean.st == 0 || -1 == bean.st) {
                            fileItems[i].fileItem.file_attr = 0
                        }
                        break
                    }
                    i++
                }
            }
        })
    }

    /**
     * 启动实时保护
     */
    fun sendProtectOneFileReq() {
        // Requires a non-empty selection, since the first item's path is read before the call. On
        // success it sets double_backup_status to 1 on whatever item is first in the selection
        // then. Both outcomes end edit mode.
        val instance = OperateManager.getInstance()
        val path = selectFileItems[0].fileItem.filePath
        instance.sendProtectOneFileReq(path, object :Callback<Any>
        {
            override fun onSuccess(bean: Any) {
                if (selectFileItems.size > 0) {
                    selectFileItems[0].fileItem.double_backup_status = 1
                }
                selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)
                quitEdit()
            }

            override fun onFail() {
                ToastUtil.showShortToast(R.string.protect_file_start_fail)
                quitEdit()
            }

        })
    }

    /**
     * 关闭实时保护
     */
    fun sendProtectCloseOneFileReq() {
        // On success it sets double_backup_status to 0 on the first selected item. Failure shows
        // no toast, and both outcomes end edit mode.
        val instance = OperateManager.getInstance()
        val path = selectFileItems[0].fileItem.filePath
        instance.sendProtectCloseOneFileReq(path, object :Callback<Any>
        {
            override fun onSuccess(bean: Any) {
                if (selectFileItems.size > 0) {
                    selectFileItems[0].fileItem.double_backup_status = 0
                }
                selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)
                quitEdit()
            }

            override fun onFail() {
                quitEdit()
            }

        })
    }

    /**
     * 进行同步保护
     */
    fun sendProtectMergeFileReq(path: String?) {
        // Uses the given path or, if that is null, the first selected item's path. If both are
        // null, no request is sent and edit mode does not end.
        val targetPath = path ?: selectFileItems[0].fileItem.filePath
        targetPath?.let {
            OperateManager.getInstance().sendProtectMergeFileReq(it, object :Callback<Any>
            {
                override fun onSuccess(bean: Any) {
                    if (selectFileItems.size > 0) {
                        // The listing is reloaded only if the selection is still non-empty when
                        // the callback runs.
                        loadPath(currentPath.value)
                    }
                    quitEdit()
                }
                override fun onFail() {
                    ToastUtil.showShortToast(R.string.protect_file_restore_fail)
                    quitEdit()
                }
            })
        }
    }

    /**
     * 修复(副本恢复)
     */
    fun sendProtectRestroeOneFileReq() {
        // Reads the first selected item's path right away. Success acts only when the reply is a
        // JSONObject whose code is 0: it ends edit mode, reloads (loadPath may restore a matching
        // snapshot instead of fetching), and shows a toast. Any other reply leaves edit mode on.
        val instance = OperateManager.getInstance()
        val path = selectFileItems[0].fileItem.filePath
        instance.sendProtectRestroeOneFileReq(path, object :Callback<Any>
        {
            override fun onSuccess(bean: Any) {
                if (bean is JSONObject) {
                    if (bean.getInt("code") == 0) {
                        quitEdit()
                        loadPath(currentPath.value)
                        ToastUtil.showShortToast(R.string.protect_file_restore_success)
                    }
                }
            }
            override fun onFail() {
                quitEdit()
            }
        })
    }

    /**
     * A current device with isLogin 0 shows NOT_LOGIN. Otherwise, if the screen was showing
     * NOT_LOGIN, the current path is loaded again; a null device never sets NOT_LOGIN.
     */
    fun judgeLogin() {
        val currentDevice = HSDeviceInfo.getCurrentDevice()
        if (currentDevice != null && currentDevice.isLogin == 0) {
            uiState.value = FileUIState.NOT_LOGIN
        } else if (uiState.value == FileUIState.NOT_LOGIN) {
            loadPath()
        }
    }

    companion object {
        /**
         * Tag used for this class's KLog output.
         */
        const val TAG = "FileItemsViewModel"
    }
}
