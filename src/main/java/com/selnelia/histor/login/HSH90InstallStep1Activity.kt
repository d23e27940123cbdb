/*
 * Introduction step of H90 system installation. It shows an install-duration hint. After the user
 * confirms a format warning in a dialog, it opens step 2 in normal mode and closes itself. It also
 * handles H90DeployMessage events: codes 0 and -2608 go to step 2, and any other code goes to the
 * retry screen along with that code.
 */
package com.selnelia.histor.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.selnelia.histor.R
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import com.selnelia.histor.ui.view.NewDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description : H90安装介绍
 */
class HSH90InstallStep1Activity : HSHDeviceGuideBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsh90_install_step1)
        setCenterTitle(R.string.install_system)
        val textView = findViewById<TextView>(R.id.tvDuringTip)
        // The number 10 fills the placeholder in install_during_tip.
        textView.text = getString(R.string.install_during_tip, 10)
        //安装
        findViewById<Button>(R.id.btnInstall).setOnClickListener {
            showConfirmDialog()
        }
    }

    /**
     * Both dialog buttons dismiss the dialog, but only the positive one moves on. Cancelling
     * leaves this screen as it was.
     */
    private fun showConfirmDialog(){
        NewDialog.Builder(this)
            .setTitle(getString(R.string.install_format_tip))
            .setPositiveButton(getString(R.string.confirm)) { dialog, which ->
                dialog.dismiss()
                val intent =
                    Intent(this@HSH90InstallStep1Activity, HSH90InstallStep2Activity::class.java)
                // TYPE_NORMAL, unlike the TYPE_RETRY used by the retry screen, marks this start of
                // step 2 as coming from the introduction step.
                intent.putExtra("type", HSH90InstallStep2Activity.TYPE_NORMAL)
                startActivity(intent)
                finish()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message: H90ActivateHttp.H90DeployMessage) {
        // The install button is re-enabled whatever the code, and this screen is left on every
        // branch below.
        findViewById<Button>(R.id.btnInstall).isEnabled = true
        when (message.code) {
            0, -2608 -> {//部署接口调用成功、安装成功
                val intent = Intent(this@HSH90InstallStep1Activity, HSH90InstallStep2Activity::class.java)
                intent.putExtra("type", HSH90InstallStep2Activity.TYPE_NORMAL)
                startActivity(intent)
                finish()
            }
            else -> {
                // Any other code is forwarded as the code extra, which
                // HSH90InstallRetryActivity.showContent turns into the matching failure text.
                val intent =
                    Intent(this@HSH90InstallStep1Activity, HSH90InstallRetryActivity::class.java)
                intent.putExtra("code", message.code)
                startActivity(intent)
                finish()
            }
        }
    }

}
