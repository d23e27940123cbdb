/*
 * Gson model for a request head, with keys matching those buildBody in WebBulidBody writes into
 * every JSON request head. The outer class exposes the head through a getter and a non-null
 * setter. Numeric fields default to 0 and string fields to null when a key is absent.
 */
package com.selnelia.intel.net

import com.google.gson.annotations.SerializedName

class IntelHeadBean {
    @SerializedName("head")
    private var head: HeadBean? = null

    fun getHead(): HeadBean? = head

    fun setHead(head: HeadBean) {
        this.head = head
    }

    class HeadBean {
        @SerializedName("sourceType")
        var sourceType: Int = 0
        @SerializedName("accessToken")
        var accessToken: String? = null
        @SerializedName("msgType")
        var msgType: Int = 0

        @SerializedName("sessionId")
        var sessionId: String? = null
        @SerializedName("sourceId")
        var sourceId: String? = null
        @SerializedName("msgId")
        var msgId: String? = null
        @SerializedName("secretVersion")
        var secretVersion: Int = 0

        @SerializedName("sourceModel")
        var sourceModel: String? = null
        @SerializedName("sourceVersion")
        var sourceVersion: String? = null
    }
}
