/*
 * Each call reads the path, name and target from the TransferInfo at once and then works off the
 * main thread. Images are compressed twice on a new thread into two temp folders and sent only
 * when both copies exist; videos get a frame from VideoThumbnailUtil's executor. Both paths post
 * the upload itself to the main thread.
 */
package com.selnelia.histor.backup.bean

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.transferlist.transfer.TransferInfo
import com.selnelia.histor.transferlist.transferPart.HSH100UploadThumbnailManager
import com.selnelia.histor.utils.CompressUtil
import com.selnelia.histor.utils.PictureUtils
import com.selnelia.histor.utils.VideoThumbnailUtil
import java.io.File

/**
 * Sends the thumbnails of a file that has just been uploaded: a big and a small compressed copy
 * for images, a frame for videos.
 */
object ThumbnailUtil {
    /**
     * Both folders sit under the external storage root and each copy is named after the original
     * file, so a later file with the same name overwrites the earlier thumbnail.
     */
    private val BIG_THUMBNAILS_PATH = Environment.getExternalStorageDirectory().toString() + "/familycloud/.temp/UploadThumbnails/high/"
    private val SMALL_THUMBNAILS_PATH = Environment.getExternalStorageDirectory().toString() + "/familycloud/.temp/UploadThumbnails/low/"
    private val mainHandler = Handler(Looper.getMainLooper())

    fun uploadImageThumbnail(info: TransferInfo) {
        val path = info.fileSource
        val name = info.fileName
        val targetPath = info.targetPath
        Thread {
            PictureUtils.saveImageToSD(CompressUtil.process(path, 800, 100f), BIG_THUMBNAILS_PATH, name)
            PictureUtils.saveImageToSD(CompressUtil.process(path, 300, 30f), SMALL_THUMBNAILS_PATH, name)
            val bigFile = File(BIG_THUMBNAILS_PATH + name)
            val smallFile = File(SMALL_THUMBNAILS_PATH + name)
            // If either copy is missing, nothing is sent and no error is reported.
            if (bigFile.exists() && smallFile.exists()) {
                mainHandler.post {
                    HSH100UploadThumbnailManager.getInstance().uploadThumbnail(HSApplication.mContext, bigFile, smallFile, targetPath)
                }
            }
        }.start()
    }

    fun uploadVideoThumbnail(info: TransferInfo) {
        val videoPath = info.fileSource
        val targetPath = info.targetPath
        VideoThumbnailUtil.execute(Runnable {
            // When no frame comes back, the task ends without sending anything.
            val thumbnail = VideoThumbnailUtil.getThumbnail(HSApplication.mContext, videoPath) ?: return@Runnable
            mainHandler.post { VideoThumbnailUtil.uploadVideoThumbnail(HSApplication.mContext, thumbnail, targetPath) }
        })
    }
}
