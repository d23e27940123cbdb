/*
 * Mutable holder for a connection-error and login report: error code, name, message, class and
 * line, module, time, device, app and system versions, network state, device number and account.
 */
package com.selnelia.histor.bean

/**
 *
 * Class HSActLoginBean
 *
 */
class HSActLoginBean {
    var connectMode: String? = null
    var errorCode: Int = 0
    var errorName: String? = null
    var errorMsg: String? = null
    var line: Int = 0
    var className: String? = null
    var time: String? = null
    var moduleName: String? = null
    var phoneName: String? = null
    var deviceModel: String? = null
    var SystemVerion: String? = null
    var AppVersion: String? = null
    var deviceVersion: String? = null
    var netState: String? = null
    var deviceNum: String? = null
    var connectType: String? = null
    var account: String? = null
}
