/*
 * Hosts a web page for the device whose serial number is stored in shared preferences, and
 * switches between a loading view, the page and an error view. Device initialisation and info
 * results arrive as EventBus events on the main thread; the subscribers either load the page or
 * show an error image and message. Formatting progress, online-state strings and a delayed Handler
 * message update the offline flag, the views and the page reload. Back and close buttons, the
 * hardware back key and a bottom dialog share the WebView history and the isTouched flag, which
 * records whether the user has touched the page.
 */
package com.selnelia.histor.ui.activities.cloudmove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.IQiYiUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Activity registers itself with EventBus in onCreate and unregisters in onDestroy, so its
 * subscriber methods only run while it is alive.
 */
public class HSCloudMoveActivity extends Activity {
	private static final int NO_DISK = -2200;
	private static final int DISK_NOT_FORMAT = -2201;
	private static final int DEVICE_CAN_NOT_CONNECT_TO_INTERNET = -2202;
	private static final int DISK_FORMATTING = -2203;
	private static final int TYPE_C_ERROR = -2204;
	private static final int DEVICE_TIME_ERROR = -2205;
	/**
	 * Used only as the Handler message code for the delayed offline check, not as a result code.
	 */
	private static final int NO_NETWORK = 2000;
	private static final int TIME_OUT = 10000;
	private static final int NO_H100 = -400;
	private static final int SUCCESS = 0;
	private ImageView mLoadImg;
	private TextView tvBack, tvLoad, tvClose, tvTitle,tvLoadTip,tvReload;
	private WebView mWebView;
	private ImageView imgMore,imgLoadTip;
	private LinearLayout root, errorLayout,iqiyiFormatSuccessLayout;
	private RelativeLayout mLoadLayout;
	private String[] bottomDialogTexts;
	private View.OnClickListener bottomDialogClick;
	private static final String PREFIX = "https://cloud-move.example/web/login/partnerLogin?sn=";
	private String serialNum;
	/**
	 * Set by h100Offline() and cleared by "changesuccess"; while true, the "more" button shows a
	 * toast instead of the dialog.
	 */
	private boolean h100Offline;
	/**
	 * True only between a DISK_FORMATTING result and the next init result; onFormatSuccess acts
	 * only while it is set.
	 */
	private boolean isFormatting;//是否正在格式化
	/**
	 * Chooses which message loadNetError shows: the app's network error or the device's network
	 * error.
	 */
	private boolean isH100NetOK = true;//H100是否联网
	private boolean isHttpError;//链接是否出错
	/**
	 * Becomes true on the first touch of the WebView and is never reset, so it separates automatic
	 * redirects from pages the user navigated to.
	 */
	private boolean isTouched;//链接是否被用户操作过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iqiyi_web);
		// Registration comes before initView and initInfo, so results posted while the first page
		// loads are not missed.
		EventBus.getDefault().register(this);
		initView();
		// On KitKat and later the content is drawn under a translucent status bar, so the root
		// view is padded by the status bar height to stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //虚拟状态栏高度
			root.setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
		}
		// Must run after initView, because loadUrl needs mWebView to exist.
		initInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the analytics SDK; onPause below pairs with it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取初始化结果
	 * @param resultBean
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInitIQiYiResult(IQiYiUtil.InitIQiYiResultBean resultBean){
		// Skips events that arrive while the Activity is finishing, when its views may no longer
		// be shown.
		if(!isFinishing()) {
			// Flags are reset before each result, so only the matching case below can set them
			// again; for example, a later SUCCESS clears a stale isFormatting.
			isFormatting=false;
			isH100NetOK=true;
			switch (resultBean.getCode()) {
				case TYPE_C_ERROR:
					loadFinish();
					loadTypeCError();
					break;
				case DISK_FORMATTING:
					// No loadFinish here; the spinner stays up with the formatting text until
					// onFormatSuccess reloads the state.
					isFormatting=true;
					loadFormatting();
					break;
				case DEVICE_CAN_NOT_CONNECT_TO_INTERNET:
					// Marks the device as offline so loadNetError picks the device-specific
					// message.
					isH100NetOK=false;
					loadNetError();
					break;
				case DISK_NOT_FORMAT:
					loadFinish();
					loadNotFormat();
					break;
				case NO_DISK:
					loadFinish();
					loadNoDisk();
					break;
				case NO_H100:
					loadFinish();
					loadNoH100();
					break;
				case SUCCESS:
					// Rereads the serial number and reloads the page; loadFinish is then called
					// from onPageFinished.
					initInfo();

					//检查版本是否是最新版本
					boolean isH100VersionNew = HSH100Util.isH100NewVersion(getApplicationContext(), "V1.3.0_Build_171220");
					if(isH100VersionNew){
						//如果是新版本，隐藏卸载按钮
						imgMore.setVisibility(View.GONE);
					}else{
						//如果不是新版本，显示卸载按钮
						imgMore.setVisibility(View.VISIBLE);

					}
					break;
				case TIME_OUT:
					loadFinish();
					loadTimeOut();
					break;
				// Any code not listed, including the other declared codes, gets the generic
				// load-failure view.
				default:
					loadDefaultError();
					break;
			}
		}

	}

	/**
	 * 获取信息结果
	 * @param getIQiYiInfoBean
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetIQiYiInfoResult(IQiYiUtil.GetIQiYiInfoBean getIQiYiInfoBean){
		// SUCCESS reloads the page; TIME_OUT shows the timeout view; every other code goes to
		// loadNetError, which uses the isH100NetOK value left by the last init result.
		if(!isFinishing()) {
			switch (getIQiYiInfoBean.getCode()) {
				case SUCCESS:
					loadFinish();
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
	}

	/**
	 * 格式化成功
	 * @param result
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFormatSuccess(String result){
		// Both String subscribers in this class receive each posted String; here only REFRESH_DATA
		// while a format is in progress has an effect.
		if(!isFinishing()) {
			if (result.equals(HSApplication.REFRESH_DATA)) {
				if(isFormatting){
					iqiyiFormatSuccessLayout.setVisibility(View.VISIBLE);
					mLoadLayout.setVisibility(View.GONE);
					// Restarts initialisation, so its result goes back through onInitIQiYiResult
					// and clears isFormatting.
					IQiYiUtil.initIQiYi(HSCloudMoveActivity.this);
				}
			}
		}
	}

	/**
	 * Shared by the "h100_offline" event and the delayed NO_NETWORK message.
	 */
	private void h100Offline() {
		h100Offline = true;
		ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.iqiyi_h100_offline, -1));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through page history first and only closes the Activity when nothing
		// is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			webViewGoBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * View返回（后退）不使用缓存
	 */
	private void webViewGoBack() {
		// The cache mode stays LOAD_NO_CACHE for all later loads, not only for this step back.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.goBack();
	}

	private void initHard() {
		// Shows the spinner first; the result arrives later through onInitIQiYiResult.
		loadStart();
		IQiYiUtil.initIQiYi(this);
	}

	/**
	 * 没有数据的view
	 * @param mipmapId
	 * @param stringId
	 */
	private void loadNoData(int mipmapId,int stringId){
		// Hides every other state view so only the error image and text remain; callers that need
		// the reload link turn it back on after this call.
		mWebView.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		iqiyiFormatSuccessLayout.setVisibility(View.GONE);
		imgLoadTip.setImageResource(mipmapId);
		tvLoadTip.setText(StringDeviceUitl.getStringByDevice(stringId, -1));

		tvReload.setVisibility(View.GONE);
	}

	private void loadNoDisk() {
		loadNoData(R.mipmap.no_disk, R.string.no_disk);
	}

	private void loadNoH100(){
		loadNoData(R.mipmap.h100, R.string.please_connect_h100);
	}

	private void loadTypeCError(){
		loadNoData(R.mipmap.no_disk,R.string.onnected_computers);
	}

	/**
	 * 当联网出错时，判断出错的是H100还是应用
	 */
	private void loadNetError(){
		// Once the user has touched the page, network errors leave the current view as it is, so
		// an error report does not hide a page in use.
		if(!isTouched) {
			if (isH100NetOK) {
				loadNoData(R.mipmap.net_abnormal, R.string.network_error);
			} else {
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

	/**
	 * Shows a one-button dialog about the device's network; the button only dismisses it.
	 */
	private void loadOnlyH100NoNet() {
		DialogUtil.showOneButtonDialog(this, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), getString(R.string.result_of_h100_net_abnormal), new View.OnClickListener() {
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

	private void loadNotFormat(){
		loadNoData(R.mipmap.no_disk,R.string.format_for_iqiyi);
		// Unlike the other error views, this one offers a link to the disk management screen.
		tvReload.setVisibility(View.VISIBLE);
		tvReload.setText(getString(R.string.go_to_format));
		tvReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HSCloudMoveActivity.this, HSHardDiskManagementActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the spinner with a "wait for formatting" caption instead of the plain spinner.
	 */
	private void loadFormatting(){
		loadStart(getString(R.string.wait_for_formatting));
	}

	private void initInfo() {
		// The serial number is read from shared preferences on every call, so a device switch is
		// picked up by the next SUCCESS.
		serialNum = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "h100SerialNum", "");
		loadUrl();
	}

	private void loadStart() {
		// The loading GIF is cached as source data, so later loads of the same animation can skip
		// the network and decode steps.
		Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
		tvLoad.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	private void loadStart(String loadString) {
		Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
		tvLoad.setVisibility(View.VISIBLE);
		tvLoad.setText(loadString);
		mLoadLayout.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	private void loadFinish() {
		// Setting resource 0 clears the image and ends the GIF, which loadStart reloads each time.
		mLoadImg.setImageResource(0);
		mLoadLayout.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					// The on-screen back button steps back in history only after a user touch;
					// before that it closes the Activity even if redirects left history behind.
					if (mWebView.canGoBack() && isTouched) {
						mWebView.goBack();
					} else {
						finish();
					}
					break;
				case R.id.close:
					finish();
					break;
				case R.id.more:
					// Set by offline events; the uninstall dialog is not offered while the device
					// is offline.
					if (h100Offline) {
						ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline, -1));
					} else {
						openBottomDialog();
					}
					break;
				default:
					break;
			}
		}
	};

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
		tvBack.setOnClickListener(onClickListener);
		tvClose.setOnClickListener(onClickListener);
		imgMore.setOnClickListener(onClickListener);

		imgLoadTip = (ImageView) findViewById(R.id.img_load_tip);
		// setBackground exists only from Jelly Bean on, so older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imgLoadTip.setBackground(null);
		} else {
			imgLoadTip.setBackgroundDrawable(null);
		}
		tvLoadTip = (TextView) findViewById(R.id.tv_load_tip);
		tvReload = (TextView) findViewById(R.id.tv_reload);

		initWebView();
	}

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
				// Returns false so the WebView still handles the touch for scrolling and clicks.
				isTouched = true;

				return false;
			}
		});
		// Downloads are not handled in the WebView; the URL is given to an external app.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				downloadByBrowser(url);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				KLog.e("wzy6", " onPageStarted----------" + url);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				KLog.e("wzy6","shouldOverrideUrlLoading-----"+url);

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The error view stays visible unless isHttpError is set.
				if(!isHttpError) {
					if (!isTouched) {
						// Before any user touch, history is cleared on each page finish, so
						// redirects on the way to the first page are not back targets.
						mWebView.clearHistory();
					}
					// Runs after clearHistory, so the close button only shows when the user has
					// made real navigation history.
					showOrHideCloseButton();
					//Cookie
					CookieManager cookieManager = CookieManager.getInstance();
					// Only whether a cookie exists for the URL is logged, not its value.
					String Cookies = cookieManager.getCookie(url);
					KLog.e("wzy6", "Cookies present = " + (Cookies != null));

					loadFinish();
					mWebView.setVisibility(View.VISIBLE);
					iqiyiFormatSuccessLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private void downloadByBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		// If no app can open the URL, the failure is only logged and nothing is shown to the user.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			KLog.e("wzy6", "no app for download = " + url);
		}
	}

	private void openBottomDialog() {
		// The item texts and listener are built once and reused for later dialogs.
		if (bottomDialogTexts == null) {
			bottomDialogTexts = new String[]{getString(R.string.uninstall_iqiyi), getString(R.string.cancel)};
		}
		if (bottomDialogClick == null) {
			bottomDialogClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dialog.dismiss();
					String s = ((TextView) v).getText().toString();
					// The tapped item is identified by its label text, so the uninstall check
					// depends on matching the same string resource.
					if(getString(R.string.uninstall_iqiyi).equals(s)){
						uninstallConfirmDialog();
					}
				}
			};
		}
		DialogUtil.showOperateDialog(this, bottomDialogTexts, bottomDialogClick);
	}

	/**
	 * 卸载确认弹框
	 */
	private void uninstallConfirmDialog(){
		DialogUtil.showUninstallIQiYiDialog(this);
	}

	/**
	 * 是否显示关闭按钮
	 */
	private void showOrHideCloseButton(){
		// The close button is shown only when the page can go back, because the back button then
		// steps back in the page instead of closing.
		tvClose.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
	}

	private void loadUrl() {
		// The query ends with the stored serial number, so each device opens its own page.
		String url = PREFIX + serialNum;
        KLog.e("wzy6",url);
		mWebView.loadUrl(url);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onH100OnlineChanged(String event) {
		KLog.e("wzy6", "onH100OnlineChanged" + event);
		// Any event other than "no_network_connect" cancels a pending offline check. For example,
		// "no_network_connect" followed by "changesuccess" within 2000 ms never triggers
		// h100Offline.
		if(!event.equals("no_network_connect")) {
			mHandler.removeMessages(NO_NETWORK);
		}
		switch (event) {
			case "changesuccess":
				h100Offline = false;
				break;
			case "h100_offline":
				h100Offline();
				break;
			case "no_network_connect":
				// A network loss only counts as offline if no other event cancels this message
				// within 2000 ms.
				mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The WebView is detached from its parent and stopped before destroy, so it is no
			// longer drawn or loading while it is released.
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(mWebView);
			}
			mWebView.stopLoading();
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.clearHistory();
			mWebView.clearView();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		// Drops any pending NO_NETWORK message, so h100Offline cannot run after the Activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Runs on the thread that created the Activity, so the delayed offline toast is shown on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case NO_NETWORK:
					h100Offline();
					break;
				default:
					break;
			}
		}
	};


}
