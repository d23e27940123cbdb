/*
 * Gson-mapped server response with a numeric code, a message and a data payload. The payload
 * describes one device by its model, serial and connection fields, plus two lists sharing one user
 * shape: userList for the device's users and inviteList for invitations. Every class is
 * Serializable, so instances can be put where Java serialization is required. The companion
 * constants name the values the user role field can hold.
 */
package com.selnelia.intel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class IntelUserInfoBean : Serializable {
    @SerializedName("data")
    private var data: DataBean? = null
    @SerializedName("msg")
    private var msg: String? = null
    @SerializedName("code")
    var code = 0

    fun getMsg(): String? = msg

    fun setMsg(msg: String) {
        this.msg = msg
    }

    fun getData(): DataBean? = data

    fun setData(data: DataBean) {
        this.data = data
    }

    class DataBean : Serializable {
        @SerializedName("deviceModel")
        var deviceModel: String? = null

        @SerializedName("serial")
        var serial: String? = null

        @SerializedName("rconntype")
        var rconntype: String? = null

        @SerializedName("rcode")
        var rcode: String? = null

        @SerializedName("number")
        var number: String? = null

        @SerializedName("userList")
        var userList: MutableList<UserListBean>? = null

        @SerializedName("inviteList")
        var inviteList: MutableList<UserListBean>? = null

        class UserListBean : Serializable {
            @SerializedName("token")
            var token: String? = null
            /**
             * Has no SerializedName, so Gson maps it from a "hide" key by field name; when that
             * key is absent it keeps its default of true.
             */
            var hide = true
            @SerializedName("accountId")
            var accountId: Long? =null
            @SerializedName("account")
            var account: String? = null
            @SerializedName("nickName")
            var nickName: String? = null
            @SerializedName("headShot")
            var headShot: String? = null
            /**
             * 用户角色：
             * 1--管理员
             * 2--已邀请访客
             * 3--接受邀请访客
             */
            @SerializedName("role")
            var role: Int = 0
            /**
             * role is 0 when the JSON omits it, and 0 matches none of the role constants below.
             */
            @SerializedName("addressBookName")
            var addressBookName: String? = null
            @SerializedName("createTime")
            var createTime: Long = 0

            @SerializedName("inviteeAccount")
            var inviteeAccount: String? = null
            @SerializedName("inviteeAddressBookName")
            var inviteeAddressBookName: String? = null
        }
    }

    companion object {
        /**
         * 用户角色：
         * 1--管理员
         * 2--已邀请访客
         * 3--接受邀请访客
         */
        val ROLE_ADMIN = 1
        val ROLE_GUEST = 2
        val ROLE_INVITE = 3
    }
}
