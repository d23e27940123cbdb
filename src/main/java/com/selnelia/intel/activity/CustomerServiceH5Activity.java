/*
 * Shows a customer service web page whose address is read from shared preferences under
 * "servcieUrl", switching between a loading layout, the WebView and an error layout. onCreate
 * binds the views and shows the loading state in initView, then calls initWebView. initWebView
 * configures the WebView, starts the load and attaches clients whose page start, page finish and
 * main-frame error callbacks call loadStart, loadFinish and loadNetError. When a page asks for a
 * file, MyWebChromeClient keeps the page's callback and opens a picker with request code PICK, and
 * onActivityResult answers it. Back navigation walks the WebView history before the activity
 * finishes.
 */
package com.selnelia.intel.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

public class CustomerServiceH5Activity extends BaseActivity {

    public static final int PICK = 0;
    private static final String TAG = "CustomerService";
    WebView  mWebview;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView tvLoad;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private String baseUrl;
    /**
     * False until the first error screen is shown; from the second error on, the reload button is
     * hidden, so reload is offered once.
     */
    private boolean hasFirstError;
    /**
     * Callback of the file-chooser request in progress; set in onShowFileChooser and answered in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> valueCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_h5);
        KeyBoardListener.assistActivity(this);
        initBaseActivity();
        setCenterTitle(getString(R.string.kefu));
        setRightBtn(0,0);
        initView();
        initWebView();
    }

    private void initView() {
        mWebview = (WebView)  findViewById(R.id.wb_service);
        mLoadLayout = findViewById(R.id.rl_load_progress);
        tvLoad = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.load_iv);
        errorLayout = findViewById(R.id.error_layout);
        imgLoadTip = findViewById(R.id.img_load_tip);
        imgLoadTip.setBackground(null);
        tvLoadTip = findViewById(R.id.tv_load_tip);
        tvReload = findViewById(R.id.tv_reload);
        // Reload reruns initWebView, which reapplies the settings and reloads the stored URL, or
        // shows the error screen again if the URL is still empty.
        tvReload.setOnClickListener(v ->
                initWebView()
        );
        findViewById(R.id.rl_set_progress).setVisibility(View.VISIBLE);
        loadStart();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);//允许使用js

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);//关键点
        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms out so it fits the screen.
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        baseUrl = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "servcieUrl", "");
        // With no stored URL the method returns before the clients are attached, leaving the error
        // screen in place.
        if(ToolUtils.isEmpty(baseUrl)){
            loadNetError();

            return;
        }
        mWebview.loadUrl(baseUrl);
        KLog.e(TAG,baseUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                KLog.e(TAG,url);
                loadFinish();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadStart();
            }

            // 重定向都会回调此方法，可以在此方法中拦截并处理url,需要返回true
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, redirects included, is loaded in this WebView, and returning
                // true keeps the URL from being handed to another app.
                KLog.e(TAG,url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                KLog.e(TAG,"onReceivedError = " + error);
                // Only a failure of the page itself switches to the error screen; failed images,
                // scripts and other subresources are just logged, as are the legacy error callback
                // and HTTP errors below.
                if (request.isForMainFrame()) {
                    loadNetError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e(TAG,"onReceivedError = " + description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e(TAG,"onReceivedHttpError = " + errorResponse);

            }
        });
        mWebview.setWebChromeClient(new MyWebChromeClient());
        // Downloads are handed to an outside app as a browsable VIEW intent; if no app can open
        // the URL, the failure is only logged.
        mWebview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                KLog.e(TAG, "no app for download = " + url);
            }
        });
    }
    private void loadNetError() {
            loadNoData(R.mipmap.net_abnormal, R.string.network_error);
    }
    /**
     * Hides the page and the loader and shows the given image and text. The first call leaves the
     * reload button as the layout set it; the second and later calls hide it.
     */
    private void loadNoData(int image, int text) {
        mWebview.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(image);
        tvLoadTip.setText(getString(text));
        if (hasFirstError){
            tvReload.setVisibility(View.GONE);
        }
        hasFirstError = true;
    }

    private void loadStart() {
        // Plays the loading GIF; its source data is cached on disk, so later loads reuse it.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
    /**
     * While the error layout is showing, a finished load keeps it instead of the page.
     */
    public void loadFinish() {
        // Clearing the image stops the GIF once loading ends.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        if (errorLayout.getVisibility() == View.VISIBLE){
            errorLayout.setVisibility(View.VISIBLE);
        }else {
            mWebview.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onTopBarClickLeft() {
        // Goes back one page when the WebView has history, otherwise closes the activity; the
        // hardware back key takes the same path through onKeyDown.
        if(mWebview.canGoBack()){
            webViewGoBack();
        }else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked file is delivered as a one-element array; a cancelled pick or an empty result
        // passes null, which tells the page that no file was chosen.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            valueCallback.onReceiveValue(new Uri[]{uri});
        } else {
            valueCallback.onReceiveValue(null);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app will answer this callback, which
            // onActivityResult does; any MIME type is offered and fileChooserParams is not read.
            valueCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent,PICK);
            return true;
        }

        @Override
        public void onCloseWindow(WebView webView) {
            super.onCloseWindow(webView);
        }
    }

    private void webViewGoBack() {
        // LOAD_NO_CACHE stays set on the settings afterwards, so this load and every later load in
        // the WebView bypass the cache.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause, so the analytics library records when this screen is
        // in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, as WebView requires; loading is
        // stopped, JavaScript disabled and history cleared first.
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
        // The back key is consumed and handled like the top-bar back button; other keys keep the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onTopBarClickLeft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
