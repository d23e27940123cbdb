/*
 * Final step of the disk diagnosis flow, which passes the diagnosis result on. If the launching
 * screen supplied a non-empty "info" extra, the send button saves that text to a file in the app
 * cache and opens a share chooser for it. Otherwise the button asks the saved HTTP gateway to run
 * its disk_diagnostics action. loadStart and loadFinish disable and re-enable the send button
 * around that request.
 */
package com.selnelia.histor.login

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import androidx.core.content.FileProvider
import com.selnelia.histor.R
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.network.HSH100OKHttp
import com.selnelia.histor.network.response.JsonResponseHandler
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import com.selnelia.histor.utils.ToastUtil
import java.io.File
import java.util.HashMap
import org.json.JSONObject

class HSH90DiskSucActivity : HSHDeviceGuideBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disk_suc)
        setLeftBtn(R.mipmap.pic_back, 0)
        setRightBtn(0, 0)
        setCenterTitle(R.string.disk_diagnose)
        // "info" holds the raw JSON text that HSH90InstallRetryActivity got from its diagnose
        // call. It is null when no such extra was set.
        val info = intent.getStringExtra("info")
        if(info==null || info.isEmpty()){
            findViewById<Button>(R.id.btnSend).setOnClickListener {
                send()
            }
        }else{
            findViewById<Button>(R.id.btnSend).setOnClickListener {
                // The cache directory is created first if absent, so the report file below can be
                // written into it.
                var f = File(HSApplication.CACHE)
                if (!f.exists()) {
                    f.mkdir()
                }
                // The file name is fixed, so each send overwrites the previous report. A write or
                // share error shows send_fail instead of crashing.
                f = File(HSApplication.CACHE, "H90DiskDiagnoseReport_Android.txt")
                try {
                    f.writeText(info)
                    share(f)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showShortToast(R.string.send_fail)
                }
            }
        }
    }

    private fun share(f:File){
        val intentShare = Intent()
        intentShare.action = Intent.ACTION_SEND
        intentShare.type = "text/plain"
        var uri: Uri?
        if (Build.VERSION.SDK_INT >= 24) {
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // This authority string must match a provider declared by the app, or getUriForFile
            // throws.
            uri = FileProvider.getUriForFile(this, "com.selnelia.histor.fileProvider", f)
        } else {
            uri = Uri.fromFile(f)
        }
        intentShare.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intentShare, getString(R.string.share)))
    }

    private fun send(){
        // The button is disabled first so repeated taps cannot start overlapping requests. Every
        // exit path below calls loadFinish again.
        loadStart()
        val url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        var requestURL = ""
        val reqParams = HashMap<String, String>()
        // With no saved gateway there is nowhere to send, so the button is re-enabled and the
        // method ends here.
        if (url == null || url.isEmpty()) {
            loadFinish()
            ToastUtil.showShortToast(R.string.send_fail)
            return
        }
        // The request is a GET to <gateway>/rest/1.1/login with action=disk_diagnostics as its
        // only parameter.
        reqParams["action"] = "disk_diagnostics"
        requestURL = "$url/rest/1.1/login"

        // Every callback re-enables the button, shows a toast and closes the screen.
        HSH100OKHttp.getInstance().get(requestURL, reqParams, object : JsonResponseHandler() {
            override fun onSuccess(statusCode: Int, response: JSONObject?) {
                loadFinish()
                if (response!=null && response.getInt("code") === 0) {
                    ToastUtil.showShortToast(R.string.send_suc)
                    finish()
                } else {
                    ToastUtil.showShortToast(R.string.send_suc)
                    finish()
                }
            }

            override fun onFailure(statusCode: Int, error_msg: String?) {
                loadFinish()
                ToastUtil.showShortToast(R.string.send_suc)
                finish()
            }
        })

    }

    /**
     * Toggles only the send button; no progress indicator is shown.
     */
    fun loadStart(){
        val btnSend = findViewById<Button>(R.id.btnSend)
        btnSend.isEnabled = false
    }

    fun loadFinish(){
        val btnSend = findViewById<Button>(R.id.btnSend)
        btnSend.isEnabled = true
    }
}
