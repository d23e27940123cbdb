/*
 * Hosts an embedded web page for a storage device and decides what to show while the device is
 * prepared. onCreate shows a loading screen and starts device initialization. EventBus result
 * events then either load the web page or pick an error screen. The flow is initHard, then
 * onInitIQiYiResult, then initInfo, then onGetIQiYiInfoResult, then setInfo and loadUrl. Fields
 * such as isTouched, isWebOK, isFormatting and isH100NetOK carry state between these callbacks,
 * the WebViewClient and the button listeners. onDestroy tears down the WebView, pending handler
 * messages and the EventBus registration.
 */
package com.selnelia.histor.ui.activities.iqiyi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSTaskManagerIQiyActivity;
import com.selnelia.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.IQiYiUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that shows exactly one of four views at a time: the loading layout, the WebView, the
 * error layout or the format-success layout. Each load* helper sets these visibilities together,
 * so a new state should go through those helpers rather than toggling single views.
 */
public class HSIQiYiWebActivity extends Activity {

    //爱奇艺初始化返回码
    private static final int SUCCESS = 0;
    /**
     * Result codes compared against getCode() of the initialization and info result beans.
     * NO_NETWORK is also reused as the Message.what of the delayed offline check in mHandler.
     */
    private static final int TIME_OUT = 10000;
    private static final int NO_NETWORK = 2000;
    private static final int NO_H100 = -400;
    private static final int NO_DISK = -2200;
    private static final int DISK_NOT_FORMAT = -2201;
    private static final int DISK_FORMATTING = -2203;
    private static final int DEVICE_CAN_NOT_CONNECT_TO_INTERNET = -2202;

    //爱奇艺url = https://m.iqiyi.com/router/general/?
    // +deviceId=<deviceId>&token=<token>
    // &vendor=<vendor>

    private static final String PREFIX = "https://m.iqiyi.com/router/general/?";


    private static final int DEVICE_TIME_ERROR = -2205;
    private static final int TYPE_C_ERROR = -2204;
    /**
     * isTouched becomes true on the first touch of the WebView and is never reset. It changes
     * back-button behaviour, history clearing and whether loadNetError may replace the page.
     */
    private boolean isHttpError;//是否请求出错
    private boolean isTouched;//用户是否点击webview
    private boolean isFormatting;
    /**
     * Set once any page finishes loading, so later WebView errors no longer switch to the error
     * screen.
     */
    private boolean isWebOK;


    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView tvLoad;
    private TextView tvBack;
    private TextView tvClose;

    private String deviceId;
    private String token;
    private String vendor;

    private WebView mWebView;
    private LinearLayout errorLayout;
    private TextView tvLoadTip;
    private TextView tvReload;
    private LinearLayout root;
    private LinearLayout iqiyiFormatSuccessLayout;
    private TextView tvTitle;
    private boolean h100Offline;
    /**
     * Starts true and is only set false by the DEVICE_CAN_NOT_CONNECT_TO_INTERNET result; nothing
     * shown sets it back, so later network errors keep the device-specific message.
     */
    private boolean isH100NetOK=true;
    private PopupWindow moreOperatePop;
    private View.OnClickListener bottomDialogClick;
    private String[] bottomDialogTexts;
    private ImageView ivDownload;
    private ImageView imgMore;

