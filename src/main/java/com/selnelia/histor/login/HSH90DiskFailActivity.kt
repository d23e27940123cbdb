/*
 * Shows the screen for a disk diagnosis that produced no report. Cancel just closes it. Retry asks
 * the install-retry screen, which stays open beneath it, to run the diagnosis again.
 */
package com.selnelia.histor.login

import android.os.Bundle
import android.widget.Button
import com.selnelia.histor.R
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import org.greenrobot.eventbus.EventBus

class HSH90DiskFailActivity : HSHDeviceGuideBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disk_fail)
        setLeftBtn(R.mipmap.pic_back, 0)
        setCenterTitle(R.string.disk_diagnose)
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnRetry).setOnClickListener{
            // The message is posted before finishing. HSH90InstallRetryActivity.onMessage reacts
            // to DIAGNOSE by rerunning its diagnosis.
            EventBus.getDefault().post(HSH90InstallRetryActivity.Message(HSH90InstallRetryActivity.Message.Companion.DIAGNOSE))
            finish()
        }
    }

}
