package com.selnelia.histor.feedback.bean

/**
 * The kind of log a feedback upload carries, sent as the logType form field.
 */
enum class HSLogType {
    FATAL, CONNERROR, FEEDBACK
}

val HSLogType.value: String
    get() = getValue(this)

fun getValue(type: HSLogType): String = when (type) {
    HSLogType.FATAL -> "fatal"
    HSLogType.CONNERROR -> "connError"
    HSLogType.FEEDBACK -> "feedback"
}
