/*
 * Network exception; code 500 with message x reads "code 500, message: x".
 */
package com.selnelia.histor.mvvm.base

open class HSNetException : HSException {
    constructor(code: Int, message: String?) : this("code $code, message: $message")
    constructor(message: String) : super(message)
}
