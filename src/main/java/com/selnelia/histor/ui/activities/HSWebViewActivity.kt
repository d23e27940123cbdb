/*
 * Shows a web page inside a WebView, using the url and title passed as extras and falling back to
 * the privacy policy when either is missing. The WebViewClient callbacks switch between three
 * panels (the page, a loading spinner and a failure view) through loadStart, loadFinish and
 * loadFail, all gated by the shared isFinish flag. A retry tap reloads the same url, the back key
 * walks the page history before leaving, and onDestroy tears the WebView down.
 */
package com.selnelia.histor.ui.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.socks.library.KLog
import com.selnelia.histor.R
import com.selnelia.histor.ui.core.base.BaseActivity

/**
 * 用户服务协议ui
 */
class HSWebViewActivity : BaseActivity() {
    companion object {
        //隐私政策
        const val PRIVACY_POLICY = "https://static.vendor.example/static/html/familycloud_privacypolicy_cn.html"

        // 用户调查地址
        var USER_SURVEY = "https://www.wjx.cn/m/39121758.aspx"

        //用户用户协议
        const val USER_PROTOCOL = "https://static.vendor.example/static/html/familycloud_agreement_cn.html"

        //会员协议
        const val VIP_AGREEMENT = "https://static.vendor.example/static/html/familycloud_vip_agreement_cn.html"
    }

    /**
     * True while no load is in progress. loadStart acts only when it is true and sets it false,
     * while loadFinish and loadFail act only when it is false and set it back, so each load ends
     * in one state. For example, an error calls loadFail (flag true, failure panel shown), then
     * onPageFinished calls loadFinish, which sees true and leaves the failure panel up.
     */
    private var isFinish = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initBaseActivity()
        val title = intent.getStringExtra("title") ?: getString(R.string.privacy_policy)
        setCenterTitle(title)
        val url = intent.getStringExtra("url") ?: PRIVACY_POLICY
        initWebView()
        findViewById<WebView>(R.id.wv).loadUrl(url)

        // Retry reuses the url captured in onCreate; because the failure reset the flag, the next
        // onPageStarted brings the spinner back.
        val tvFailRetry = findViewById<TextView>(R.id.tvFailRetry)
        tvFailRetry.setOnClickListener {
            findViewById<WebView>(R.id.wv).loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        findViewById<WebView>(R.id.wv).settings.javaScriptEnabled = true
        // Pages are fetched from the network rather than the cache.
        findViewById<WebView>(R.id.wv).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.wv).setHorizontalScrollBarEnabled(false)
        findViewById<WebView>(R.id.wv).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                KLog.e("WebView", "onPageFinished $url")
                loadFinish()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                KLog.e("WebView", "onPageStarted $url")
                loadStart()
            }

            // Returning false lets this WebView follow links itself instead of handing them to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                KLog.e("WebView", "shouldOverrideUrlLoading $url")
                return false
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                KLog.e("WebView", "onReceivedError $error")
                // Only a failure of the main page shows the failure panel; failed images, scripts
                // or frames are ignored.
                if (request.isForMainFrame) {
                    loadFail()
                }
            }

            // Older-API variant without request details, so any error it reports shows the failure
            // panel; repeated calls after the first do nothing because of the flag.
            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                KLog.e("WebView", "onReceivedError $errorCode $description $failingUrl")
                loadFail()
            }

            // Called for HTTP error status responses; only the main page's response counts as a
            // failure.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                KLog.e("WebView", "onReceivedHttpError $errorResponse")
                if (request.isForMainFrame) {
                    loadFail()
                }
            }
        }
    }

    fun loadStart() {
        if (isFinish) {
            isFinish = false
            findViewById<WebView>(R.id.wv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlFail).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
            Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(findViewById<ImageView>(R.id.ivLoading))
        }
    }

    fun loadFail() {
        if (!isFinish) {
            isFinish = true
            findViewById<WebView>(R.id.wv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlFail).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
            // Clearing the image with resource 0 drops the GIF once the spinner panel is hidden.
            findViewById<ImageView>(R.id.ivLoading).setImageResource(0)
        }
    }

    fun loadFinish() {
        if (!isFinish) {
            isFinish = true
            findViewById<WebView>(R.id.wv).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlFail).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
            findViewById<ImageView>(R.id.ivLoading).setImageResource(0)
        }
    }

    /**
     * 监听返回按钮
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first steps through the WebView's history; the default handling runs only when
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.wv).canGoBack()) {
            //点击返回按钮的时候判断有没有上一页
            //有上一页返回上一页
            webViewGoBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTopBarClickLeft() {
        //如果程序打开了别的页面，此操作会返回上一个页面
        finish()
    }

    private fun webViewGoBack() {
        // Keeps the no-cache mode so the previous page is fetched from the network again.
        findViewById<WebView>(R.id.wv).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.wv).goBack()
    }

    override fun onDestroy() {
        //释放资源
        findViewById<WebView>(R.id.wv).stopLoading()
        findViewById<WebView>(R.id.wv).settings.javaScriptEnabled = false
        findViewById<WebView>(R.id.wv).clearHistory()
        findViewById<WebView>(R.id.wv).destroy()
        super.onDestroy()
    }
}
