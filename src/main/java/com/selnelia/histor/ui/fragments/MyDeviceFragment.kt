/*
 * Shows the "my device" page: the current device's name and storage, the signed-in user's
 * nickname, avatar and role, the VIP status, and a list of entries that open other screens. Each
 * time the fragment resumes or becomes visible again, refreshDataAndView reads the current device
 * record, then the login state and user name, and then redraws. That order matters because
 * refreshView branches on isLogin and userName, which initUserData sets. Role and login state
 * choose a DEVICE_STATE, and showView turns it into visibility, enabled and color settings. Every
 * registered click goes through onClick, which reads connectivity once and routes by view id to an
 * activity, a quota request or the cache-clearing dialog.
 */
package com.selnelia.histor.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.selnelia.histor.R
import com.selnelia.histor.base.baserx.RxWebSubscriber
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.constants.FileConstants
import com.selnelia.histor.feedback.HSCheckUtil
import com.selnelia.histor.feedback.HSFeedbackActivity
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.h100.Cache.CacheDataManager
import com.selnelia.histor.h100.CachePolicy.HSCachePolicyDao
import com.selnelia.histor.h100.UserInfoManager
import com.selnelia.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper
import com.selnelia.histor.login.HSLoginV3Activity
import com.selnelia.histor.login.deviceinfo.HSDeviceBean
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.main2.IBackPress
import com.selnelia.histor.network.HSH100OKHttp
import com.selnelia.histor.network.response.GsonResponseHandler
import com.selnelia.histor.network.server.HSRetrofitClient
import com.selnelia.histor.ui.activities.HSAboutUsActivity
import com.selnelia.histor.ui.activities.HSHelpActivity
import com.selnelia.histor.ui.activities.HSOfflineSpaceActivity
import com.selnelia.histor.ui.activities.HSSettingBaseActivity
import com.selnelia.histor.ui.activities.h100.DeviceManageActivity
import com.selnelia.histor.ui.activities.h100.HSH100QrCodeActivity
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity
import com.selnelia.histor.ui.activities.h100.permission.HSH100UserInfoActivity
import com.selnelia.histor.ui.core.common.ServerUploadManager
import com.selnelia.histor.ui.finger.HSAppLockActivity
import com.selnelia.histor.ui.recyclebin.HSRecycleBinActivity
import com.selnelia.histor.ui.video.HSAPlayerManager
import com.selnelia.histor.utils.DialogUtil
import com.selnelia.histor.utils.HSH100Util
import com.selnelia.histor.utils.HSWIFIUtil
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.ToastUtil
import com.selnelia.histor.utils.ToolUtils
import com.selnelia.histor.utils.UmAppUtil
import com.selnelia.histor.vip.HSVipActivity
import com.selnelia.intel.activity.CustomerServiceH5Activity
import com.selnelia.intel.activity.IntelUserManagerActivity
import com.selnelia.intel.model.IntelUserInfoBean
import com.selnelia.intel.model.PersonInfoBean
import com.selnelia.intel.net.WebBulidBody
import com.selnelia.intel.net.WebService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.fragment_device.*

import q.rorbin.badgeview.Badge

class MyDeviceFragment: Fragment(), IBackPress, View.OnClickListener {
    private var userList: MutableList<IntelUserInfoBean.DataBean.UserListBean>? = null
    /**
     * Set only by initUserData while logged in: true when userName is "admin" or empty, false for
     * any other name. onClick uses it to choose between the user-manager screen and the plain
     * user-info screen.
     */
    private var isAdmin = false
    /**
     * True only when the current device record has isLogin == 1; stays at its previous value when
     * there is no record or the record has no userName.
     */
    private var isLogin = false
    /**
     * Shared by several onClick branches, and each one assigns it before use, so it is never read
     * before the lateinit assignment.
     */
    private lateinit var intent: Intent
    /**
     * Filled by startToStorage just before the quota request and sent as its access_token
     * parameter.
     */
    private var h100AccessToken = ""
    /**
     * HTTP save gateway from HSDeviceManager; an empty value makes startToStorage stop before any
     * request.
     */
    private var saveGateway = ""
    private var userName = ""
    /**
     * Key made by joining the device sn and userName, e.g. "SN1" + "guest" gives "SN1guest". When
     * it differs from the stored key, path is reset to empty.
     */
    private var currentSn = ""
    private var path = ""
    private var badge: Badge? = null
    /**
     * Assigned in onAttach, so it can be used from onActivityCreated onward; the cast throws if
     * the fragment is attached to a context that is not an Activity.
     */
    private lateinit var hostActivity: Activity
    private var count = 0

