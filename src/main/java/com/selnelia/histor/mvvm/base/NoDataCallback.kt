/*
 * Callback for operations that report only success or failure.
 */
package com.selnelia.histor.mvvm.base

interface NoDataCallback {
    fun onSuc()
    fun onFail()
}
