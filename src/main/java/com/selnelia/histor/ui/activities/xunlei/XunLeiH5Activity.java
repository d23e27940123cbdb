/*
 * Hosts a device-linked web page in a WebView, passing the device name and a token from the
 * launching Intent as query parameters. onCreate runs initData to build baseUrl, then initView to
 * show the loading panel, then initWebView to load the page and install clients that switch
 * between the loading panel, the page and the error panel. Links stay inside the WebView except
 * phone links and payment links, which go to outside apps. File inputs go through a system picker
 * whose result returns in onActivityResult. Page scripts can close the screen through the object
 * registered as "ClientApi", and Back always finishes the activity.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSH100Util;

public class XunLeiH5Activity extends BaseActivity {
    @BindView(R.id.wb_xunlei)
    WebView mWebview;
    private ImageView mLoadImg, imgLoadTip;
    private TextView tvReload;
    private RelativeLayout mLoadLayout;
    private TextView tvLoad, tvLoadTip;
    /**
     * Holds the WebView callback from the latest file chooser request until onActivityResult
     * answers it.
     */
    private ValueCallback<Uri[]> valueCallback;
    public static final int PICK = 0;
    private String sn;
    private String code;
    /**
     * False until the first error panel is shown; from the second error on, the reload link is
     * hidden, so the user gets one retry.
     */
    private boolean hasFirstError;
    private LinearLayout errorLayout;

    /**
     * Set once a payment link has opened an outside app, so further payment links are ignored;
     * onResume clears it when the user returns to this screen.
     */
    private boolean launchThirdAPP = false;

    /**
     * Starting page; initData appends the device query parameters to it once, and onPageFinished
     * compares loaded URLs against the result.
     */
    private String baseUrl = "https://act-vip-ssl.xunlei.com/remote_wap/?biz=hkws";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunlei_h5);
        initBaseActivity();
        setCenterTitle(getString(R.string.xunlei));
        setRightBtn(R.mipmap.set,0);
        // Binding must come before initWebView, which dereferences mWebview; initData and initView
        // use only intent extras and findViewById.
        butterknife.ButterKnife.bind(this);
        initData();
        initView();
        initWebView();
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            sn = intent.getStringExtra("Hostname");
            code = intent.getStringExtra("td_token");
            // A missing extra comes back as null and is appended as the text "null". Example:
            // Hostname "X1" and td_token "T" add "&sn=HAIKX1&code=T" to the base address.
            baseUrl = baseUrl + "&sn=HAIK" + sn + "&code=" + code;
            KLog.d(baseUrl);
        }
    }
    private void initView() {
        mLoadLayout = findViewById(R.id.rlLoading);
        tvLoad = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.imgLoading);
        errorLayout = findViewById(R.id.error_layout);
        imgLoadTip = findViewById(R.id.imgLoadTip);
        imgLoadTip.setBackground(null);
        tvLoadTip = findViewById(R.id.tvLoadTip);
        tvReload = findViewById(R.id.tvReload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying reruns the whole setup: settings, the "ClientApi" object, a fresh load
                // of baseUrl and new clients.
                initWebView();
            }
        });
        findViewById(R.id.topbar_root_view).setVisibility(View.VISIBLE);
        // The loading panel is shown before the first request, so the WebView stays hidden until a
        // page finishes.
        loadStart();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Registering the object before loadUrl makes "ClientApi" available to the scripts of the
        // first page loaded.
        mWebview.addJavascriptInterface(new JavaInterface(this), "ClientApi");
        mWebview.loadUrl(baseUrl);
        KLog.e("cym7",baseUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                KLog.e("cym7",url);
                // A finish event for baseUrl itself leaves the loading panel up; only a URL
                // different from baseUrl reveals the page.
                if (!url.equals(baseUrl)){
                    loadFinish();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation hides the page and the error panel again behind the loading
                // panel.
                loadStart();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e("cym7",url);
                // Phone links are handed to whatever app handles ACTION_VIEW for them and are not
                // loaded here.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                }
                // Links containing either payment substring open in an outside app; any other URL
                // is loaded in this same WebView. Returning true in every branch means the WebView
                // never navigates on its own.
                if (url.contains("weixin")||url.contains("alipays")){
                    //微信支付和支付宝支付跳转到对应的支付界面
                    if(!launchThirdAPP) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // The outside app is started in a new task, and the flag is set only
                            // after startActivity returns without throwing.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            launchThirdAPP = true;
                        } catch (Exception e) {
                            // When no app takes the link, the flag stays false and a plain
                            // ACTION_VIEW without the new-task flag is tried once; a second
                            // failure is only logged.
                            launchThirdAPP = false;
                            e.printStackTrace();
                            KLog.e("找不到打开的应用");
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }catch (Exception e2){
                                e2.printStackTrace();
                                KLog.e("找不到打开的浏览器");
                            }
                        }
                    }
                }else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                KLog.e("cym7", "onReceivedError = " + error);
                // Only this overload switches to the error panel, and only for the main page. The
                // older overload, sub-resource errors and HTTP errors are only logged.
                if (request.isForMainFrame()) {
                    loadNetError();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e("cym7", "onReceivedError = " + description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e("cym7", "onReceivedHttpError = " + errorResponse);
            }
        });
        mWebview.setWebChromeClient(new MyWebChromeClient());
    }

    private void loadNetError() {
        // Fills the error panel with the network-abnormal image and message.
        loadNoData(R.mipmap.net_abnormal, R.string.network_error);
    }

    private void loadNoData(int imgId, int stringId) {
        // Hides both the page and the loading panel, so only the error panel shows.
        mWebview.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgId);
        tvLoadTip.setText(getString(stringId));
        // The first call leaves the reload link visible and sets hasFirstError. Every later call
        // hides the link, so after one failed retry the panel offers no reload.
        if (hasFirstError){
            tvReload.setVisibility(View.GONE);
        }
        if (!hasFirstError){
            hasFirstError = true;
        }
    }

    /**
     * 请求开始
     */
    private void loadStart() {
        // The animated loading image is loaded again on every page start; loadFinish clears it
        // with setImageResource(0).
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }


    /**
     * 请求结束
     */
    public void loadFinish() {
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        // The page is revealed only when the error panel is not showing, so an error reported
        // before the finish event keeps the error panel in front.
        if (errorLayout.getVisibility() == View.VISIBLE){
            errorLayout.setVisibility(View.VISIBLE);
        }else {
            mWebview.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Opens the settings screen only when the device is not reported offline.
        if (!HSH100Util.isOffline(this)) {
            startActivity(new Intent(this, XunLeiConfigActivity.class));
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Keeps the callback so onActivityResult can deliver the chosen file; returning true
            // tells the WebView the request is handled here.
            valueCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Accepts any MIME type, limited to openable content.
            intent.setType("*/*");
            XunLeiH5Activity.this.startActivityForResult(intent, PICK);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled picker, answers with null so the page's file
        // input is released and can ask again.
        if (requestCode == PICK && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            valueCallback.onReceiveValue(new Uri[]{uri});
        } else {
            valueCallback.onReceiveValue(null);
        }
    }

    private void webViewGoBack() {
        // Turns off the cache before stepping back, so the previous page is fetched fresh.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.goBack();
    }

    public class JavaInterface {
        private Context mContext;

        public JavaInterface(Context context) {
            mContext = context;
        }

        /**
         * Called from page JavaScript; it finishes the activity through the same path as the top
         * bar's left button.
         */
        @JavascriptInterface
        public void closeWebview() {
            KLog.e("js与android交互，关闭当前界面");
            if (mWebview != null) {
                onTopBarClickLeft();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchThirdAPP = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent, stopped and cleared, then destroyed, all before
        // super.onDestroy.
        if (mWebview != null) {
            ViewParent parent = mWebview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebview);
            }
            mWebview.stopLoading();
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            mWebview.destroy();
        }
        super.onDestroy();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leaves the screen rather than stepping back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTopBarClickLeft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
