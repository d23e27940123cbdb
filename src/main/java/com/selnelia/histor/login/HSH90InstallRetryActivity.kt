/*
 * Install-failure screen of the H90 setup flow. It turns the error code it was started with into a
 * failure title and hint, and offers a retry that restarts installation; for one code it also
 * offers a disk diagnosis. The diagnosis runs through H90ActivateHttp behind a loading overlay,
 * then opens either the report screen or the diagnosis-failure screen. The activity stays
 * registered on EventBus from onCreate to onDestroy, so the failure screen can ask it to diagnose
 * again.
 */
package com.selnelia.histor.login

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.selnelia.histor.R
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import com.selnelia.histor.utils.HSH100Util
import com.selnelia.histor.utils.ToolUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HSH90InstallRetryActivity : HSHDeviceGuideBaseActivity() {

    /**
     * Kept so loadFinish can stop the frame animation that loadStart started.
     */
    private var animation: AnimationDrawable? = null
    /**
     * Time of the last accepted retry tap, passed to ToolUtils.isFastDoubleClick to drop quick
     * repeat taps.
     */
    private var clickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsh90_install_fail)
        // Registration has to happen before the diagnosis-failure screen can post its retry
        // message; onDestroy undoes it.
        EventBus.getDefault().register(this)
        setLeftBtn(0, 0)
        setCenterTitle(R.string.install_system)
        showContent()
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            // clickTime is stamped only when a tap passes the check. The retry opens step 2 in
            // TYPE_RETRY mode and finishes this screen, which cannot be left with back.
            if (!ToolUtils.isFastDoubleClick(clickTime)) {
                this@HSH90InstallRetryActivity.clickTime = System.currentTimeMillis()
                val intent = Intent(this@HSH90InstallRetryActivity, HSH90InstallStep2Activity::class.java)
                intent.putExtra("type", HSH90InstallStep2Activity.TYPE_RETRY)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun showDiskDiagnose(){
        val ver = HSDeviceInfo.ADDING_DEVICE?.firmwareVersion
        // The diagnose button is revealed only when the adding device's firmware version passes
        // the V1.8.0 check; otherwise it keeps its layout visibility.
        if(HSH100Util.isSupportVersion(ver,"V1.8.0")){
            findViewById<Button>(R.id.btnDiagnose).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnDiagnose).setOnClickListener {
                diagnose()
            }
        }
    }

    /**
     * Called both from the diagnose button and from onMessage. Whenever the activity is not
     * finishing, every callback path hides the overlay shown by loadStart.
     */
    private fun diagnose(){
        loadStart()
        val http = H90ActivateHttp(15000)
        http.diskDiagnose(object : H90ActivateHttp.SimpleCallback{
            override fun onSuc(result: String?) {
                // Results that arrive after the screen started finishing are dropped. UI work is
                // moved onto the main thread with runOnUiThread.
                if(!isFinishing){
                    runOnUiThread {
                        loadFinish()
                        // Parse errors become null, so unreadable text goes to the failure screen.
                        // Only a JSON object containing an errcode key counts as a report,
                        // whatever that key's value.
                        val jsonObject = try { JSONObject(result) } catch (e: Exception) { null }
                        if(jsonObject != null && jsonObject.has("errcode")){
                            gotoDiagnoseSuc(result)
                        }else{
                            gotoDiagnoseFail()
                        }
                    }
                }

            }

            override fun onFail(err: String?) {
                if(!isFinishing){
                    runOnUiThread {
                        loadFinish()
                        gotoDiagnoseFail()
                    }
                }
            }
        })
    }

    /**
     * Passes the raw result text as the info extra, which HSH90DiskSucActivity writes to a file
     * and shares. This screen stays open underneath.
     */
    fun gotoDiagnoseSuc(result:String?){
        val intent = Intent(this@HSH90InstallRetryActivity, HSH90DiskSucActivity::class.java)
        intent.putExtra("info", result)
        startActivity(intent)
    }

    /**
     * This screen is not finished, so it stays beneath the failure screen and can receive that
     * screen's DIAGNOSE message.
     */
    fun gotoDiagnoseFail(){
        val intent = Intent(this@HSH90InstallRetryActivity, HSH90DiskFailActivity::class.java)
        startActivity(intent)
    }

    // Shows the failure text that matches the error code passed in by the caller
    private fun showContent(){
        // A missing extra reads as -1, which matches no listed code and falls to the generic
        // install failure text.
        val code = intent.getIntExtra("code",-1)
        when(code){
            -2607->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.no_hard_disk)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.no_disk_retry_message)
            }
            -503,-500->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.network_anomaly)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.net_error_retry_message)
            }
            -2606->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.format_fail)
                findViewById<TextView>(R.id.tvMessage).visibility = View.INVISIBLE
                // This is the only branch that can show the disk diagnosis button.
                showDiskDiagnose()
            }
            -2609,-2600->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.download_fail)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.download_fail_retry_message)
            }
            -501->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.search_failed)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.sadp_fail_retry_message)
            }
            else->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.install_fail)
                findViewById<TextView>(R.id.tvMessage).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The background is set to the loading drawable each time because loadFinish clears it. A
     * running animation is stopped first so that start replays it from its first frame.
     */
    fun loadStart() {
        findViewById<ImageView>(R.id.ivLoad).setBackgroundResource(R.drawable.loading)
        findViewById<RelativeLayout>(R.id.rlLoad).visibility = View.VISIBLE
        animation = findViewById<ImageView>(R.id.ivLoad).background as AnimationDrawable
        if (animation != null && animation!!.isRunning) {
            animation!!.stop()
        }
        animation!!.start()
    }

    /**
     * The overlay is hidden before the animation check, so it disappears even when no animation is
     * held.
     */
    fun loadFinish() {
        findViewById<ImageView>(R.id.ivLoad).setBackgroundResource(0)
        findViewById<RelativeLayout>(R.id.rlLoad).visibility = View.GONE
        if (animation != null && animation!!.isRunning) {
            animation!!.stop()
        }
    }

    /**
     * EventBus event carrying a plain text command; only DIAGNOSE is acted on here.
     */
    class Message(msg:String){
        companion object {
            const val DIAGNOSE = "diagnose"
        }
        var msg:String = ""
        init {
            this.msg = msg
        }
    }

    /**
     * Delivered on the main thread. DIAGNOSE starts a new diagnosis after 1000 ms, and any other
     * text is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message:Message){
        if(Message.DIAGNOSE == message.msg){
            Handler().postDelayed({
                diagnose()
            },1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