    /**
     * Combines a role (admin or guest) with one of three conditions: offline, online, or not
     * logged in. refreshView picks the state, and showView and changeViewColor apply it.
     */
    enum class DEVICE_STATE {
        ADMIN_OFFLINE, ADMIN_ONLINE, ADMIN_DISLOGIN,
        GUEST_OFFLINE, GUEST_ONLINE, GUEST_DISLOGIN
    }

    /**
     * Only inflates the layout. The synthetic view properties used elsewhere resolve against this
     * view, so they cannot be touched before this returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are wired here, after the view exists. Data is loaded later in onResume, so at
        // this point isAdmin still holds its initial false.
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }

    /**
     * Registers this fragment as the click listener for every entry that onClick handles by id. A
     * view added to the layout does nothing until it is registered here and matched in onClick.
     */
    private fun initView() {
        tvLogin.setOnClickListener(this)
        share_devcie.setOnClickListener(this)
        login_net.setOnClickListener(this)
        share_devcie_dislogin.setOnClickListener(this)
        backup_manage.setOnClickListener(this)
        file_find.setOnClickListener(this)
        download_local.setOnClickListener(this)
        file_recycle.setOnClickListener(this)
        clear_cache.setOnClickListener(this)
        lock.setOnClickListener(this)
        help_user.setOnClickListener(this)
        about_us.setOnClickListener(this)
        custom_service.setOnClickListener(this)
        feedback.setOnClickListener(this)
        rlInfo.setOnClickListener(this)
        rl_ManageDevice.setOnClickListener(this)
        rl_shareDevice.setOnClickListener(this)
        device_info_dislogin.setOnClickListener(this)
        ff_vip.setOnClickListener(this)

        // isAdmin has not been loaded yet on the first call, so tvInfo is cleared; refreshView
        // later overwrites it with the account-manage text.
        if (!isAdmin) {
            tvInfo.text = ""
        }
        // the storage bar is display-only
        seekbar_size.setOnTouchListener { v, event ->
            return@setOnTouchListener true
        }
    }

