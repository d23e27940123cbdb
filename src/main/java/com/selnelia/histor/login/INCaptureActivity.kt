/*
 * Scans a QR code with a zxing CaptureFragment, either from the live camera or from an image
 * picked from the gallery. Both paths report to analyzeCallback. On success, handleResult parses
 * the text as JSON into a QrcodeBean and opens either INNetScanActivity for an unknown device or
 * MainActivitySecondVer for a known one. On failure, a dialog is shown and an error record is
 * written to a file and uploaded. The confirm button of each scan dialog sends restart_preview to
 * the fragment's handler so that decoding resumes.
 */
package com.selnelia.histor.login

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.socks.library.KLog
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.uuzuche.lib_zxing.camera.CameraManager
import com.selnelia.histor.R
import com.selnelia.histor.bean.HSActLoginBean
import com.selnelia.histor.constants.FileConstants
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.login.deviceinfo.HSDeviceManager
import com.selnelia.histor.login.intelbean.QrcodeBean
import com.selnelia.histor.main2.MainActivitySecondVer
import com.selnelia.histor.ui.view.CustomDialog
import com.selnelia.histor.utils.FileUtil
import com.selnelia.histor.utils.HSWIFIUtil
import com.selnelia.histor.utils.ImageUtil
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.ToolUtils

class INCaptureActivity : AppCompatActivity() {
    /**
     * Request code for the gallery picker; onActivityResult only reacts to this value.
     */
    private val REQUEST_IMAGE = 111
    private var captureFragment: CaptureFragment? = null
    /**
     * Set by the first goBack call and never reset, so later back presses or back-icon taps do
     * nothing.
     */
    private var isBack: Boolean = false

