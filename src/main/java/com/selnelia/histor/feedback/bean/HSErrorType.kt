package com.selnelia.histor.feedback.bean

/**
 * The problem kind the user picks on the feedback screen: errorCode and sysModel fields.
 */
enum class HSErrorType {
    FUNCTION, ADVICE, OTHER
}

val HSErrorType.value: Int
    get() = ordinal + 1

val HSErrorType.stringValue: String
    get() = name.lowercase()