    /**
     * Colors are applied first, then visibility and enabled flags for the chosen state. Each
     * branch sets only some enabled flags, so a flag it leaves alone keeps the value from an
     * earlier call. For example, GUEST_DISLOGIN does not touch rlInfo.isEnabled.
     */
    private fun showView(eState: DEVICE_STATE) {
        changeViewColor(eState)
        when (eState) {
            DEVICE_STATE.GUEST_OFFLINE -> {
                rldisLogin.visibility = View.GONE
                device_info_dislogin.visibility = View.GONE
                rlInfo.visibility = View.VISIBLE
                device_info.visibility = View.VISIBLE
                tvInfo.visibility = View.VISIBLE
                share_devcie.visibility = View.GONE
                btn_auto.isEnabled = false
                share_devcie.isEnabled = false
                rldisLogin.isEnabled = false
            }
            // Same layout as GUEST_OFFLINE, but it disables the account row and the device-sharing
            // row instead of rldisLogin.
            DEVICE_STATE.ADMIN_OFFLINE -> {
                rldisLogin.visibility = View.GONE
                device_info_dislogin.visibility = View.GONE
                rlInfo.visibility = View.VISIBLE
                device_info.visibility = View.VISIBLE
                tvInfo.visibility = View.VISIBLE
                share_devcie.visibility = View.GONE
                btn_auto.isEnabled = false
                share_devcie.isEnabled = false
                rlInfo.isEnabled = false
                rl_shareDevice.isEnabled = false
            }
            // The not-logged-in panels replace the device info block, while the account and
            // sharing rows are re-enabled for the next logged-in state.
            DEVICE_STATE.ADMIN_DISLOGIN -> {
                rldisLogin.visibility = View.VISIBLE
                device_info_dislogin.visibility = View.VISIBLE
                rlInfo.visibility = View.GONE
                device_info.visibility = View.GONE
                rlInfo.isEnabled = true
                rl_shareDevice.isEnabled = true
            }
            DEVICE_STATE.GUEST_DISLOGIN -> {
                rldisLogin.visibility = View.VISIBLE
                device_info_dislogin.visibility = View.VISIBLE
                rlInfo.visibility = View.GONE
                device_info.visibility = View.GONE
                rldisLogin.isEnabled = true
            }
            DEVICE_STATE.GUEST_ONLINE -> {
                rldisLogin.visibility = View.GONE
                device_info_dislogin.visibility = View.GONE
                rlInfo.visibility = View.VISIBLE
                device_info.visibility = View.VISIBLE
                tvInfo.visibility = View.VISIBLE
                share_devcie.visibility = View.GONE
                btn_auto.isEnabled = true
                share_devcie.isEnabled = false
                rldisLogin.isEnabled = true
            }
            // The only state that enables share_devcie, although the button stays GONE here as in
            // every other state.
            DEVICE_STATE.ADMIN_ONLINE -> {
                rldisLogin.visibility = View.GONE
                device_info_dislogin.visibility = View.GONE
                rlInfo.visibility = View.VISIBLE
                device_info.visibility = View.VISIBLE
                tvInfo.visibility = View.VISIBLE
                share_devcie.visibility = View.GONE
                btn_auto.isEnabled = true
                share_devcie.isEnabled = true
                rlInfo.isEnabled = true
                rl_shareDevice.isEnabled = true
            }
        }
    }

    /**
     * Online and not-logged-in states share one normal palette, and both offline states grey out
     * the same views. tvDeviceManage and login_net are recolored only in the first group, so after
     * an offline state they keep their previous color.
     */
    private fun changeViewColor(eState: DEVICE_STATE) {
        when (eState) {
            DEVICE_STATE.ADMIN_ONLINE, DEVICE_STATE.ADMIN_DISLOGIN, DEVICE_STATE.GUEST_ONLINE, DEVICE_STATE.GUEST_DISLOGIN -> {
                btn_auto.setTextColor(resources.getColor(R.color.white))
                tv_nick_name.setTextColor(resources.getColor(R.color.C444444))
                tvInfo.setTextColor(resources.getColor(R.color.C_FF2D2D2D))
                device_type.setTextColor(resources.getColor(R.color.C_FF2D2D2D))
                tv_sum.setTextColor(resources.getColor(R.color.C_919BB0))
                tvDeviceManage.setTextColor(resources.getColor(R.color.C_2D2D2D))
                share_devcie.setTextColor(resources.getColor(R.color.white))
                login_net.setTextColor(resources.getColor(R.color.C_919BB0))
            }
            DEVICE_STATE.ADMIN_OFFLINE, DEVICE_STATE.GUEST_OFFLINE -> {
                btn_auto.setTextColor(resources.getColor(R.color.C_FFD1D4DC))
                tv_nick_name.setTextColor(resources.getColor(R.color.C_FFD1D4DC))
                tvInfo.setTextColor(resources.getColor(R.color.C_FFD1D4DC))
                device_type.setTextColor(resources.getColor(R.color.C_FFD1D4DC))
                tv_sum.setTextColor(resources.getColor(R.color.C_FFD1D4DC))
                share_devcie.setTextColor(resources.getColor(R.color.C_FFD1D4DC))
            }
        }
    }