    /**
     * Runs on the thread that created the activity (the main thread). It only handles the delayed
     * NO_NETWORK message posted by onH100OnlineChanged, which marks the device offline and shows a
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NO_NETWORK:
                    h100Offline();
                    break;
            }
        }
    };

    /**
     * setContentView must run before initView, because initView looks up every view by id.
     * EventBus registration comes before initHard so the result subscribers are already registered
     * when initialization starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iqiyi_web);
        EventBus.getDefault().register(this);
        initView();
        initHard();
        //当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Because the translucent status bar lets content draw under it, the root is padded by
            // the status bar height to keep the title bar visible.
            root.setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches the first step's result code to a screen. isFormatting is cleared on every result
     * and set again only for DISK_FORMATTING, so it reflects just the latest result. For example,
     * code -2201 (DISK_NOT_FORMAT) hides the loader and shows the error layout with a go-to-format
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitIQiYiResult(IQiYiUtil.InitIQiYiResultBean resultBean) {
        if (isFinishing()) return;
        isFormatting=false;
        switch (resultBean.getCode()) {
            case SUCCESS:
                initInfo();
                break;
            case TIME_OUT:
                //硬盘初始化返回超时
                loadFinish();
                loadTimeOut();
                break;
            case NO_H100:
                loadFinish();
                loadNoH100();
                break;
            case NO_DISK:
                //未识别到硬盘
                loadFinish();
                loadNoDisk();
                break;
            case DISK_NOT_FORMAT:
                //未格式化
                loadFinish();
                loadNotFormat();
                break;
            case DISK_FORMATTING:
                //硬盘格式化中
                isFormatting=true;
                // The loader stays visible with a waiting text; onFormatSuccess later restarts
                // initialization when the refresh event arrives.
                loadFormatting();
                break;
            case TYPE_C_ERROR:
                loadFinish();
                loadTypeCError();
                break;
            case DEVICE_CAN_NOT_CONNECT_TO_INTERNET:
                //硬盘不能连接网络
                isH100NetOK=false;
                // loadNoData hides the loading layout itself, so no loadFinish call is needed.
                // With isH100NetOK now false, the device network message is chosen.
                loadNetError();
                break;
            default:
                loadDefaultError();
                break;
        }
    }

    /**
     * Second step's result. Only SUCCESS stores the credentials and posts the page request.
     * TIME_OUT shows the timeout screen, and any other code shows the network error screen (which
     * is skipped if the user has already touched the page).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetIQiYiInfoResult(IQiYiUtil.GetIQiYiInfoBean bean) {
        if (isFinishing()) return;
        switch (bean.getCode()) {
            case SUCCESS:
                loadFinish();
                setInfo(bean);
                loadUrl();
                break;
            case TIME_OUT:
                loadFinish();
                loadTimeOut();
                break;
            default:
                loadFinish();
                loadNetError();
                break;
        }
    }

    /**
     * EventBus delivers every posted String to this method and to onH100OnlineChanged alike. This
     * one reacts only to HSApplication.REFRESH_DATA while a format is in progress, then shows the
     * format-success layout and runs initialization again from the first step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFormatSuccess(String s){
        if (isFinishing())return;
        if (s.equals(HSApplication.REFRESH_DATA)&&isFormatting){
            iqiyiFormatSuccessLayout.setVisibility(View.VISIBLE);
            mLoadLayout.setVisibility(View.GONE);
            // init iqiyi
            IQiYiUtil.initIQiYi(this);
        }
    }

    /**
     * Debounces the device status strings. "no_network_connect" schedules the offline handling
     * 2000 ms later, and any other string cancels a pending one. For example, "no_network_connect"
     * followed by "changesuccess" within 2 s leaves h100Offline false and shows no toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH100OnlineChanged(String s){
        // network change h100     H100 offline    h100 internet fault                 Iqiyi internet fault
        //changesuccess             h100_offline                                                no_network_connect
        KLog.e("wzy6", "onH100OnlineChanged"+s);
        // Cancelling here keeps a string that arrives later from being overridden by an older
        // delayed offline message.
        if(!s.equals("no_network_connect")){
            mHandler.removeMessages(NO_NETWORK);
        }
        switch (s) {
            case "changesuccess":
                h100Offline = false;
                break;
            case "no_network_connect":
                // The second argument is the delay in milliseconds; mHandler then calls
                // h100Offline().
                mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000);
                break;
            case "h100_offline":
                h100Offline();
                break;
        }
    }

    private void h100Offline() {
        h100Offline = true;
        ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.iqiyi_h100_offline, -1));
    }

    /**
     * When the page has history, the hardware back key moves back inside the WebView and consumes
     * the event. Otherwise the default handling runs and finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            webViewGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webViewGoBack() {
        // The cache mode stays on the WebView after this call, so later loads also bypass the
        // cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.goBack();
    }

    /**
     * First step: show the spinner without text, then start device initialization, whose result
     * arrives in onInitIQiYiResult.
     */
    private void initHard() {
        //1 loading
        // 2 manage iqiyi
        loadStart();
        IQiYiUtil.initIQiYi(this);
    }


