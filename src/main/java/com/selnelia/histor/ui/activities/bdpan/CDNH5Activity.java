/*
 * Main CDN screen. A header shows the on/off state queried through BdPanUtil.queryCDNState, and an
 * embedded WebView shows a page, with a loading layout, the page and an error layout swapped in
 * turn. initView wires the views and starts in the loading state; initWebView configures the
 * WebView and loads the start URL with token appended. Every onResume queries the state again,
 * which shows loading until a reply calls loadFinish. Links with the bdnetdisk scheme or
 * containing .apk go to another app, at most once per resume; other links load in the same
 * WebView.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.HSBdpanActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UmAppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNH5Activity extends HSHDeviceGuideBaseActivity {
    @BindView(R.id.wb_cdn) WebView mWebview;
    @BindView(R.id.rl_header) RelativeLayout rlHeader;
    @BindView(R.id.iv_state) ImageView ivState;
    @BindView(R.id.tv_state) TextView tvState;
    @BindView(R.id.tv_how) TextView tvHow;
    private RelativeLayout mLoadLayout;
    private TextView tvLoad;
    private ImageView mLoadImg;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    /**
     * Set by the first load error and never cleared. Once it is set, any later error also hides
     * the reload button.
     */
    private boolean hasFirstError;
    /**
     * Lets shouldOverrideUrlLoading launch only the first external-app link until onResume resets
     * it. It stays false if the launch threw.
     */
    private boolean launchBdnetdiskAPP = false;
    /**
     * Start page. initWebView appends token to this field in place, and onPageFinished compares
     * each finished URL against the result.
     */
    private String baseUrl = "https://pan.baidu.com/mall/points/wap/sharedetail";
    /**
     * Suffix appended to the start URL and to any link containing the share-rules path.
     */
    private String token = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_h5);
        setCenterTitle(getString(R.string.cdn));
        setRightBtn(R.drawable.bg_setting_selector, 0);
        ButterKnife.bind(this);
        initView();
        initWebView();
        UmAppUtil.onBdCDNViewClick("cdn_mainview");
    }

    private void initView() {
        mLoadLayout = findViewById(R.id.load_flyt);
        tvLoad = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.img_load);
        errorLayout = findViewById(R.id.error_layout);
        imgLoadTip = findViewById(R.id.load_tip);
        // Clears the background so the tip shows only the image that loadNoData sets.
        imgLoadTip.setBackground(null);
        tvLoadTip = findViewById(R.id.load_tip_tv);
        tvReload = findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reload runs the WebView setup and loads the start page again, then re-queries
                // the state. loadStart in getCDNState covers the screen with the loading layout
                // until a reply arrives.
                initWebView();
                getCDNState();
            }
        });
        tvHow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(CDNH5Activity.this, CDNQuestionActivity.class));
            }
        });
        findViewById(R.id.action_settting).setVisibility(View.VISIBLE);
        setRightBtn(R.drawable.bg_setting_selector, 0);
        rlHeader.setVisibility(View.VISIBLE);
        // The page stays hidden until loadFinish runs.
        loadStart();
    }

    private void initWebView() {
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        mWebview.getSettings().setJavaScriptEnabled(true);
        //设置内置的缩放控件
        mWebview.getSettings().setBuiltInZoomControls(true);
        //支持缩放
        mWebview.getSettings().setSupportZoom(true);
        //开启本地DOM存储
        mWebview.getSettings().setDomStorageEnabled(true);
        //调整图片至适合webview的大小
        mWebview.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        mWebview.getSettings().setLoadWithOverviewMode(true);
        // 如果设定javascript自动打开窗口，则为true
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The field itself is changed here, so later URL comparisons in onPageFinished use the URL
        // with the token.
        baseUrl += token;
        mWebview.loadUrl(baseUrl);
        KLog.e("cym7", baseUrl);
        // Every callback of this client shows the settings button and the header again, and the
        // page callbacks switch between the loading layout and the page.
        mWebview.setWebViewClient(new WebViewClient() {

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                KLog.e("cym7", url);
                setRightBtn(R.drawable.bg_setting_selector, 0);
                rlHeader.setVisibility(View.VISIBLE);
                // A finish for the start URL itself does not end loading. Only a finish for any
                // other URL reveals the page; otherwise the loading layout stays until a
                // getCDNState reply calls loadFinish.
                if (!url.equals(baseUrl)) loadFinish();
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every navigation, including those re-issued by shouldOverrideUrlLoading, hides
                // the page behind the loading layout again.
                loadStart();
                setRightBtn(R.drawable.bg_setting_selector, 0);
                rlHeader.setVisibility(View.VISIBLE);
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These links go out as ACTION_VIEW intents instead of loading in the WebView.
                // Once one has launched, later ones are ignored until the next onResume.
                if (url.startsWith("bdnetdisk://") || url.contains(".apk")) {
                    if (!launchBdnetdiskAPP) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // The first attempt uses a new task. If no activity takes the intent,
                            // the catch retries without the flag, and a second failure is only
                            // logged.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            launchBdnetdiskAPP = true;
                        } catch (Exception e) {
                            launchBdnetdiskAPP = false;
                            e.printStackTrace();
                            KLog.e("找不到打开的应用");
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                KLog.e("找不到打开的浏览器");
                            }
                        }
                    }
                } else {
                    // Share-rules links get the token appended before they load in this WebView.
                    if (url.contains("https://pan.baidu.com/mall/points/wap/sharerules")) url += token;
                    view.loadUrl(url);
                }
                KLog.e("cym7", url);
                // Returning true stops the WebView from navigating by itself. Each URL either
                // leaves as an intent, is ignored, or is loaded explicitly above.
                return true;
            }

            // Only this overload switches to the error layout, and only for the main page. The
            // legacy overload, sub-resource errors and HTTP errors just log.
            @RequiresApi(api = android.os.Build.VERSION_CODES.M)
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                KLog.e("cym7", "onReceivedError = " + error);
                if (request.isForMainFrame()) loadNetError();
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e("cym7", "onReceivedError = " + description);
            }

            @RequiresApi(api = android.os.Build.VERSION_CODES.M)
            @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e("cym7", "onReceivedHttpError = " + errorResponse);
            }
        });
        //WebChromeClient ，主要辅助WebView处理Javascript的对话框、网站图标、网站title、加载进度等
        mWebview.setWebChromeClient(new MyWebChromeClient());
    }

    private void showTipDialog() {
        DialogUtil.showBottomDialog(this, getLayoutInflater().inflate(R.layout.dialog_show_cdn_tip, null));
    }

    /**
     * Both callbacks return early once the activity is finishing or destroyed, so no views are
     * touched after teardown.
     */
    private void getCDNState() {
        loadStart();
        BdPanUtil.queryCDNState(this, new JsonResponseHandler() {
            @Override public void onSuccess(int code, JSONObject response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadFinish();
                try {
                    // Success is decided by the code field of the JSON body, which replaces the
                    // callback's code. handleErrorCode sees every code, including 0.
                    code = response.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        int status = response.getInt("onflag");
                        // An onflag of 1 shows a green circle with the on text. Any other value, 0
                        // included, shows red with the off text. A missing field throws
                        // JSONException and leaves the header as it was.
                        if (status == 1) {
                            ivState.setImageResource(R.drawable.green_circle);
                            tvState.setText(getString(R.string.cdn_on));
                        } else {
                            ivState.setImageResource(R.drawable.red_circle);
                            tvState.setText(getString(R.string.cdn_off));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailure(int statusCode, String s) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                KLog.e("onFailure statusCode:" + statusCode + " " + s);
                // A failed query still calls loadFinish, so the loading layout does not stay up.
                ToastUtil.showShortToast(R.string.network_bd_timeout);
                loadFinish();
            }
        });

    }

    private void loadNetError() {
        loadNoData(R.mipmap.net_abnormal, R.string.network_error);
    }

    /**
     * Puts the error layout, with the given image and text, in place of both the page and the
     * loading layout.
     */
    private void loadNoData(int imgRes, int textRes) {
        mWebview.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgRes);
        tvLoadTip.setText(getString(textRes));

        // 再次出错时隐藏重新加载按钮
        if (hasFirstError) {
            tvReload.setVisibility(View.GONE);
        }

        if (!hasFirstError) hasFirstError = true;
    }

    /**
     *  开始加载中
     */
    private void loadStart() {
        // Glide animates the loading gif into mLoadImg; loadFinish clears it again by setting
        // resource 0.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     *  完成加载
     */
    public void loadFinish() {
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        // While the error layout is showing, a finished load keeps it rather than the page.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            mWebview.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onTopBarClickLeft() {
        // The left top-bar button opens HSBdpanActivity and finishes this screen, rather than only
        // closing it.
        startActivity(new Intent(CDNH5Activity.this, HSBdpanActivity.class));
        finish();
    }

    @Override public void onTopBarClickRight() {
        // Same two guards as the guide's start button, checking phone network first and then the
        // isOnline device flag, before the settings screen opens.
        if (!HSWIFIUtil.isConnectNetwork(this)) {
            ToastUtil.showShortToast(getString(R.string.phone_network_error));
            return;
        } else if (!(boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false)) {
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
            return;
        }
        startActivity(new Intent(this, CDNSettingActivity.class));
    }

    private class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    private void webViewGoBack() {
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.goBack();
    }

    @Override protected void onResume() {
        super.onResume();
        // Each return to the screen re-queries the state, which shows the loading layout until the
        // reply arrives. It also re-arms the single external-app launch.
        getCDNState();
        launchBdnetdiskAPP = false;
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        // The WebView is removed from the view tree before it is stopped and destroyed, and all of
        // this runs before super.onDestroy.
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

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the WebView has history, back does not step back within the page. It opens
        // HSBdpanActivity and finishes instead. Without history, the default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            startActivity(new Intent(this, HSBdpanActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