    /**
     * Reads the current device record to update userName, isLogin and the sn+user key. It then
     * shows the cached nickname and avatar at once. When logged in, it sets the role label and
     * isAdmin and asks the server for fresh profile data.
     */
    private fun initUserData() {
        val deviceInfo: HSDeviceBean? = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN)
        // With no record or no userName, the previous userName and isLogin are kept.
        if (null != deviceInfo && deviceInfo.userName != null) {
            userName = deviceInfo.userName
            isLogin = deviceInfo.isLogin == 1

            if (currentSn != deviceInfo.sn + deviceInfo.userName) {
                currentSn = deviceInfo.sn + deviceInfo.userName
                path = ""
            }
        }
        // Shows the nickname saved by an earlier getAllUserInfoWeb call, or an empty string the
        // first time, so the name appears before the network reply.
        tv_nick_name.text = SharedPreferencesUtil.getPersistentData(activity, "nickName", "") as String
        UserInfoManager.getInstance().showCircleUserIcon(
            activity,
            SharedPreferencesUtil.getPersistentData(activity, "headShot", "") as String,
            "user_name",
            "admin",
            R.mipmap.head_def,
            user_icon
        )
        tvLogin.text= if (isLogin) getString(R.string.logged_in) else getString(R.string.click_login)
        val isOnline: Boolean = if (HSWIFIUtil.isConnectNetwork(activity)) {
            SharedPreferencesUtil.getH100Param(hostActivity, "isOnline", false) as Boolean
        } else {
            false
        }
        if (isLogin) {
            // An empty userName is grouped with "admin". For example, "" or "admin" gives the
            // admin label and isAdmin = true, while "guest1" gives the guest label and isAdmin =
            // false.
            if ("admin" != userName && "" != userName) {
                isAdmin = false
                user_icon.setImageResource(R.mipmap.head_def)
                btn_auto.setText(getString(R.string.user_guest))
            } else {
                user_icon.setImageResource(R.mipmap.head_def)
                btn_auto.setText(getString(R.string.user_admin1))
                isAdmin = true
            }
            // The request runs asynchronously, and its callbacks overwrite the nickname and avatar
            // set above.
            getAllUserInfoWeb()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshDataAndView()
    }

    /**
     * A fragment shown again through show/hide does not get onResume, so the same refresh runs
     * here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshDataAndView()
        }
    }

    /**
     * Order matters: initUserData must run before refreshView, which branches on isLogin and
     * userName.
     */
    fun refreshDataAndView() {
        initDeviceData()
        initUserData()
        refreshView()
    }