    /**
     * Common error screen: hides the WebView, loader and format-success layout, and shows the
     * given image and text. The reload button is hidden by default; loadNotFormat shows it again
     * after calling this.
     */
    private void loadNoData(int imgRes, int textRes) {
        String text = StringDeviceUitl.getStringByDevice(textRes, -1);
        mWebView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        iqiyiFormatSuccessLayout.setVisibility(View.GONE);
        imgLoadTip.setImageResource(imgRes);
        tvLoadTip.setText(text);
        tvReload.setVisibility(View.GONE);
    }

    private void loadNoDisk() {
        loadNoData(R.mipmap.no_disk, R.string.no_disk);
    }

    private void loadNoH100() {
        loadNoData(R.mipmap.h100, R.string.please_connect_h100);
    }
    private void loadTypeCError() {
        loadNoData(R.mipmap.no_disk, R.string.onnected_computers);
    }

    /**
     * Does nothing once the user has touched the WebView, so errors from later navigation never
     * replace a page the user is using. The message text depends on isH100NetOK.
     */
    private void loadNetError() {
        if (!isTouched) {
            if (isH100NetOK){
                loadNoData(R.mipmap.net_abnormal,R.string.network_error);
            }else {
                loadNoData(R.mipmap.net_abnormal, R.string.h100_net_abnormal);
            }
        }
    }

    private void loadTimeOut() {
        loadNoData(R.mipmap.net_abnormal, R.string.network_timeout);
    }

    private void loadDefaultError() {
        loadNoData(R.mipmap.load_fail, R.string.load_data_fail);
    }

