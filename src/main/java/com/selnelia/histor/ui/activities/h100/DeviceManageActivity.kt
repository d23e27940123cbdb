/*
 * Shows the management menu for the current home cloud device and routes each menu row to another
 * screen. initData reads the current device record once and keeps its user name. That name and the
 * firmware version decide which rows and which tip text appear, and onClick reads the same name
 * again to pick the unbind warning. The disk row is the only one that uses the network:
 * startToHardDiskManage shows the loading overlay through loadStart, asks the gateway for disk
 * space, and calls loadFinish on every path except when the activity is already finishing.
 */
package com.selnelia.histor.ui.activities.h100

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.socks.library.KLog
import com.selnelia.histor.R
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.login.INSMSVerificationActivity
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.network.HSH100OKHttp
import com.selnelia.histor.network.response.GsonResponseHandler
import com.selnelia.histor.ui.activities.HSSettingBaseActivity
import com.selnelia.histor.ui.core.base.BaseActivity
import com.selnelia.histor.utils.DialogUtil
import com.selnelia.histor.utils.HSH100Util
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.ToastUtil
import com.selnelia.histor.utils.ToolUtils
import com.selnelia.histor.utils.UmAppUtil

import kotlinx.android.synthetic.main.activity_device_manage.*

class DeviceManageActivity : BaseActivity(), View.OnClickListener {

    // Loading animation set by loadStart and stopped by loadFinish; loadFinish dereferences it, so
    // it may only run after loadStart has assigned it.
    private var animaition: AnimationDrawable? = null
    // Gateway and token are read again on each disk request and are only used to build that
    // request.
    private var saveGateway = ""
    private var h100AccessToken=""

