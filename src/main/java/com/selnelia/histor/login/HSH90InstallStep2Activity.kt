/*
 * Drives the system install step. It starts a deploy, or on a retry first asks the device's
 * status, then reacts to the messages H90ActivateHttp posts on EventBus. Download, install and
 * reboot codes highlight the matching stage. After the reboot code it polls status every 10
 * seconds until the system reports ready, then opens password setup. Any other code opens the
 * retry screen unless the device is rebooting.
 */
package com.selnelia.histor.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.selnelia.histor.R
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description : H90安装系统进度：部署系统，跟随下载、安装、重启阶段，完成后设置密码；失败转到重试页
 */
class HSH90InstallStep2Activity : HSHDeviceGuideBaseActivity() {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_RETRY = 1
        private const val STATUS_POLL_DELAY = 10 * 1000L
    }

    /**
     * http, built with 60000, serves status and deploy calls. longHttp, built with 0, is used only
     * for deploy-status requests.
     */
    private val http = H90ActivateHttp(60000)
    private val longHttp = H90ActivateHttp(0)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once the reboot code arrives and never cleared. From then on, errors no longer open the
     * retry screen and status answers keep polling.
     */
    private var rebooting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsh90_install_step2)
        EventBus.getDefault().register(this)
        setLeftBtn(0, 0)
        setCenterTitle(R.string.install_system)
        // A retry first asks where the device stands; a normal start deploys at once.
        if (intent.getIntExtra("type", TYPE_NORMAL) == TYPE_RETRY) {
            http.getStatus()
        } else {
            http.deploySystem()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message: H90ActivateHttp.Message) {
        // Messages arriving after finish() are dropped, so a late message cannot start a second
        // screen.
        if (isFinishing) return
        if (message is H90ActivateHttp.H90StatusMessage) {
            onStatus(message)
            return
        }
        when (message.code) {
            0, -2610 -> longHttp.getDeployStatus()
            -2608 -> gotoSetPassword()
            -2602 -> showStage(R.id.tvDownload)
            -2603 -> showStage(R.id.tvInstall)
            -2604 -> {
                showStage(R.id.tvReboot)
                rebooting = true
                // The long deploy-status request is cancelled and replaced by a status call 10
                // seconds later.
                longHttp.cancelDeployStatusCall()
                handler.postDelayed({ http.getStatus() }, STATUS_POLL_DELAY)
            }
            else -> if (!rebooting) gotoRetry(message.code)
        }
    }

    private fun onStatus(message: H90ActivateHttp.H90StatusMessage) {
        // Decision order: ready (code 0 and system_status 0) opens password setup. While
        // rebooting, anything else polls again. An error code opens retry. system_status 5 resumes
        // watching the deploy, and any other status starts a new deploy.
        if (message.code == 0 && message.system_status == 0) {
            gotoSetPassword()
        } else if (rebooting) {
            // The device is still coming back from its reboot.
            handler.postDelayed({ http.getStatus() }, STATUS_POLL_DELAY)
        } else if (message.code != 0) {
            gotoRetry(message.code)
        } else if (message.system_status == 5) {
            longHttp.getDeployStatus()
        } else {
            http.deploySystem()
        }
    }

    private fun showStage(id: Int) {
        findViewById<TextView>(id).isSelected = true
    }

    private fun gotoSetPassword() {
        startActivity(Intent(this, HSSetPwdV4Activity::class.java))
        finish()
    }

    private fun gotoRetry(code: Int) {
        val intent = Intent(this, HSH90InstallRetryActivity::class.java)
        intent.putExtra("code", code)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending polls and all open calls are dropped, so no message or delayed call reaches a
        // finished screen.
        handler.removeCallbacksAndMessages(null)
        http.cancelStatusCall()
        http.cancelDeployCall()
        longHttp.cancelDeployStatusCall()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Back navigation is disabled while the system installs
    }
}