    /**
     * Draws the VIP card and the recycle-bin entries, then picks a DEVICE_STATE from login state
     * and userName. Only the two online states and the two not-logged-in states are chosen here.
     */
    fun refreshView() {
        val vipInfo = HSApplication.getVipInfo()
        if (vipInfo != null) {
            ff_vip.visibility = View.VISIBLE
            // A VIP status of 0 shows the offer layout with a label chosen by vip type: 2 gives
            // the renew label, 1 also shows tv_vip_cao_zhi, and any other type gives the
            // free-offer label. Any other status shows the expiry date instead.
            if (vipInfo.getVipStatus() == 0) {
                tv_user_name.visibility = View.GONE
                tv_user_name1.visibility = View.VISIBLE
                tv_vip_cao_zhi.visibility = View.GONE
                if (vipInfo.getVipType() == 2) {
                    tv_vip_status.visibility = View.VISIBLE
                    tv_vip_status_time.visibility = View.GONE
                    tv_vip_status.background = resources.getDrawable(R.mipmap.vip_continue)
                    tv_vip_status.setText(getString(R.string.vip_continue))
                } else if (vipInfo.getVipType() == 1){
                    tv_vip_status.visibility = View.VISIBLE
                    tv_vip_cao_zhi.visibility = View.VISIBLE
                    tv_vip_status_time.visibility = View.GONE
                    tv_vip_status.background = resources.getDrawable(R.mipmap.vip_status_button)
                    tv_vip_status.setText(getString(R.string.shou_cong))
                }else {
                    tv_vip_status.visibility = View.VISIBLE
                    tv_vip_status_time.visibility = View.GONE
                    tv_vip_status.background = resources.getDrawable(R.mipmap.vip_status_button)
                    tv_vip_status.setText(getString(R.string.get_for_free))
                }
            } else {
                tv_vip_cao_zhi.visibility = View.GONE
                tv_user_name.visibility = View.VISIBLE
                tv_user_name1.visibility = View.GONE
                tv_vip_status.visibility = View.GONE
                tv_vip_status_time.visibility = View.VISIBLE
                tv_vip_status_time.text = String.format(getString(R.string.valid_time_mine), ToolUtils.formatDateStandard(context, vipInfo.getVipExpireDate()))
            }
        }

        // file_recycle is hidden in both branches. On a device that supports V1.28.0, the
        // new-function tip shows while the stored flag is 0; the default for a missing flag is
        // Constants.NEW_FUNTION_VERSION, and tapping file_recycle stores 1.
        if (HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.28.0")) {
            file_recycle.visibility = View.GONE
            val has_new_version_used = SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(), "new_version_has_used", Constants.NEW_FUNTION_VERSION) as Int
            if (has_new_version_used == 0) {
                new_funtion_tip.visibility = View.VISIBLE
            } else {
                new_funtion_tip.visibility = View.GONE
            }
        } else {
            file_recycle.visibility = View.GONE
        }
        tvInfo.text = getString(R.string.account_manage)
        val isOnline: Boolean = if (HSWIFIUtil.isConnectNetwork(activity))
            SharedPreferencesUtil.getH100Param(hostActivity, "isOnline", false) as Boolean
        else
            false
        // The same role rule as initUserData: an empty or "admin" name picks an admin state, and
        // any other name picks a guest state.
        if (isLogin) {
            if ("admin" != userName && "" != userName) {
                showView(DEVICE_STATE.GUEST_ONLINE)
            } else {
                showView(DEVICE_STATE.ADMIN_ONLINE)
            }
        } else {
            if ("admin" != userName && "" != userName) {
                showView(DEVICE_STATE.GUEST_DISLOGIN)
            } else {
                showView(DEVICE_STATE.ADMIN_DISLOGIN)
            }
        }
    }

    /**
     * Fills the device name, the storage bar and the free/total text from the current device
     * record, and starts fetching the customer-service URL when none has been stored yet.
     */
    private fun initDeviceData() {
        var used = 0f
        var totalSize = 0f
        try {
            val deviceInfo: HSDeviceBean? = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN)
            // An empty deviceName falls back to the sn. A null record makes the !! throw, the
            // catch sets used to 0, and totalSize stays 0.
            if (null != deviceInfo && deviceInfo.deviceName.length > 0) {
                device_type.text = deviceInfo.deviceName
                device_type_dislogin.text = deviceInfo.deviceName
            } else {
                device_type.text = deviceInfo!!.sn
                device_type_dislogin.text = deviceInfo.sn
            }
            used = deviceInfo.usedStorage.toFloat()
            totalSize = deviceInfo.totalStorage.toFloat()
        } catch (e: Exception) {
            used = 0f
        }
        // The bar shows the used share. For example, with used 300 and total 1000, available is
        // 700, capacity is round(70.0) = 70, and progress is 100 - 70 = 30.
        var available = totalSize - used
        var capacity = Math.round(available / totalSize * 100)
        // The clamp keeps capacity in 0..100 when used exceeds total or the division is not
        // finite.
        if (capacity < 0) {
            capacity = 0
        } else if (capacity > 100) {
            capacity = 100
        }
        try {
            // With totalSize 0, the ratio above is NaN or infinite, so capacity is forced to 100
            // and the bar shows 0 used.
            capacity = if (totalSize != 0f) {
                capacity
            } else {
                100
            }
            seekbar_size.progress = 100 - capacity
            tv_sum.text = hostActivity.getString(R.string.available) + " " + ToolUtils.formatSize(hostActivity, available) + " / " + hostActivity.getString(R.string.total) + " " + ToolUtils.formatSize(hostActivity, totalSize)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val currUrl = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "servcieUrl", "") as String?
        if (currUrl == null || currUrl.isEmpty()) {
            // Runs only when the stored "servcieUrl" value is missing or empty, so later refreshes
            // reuse the saved value.
            ServerUploadManager.instance.getCustomServiceUrl()
        }
    }

    @SuppressLint("CheckResult")
    private fun getAllUserInfoWeb() {
        HSRetrofitClient.getInstance().create(WebService::class.java).getOneUserInfo(
            WebBulidBody.buildBody(
                WebBulidBody.APICODE.API207)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
        subscribeWith(object : RxWebSubscriber<PersonInfoBean>(activity,false) {
            override fun doNext(personInfoBean: PersonInfoBean) {
                if (personInfoBean.code == 200) {
                    val nickname = personInfoBean.data.nickName
                    val phone = personInfoBean.data.account
                    val headShot = personInfoBean.data.headShot
                    if (nickname != null) {
                        SharedPreferencesUtil.setPersistentData(activity, "nickName", nickname)
                    }
                    if (headShot != null) {
                        SharedPreferencesUtil.setPersistentData(activity, "headShot", headShot)
                    }
                    // A missing or empty nickname shows the account number through
                    // HSCheckUtil.formatPhoneNumber instead.
                    if (null == nickname || "" == nickname) {
                        tv_nick_name.text = HSCheckUtil.formatPhoneNumber(phone)
                    } else {
                        tv_nick_name.text = nickname
                    }
                    // The name is set first, but the avatar load is skipped once the host activity
                    // is destroyed.
                    if (activity!!.isDestroyed) {
                        return
                    }
                    UserInfoManager.getInstance().showCircleUserIcon(activity, headShot, "user_name", "admin", R.mipmap.head_def, user_icon)
                }
            }

            override fun doError(t: Throwable) {
                // Uses the values saved by an earlier success; with nothing saved, the name shows
                // the stored "phone" value, which may be empty.
                val phone = SharedPreferencesUtil.getPersistentData(activity, "phone", "") as String
                val nickname = SharedPreferencesUtil.getPersistentData(activity, "nickName", "") as String
                val headShot = SharedPreferencesUtil.getPersistentData(activity, "headShot", "") as String
                if ("" == nickname) {
                    tv_nick_name.text = phone
                } else {
                    tv_nick_name.text = nickname
                }
                if (activity!!.isDestroyed) {
                    return
                }
                UserInfoManager.getInstance().showCircleUserIcon(activity, headShot, "user_name", "admin", R.mipmap.head_def, user_icon)
            }
        })

    }

    /**
     * isOnline is true only when a network is connected and the stored H100 "isOnline" flag is
     * true. Entries that need the device check it and show the device-offline toast otherwise.
     */
    override fun onClick(v: View?) {
        val isOnline: Boolean = if (HSWIFIUtil.isConnectNetwork(activity))
            SharedPreferencesUtil.getH100Param(hostActivity, "isOnline", false) as Boolean
        else
            false

        when (v?.id) {
            // When logged out, the current device is stored in HSDeviceInfo.ADDING_DEVICE before
            // the login screen opens with the password-input type.
            R.id.tvLogin -> if (isLogin) {
                startActivity(Intent(hostActivity, HSH100UserInfoActivity::class.java))
            } else {
                val intent = Intent(hostActivity, HSLoginV3Activity::class.java)
                intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD)
                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice()
                startActivity(intent)
            }

            R.id.ff_vip -> {
                UmAppUtil.onMineClick("我的-我的会员")
                startActivity(Intent(hostActivity, HSVipActivity::class.java))
            }
            R.id.functional_module ->{

            }
            R.id.rldisLogin, R.id.device_info_dislogin ->{

            }
            R.id.user_icon, R.id.tv_nick_name, R.id.btn_auto, R.id.tv_sum ->{

            }
            R.id.device_info, R.id.tvInfo, R.id.seekbar_size ->{

            }
            R.id.rlInfo ->{
                // Admins open the user manager with isAdmin=true and a "from" marker; other users
                // open their own info screen with isAdmin=false.
                if (isAdmin) {
                    UmAppUtil.onMineClick("user_manager")
                    intent = Intent(hostActivity, IntelUserManagerActivity::class.java)
                    intent.putExtra("isAdmin", true)
                    intent.putExtra("from", "MyDeviceFragment")
                    startActivity(intent)
                } else {
                    intent = Intent(hostActivity, HSH100UserInfoActivity::class.java)
                    intent.putExtra("isAdmin", false)
                    startActivity(intent)
                }
            }
            R.id.rl_ManageDevice ->{
                    UmAppUtil.onMineClick("device_manager")
                    intent = Intent(hostActivity, DeviceManageActivity::class.java)
                    startActivity(intent)
            }
            // Three views share this branch, and all of them need the device to be online.
            R.id.login_net, R.id.device_type, R.id.rl_shareDevice ->{
                if (isOnline) {
                    UmAppUtil.onMineClick("device_manager")
                    intent = Intent(hostActivity, HSHardwareAndDeviceActivity::class.java)
                    startActivity(intent)
                } else{
                    ToastUtil.showShortToast(R.string.device_offline)
                }
            }
            R.id.share_devcie, R.id.share_devcie_dislogin -> if (isOnline) {
                UmAppUtil.onMineClick("share_device")
                startActivity(Intent(context, HSH100QrCodeActivity::class.java))
                UmAppUtil.onUserClick("shareDeviceQRCode")
            } else {
                ToastUtil.showShortToast(R.string.device_offline)
            }

            // startToStorage opens storage management only after the device reports at least one
            // disk.
            R.id.backup_manage -> {
                UmAppUtil.onMineClick("back_up_manager")
                startToStorage()
            }

            R.id.device_icon -> {
            }

            R.id.file_find ->{
                UmAppUtil.onMineClick("file_check")
                intent = Intent(hostActivity, HSDuplicateFileFinderActivity::class.java)
                // REORDER_TO_FRONT brings an existing instance of the finder forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
            R.id.lock ->{
                UmAppUtil.onMineClick("app_lock")
                startActivity(Intent(hostActivity, HSAppLockActivity::class.java))

            }
            R.id.lock_module ->{

            }
            R.id.download_local -> {
                UmAppUtil.onMineClick("download")
                // The local cache data is cleared before the offline-space screen opens on its
                // first tab.
                CacheDataManager.getLocalIns().clearData()
                intent = Intent(activity, HSOfflineSpaceActivity::class.java)
                intent.putExtra("currentItem", R.string.local)
                intent.putExtra("index", 0)
                startActivity(intent)
            }

            R.id.file_recycle ->{
                UmAppUtil.onMineClick("Recycle")
                // Storing 1 marks the new function as used, which hides new_funtion_tip on the
                // next refreshView.
                SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(),"new_version_has_used",1)
                intent = Intent(activity, HSRecycleBinActivity::class.java)
                startActivity(intent)
            }
            R.id.clear_cache ->{
                UmAppUtil.onMineClick("clear_cache")
                // The entry is made unclickable until the size is known, so a second tap cannot
                // start another task. VideoRecordHelper.deleteAll runs only when the user confirms
                // the dialog.
                object : AsyncTask<Void, Void, String>() {
                    override fun onPreExecute() {
                        super.onPreExecute()
                        clear_cache?.isClickable = false
                    }

                    override fun doInBackground(vararg params: Void): String {
                        val file = File(FileConstants.CACHE_PATH)
                        // Sizing the cache directory runs off the main thread; the returned text
                        // is placed into the confirmation message.
                        return ToolUtils.getCacheSize(activity, file)
                    }

                    override fun onPostExecute(result: String) {
                        super.onPostExecute(result)
                        clear_cache?.isClickable = true


                        // Confirming clears the video records, the image cache directory, the
                        // video cache directory and the cache-policy table, in that order, and
                        // then shows a success toast.
                        DialogUtil.confirmMessage(activity, 0, String.format(hostActivity.getString(R.string.ensure_clear_cahe), result), DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            //clear image and video caches
                            VideoRecordHelper.deleteAll(activity)
                            ToolUtils.clearImageAllCache(activity, FileConstants.CACHE_PATH)
                            ToolUtils.clearImageAllCache(activity, HSAPlayerManager.VIDEO_CACHE_DIR)
                            HSCachePolicyDao.getInstance().deleteAll()
                            ToastUtil.showShortToast(hostActivity.getString(R.string.clear_cache_success))
                            dialog.dismiss()
                        })
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool())
            }
            R.id.help_user ->{
                UmAppUtil.onMineClick("help")
                intent = Intent(activity, HSHelpActivity::class.java)
                startActivity(intent)
            }
            R.id.feedback ->{
                UmAppUtil.onMineClick("feed_back")
                intent = Intent(activity, HSFeedbackActivity::class.java)
                startActivity(intent)
            }
            R.id.about_us ->{
                intent = Intent(activity, HSAboutUsActivity::class.java)
                startActivity(intent)
            }
            R.id.custom_service ->{
                UmAppUtil.onMineClick("custom_service")
                intent = Intent(activity, CustomerServiceH5Activity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Checks the device's disks before opening storage management. backup_manage is made
     * unclickable until the request finishes, or right away when the gateway is empty, so repeated
     * taps cannot stack requests. The !! throws if no HTTP gateway is known.
     */
    private fun startToStorage() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)!!
        h100AccessToken = ToolUtils.getH100Token()
        backup_manage.setClickable(false)

        if (saveGateway.length == 0) {
            backup_manage.setClickable(true)
            return
        }
        val params = HashMap<String, String>()
        params.put("access_token", h100AccessToken)
        params.put("action", "get_space")
        // A GET to the gateway's quota endpoint with the token and action=get_space; the reply is
        // parsed into HSH100DiskList.
        HSH100OKHttp.getInstance().get("$saveGateway/rest/1.0/quota", params, object : GsonResponseHandler<HSH100DiskList>() {

            override fun onSuccess(statusCode: Int, response: HSH100DiskList) {
                // The null check covers a reply that arrives after the fragment's view is gone.
                if (backup_manage != null) {
                    backup_manage.setClickable(true)
                }
                val disk_list = response.disk_list
                // Only a non-null, non-empty disk_list opens the storage screen; otherwise the
                // no-available-disk toast is shown.
                if (disk_list != null && disk_list.size > 0){
                    startActivity(HSSettingBaseActivity.createIntent(hostActivity, R.string.storage_management))
                } else{
                    ToastUtil.showShortToast(R.string.no_available_disk)
                }
            }

            override fun onFailure(statusCode: Int, error_msg: String) {
                if (backup_manage != null) {
                    backup_manage.setClickable(true)
                }
                // An invalid token is passed to HSH100Util.responseFailureProc; any other status
                // shows a generic network-error toast.
                if (statusCode != Constants.TOKEN_INVALID) {
                    ToastUtil.showShortToast(R.string.network_error)

                }else{
                    HSH100Util.responseFailureProc(hostActivity, statusCode)
                }
            }
        })
    }

    /**
     * Always returns false and does no work on a back press.
     */
    override fun onBackPress(): Boolean {
        return false
    }

}
