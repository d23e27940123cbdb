/*
 * Common header for web requests, pre-filled with defaults: source type 1, model, version, id,
 * message type 109, secret version 1.
 */
package com.selnelia.histor.bean

/**
 * @desc WEB请求的公共消息头
 *
 * Class HSWebHeadBean
 *
 */
class HSWebHeadBean{
    var sessionId:String? = null
    var sourceType:Int = 1
    var sourceModel:String = "H100"
    var sourceVersion="2.0"
    var sourceId="123456789"
    var msgType=109
    var msgId : String=""
    var secretVersion=1
    var accessToken : String =""
}