    // User name of the current device, filled in initData; it stays empty when no device record
    // exists, and the checks below treat empty the same as admin.
    private var userName=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_manage)
        initBaseActivity()
        ButterKnife.bind(this)
        setCenterTitle(getString(R.string.device_manage))
        // initData needs the layout set and the views bound, so it runs last.
        initData()
    }

    override fun onTopBarClickLeft() {
        super.onTopBarClickLeft()
        finish()
    }

    private fun initData() {
        (findViewById<View>(R.id.status) as LinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.netSetting) as LinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.rlSamba) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(R.id.llDisk) as LinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.llSystem) as LinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.deletDevice) as TextView).setOnClickListener(this)
        val device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN)
        var version = ""
        if (device != null) {
            userName=device.userName
            if (device.firmwareVersion != null) {
                version = device.firmwareVersion
            }
        }
        // The network settings row is visible only for admin or an empty user name; a user named
        // anything else does not see it.
        if(userName=="admin" || userName==""){
            (findViewById<View>(R.id.netSetting) as LinearLayout).visibility = View.VISIBLE
        }else{
            (findViewById<View>(R.id.netSetting) as LinearLayout).visibility = View.GONE
        }


        // The full tip text needs both the admin user and a firmware version that
        // HSH100Util.isSupportVersion accepts against V1.25.0; otherwise only the first nine
        // characters of the same string are shown.
        if (HSH100Util.isSupportVersion(version,"V1.25.0") && userName=="admin"){
            tv_file_tip.text=getString(R.string.lan_share_mode)
        }else{
            tv_file_tip.text=getString(R.string.lan_share_mode).substring(0,9)
        }



    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.status -> {
                UmAppUtil.onEventMainViewClick("deviceIcon")
                // The online flag is read from the stored H100 parameters with a default of false,
                // so the status screen opens only when it was stored as true; otherwise the tap
                // only records the click event.
                val isOnlineNew = SharedPreferencesUtil.getH100Param(this, "isOnline", false) as Boolean
                if (isOnlineNew) {
                    val iHSH100DeviceStatusActivity = Intent(this, HSH100DeviceStatusActivity::class.java)
                    startActivity(iHSH100DeviceStatusActivity)
                }
            }

            R.id.netSetting -> {    //网络设置
                val netIntent = HSSettingBaseActivity.createIntent(this, R.string.network_configuration)
                startActivity(netIntent)
            }

            R.id.rlSamba -> {   //文件共享
                val sambaIntent = HSSettingBaseActivity.createIntent(this, R.string.file_service)
                startActivity(sambaIntent)
            }

            R.id.llDisk -> {    //磁盘管理
                startToHardDiskManage()
            }

            R.id.llSystem -> {
                val iHardAndDevice = Intent(this, HSHardwareAndDeviceActivity::class.java)
                iHardAndDevice.putExtra("from", "deviceManageActivity")
                startActivity(iHardAndDevice)
            }

            R.id.deletDevice -> {
                //解绑家庭云
                val phone = SharedPreferencesUtil.getPersistentData(this,
                        "phone", "") as String
                // Admin (or an empty name) and other users see different warning texts, but
                // confirming does the same thing in both cases: it dismisses the dialog and starts
                // SMS verification with mode 3 and the stored phone, which is empty when none was
                // saved.
                if (userName == "admin" || userName == "") {
                    DialogUtil.confirmMessage(this@DeviceManageActivity,
                            R.string.confirm_unbind_family_cloud, R.string.unbind_family_cloud_admin_tips,
                            DialogInterface.OnClickListener { dlg, which ->
                                dlg!!.dismiss()
                                INSMSVerificationActivity.start(this@DeviceManageActivity, 3, phone)
                            }, true)
                } else {
                    DialogUtil.confirmMessage(this@DeviceManageActivity, R.string.confirm_unbind_family_cloud, R.string.unbind_family_cloud_guest_tips,
                            DialogInterface.OnClickListener { dlg, which ->
                                dlg!!.dismiss()
                                INSMSVerificationActivity.start(this@DeviceManageActivity, 3, phone)
                            }, true)
                }
            }


        }
    }


    /**
     * 设备的磁盘管理
     */
    private fun startToHardDiskManage() {
        // The overlay is shown before the gateway check, so the empty-gateway path has to hide it
        // again before returning.
        loadStart()
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        h100AccessToken = ToolUtils.getH100Token()
        // Without a saved HTTP gateway no request is sent and no message is shown.
        if (TextUtils.isEmpty(saveGateway)) {
            loadFinish()
            return
        }

        val params = HashMap<String, String>()
        params["access_token"] = h100AccessToken
        params["action"] = "get_space"

        // Asynchronous GET to the quota endpoint with access_token and action=get_space; the
        // handler runs later, possibly after the screen has been closed.
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, object : GsonResponseHandler<HSH100DiskList>() {
            override fun onSuccess(statusCode: Int, response: HSH100DiskList) {
                KLog.e("wzy6 get_space: ", response.disk_list)

                // A finishing activity skips both the overlay cleanup and any navigation.
                if (this@DeviceManageActivity.isFinishing) {
                    return
                }
                loadFinish()
                val diskList = response.disk_list
                if (diskList != null) {
                    // The first disk whose type is disk_a or disk_b opens the management screen
                    // and ends the loop; for example, [disk_c, disk_b] opens it on the second
                    // entry, while [disk_c] or a null list ends in the no-disk toast.
                    for (bean in diskList) {
                        if (bean.disk_type == "disk_a" || bean.disk_type == "disk_b") {
                            val iDskMgmt = Intent(this@DeviceManageActivity, HSHardDiskManagementActivity::class.java)
                            startActivity(iDskMgmt)
                            return
                        }
                    }
                    ToastUtil.showShortToast(R.string.no_available_disk)
                    return
                }
                ToastUtil.showShortToast(R.string.no_available_disk)
            }

            override fun onFailure(statusCode: Int, error_msg: String) {
                if (this@DeviceManageActivity.isFinishing) {
                    return
                }
                loadFinish()
                // Handling of the status code is left to HSH100Util.responseFailureProc; the error
                // message is not used.
                HSH100Util.responseFailureProc(this@DeviceManageActivity, statusCode)
            }
        })
    }

    /**
     * 获取存储列表时显示进度条
     */
    private fun loadStart() {
        load_layout!!.visibility = View.VISIBLE
        val loadImg = findViewById<ImageView>(R.id.load_img)
        if (loadImg != null) {
            loadImg.visibility = View.VISIBLE
            // Clearing the image resource leaves only the animated background visible.
            loadImg.setImageResource(0)
        }
        if (findViewById<ImageView>(R.id.load_img) != null) {
            findViewById<ImageView>(R.id.load_img).setBackgroundResource(R.drawable.loading)
        }
        this.animaition = findViewById<ImageView>(R.id.load_img)?.background as AnimationDrawable
        // Stopping a running animation first makes start play it again from the beginning on a
        // repeated tap.
        if (this.animaition!!.isRunning) {
            this.animaition!!.stop()
        }
        this.animaition!!.start()

    }

    private fun loadFinish() {
        val load_img = findViewById<ImageView>(R.id.load_img)
        if (load_img != null) {
            load_img.visibility = View.GONE
        }
        load_layout!!.visibility = View.GONE
        if (this.animaition!!.isRunning && this.animaition != null) {
            this.animaition!!.stop()
        }
    }
}
