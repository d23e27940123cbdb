/*
 * Shared top-level helpers for the MVVM layer: checks on paths, fragments, file items and disk
 * lists, plus lookups that read app-wide state through HSApplication. The constants pic, video,
 * picAndVideo and ipcVideo are the codes judgeFileType returns. getFirstDiskCanUse and
 * allNotRecognize both use the recognize() status rule. getString and getDeviceList resolve
 * against the application context, so that context must be set up before they are called.
 */
package com.selnelia.histor.mvvm.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.selnelia.histor.bean.HSFileItem
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.filesmodel.HSTypeResource
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository
import com.selnelia.histor.utils.SharedPreferencesUtil

const val pic=1
const val video=2
const val picAndVideo=3
const val ipcVideo=6
/**
 * A null or relative string gives false; only a leading slash counts, so "/" alone passes.
 */
fun String?.isPathValid() =this?.startsWith("/")==true

/**
 * Returns the first fragment, in fragment-manager list order, that is both added and visible;
 * returns null when none qualifies or the list is empty.
 */
fun AppCompatActivity.getCurrentFragment(): Fragment? {
    supportFragmentManager.fragments.forEach {
        if (it?.isAdded == true && it.isVisible)
            return it
    }
    return null
}

/**
 * Short-circuiting makes a null receiver return false, and the smart cast after the first check
 * lets isAdded and isDetached be read without safe calls.
 */
fun Fragment?.isAlive()=this?.activity!=null&&isAdded&&isDetached==false

/**
 * 是否只读文件
 */
fun HSFileItem.isReadOnly(): Boolean =( (file_attr == 8 || file_attr == 7 || file_attr ==17|| file_attr ==13) && isWriteable())

/**
 * 是否镜像文件夹
 */
fun  HSFileItem.isMirror() = isDirectory &&( double_backup_status ==2 || double_backup_status ==3 ||double_backup_status ==7 ||double_backup_status ==6)

/**
 * 全部都是图片
 */
fun isAllImage(fileItemForOperationList:List<HSFileItemForOperation>):Boolean{
    // Starts false, so an empty list returns false. Each image keeps it true, and the first
    // non-image breaks the loop with false; for example, [jpg, png, txt] ends false at the third
    // item.
    var isAllImage = false
    var size = fileItemForOperationList.size
    for (i in 0 until size) {
        if (!HSTypeResource.get().isImageFile(fileItemForOperationList[i].fileItem.extraName)) {
            isAllImage = false
            break
        } else {
            isAllImage = true
        }
    }
    return isAllImage
}

/**
 * Builds a new wrapper around a fresh HSFileItem with only these seven fields copied from the
 * source item; createDate takes the source's date, and every other field keeps what HSFileItem()
 * sets.
 */
fun geneateHSFileItemForOperation(hsFileItemForOperation:HSFileItemForOperation):HSFileItemForOperation{
    val item = HSFileItem()
    item.run {
        double_backup_status = hsFileItemForOperation.fileItem.double_backup_status
        isCanRead=hsFileItemForOperation.fileItem.isCanRead
        createDate=hsFileItemForOperation.fileItem.date
        isDirectory=hsFileItemForOperation.fileItem.isDirectory
        fileName=hsFileItemForOperation.fileItem.fileName
        filePath=hsFileItemForOperation.fileItem.filePath
        fileSize=hsFileItemForOperation.fileItem.fileSize
    }
    val fileForOperation = HSFileItemForOperation()
    fileForOperation.run {
        fileItem=item
    }
    return fileForOperation
}

/**
 * Resolves the resource through the application context, so no activity is needed.
 */
fun getString(resId: Int): String {
    return HSApplication.getContext().getString(resId)
}

/**
 * Spreads formatArgs into the platform's formatting overload, one argument per placeholder in the
 * resource.
 */
fun getString(resId: Int, vararg formatArgs: Any): String {
    return HSApplication.getContext().getString(resId, *formatArgs)
}
/**
 * Reads the stored list under the key "deviceList" using the application context.
 */
fun getDeviceList(): java.util.ArrayList<Int> {
    return SharedPreferencesUtil.getDeviceList(HSApplication.getContext(),"deviceList")
}



/**
 * 判断文件类型：图片，视频，或者混合
 * 返回值为 [pic]、[video]、[picAndVideo]、[ipcVideo] 之一，都不符合时为 0
 */
fun judgeFileType(fileItemForOperationList:List<HSFileItemForOperation>): Int {
    // Counts images and videos while skipping null items; the first item whose file_attr is 6 and
    // that is also a video returns ipcVideo at once, whatever follows it.
    var fileType = 0
    val size = fileItemForOperationList.size
    var pictureNumber = 0
    var videoNumber = 0
   // Read once before the loop; only the video and mixed results depend on it.
   val  isSuperDuperInstalled = HSPluginsRepository.ismBabyAlbumInstalled
    for (i in 0 until size) {
        val fileItem = fileItemForOperationList[i].fileItem
        if (fileItem != null) {
            if (HSTypeResource.get().isImageFile(fileItem.extraName)) {
                pictureNumber++
            }
            if (HSTypeResource.get().isVideoFile(fileItem.extraName)) {
                videoNumber++
            }
            if (fileItem.file_attr == 6 && HSTypeResource.get().isVideoFile(fileItem.extraName)) {
                fileType = ipcVideo
                return fileType
            }
        }
    }

    // Checked in order, so all-images wins first; an empty list also lands here because 0 equals
    // size. A video-only list returns 0 when the flag is off. Example: 2 images plus 1 video with
    // the flag set gives picAndVideo.
    if (pictureNumber == fileItemForOperationList.size) {
        fileType = pic
    } else if (videoNumber == size && isSuperDuperInstalled) {
        fileType = video
    } else if (pictureNumber + videoNumber == size && isSuperDuperInstalled) {
        fileType = picAndVideo
    }
    return fileType
}

/**
 * 是否无盘（没有一个能识别的盘）
 */
fun HSH100DiskList.allNotRecognize(): Boolean {
    // Returns false as soon as any disk passes recognize(); a null or empty disk_list yields true.
    disk_list?.forEach { diskListBean ->
        if (diskListBean.recognize())
            return false
    }
    return true
}

/**
 * 能否识别盘
 */
fun HSH100DiskList.DiskListBean.recognize() = status == Constants.DISK_STATUS_MOUNTED || status == Constants.DISK_STATUS_ONLY_READ || status == Constants.DISK_STATUS_ERROR

/**
 * 返回可用的第一个盘，共享盘除外
 *
 * @param from 为 1 时只取已挂载的盘，否则取能识别的盘
 */
fun getFirstDiskCanUse(from: Int): HSH100DiskList.DiskListBean? {
    // Uses the disk list cached on the application instance; if that list or its disk_list is
    // null, the result is null.
    val diskList: HSH100DiskList? = HSApplication.getInstance().diskList
    diskList?.disk_list?.forEach { bean ->
        if (from == 1) {
            if (bean.disk_type != "share")
                if (bean.status == Constants.DISK_STATUS_MOUNTED)
                    return bean
        } else {
            if (bean.disk_type != "share" && bean.recognize())
                return bean
        }
    }
    return null
}
