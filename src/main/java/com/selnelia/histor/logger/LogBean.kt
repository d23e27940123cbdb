package com.selnelia.histor.logger

/**
 * Log Bean
 */
data class LogBean(
        var logTag: String? = null, //日志标签
        var logName: String? = null,//日志名称
        var logPath: String? = null,//日志路径
        var logCheck: Boolean = false,//是否写日志
        var logSize: Int = 20//日志大小
)
