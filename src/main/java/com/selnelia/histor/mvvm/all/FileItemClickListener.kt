/*
 * Routes a tap on a row of the file list in HSFileItemsFragment. The row's adapter position is
 * corrected for an optional header and used to index viewModel.fileItems. In edit mode the tap
 * toggles selection. Otherwise a directory becomes the new currentPath, and a file is sent by
 * extension to the image viewer, the audio or video player, the document opener, the BT
 * offline-download screen or the online decompress dialog. Media lists reach the players through
 * HSApplication setters called before the activity starts, so the intent carries only a count and
 * a start index. The fragment's view must exist when a click arrives, because it is dereferenced
 * with !!.
 */
package com.selnelia.histor.mvvm.all

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selnelia.histor.R
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.bt.BTAddFileManager
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.filesmodel.HSTypeResource
import com.selnelia.histor.h100.FileCache.HSFileCacheManager
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository
import com.selnelia.histor.login.deviceinfo.HSDeviceBean
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager
import com.selnelia.histor.ui.activities.HSImageDetailActivity
import com.selnelia.histor.ui.activities.HSOfflineDownloadActivity
import com.selnelia.histor.ui.audio.HSAudioPlayerActivity
import com.selnelia.histor.ui.video.HSAPlayerActivity
import com.selnelia.histor.ui.view.HSDocDownloadDialog
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller
import com.selnelia.histor.utils.ToastUtil
import com.selnelia.histor.utils.ToolUtils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class FileItemClickListener(fragment: HSFileItemsFragment) : View.OnClickListener {
    /**
     * Fragment whose view, adapter, view model and docDownloadDialog every branch reads or writes;
     * DocDownloadCancelListener also reaches the fragment through this property.
     */
    var fragment = fragment
    override fun onClick(view: View) {
        // With a header row present, the first file row has adapter position 1 and is shifted to
        // index 0 of fileItems. A view that is not an attached child yields
        // RecyclerView.NO_POSITION (-1), which the check below rejects.
        var position = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAdapterPosition(view)
        if (fragment.adapter.haveHeaderView()) {
            position--
        }
        // A tap on the header (position -1 after the shift) or on an empty list is ignored.
        if (position >= 0 && fragment.viewModel.fileItems.size > 0) {
            // The !! throws if this wrapper holds no fileItem.
            val fileItem = fragment.viewModel.fileItems.get(position).fileItem!!

            //加密文件夹不响应点击
            if (fileItem.file_attr != 8
                && fileItem.file_attr != 17
            ) {

                // In edit mode the tap only toggles selection, and changeSelect gets the
                // header-corrected index.
                if (fragment.viewModel.isEdit.value == true) {
                    fragment.viewModel.changeSelect(position)
                } else {
                    fragment.view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fast_scroller).onKeyDownBack()
                    if (fileItem.isDirectory) {
                        val recyclerView = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        // saveCache receives the raw adapter position (header included) together
                        // with the RecyclerView, and it is called before currentPath changes.
                        fragment.viewModel.saveCache(
                            recyclerView,
                            recyclerView.getChildAdapterPosition(view),
                            fileItem
                        )
                        // Navigation into the folder happens by assigning currentPath rather than
                        // by loading the folder here.
                        fragment.viewModel.currentPath.value = fileItem.filePath
                    } else {
                        // selectPos also stores the raw adapter position, header row included.
                        fragment.viewModel.selectPos = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAdapterPosition(view)

                        //打开文件
                        val extraName = fileItem.getExtraName()
                        // The type checks run in a fixed order, and the first match wins. A file
                        // that no check matches falls through to the unsupported-file toast.
                        if (HSTypeResource.get().isImageFile(extraName)) { //图片文件
                            val imagePath = fileItem.filePath
                            val imageList = fragment.viewModel.imageList
                            val imageItems: List<HSFileItemForOperation> =
                                fragment.viewModel.imageFiles
                            // imagePosition stays 0 when the tapped path is not in imageList.
                            // Because the loop never breaks, the last match wins: for imageList
                            // [a, b, a], tapping a gives 2.
                            var imagePosition = 0
                            val size = imageList.size
                            for (i in 0 until size) {
                                val path = imageList.get(i)
                                if (imagePath == path) {
                                    imagePosition = i
                                }
                            }
                            // The path list and item list are handed over through the
                            // HSApplication singleton, not the bundle, so the viewer gets only the
                            // start index.
                            HSApplication.getInstance().setPathLists(imageList)
                            HSApplication.getInstance().setItemForOperations(imageItems)
                            val intent =
                                Intent(fragment.activity, HSImageDetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putInt("position", imagePosition)
                            bundle.putBoolean("flag", true)
                            bundle.putBoolean("cloud", true)
                            bundle.putInt("device", R.string.h100);
                            intent.putExtras(bundle)
                            fragment.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL)
                        } else if (HSTypeResource.get().isAudioFile(extraName)) {  //音频文件
                            // When remoteRestrictionTip returns true, the file is not opened. The
                            // same gate guards the video and document branches.
                            if (ToolUtils.remoteRestrictionTip(fileItem))
                                return

                            var path = fileItem.filePath
                            try {
                                // If encoding throws, the assignment is skipped and the raw path
                                // is kept for matching.
                                path = URLEncoder.encode(path, "UTF-8")
                            } catch (e: java.io.UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            val audioList = fragment.viewModel.audioList
                            // index ends at the last audio item whose filePath contains the
                            // encoded path. With no match it stays 0.
                            var index = 0
                            val count = audioList.size
                            for (i in 0 until count) {
                                val audioFileItem = audioList.get(i)
                                // Outside any try, a null item or a null filePath throws
                                // NullPointerException here.
                                if (audioFileItem?.filePath!!.contains(path)) {
                                    index = i
                                }
                            }
                            //将音频列表放入内存中
                            HSApplication.getInstance().setFileItemList(audioList)
                            //列表调用播放
                            val intent =
                                Intent(fragment.activity, HSAudioPlayerActivity::class.java)
                            // The player receives only the count and the start index. It depends
                            // on setFileItemList having been called just above, so that call must
                            // come first.
                            intent.putExtra("count", audioList.size)
                            intent.putExtra("position", index)
                            intent.putExtra("device", R.string.h100);
                            fragment.startActivity(intent)
                        } else if (HSTypeResource.get().isVideoFile(extraName)) { //视频文件
                            if (ToolUtils.remoteRestrictionTip(fileItem))
                                return

                            var path = fileItem.filePath
                            try {
                                path = URLEncoder.encode(path, "UTF-8")
                            } catch (e: java.io.UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                            // Unlike the audio branch, the video lookup and launch sit in a try.
                            // Any exception, including a null filePath, is logged and the tap then
                            // does nothing.
                            try {
                                val videoItems = fragment.viewModel.videoList
                                var video_position = 0
                                val video_counts = videoItems.size
                                for (i in 0 until video_counts) {
                                    val videoFileItem = videoItems[i]
                                    if (videoFileItem?.filePath!!.contains(path)) {
                                        video_position = i
                                    }
                                }
                                //将视频列表放入内存中
                                HSApplication.getInstance().setFileItemList(videoItems)
                                //列表调用播放
                                val intent =
                                    Intent(fragment.activity, HSAPlayerActivity::class.java)
                                intent.putExtra("count", videoItems.size)
                                intent.putExtra("position", video_position)
                                intent.putExtra("device", R.string.h100);
                                fragment.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (HSTypeResource.get().isDocFile(extraName)) {  //文档文件
                            if (ToolUtils.remoteRestrictionTip(fileItem))
                                return

                            // httpAdress stays an empty string if encoding the path throws.
                            var httpAdress = ""
                            val saveUrl =
                                HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                            try {
                                // The address is the HTTP gateway plus /rest/1.0/file, followed by
                                // the H100 token, action=download and the UTF-8-encoded path. For
                                // /a/b.pdf the query ends &action=download&path=%2Fa%2Fb.pdf.
                                httpAdress =
                                    saveUrl + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() +
                                            "&action=download&path=" + URLEncoder.encode(
                                        fileItem.filePath,
                                        "UTF-8"
                                    )
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                            // txt files larger than 50 MiB (52,428,800 bytes) get a toast instead
                            // of being downloaded or opened.
                            if ("txt" == extraName && fileItem.fileSize > 50 * 1024 * 1024) {
                                ToastUtil.showShortToast(R.string.cloud_file_not_open_tip)
                            } else if (HSFileCacheManager.getInstance().isNeedDownload(fileItem)) {
                                // isCancel must be cleared before each download, because
                                // DocDownloadCancelListener sets it to true and nothing else here
                                // resets it.
                                fragment.viewModel.isCancel = false
                                // The dialog is stored on the fragment so that
                                // DocDownloadCancelListener can dismiss it.
                                fragment.docDownloadDialog = HSDocDownloadDialog(
                                    fragment.activity,
                                    fileItem.fileName
                                )
                                fragment.docDownloadDialog!!.setCancelBtnListener(
                                    DocDownloadCancelListener(this)
                                )
                                fragment.docDownloadDialog!!.show()
                                fragment.viewModel.downloadWebDoc(httpAdress, fileItem)
                            } else {
                                HSFileCacheManager.getInstance()
                                    .openLocalFile(fragment.activity, fileItem)
                            }
                        } else if (HSTypeResource.get().isBtFile(extraName)) {
                            // The offline-download screen opens only when the plugin flag is set,
                            // the current device user is "admin" and the file is at most 1 MiB
                            // (1,048,576 bytes). An oversize file gets its own toast, and every
                            // other case falls through to the install-module toast.
                            if (HSPluginsRepository.ismBtInstalled) {
                                val hsDeviceBean: HSDeviceBean = HSDeviceInfo.getCurrentDevice()
                                if ("admin" == hsDeviceBean.userName) {
                                    if (fileItem.fileSize > 1024 * 1024 * 1) {
                                        ToastUtil.showShortToast(com.selnelia.histor.R.string.bt_too_big)
                                        return
                                    } else {
                                        val intent = Intent(
                                            fragment.activity,
                                            HSOfflineDownloadActivity::class.java
                                        )
                                        // The file reaches HSOfflineDownloadActivity through
                                        // BTAddFileManager fields that are set before launch, not
                                        // through the intent.
                                        BTAddFileManager.getInstance().btFileItem = fileItem
                                        BTAddFileManager.getInstance().isHaveContent = true
                                        fragment.startActivity(intent)
                                        // This return skips the install-module toast that follows.
                                        return
                                    }
                                }
                            }
                            ToastUtil.showShortToast(com.selnelia.histor.R.string.pls_install_offline_module)

                        } else if (HSTypeResource.get().isZipFile(extraName)) {
                            //点击文件-选择在线解压
                            DecompressManager.getInstance().fileItem = fileItem
                            // fileItem is stored on the DecompressManager singleton and is also
                            // passed to showOperateDialog.
                            DecompressManager.getInstance()
                                .showOperateDialog(
                                    fragment.activity,
                                    fileItem,
                                    1
                                )
                        } else {
                            ToastUtil.showShortToast(R.string.nonsupport_file_open)
                        }
                    }
                }
            }

        }
    }
}
