package com.selnelia.histor.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cloud-disk screen: signs the user in on the cloud disk's OAuth web page (R.id.webview
 * in the subclass's layout) and hands the authorization code the page returns to reportCode,
 * which gives it to the device. The page's loading is reported through startLoading,
 * stopLoading and coverLoading (the last while the code is being reported).
 */
public abstract class WebViewActivity extends BaseActivity {

    private static final String AUTHORIZE_URL = "https://openapi.baidu.com/oauth/2.0/authorize";

    protected WebView mWebview;
    /** The pages the sign-in went through, oldest first, for going back page by page. */
    protected List<String> loadHistoryUrls = new ArrayList<>();
    /** The cloud-disk account is signed in on the device. */
    protected boolean isLoginSuc;
    /** The sign-in page has been loaded since the last sign-in or sign-out. */
    protected boolean isUrlloaded;
    private String reportedCode;

    protected abstract void reportCode(String code);

    protected abstract void startLoading();

    protected abstract void stopLoading();

    protected abstract void coverLoading();

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        mWebview = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return takeCode(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!takeCode(url)) {
                    startLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadHistoryUrls.isEmpty() || !url.equals(loadHistoryUrls.get(loadHistoryUrls.size() - 1))) {
                    loadHistoryUrls.add(url);
                }
                stopLoading();
            }
        });
    }

    /** Loads the sign-in page once; relogin clears isUrlloaded to load it again. */
    protected void loadUrl() {
        if (mWebview == null || isUrlloaded) {
            return;
        }
        isUrlloaded = true;
        loadHistoryUrls.clear();
        String url = Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", getString(R.string.bdpan_client_id))
                .appendQueryParameter("redirect_uri", "oob")
                .appendQueryParameter("scope", "basic,netdisk")
                .appendQueryParameter("display", "mobile")
                .build().toString();
        mWebview.loadUrl(url);
    }

    /** A page address carrying "code" ends the sign-in: the code goes to the device. */
    private boolean takeCode(String url) {
        String code = url == null ? null : Uri.parse(url).getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (code.equals(reportedCode)) {
            return true;
        }
        reportedCode = code;
        KLog.d("WebViewActivity", "authorization code received");
        mWebview.stopLoading();
        coverLoading();
        reportCode(code);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();
    }
}
