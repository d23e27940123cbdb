/*
 * LogManager appends timestamped entries to one text file per log category in a hidden folder on
 * external storage, and keeps the per-category settings in shared preferences as JSON.
 * writeLogFile asks getLogFile for the target file, which creates the folder, refreshes a size
 * summary file at most every two hours, and deletes the category file when it is over its size
 * limit or was last modified more than two days ago. getLogBean reads the settings and falls back
 * to the built-in defaults, while saveLogBean stores them and then calls XLog.refreshLogBean.
 */
package com.selnelia.histor.logger

import android.os.Environment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selnelia.histor.kutil.SP
import com.selnelia.histor.ui.video.HSAPlayerActivity
import com.selnelia.histor.ui.video.HSAPlayerManager
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

object LogManager {
    private val diskPath = Environment.getExternalStorageDirectory().absolutePath // 获得 SD卡目录
    private val folder = diskPath + File.separatorChar + ".0_familycloud_logger"
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.CHINA)
    private val minuteFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
    /**
     * Two days: 1000*60*60*24*2 = 172,800,000 ms.
     */
    private const val TWO_DAYS = 1000 * 60 * 60 * 24 * 2//文件保留天数，默认2天，日志超过48小时自动删除
    /**
     * Two hours, 7,200,000 ms: SIZE_FILE.txt must be at least this old before getLogFile has
     * writeSizeFile append a new size line.
     */
    private const val TIME_DURATION = 1000 * 60 * 60 * 2//2小时，文件大小文件生成时间 保留缓存文件统计大小
    private const val APP_LOG_CHECK = "app_log_check"
    /**
     * A 1 MiB unit that is multiplied by logSize, so logSize 20 gives a limit of 20,971,520 bytes.
     */
    private const val SINGLE_MAX_FILE_SIZE = 1024 * 1024//单个文件最大1M
    private const val ALL_LOG = "ALL"
    /**
     * The default categories, each with a size limit in MiB; getLogBean compares the stored list's
     * length against this list's 13 entries.
     */
    private val defList = mutableListOf(
            LogBean(ALL_LOG, "全部", "", true, 200),
            LogBean("dev_upload_task", "上传", "", true, 20),
            LogBean("AlbumBackTest", "相册备份", "", true, 20),
            LogBean("dev_wechat_task", "微信备份", "", true, 20),
            LogBean("ConnectDevice", "连接", "", true, 50),
            LogBean("ImageDownloader", "大图加载", "", true, 20),
            LogBean(HSAPlayerActivity.TAG, "视频", "", true, 20),
            LogBean(HSAPlayerManager.TAG, "视频", "", true, 20),
            LogBean("TaskStatusConnect", "任务状态", "", true, 20),
            LogBean("update_info", "更新", "", true, 20),
            LogBean("RecycleBinPresenter", "回收站", "", true, 20),
            LogBean("plugin_info", "插件", "", true, 20),
            LogBean("uuid", "uuid", "", true, 20)
    )

    @Throws(IOException::class)
    fun writeLogFile(all: Boolean, log: LogBean, content: String) {
        // logName!! throws if the bean has no name. An IOException while writing is swallowed
        // after trying to close the writer, but one thrown from getLogFile propagates to the
        // caller.
        val logFile = getLogFile(all, log, folder, log.logName!!)
        var fileWriter: FileWriter? = null
        try {
            fileWriter = FileWriter(logFile, true)
            fileWriter.append("\n")
            fileWriter.append(dateFormat.format(System.currentTimeMillis()) + "---")
            fileWriter.append(content)
            fileWriter.flush()
            fileWriter.close()
        } catch (e: IOException) {
            try {
                fileWriter?.let {
                    it.flush()
                    it.close()
                }

            } catch (exception: IOException) {
            }
        }
    }

    @Throws(IOException::class)
    private fun writeSizeFile() {
        val sizeFile = File(folder + File.separator + "SIZE_FILE.txt")
        // The file is opened in append mode, so each refresh adds one line of tab-separated
        // entries instead of replacing the file.
        val fileWriter = FileWriter(sizeFile, true)
        fileWriter.append("\n")
        try {
            for (bean in defList) {
                val file = File(folder, String.format("%s.txt", bean.logName))
                fileWriter.append(minuteFormat.format(System.currentTimeMillis()) + "---" + bean.logName + "---")
                // Integer division to KiB happens before the division to MiB, so 1,572,864 bytes
                // becomes 1536 and then "1.50" M.
                fileWriter.append(String.format("%.2f", file.length() / 1024 / 1024.0) + "M")
                fileWriter.append("\t")
            }

            fileWriter.flush()
            fileWriter.close()
        } catch (e: IOException) {

            try {
                fileWriter.flush()
                fileWriter.close()
            } catch (exception: IOException) {
            }
        }
    }

    @Throws(IOException::class)
    private fun getLogFile(all: Boolean, log: LogBean, fileFolder: String, logName: String): File {
        val folder = File(fileFolder)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // When all is true, a fixed 200 MiB limit is used and the bean's logSize is ignored.
        val limitFileSize = if (all) {
            SINGLE_MAX_FILE_SIZE * 200
        } else {
            SINGLE_MAX_FILE_SIZE * log.logSize
        }

        var file = File(folder, String.format("%s.txt", logName))
        if (file.exists()) {
            val sizeFile = File(LogManager.folder + File.separator + "SIZE_FILE.txt")
            // The size summary is only checked when the category file already exists.
            if (!sizeFile.exists() || System.currentTimeMillis() - sizeFile.lastModified() > TIME_DURATION) {
                writeSizeFile()
            }
            // The size check takes priority, and the age check runs only for files within the
            // limit. After deletion, the new File points to the same path, so the append writer
            // starts an empty file.
            if (file.length() > limitFileSize) {
                file.delete()
                file = File(folder, String.format("%s.txt", logName))
            } else {
                if (System.currentTimeMillis() - file.lastModified() > TWO_DAYS) {
                    file.delete()
                    file = File(folder, String.format("%s.txt", logName))
                }
            }
        }
        return file
    }

    fun getLogBean(): MutableList<LogBean> {
        val listStr = SP.get(APP_LOG_CHECK, "")
        val listLog = ArrayList<LogBean>()
        val type = object : TypeToken<List<LogBean>>() {}.type
        val list = Gson().fromJson<MutableList<LogBean>>(listStr, type)
        // A missing, empty or unparsable stored value, or a list whose length differs from
        // defList, is replaced by fresh copies of the defaults. These copies leave logPath null,
        // and they are saved back right away.
        if (list.isNullOrEmpty() || list.size != defList.size) {
            for (temp in defList) {
                val logBean = LogBean()
                logBean.logName = temp.logName
                logBean.logTag = temp.logTag
                logBean.logCheck = temp.logCheck
                logBean.logSize = temp.logSize
                listLog.add(logBean)
            }
            saveLogBean(listLog)
            return listLog
        } else {
            return list
        }
    }

    /**
     * The whole list is serialized and overwrites the previously stored value.
     */
    fun saveLogBean(listLog: MutableList<LogBean>) {
        val json = Gson().toJson(listLog)
        SP.set(APP_LOG_CHECK, json)
        XLog.refreshLogBean()
    }
}