    private void loadOnlyH100NoNet() {
        DialogUtil.showOneButtonDialog(this, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal,
                -1), getString(R.string.result_of_h100_net_abnormal),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        switch (v.getId()) {
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Reuses the error layout but turns the reload button into a link to the disk management
     * screen. The listener is replaced on each call, so repeated calls do not stack handlers.
     */
    private void loadNotFormat() {
        loadNoData(R.mipmap.no_disk, R.string.format_for_iqiyi);
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setText(getString(R.string.go_to_format));
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HSIQiYiWebActivity.this, HSHardDiskManagementActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Same spinner as the first step, but with the waiting-for-format text visible.
     */
    private void loadFormatting() {
        loadStart(getString(R.string.wait_for_formatting));
    }


    /**
     * step 2: init success ,then get info
     */
    private void initInfo() {
        IQiYiUtil.getIQiYiInfo(this);
    }

    /**
     * step 3: get info success, keep it for loading url
     */
    private void setInfo(IQiYiUtil.GetIQiYiInfoBean bean) {
        deviceId = bean.getDeviceId();
        token = bean.getToken();
        vendor = bean.getVendor();
    }


    /**
     * Starts the animated GIF into mLoadImg with source-level disk caching and shows only the
     * loading layout, with its text hidden.
     */
    private void loadStart() {
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Same as loadStart() but also shows the given text under the spinner.
     */
    private void loadStart(String s) {
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.VISIBLE);
        tvLoad.setText(s);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void loadFinish(){
        // Resource id 0 clears the image, which replaces the GIF set by loadStart.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private ImageView imgLoadTip;

    /**
     * Binds the views, wires one shared click listener to the title bar buttons and the download
     * icon, then configures the WebView. It must run before any load* helper, since those
     * dereference the fields assigned here.
     */
    private void initView() {
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        tvBack = (TextView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.title);
        tvClose = (TextView) findViewById(R.id.close);
        imgMore = (ImageView) findViewById(R.id.more);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        tvLoad = (TextView) findViewById(R.id.load_tv);
        root = (LinearLayout) findViewById(R.id.root);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        findViewById(R.id.load_data_tips_layout).setVisibility(View.VISIBLE);
        iqiyiFormatSuccessLayout = (LinearLayout) findViewById(R.id.iqiyi_format_success_layout);
        ivDownload = (ImageView) findViewById(R.id.iv_download);

        // A single listener dispatches on view id. This includes the two popup menu items, which
        // are registered with this same listener when the popup is built.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        // The title back button navigates inside the page only after the user has
                        // interacted with it. Before that, it closes the screen even if redirects
                        // left history behind.
                        if (mWebView.canGoBack() && isTouched) {
                            mWebView.goBack();
                        } else {
                            finish();
                        }
                        break;
                    case R.id.close:
                        finish();
                        break;
                    case R.id.iv_download:
                        startActivity(new Intent(HSIQiYiWebActivity.this, HSTaskManagerIQiyActivity.class));
                        break;
                    case R.id.more:
                        View moreOperateView = getLayoutInflater().inflate(R.layout
                                .pupuwindow_iqiyi_more, null);
                        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView tvDownloadVideo = (TextView) moreOperateView.findViewById(R.id.tv_download_video);
                        TextView tvTaskManager = (TextView) moreOperateView.findViewById(R.id.tv_task_manager);
                        // Passing this registers the enclosing listener, so clicks on these items
                        // reach the tv_download_video and tv_task_manager cases below.
                        tvDownloadVideo.setOnClickListener(this);
                        tvTaskManager.setOnClickListener(this);

                        moreOperatePop.setOutsideTouchable(true);
                        moreOperatePop.setFocusable(true);
                        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));
                        if (moreOperatePop.isShowing()) {
                            moreOperatePop.dismiss();
                        } else {
                            moreOperatePop.showAsDropDown(imgMore);
                        }
                        break;

                    case R.id.tv_download_video:
                        if (moreOperatePop != null) {
                            moreOperatePop.dismiss();
                        }
                        // CLEAR_TOP with SINGLE_TOP brings an existing HSFileActivity to the front
                        // and clears activities above it instead of stacking a new copy. The
                        // extras pass an index, a string resource id and the saved device list.
                        Intent intent = new Intent(HSIQiYiWebActivity.this, HSFileActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("index", 99);
                        intent.putExtra("currentItem", R.string.h100);
                        ArrayList<Integer> deviceList = SharedPreferencesUtil.getDeviceList
                                (HSIQiYiWebActivity.this, "deviceList");
                        intent.putIntegerArrayListExtra("mDeiviceList", deviceList);
                        startActivity(intent);
                        break;

                    case R.id.tv_task_manager:
                        if (moreOperatePop != null) {
                            moreOperatePop.dismiss();
                        }
                        startActivity(new Intent(HSIQiYiWebActivity.this, HSTaskManagerIQiyActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        tvBack.setOnClickListener(listener);
        tvClose.setOnClickListener(listener);
        imgMore.setOnClickListener(listener);
        ivDownload.setOnClickListener(listener);
        imgLoadTip = (ImageView) findViewById(R.id.img_load_tip);
        // View.setBackground only exists from API 16 (JELLY_BEAN), so older versions use the
        // deprecated setBackgroundDrawable to clear the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackgroundDrawable(null);
        } else {
            imgLoadTip.setBackground(null);
        }
        tvLoadTip = (TextView) findViewById(R.id.tv_load_tip);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        initWebView();
    }

    /**
     * Enables JavaScript, built-in zoom and file access for the embedded page, and installs the
     * touch, download and navigation handlers that feed the activity state.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                // Returning false leaves the touch to the WebView, so scrolling and clicks still
                // work; the listener only records that a touch happened.
                return false;
            }
        });
        // 下载
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long
                    contentLength) {
                // Downloads are not handled in the app; each download URL is handed to an external
                // app through downloadByBrowser.
                downloadByBrowser(url);
            }
        });
        // Keeps http and https navigation inside this WebView and sends other schemes to external
        // apps. On first page completion it reveals the page, and early load errors switch to the
        // error screen.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Any scheme other than http or https (for example "tel:123") is opened with
                    // ACTION_VIEW. If no app can handle it, startActivity throws, the exception is
                    // logged, and false is returned so the WebView handles the URL itself.
                    if (!url.startsWith("http://") &&
                            !url.startsWith("https://")) {
                        // non-web schemes are handed to other apps
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    KLog.e("wzy6", e);
                    return false;
                }
                // Web URLs are loaded into the same WebView and reported as handled, so no
                // external browser opens.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // From here on, error callbacks stop switching to the error screen.
                isWebOK = true;
                // Until the user touches the page, history is cleared after each finished load.
                // Automatic redirects therefore leave nothing to go back to, and back closes the
                // screen.
                if (!isTouched) {
                    mWebView.clearHistory();
                }
                // Runs after the possible clearHistory, so the close button appears only when real
                // back history exists.
                showOrHideCloseButton();
                mWebView.setVisibility(View.VISIBLE);
                iqiyiFormatSuccessLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse
                    errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e("wzy6", "onReceivedHttpError = " + errorResponse);
                isHttpError = !isTouched;
                // Errors only switch to the error screen before the first page has finished
                // loading. The same rule is applied in both onReceivedError overloads below.
                if (!isWebOK) loadNetError();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                KLog.e("wzy6", "onReceivedError = " + error);
                isHttpError = !isTouched;
                if (!isWebOK) loadNetError();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e("wzy6", "onReceivedError = " + description);
                isHttpError = !isTouched;
                if (!isWebOK) loadNetError();
            }
        });
    }

    /**
     * Opens the URL in any app registered for browsable VIEW intents. When none exists, the
     * ActivityNotFoundException is caught and logged, so the download is silently dropped instead
     * of crashing.
     */
    private void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KLog.e("wzy6", "no app for download = " + url);
        }
    }

    private void openBottomDialog() {
        if (bottomDialogTexts == null) bottomDialogTexts = new String[]{getString(R.string.uninstall_iqiyi), getString
                (R.string.cancel)};
        if (bottomDialogClick == null) bottomDialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                TextView tv = (TextView) v;
                String s = tv.getText().toString();
                if (getString(R.string.uninstall_iqiyi).equals(s)) {
                    uninstallConfirmDialog();
                }
            }
        };
        DialogUtil.showOperateDialog(HSIQiYiWebActivity.this, bottomDialogTexts, bottomDialogClick);
    }

    private void uninstallConfirmDialog() {
        DialogUtil.showUninstallIQiYiDialog(HSIQiYiWebActivity.this);
    }

    /**
     * The close button is shown only when the WebView can go back, because without history the
     * back button already closes the screen.
     */
    private void showOrHideCloseButton() {
        tvClose.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
    }


    /**
     * Third step: builds the page address from PREFIX and the stored values. For example, deviceId
     * "d1", token "t" and vendor "v" give PREFIX + "deviceId=d1&token=t&vendor=v". setInfo must
     * have run first, otherwise the values are concatenated as the string "null".
     */
    private void loadUrl() {
        String url = PREFIX + "deviceId=" + deviceId + "&token=" + token +
                "&vendor=" + vendor;
        KLog.e("wzy6", "deviceId=" + deviceId + "&vendor=" + vendor);
        // The address is sent with postUrl and a null body, so the parameters travel only in the
        // query string.
        mWebView.postUrl(url, null);
    }


    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy, because destroy should not
            // be called while it is still attached to the window.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // Stops the load, disables JavaScript and clears history and child views before
            // destroy releases the WebView's resources.
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // Removes a pending delayed NO_NETWORK message, so h100Offline cannot show a toast after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregistering stops further result and status events from reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
