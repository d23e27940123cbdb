/*
 * Mutable holder whose two parts, HeadBean and BodyBean, are filled by setting their properties; a
 * part left unset stays null, and each field not set keeps null or, for the three Int fields, 0.
 */
package com.selnelia.histor.feedback.bean

/**
 * Request body of the gray-switch query: a common head and the device/client body.
 */
class HSGraySwitchBean {
    var head: HeadBean? = null
    var body: BodyBean? = null

    class HeadBean {
        var sourceModel: String? = null
        var sourceVersion: String? = null
        var sourceType: Int = 0
        var sourceId: String? = null
        var msgId: String? = null
        var sessionId: String? = null
        var accessToken: String? = null
    }

    class BodyBean {
        var clientVersionCode: String? = null
        var deviceModel: String? = null
        var deviceSn: String? = null
        var clientType: Int = 0
        var deviceVersionCode: String? = null
        var switchType: Int = 0
    }
}