    /**
     * Shared by camera scanning and the gallery path, where it is invoked from a worker thread;
     * hence each method hops to the UI thread, and skips the work once the activity is finishing.
     */
    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            if (!this@INCaptureActivity.isFinishing) this@INCaptureActivity.runOnUiThread { handleResult(result) }
        }

        override fun onAnalyzeFailed() {
            if (!this@INCaptureActivity.isFinishing) this@INCaptureActivity.runOnUiThread(Runnable {
                showParseFailDialog()
                val bean = HSActLoginBean()
                bean.moduleName = "login"
                bean.className = "INCaptureActivity"
                bean.line = 52
                bean.errorName = "zxing解析二维码失败"
                bean.errorMsg = "zxing解析二维码失败"
                // Decode failures are recorded with 1002, while invalid scanned content is
                // recorded with 1001 in showInvalidMessageDialog.
                bean.errorCode = 1002
                FileUtil.writeActLoginErr2File(bean)
                ToolUtils.upLoadActLoginFile()
            })
        }
    }

    /**
     * A scan is accepted only when mac and sn are non-empty and model equals "FamilyCloud". For
     * example, {"mac":"","sn":"A1","model":"FamilyCloud"} shows the invalid dialog, and text that
     * is not JSON throws inside fromJson, which the catch also routes to that dialog.
     */
    fun handleResult(result: String) {
        val gson = Gson()
        try {
            val qrcode: QrcodeBean = gson.fromJson(result, QrcodeBean::class.java)
            if (TextUtils.isEmpty(qrcode.mac) || TextUtils.isEmpty(qrcode.sn) || "FamilyCloud" != qrcode.model) {
                showInvalidMessageDialog(result)
                return
            }
            // A null result means the serial is not among the known devices, so the network scan
            // screen is opened with the decoded bean.
            val hsDeviceInfo = HSDeviceInfo.getDevice(qrcode.sn)
            // Set on both routes, before the branch.
            FileConstants.tempMac = qrcode.mac
            if (hsDeviceInfo == null) {
                val intent = Intent(this, INNetScanActivity::class.java)
                // TYPE 1 and the whole QrcodeBean travel as extras, so QrcodeBean must be
                // serializable or parcelable for putExtra to accept it.
                intent.putExtra("TYPE", 1)
                intent.putExtra("QRCODE", qrcode)
                startActivity(intent)
            } else {
                HSDeviceInfo.CURRENT_SN = qrcode.sn
                // The chosen serial is kept both in the static field and in preferences under
                // "currentSN".
                SharedPreferencesUtil.setPersistentData(this, "currentSN", HSDeviceInfo.CURRENT_SN)
                val intent = Intent(this, MainActivitySecondVer::class.java)
                // CLEAR_TASK with NEW_TASK wipes the current task, this scanner included, so back
                // cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }catch (e : Exception){
            showInvalidMessageDialog(result)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        val rlTitle = this.findViewById<RelativeLayout>(R.id.rlTitle)
        // Pushes the title bar down by the status bar height.
        rlTitle.setPadding(0, ToolUtils.getStatusBarHeight(this),0,0)
        // The camera manager is initialised before the fragment is created and attached.
        CameraManager.init(this)
        captureFragment = CaptureFragment()
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        // The callback is set before the transaction is committed, so the first decode already
        // reaches it.
        captureFragment!!.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction().replace(R.id.flContainer, captureFragment!!).commit()
        initView()
    }


    private fun initView() {
        val btnFlash: Button = this.findViewById(R.id.btnFlash)
        btnFlash.setOnClickListener { v: View? ->
            cameraFlashControl()
        }
        val back = this.findViewById<ImageView>(R.id.back)
        back.setOnClickListener { v: View? ->
            goBack()
        }
        val addDevice = this.findViewById<Button>(R.id.btnManualAdd)
        addDevice.setOnClickListener { v: View? ->
            goToNetScan()
        }
        val photo = this.findViewById<TextView>(R.id.photo)
        photo.setOnClickListener { view: View? ->
            val innerIntent = Intent("android.intent.action.GET_CONTENT")
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE)
            innerIntent.type = "image/*"
            try {
                this.startActivityForResult(innerIntent, REQUEST_IMAGE)
            } catch (e: ActivityNotFoundException) {
                KLog.e("HSCaptureV3Activity", "无选择图片activity")
            }
        }

        // The flash control row is shown only when the hardware reports a camera flash.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            val llScanLight = this.findViewById<LinearLayout>(R.id.llScanLight)
            llScanLight.visibility = View.GONE
        } else {
            val llScanLight = this.findViewById<LinearLayout>(R.id.llScanLight)
            llScanLight.visibility = View.VISIBLE
        }

    }

    private fun cameraFlashControl() {
        val openOrClose = CameraManager.flashControlHandler()
        // flashControlHandler returns the new state; true means the light is now on, so the label
        // offers to close it and the icon shows it open.
        if (openOrClose) {
            val tvFlash = this.findViewById<TextView>(R.id.tvFlash)
            tvFlash.text = getString(R.string.close_scan_light)
            val btnFlash = this.findViewById<Button>(R.id.btnFlash)
            btnFlash.setBackgroundResource(R.mipmap.scan_light_open)
        } else {
            val tvFlash = this.findViewById<TextView>(R.id.tvFlash)
            tvFlash.text = getString(R.string.open_scan_light)
            val btnFlash = this.findViewById<Button>(R.id.btnFlash)
            btnFlash.setBackgroundResource(R.mipmap.scan_light_close)
        }
    }

    fun showParseFailDialog() {
        val builder = CustomDialog.Builder(this)
        builder.setTitle(getString(R.string.scan_code_error_tip))
        builder.setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { di, i ->
            di.dismiss()
            // Resumes decoding after the dialog; both null checks skip the restart when the
            // fragment or its handler is absent.
            if (captureFragment != null && captureFragment!!.handler != null) {
                captureFragment!!.handler.sendEmptyMessage(R.id.restart_preview)
            }
        })
        builder.create().show()
    }

    private fun showInvalidMessageDialog(result: String) {
        val builder = CustomDialog.Builder(this)
        // The raw scanned text is the dialog body, with an empty title.
        builder.setMessage(result)
        builder.setTitle("")
        builder.setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { di, i ->
            di.dismiss()
            if (captureFragment != null && captureFragment!!.handler != null) {
                captureFragment!!.handler.sendEmptyMessage(R.id.restart_preview)
            }
        })
        builder.create().show()
        // The record stores the raw result as its message, so any scanned text ends up in the
        // uploaded file.
        val bean = HSActLoginBean()
        bean.moduleName = "login"
        bean.className = "INCaptureActivity"
        bean.line = 160
        bean.errorName = "二维码无效"
        bean.errorMsg = result
        bean.errorCode = 1001
        FileUtil.writeActLoginErr2File(bean)
        ToolUtils.upLoadActLoginFile()
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        if (!isBack) {
            isBack = true
            // The saved gateway is cleared on both exits.
            HSDeviceManager.getInstance().clearSaveGateway()
            // With no current serial, the scanner simply finishes. Otherwise, the main screen is
            // opened with CLEAR_TOP and SINGLE_TOP, which remove activities above an existing
            // instance instead of stacking a new one.
            if (ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)) {
                this.finish()
            } else {
                val intent = Intent(this, MainActivitySecondVer::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("isFromLogin", true)
                startActivity(intent)
            }
        }
    }

    private fun goToNetScan() {
        val wifiUtil = HSWIFIUtil(this)
        // Manual adding needs a Wi-Fi connection; without one, the user is offered the system
        // Wi-Fi settings.
        if (wifiUtil.isConnectWifi) {
            startActivity(Intent(this, INNetScanActivity::class.java))
        } else {
            showOpenWifiDialog()
        }
    }

    private fun showOpenWifiDialog() {
        val builder = CustomDialog.Builder(this)
        builder.setMessage(R.string.open_wifi_tip)
        builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { di, i -> di.dismiss() })
        builder.setNegTextColor(ContextCompat.getColor(this, R.color.C919bb0))
        builder.setPositiveButton(getString(R.string.go_setting), DialogInterface.OnClickListener { di, i ->
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
            di.dismiss()
        })
        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; only a non-null data intent triggers decoding.
        if (requestCode == REQUEST_IMAGE && data != null) {
            val uri = data.data
            // Path resolution and decoding run off the UI thread. Any exception reports a failure
            // through the same callback, which then posts its dialog to the UI thread.
            Thread(Runnable {
                try {
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this@INCaptureActivity, uri), analyzeCallback)
                } catch (e: Exception) {
                    KLog.e("INCaptureActivity", e.toString())
                    analyzeCallback.onAnalyzeFailed()
                }
            }).start()
        }
    }

}
