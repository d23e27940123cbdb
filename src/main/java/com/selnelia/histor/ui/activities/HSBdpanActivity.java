/*
 * Runs a cloud-drive screen backed by a home device. When the user is not logged in it shows the
 * inherited web login page. Once that page yields an auth code, the code is reported to the device
 * gateway. When logged in it shows a file browser with breadcrumb navigation, sorting,
 * multi-select, upload and download-to-device requests. State is shared through isLoginSuc, which
 * is re-read from BdPanUtil storage on create, on resume and on most taps. It also flows through
 * the shared selection list in HSApplication and through a breadcrumb stack whose tagged views
 * mirror the browser's path. Gateway errors such as invalid login or bad config lead to relogin(),
 * which clears the stored login and returns to the web page. An optional CDN feature, enabled by a
 * plugin version check, swaps the logout icon for a menu and can show a dismissible guide banner
 * at the root folder.
 */
package com.selnelia.histor.ui.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IItemClick;
import com.selnelia.histor.interfaces.IShowBdAddView;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.activities.bdpan.CDNQueryStateActivity;
import com.selnelia.histor.ui.filebrowser.HSBdpanFileBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.GuideView;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view-change, more-click, add-view and item-click callbacks, so a file browser can
 * report titles, counts, selection and clicks back to this screen while the screen drives the
 * browser's path, edit mode and refreshes.
 */
public class HSBdpanActivity extends WebViewActivity implements IViewChange,
        IFileMoreOnClick, IShowBdAddView, IItemClick, View.OnClickListener {


    /**
     * Maximum number of selected entries sent in one download request; sendDownloadReq splits a
     * larger selection into ceil(n / 500) requests.
     */
    public static final int BATCH_SIZE = 500;
    private String TAG = getClass().getSimpleName();
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.more)
    ImageView ivMore;
    @BindView(R.id.logout)
    ImageView ivLogout;
    @BindView(R.id.translist)
    ImageView ivTranslist;
    @BindView(R.id.rl_download)
    RelativeLayout rlDownload;
    @BindView(R.id.rl_select_header)
    RelativeLayout rlSelectHeader;
    @BindView(R.id.rl_title_header)
    RelativeLayout rlTitleHeader;
    @BindView(R.id.filelist)
    RelativeLayout rlFilelist;
    @BindView(R.id.rb_wb)
    RelativeLayout rlWebview;
    @BindView(R.id.rl_check)
    RelativeLayout rlCheck;
    @BindView(R.id.iv_check)
    LottieAnimationView ivCheck;
    @BindView(R.id.check_title)
    TextView checkTitle;
    @BindView(R.id.check_content)
    TextView checkContent;
    /**
     * Pixel width captured in onCreate; setTitle uses it to cap the title width.
     */
    private int screenWidth;
    @BindView(R.id.red_circle)
    ImageView ivRedCircle;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.iva_download)
    ImageView ivaDownload;
    @BindView(R.id.btn_download)
    Button btnDownload;
    @BindView(R.id.fadd)
    ImageView fadd;
    @BindView(R.id.fadd_cover)
    ImageView fadd_cover;
    /**
     * Created in initView; most handlers dereference it, so initView must run before onResume or
     * any click reaches this class.
     */
    private HSBdpanFileBrowser mFileBrowser;
    /**
     * Kept as a field so the guide's own click listener can hide it; isGuideViewShowed mirrors the
     * persisted show-once flag.
     */
    private GuideView guideView;
    private boolean isGuideViewShowed;
    /**
     * Starts at the utility's task limit. getMaxTaskNum overwrites it with the number of free task
     * slots (limit minus running tasks) before each download.
     */
    private int maxTaskNum = BdPanUtil.MAX_TASK_NUIM;
    /**
     * Toggled by selectAll; cancel resets it, so the next tap selects everything again.
     */
    private boolean isSelectAll;

    /**
     * Last chosen sort, computed by clickListener from the stored mode and persisted by
     * refreshBySortMode.
     */
    private HSFileManager.SortMode sortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
    private LinearLayout llSortTime;
    private LinearLayout llSortName;
    private ImageView ivSortName;
    private ImageView ivSortTime;
    /**
     * Built lazily on the first sort tap; logout sets it back to null so the next session builds a
     * fresh one.
     */
    private SupportPopupWindow sortPop;
    @BindView(R.id.tv_sort)
    LinearLayout tvSort;

    /**
     * Key of the per-device flag that records that the environment-check banner has run;
     * startCheck sets it and judgeCheck reads it.
     */
    private static final String TRUST_CHECK = "trustCheck";
    /**
     * Delays in milliseconds for the postDelayed calls in startCheck: the banner switches to its
     * result state at 1750 ms and hides at 7000 ms.
     */
    private static int ChECK_TIME = 1750;
    private static int SHOW_TIME = 7000;
    @BindView(R.id.rl_cdn_guide)
    RelativeLayout rlCDNGuide;
    /**
     * Menu opened from the more icon when CDN is supported; its dismiss listener brings the guide
     * banner back.
     */
    private PopupWindow moreOperatePop;
    private View moreOperateView;
    private LinearLayout llSortSize;
    private ImageView ivSortSize;


    /**
     * Breadcrumb stack: index 0 is the root item placed in llDiskRootPath and later entries are
     * child items in mLinearTopNavi. Each item's view tag holds its full path, and getCurrentPath
     * reads the tag of the top entry.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    /**
     * Sizes in dp; showGuideViews multiplies them by GuideView.getDensity, so at density 3 the 265
     * dp hint height becomes 795 px.
     */
    private int HINT_VIEW_HEIGHT = 265;
    private int HINT_VIEW_BUTTOM = 158;
    private int FONT_SIZE_14 = 14;
    private int TRANS_OVAL_PADDING = -3;
    private int HINT_PADDING_TOP = 16;
    /**
     * Updated by the navigation callback and by goBack; the upload button derives the target
     * folder from it.
     */
    private String currentPath;
    private String bdName;
    /**
     * Set only by showCDN from the cached plugin version; showFileView, showWebview and
     * showCDNGuide use it to choose between the logout icon and the more menu.
     */
    private boolean isSupportCDN = false;
    private boolean isSetCDNBefore = false;
    /**
     * Set from the state query. A response that cannot be parsed, or a failed request, forces it
     * to true, so logout then asks the stronger CDN confirmation.
     */
    private boolean isCDNOn = false;
    /**
     * Gates every call that makes rlCDNGuide visible; cleared when the user closes the banner or
     * when the web login is shown.
     */
    private boolean isCDNGuideShow = false;
    @BindView(R.id.rl_load_layout)
    RelativeLayout rlLoadLayout; //加载页面
    @BindView(R.id.iv_load_img)
    ImageView ivLoadImg;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;
    @BindView(R.id.content)
    RelativeLayout rlContent;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_select_count)
    TextView tvSelectCount;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.ll_disk_rootpath)
    LinearLayout llDiskRootPath;
    @BindView(R.id.llnavi)
    LinearLayout llNavi;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.linearTopNavi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.top_navi_scroll)
    HorizontalScrollView mTopNaviScroll;






    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must precede ButterKnife.bind so the bound views exist. The EventBus
        // registration is undone in onDestroy, and initWebView runs before initView because
        // initView may call showWebview.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bdpan_list);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        initWebView();
        initView();
    }

    /**
     * Builds the browser and the more menu, then picks the list or the web login from the stored
     * login flag, and finally runs the CDN check.
     */
    private void initView() {
        llNoData.setVisibility(View.GONE);

        // The browser is limited to the cloud-drive file type; its navigation callback feeds the
        // breadcrumb stack through iFileNavi.
        mFileBrowser = new HSBdpanFileBrowser(this, HSFileManager.FileTypeFilter.H_BAIDU);

        mFileBrowser.setFileNavi(iFileNavi);
        rlFilelist.addView(mFileBrowser.getView());
        moreOperateView = getLayoutInflater().inflate(R.layout.bdpan_pop_layout, null);
        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreOperateView.findViewById(R.id.ll_cdn).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSBdpanActivity.this, CDNQueryStateActivity.class));
                moreOperatePop.dismiss();
            }
        });
        moreOperateView.findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is re-read at tap time because it may have changed since the
                // menu was built; the confirmation flow only starts when the user is still logged
                // in.
                isLoginSuc = BdPanUtil.getIsBdLogin(HSBdpanActivity.this);
                if (isLoginSuc) {
                    getCDNState();
                }


                moreOperatePop.dismiss();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            moreOperatePop.setOutsideTouchable(true);
        }

// 设置弹出窗体可点击
        moreOperatePop.setFocusable(true);
        // A non-null background, together with focusable and outside-touchable, lets a tap outside
        // the menu or the back key dismiss it.
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /**
         * 弹窗消失回调
         *
         */
        moreOperatePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // showPopupWindow hid the banner while the menu covered it; dismissing restores
                // it, still subject to isCDNGuideShow and the root check.
                showCDNGuideView();
            }
        });
        isLoginSuc = BdPanUtil.getIsBdLogin(this);
        KLog.d(TAG, "isLoginSuc " + isLoginSuc);
        if (isLoginSuc) {
            showFileView();

        } else {
            showWebview();

        }
        // Runs after the first layout choice; when CDN is supported and the user is logged in,
        // showCDNGuide corrects the logout/more icons and queries the banner state.
        showCDN();


    }


    /**
     * Sets isSupportCDN from the cached plugin list. If the device is not CDN-capable, or there is
     * no cached list, the flag keeps its previous value.
     */
    private void showCDN() {
        //判断是否支持CDN
        if (HSH100Util.isSupportCDNDevice()) {
            HSPluginsRepository repository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getApplicationContext()), HSPluginsLocalDataSource.getInstance());
            List<HSPluginBean> beans = repository.getCachedPlugins();
            if (beans != null) {
                for (HSPluginBean bean : beans
                ) {
                    // Only the plugin with id 7 counts. A compareVersion result of zero or more
                    // means its current version is at least V1.1.0. An exception is only printed
                    // and leaves the flag unchanged.
                    if (bean.getId() == 7) {
                        try {
                            isSupportCDN = HSH100Util.compareVersion(bean.getCurrentVer(), "V1.1.0") >= 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        // The guide query needs both conditions, because the gateway call needs a logged-in
        // account.
        if (isSupportCDN && isLoginSuc) {
            showCDNGuide();
        }
    }

    /**
     * 设备当前是否开通CDN的状态
     */
    private void getCDNState() {
        // Shows the loading overlay. Each callback hides it, unless the activity is closing, and
        // then shows a logout confirmation: the CDN-specific dialog when CDN is on or its state is
        // unknown, otherwise the standard one.
        startLoading();
        BdPanUtil.queryCDNState(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Returning early avoids touching views or opening dialogs on an activity that is
                // finishing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                try {
                    int code = response.getInt("code");
                    // handleErrorCode runs for every code, but only code 0 updates isCDNOn; any
                    // other code leaves it at its previous value.
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        int onflag = response.getInt("onflag");
                        isCDNOn = onflag == BdPanUtil.CDN_OPEN;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //当前有异常的情况下 采取按照设备已开启CDN的处理
                    isCDNOn = true;

                }
                if (isCDNOn) {

                    //开启了CDN的情况下退出需要确认
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSBdpanActivity.this);
                    builder.setTitle(getString(R.string.cdn_exit));
                    builder.setMessage(getString(R.string.cdn_exit_tip));
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Logout happens only after an explicit confirm; the negative
                                    // button just closes the dialog.
                                    logout();

                                }
                            });

                    builder.create().show();
                } else {
                    BdPanUtil.showLogoutDialog(HSBdpanActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logout();
                        }
                    });
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {

                KLog.e("onFailure statusCode:" + statusCode + " " + responseString);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                //网络异常的情况下 采取按照设备已开启CDN的处理

                isCDNOn = true;
                //开启了CDN的情况下退出需要确认
                CustomDialog.Builder builder = new CustomDialog.Builder(HSBdpanActivity.this);
                builder.setTitle(getString(R.string.cdn_exit));
                builder.setMessage(getString(R.string.cdn_exit_tip));
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout();

                            }
                        });

                builder.create().show();

            }


        });

    }

    private void showCDNGuide() {
        // Without CDN support the plain logout icon is shown and no query is made. With support,
        // the more menu replaces it and the gateway decides whether the banner appears.
        if (!isSupportCDN) {
            ivLogout.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
        } else {
            ivLogout.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
            BdPanUtil.queryCDNLead(this, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    try {
                        int code = response.getInt("code");
                        BdPanUtil.handleErrorCode(code);
                        if (code == 0) {
                            int onflag = response.getInt("onflag");
                            if (onflag == 1) {
                                //开启过
                                boolean isClosed = (boolean) SharedPreferencesUtil.getParam(HSBdpanActivity.this, "BdPanGuideClose", false);
                                if (!isClosed) {
                                    isCDNGuideShow = true;
                                    showCDNGuideView();
                                } else {
                                    isCDNGuideShow = false;
                                    rlCDNGuide.setVisibility(View.GONE);
                                }
                            } else {
                                //从来都没有开启过
                                isSetCDNBefore = true;
                                isCDNGuideShow = false;
                                rlCDNGuide.setVisibility(View.GONE);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.e("onFailure statusCode:" + statusCode + " " + responseString);
                    // A failure only shows a toast; the icons were already switched before the
                    // request.
                    ToastUtil.showShortToast(R.string.network_bd_timeout);
                }

            });
        }

    }

    private void showCDNGuideView() {
        // Nothing changes unless the banner is flagged. When it is flagged, it is visible only
        // while the browser is at the root folder.
        if (isCDNGuideShow) {

            boolean isRoot = mFileBrowser.isRoot();
            if (isRoot) {
                rlCDNGuide.setVisibility(View.VISIBLE);
            } else {
                rlCDNGuide.setVisibility(View.GONE);
            }
        }

    }

    private void showPopupWindow() {
        // The banner is hidden while the menu covers it; the menu's dismiss listener brings it
        // back.
        moreOperatePop.showAsDropDown(ivMore);

        if (isCDNGuideShow) {
            rlCDNGuide.setVisibility(View.GONE);
        }
    }

    private void postShowGuideView() {
        // The cover is made visible first, and post defers showGuideViews until after layout, so
        // the cover has been laid out before GuideView targets it.
        fadd_cover.setVisibility(View.VISIBLE);
        fadd_cover.post(new Runnable() {
            @Override
            public void run() {
                showGuideViews();
            }
        });
    }

    /**
     * 展示提示页面
     */
    private void showGuideViews() {

        //下面是提示View
        RelativeLayout baseView = new RelativeLayout(this);
        // The hint height scales with density, for example 265 dp × 3 = 795 px; the text inside
        // gets a top padding of 16 dp, or 48 px at density 3.
        RelativeLayout.LayoutParams baseLl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (HINT_VIEW_HEIGHT * GuideView.getDensity(this)));
        baseLl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        baseView.setLayoutParams(baseLl);

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);



        TextView btnClear = new TextView(this);
        btnClear.setText(getString(R.string.upload_hint));
        btnClear.setTextSize(FONT_SIZE_14);
        btnClear.setTextColor(Color.WHITE);
        btnClear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        btnClear.setPadding(0, (int) (HINT_PADDING_TOP * GuideView.getDensity(this)), 0, 0);
        btnClear.setBackgroundResource(R.mipmap.bg_upload_hint);
        btnClear.setLayoutParams(btnParams);
        baseView.removeAllViews();
        baseView.addView(btnClear);

        // The guide highlights R.id.fadd_cover with the hint below it. A tap on the guide hides it
        // and removes the cover, so the real upload button is usable again.
        guideView = new GuideView.Builder(this)
                .setTargetView(R.id.fadd_cover)
                .setHintView(baseView)
                .setHintViewDirection(GuideView.DIRECTION_BOTTOM)
                .setTransparentOvalPadding((int) (TRANS_OVAL_PADDING * GuideView.getDensity(this)))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView.hide();
                        fadd_cover.setVisibility(View.GONE);

                    }
                })
                .create();
        guideView.show();
    }

    /**
     * 判断是否需要展示引导页面 若之前未展示且上传按钮可见则展示
     */
    private void decideShowGuideView() {
        // The show-once flag is saved immediately, before the deferred guide actually appears. The
        // guide is only attempted while the upload button is visible, so edit mode or a hidden
        // button skips it until a later call.
        isGuideViewShowed = BdPanUtil.getIsGuideViewShowed(this);
        KLog.e(TAG, "isShowed:" + isGuideViewShowed);
        if (!isGuideViewShowed && fadd.getVisibility() == View.VISIBLE) {
            postShowGuideView();
            isGuideViewShowed = true;
            BdPanUtil.saveIsGuideViewShowed(HSBdpanActivity.this, isGuideViewShowed);
        }

    }

    @Override
    protected void onResume() {
        // Refreshes the task limit and login state on every return. A logged-in user gets a
        // resumed browser, the one-time guide and the file view. Otherwise the web login is shown
        // and its URL is loaded again. showCDN repeats the plugin check and banner query each
        // time.
        super.onResume();
        BdPanUtil.initMaxTaskSize(this);
        isLoginSuc = BdPanUtil.getIsBdLogin(this);
        KLog.e(TAG, "isLoginSuc:" + isLoginSuc);
        if (isLoginSuc) {
            mFileBrowser.onResume();
            decideShowGuideView();
            showFileView();

        } else {
            showWebview();
            loadUrl();
        }
        showCDN();


    }

    /**
     * 文件导航model
     */
    IFileNavi iFileNavi = new IFileNavi() {

        @Override
        public void setNaviPath() {
            currentPath = mFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };

    /**
     * Pushes one breadcrumb for the path. The root "/" first clears the stack and both containers,
     * so root always becomes index 0 in llDiskRootPath. While the stack is empty, whatever path
     * arrives becomes the root-style item. For example "/", then "/a", then "/a/b" yields the
     * stack [root, a, b] with a and b in mLinearTopNavi.
     */
    private void addToNaviList(String currentPath) {

        if (currentPath.equals("/")) {
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.clear();
            }

            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
        }
        String label = "";
        if ("/".equals(currentPath)) {
            // The root label is a fixed string resource; other labels are the last path segment
            // from FileUtil.getFileName.
            label = getString(R.string.baidu_pan);
        } else {
            label = FileUtil.getFileName(currentPath);
        }
        if (mTopNaviInfoStack.size() == 0) {
            View parentView = LayoutInflater.from(this).inflate(R.layout.file_navi_root_item, null);
            TextView tvTitle = (TextView) parentView.findViewById(R.id.tv_title);
            tvTitle.setText(label);
            parentView.setTag(currentPath);
            llDiskRootPath.addView(parentView);
            mTopNaviInfoStack.push(new NaviInfo(parentView, 0));
        } else {
            View childView = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
            TextView tvTitle = (TextView) childView.findViewById(R.id.tv_title);
            tvTitle.setText(label);
            childView.setTag(currentPath);
            mTopNaviInfoStack.push(new NaviInfo(childView, 0));
            mLinearTopNavi.addView(childView);
        }

        View topView = mTopNaviInfoStack.peek().getView();
        // Only the newest item gets its listener here. Earlier items received theirs when they
        // were on top, and stay disabled if they were pushed during edit mode.
        topView.setEnabled(!mFileBrowser.getEdit());
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 导航中最后一个不能点
                if (v == llDiskRootPath.getChildAt(llDiskRootPath.getChildCount() - 1) && mLinearTopNavi.getChildCount() == 0) {
                    return;
                }
                if (v == mLinearTopNavi.getChildAt(mLinearTopNavi.getChildCount() - 1)) {
                    return;
                }
                // Pops entries until the top tag matches the clicked item's path. For example, at
                // [root, a, b], clicking a pops b once. reloadNaviViews then rebuilds the
                // containers and reloads that folder.
                while (!getCurrentPath().equals(v.getTag())) {
                    mTopNaviInfoStack.pop();
                }
                reloadNaviViews((String) v.getTag());
            }
        });

        // Scrolling is posted so it happens after the new crumb is laid out, keeping the newest
        // item in view.
        autoMoveToRight();
    }

    /**
     * 自动滚动到最右侧
     */
    private void autoMoveToRight() {
        mTopNaviScroll.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    public String getCurrentPath() {
        // Returns "/" when the stack is empty, so callers treat an empty breadcrumb as the root.
        return mTopNaviInfoStack.size() > 0 ? (String) mTopNaviInfoStack.peek().getView().getTag() : "/";
    }

    public void reloadNaviViews(String path) {
        // Both containers are cleared first, so the stacked views, which may still be attached to
        // them, have no parent when they are added back. Index 0 goes to the root container and
        // every later index goes to the child strip.
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();

        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
        KLog.d(TAG, "reloadNaviViews path:" + path);
        mFileBrowser.setCurrentPath(path);
        // Changing folders leaves selection mode before the data refresh, so no stale selection
        // survives the reload.
        cancel();
        mFileBrowser.resetDataRefresh();

        // The root title goes through setTitle("/"), which shows the account name. Other paths use
        // File.getName, so "/a/b" shows "b".
        if (path.equals("/")) {
            setTitle("/");
        } else {
            File file = new File(path);
            String name = file.getName();
            setTitle(name);
        }
    }

    /**
     * Shows the list and the transfer icon and picks logout or the more menu from isSupportCDN;
     * setTvTitle only changes the title at the root.
     */
    private void showFileView() {
        rlContent.setVisibility(View.VISIBLE);
        rlWebview.setVisibility(View.GONE);
        setTvTitle();
        ivTranslist.setVisibility(View.VISIBLE);

        if (!isSupportCDN) {
            ivLogout.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
        } else {
            ivMore.setVisibility(View.VISIBLE);
            ivLogout.setVisibility(View.GONE);
        }

    }

    private void showWebview() {
        // Hides the list, titles the screen as login, and hides the transfer icon, the red dot and
        // whichever of logout or more is active. It also turns the CDN banner off so it cannot
        // reappear until showCDNGuide sets it again.
        rlContent.setVisibility(View.GONE);
        rlWebview.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.baidu_pan_login));
        ivTranslist.setVisibility(View.INVISIBLE);
        ivRedCircle.setVisibility(View.INVISIBLE);
        if (!isSupportCDN) {
            ivLogout.setVisibility(View.INVISIBLE);
        } else {
            ivMore.setVisibility(View.INVISIBLE);
        }
        isCDNGuideShow = false;
        rlCDNGuide.setVisibility(View.GONE);

    }

    /**
     * ButterKnife routes every listed id here; rb_wb and rl_cdn_guide have no case and end in the
     * default branch.
     */
    @OnClick({R.id.tv_back, R.id.more, R.id.translist, R.id.fadd, R.id.logout, R.id.tv_sort, R.id.tv_cancel, R.id.btn_download, R.id.tv_select_all, R.id.iv_close, R.id.rb_wb, R.id.rl_cdn_guide})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // In selection mode the back control first leaves selection; only outside it does
                // it navigate up or finish.
                if (mFileBrowser.getEdit()) {
                    cancel();
                } else {
                    goBack();
                }
                break;
            case R.id.btn_download:
                // Download starts by asking the gateway for free task slots; the actual requests
                // are sent from that callback.
                getMaxTaskNum();
                //友盟统计
                UmAppUtil.onEventPluginBd("download");
                break;
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.logout:
                isLoginSuc = BdPanUtil.getIsBdLogin(this);
                if (isLoginSuc) {
                    BdPanUtil.showLogoutDialog(HSBdpanActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logout();
                        }
                    });
                }
                break;
            case R.id.more:
                showPopupWindow();
                break;

            case R.id.fadd:
                //友盟统计
                UmAppUtil.onEventPluginBd("upload");
                MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_upload");

                // Inside the fixed upload folder the current path is kept, with every "//"
                // collapsed to "/" when the path starts with "//", so "//X/y" becomes "/X/y".
                // Anywhere else the fixed folder's root is used. The target goes through a static
                // field before the upload screen starts.
                if (currentPath.contains("/来自：示例网盘")) {
                    //防止被添加//倍数
                    if (currentPath.startsWith("//")) {
                        HSUploadFileManager.BD_TEMP_UPLOAD_PATH = currentPath.replace("//", "/");
                    } else {
                        HSUploadFileManager.BD_TEMP_UPLOAD_PATH = currentPath;
                    }
                } else {
                    HSUploadFileManager.BD_TEMP_UPLOAD_PATH = "/来自：示例网盘";
                }
                startActivity(new Intent(HSBdpanActivity.this, HSUploadToBdActivity.class));
                break;

            case R.id.translist:
                isLoginSuc = BdPanUtil.getIsBdLogin(this);
                // The analytics event is logged even when the user is not logged in and no screen
                // opens.
                if (isLoginSuc) {
                    ivRedCircle.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(HSBdpanActivity.this, HSBdTaskManagerActivity.class));
                }
                //友盟统计
                UmAppUtil.onEventPluginBd("task_manager");
                break;
            case R.id.tv_sort:

                // The popup is built on the first tap; later taps toggle it, marking the sort
                // control selected while it is open.
                if (sortPop == null) {
                    showSortPop();
                } else if (sortPop.isShowing()) {
                    sortPop.dismiss();

                } else {
                    tvSort.setSelected(true);
                    sortPop.showAsDropDown(tvSort);
                }
                break;

            case R.id.tv_select_all:
                selectAll();
                break;
            case R.id.iv_close:
                // Closing the banner is persisted, so showCDNGuide will not show it again; this
                // case falls through to the default break.
                isCDNGuideShow = false;
                rlCDNGuide.startAnimation(ToolUtils.outAnim());
                SharedPreferencesUtil.setParam(HSBdpanActivity.this, "BdPanGuideClose", true);
            default:
                break;
        }
    }

    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Confirming the over-limit dialog sends only the first maxTaskNum selected entries through
     * the limited request.
     */
    DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendDownloadReq(true);
            dialog.dismiss();
        }
    };
    /**
     * Last count reported by SendMessageSelectCount; download compares it with the free slots in
     * maxTaskNum.
     */
    private int selectedCount;

    private void download() {
        KLog.e(TAG, "selectedCount:" + selectedCount);
        KLog.e(TAG, "maxTaskNum:" + maxTaskNum);
        // For example, 30 selected items with 20 free slots open the over-limit dialog, while 20
        // or fewer go straight to the batched request.
        if (selectedCount > maxTaskNum) {
            BdPanUtil.showDTaskOverLimitDialog(this, maxTaskNum, cancelClickListener, okClickListener);
        } else {
            sendDownloadReq(false);
        }
    }

    /**
     * 获取当前任务数量
     */
    public void getMaxTaskNum() {
        // Free slots are the utility's task limit minus task_num from the gateway. For example, a
        // limit of 100 with 80 running tasks leaves 20. Zero free slots shows a toast and leaves
        // selection without sending. Config or invalid-login codes go through handleRelogin. A
        // network failure only toasts, and no overlay was shown yet.
        BdPanUtil.getCurrentTasks(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        int task_num = response.getInt("task_num");
                        maxTaskNum = BdPanUtil.MAX_TASK_NUIM - task_num;
                        if (maxTaskNum == 0) {
                            ToastUtil.showShortToast(R.string.task_is_full);
                            cancel();
                        } else {
                            download();
                        }

                    } else if (code == BdPanUtil.CODE_CONFIG_FILE_ERROR) {
                        handleRelogin();
                    } else if (code == BdPanUtil.CODE_LOGIN_INVALID) {
                        handleRelogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + responseString);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }

    /**
     * Batch bookkeeping for one download action: sendCount is the number of requests issued and
     * receiveCount counts successful replies only.
     */
    private int sendCount = 0;
    private int receiveCount = 0;

    /**
     * 判断分批次
     *
     * @param isLimit
     */
    private void sendDownloadReq(boolean isLimit) {
        // Counters reset on each call. The limited path leaves sendCount at 0, so its first
        // successful reply already completes. The normal path, with 1200 items, issues ceil(1200 /
        // 500) = 3 requests for [0,500), [500,1000) and [1000,1200), all sent without waiting for
        // earlier replies.
        startLoading();
        sendCount = 0;
        receiveCount = 0;
        if (isLimit) {
            sendReqUnder1M(getDownloadListJsonLimit());
        } else {
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();

            sendCount = (int) Math.ceil((double) fileItems.size() / (double) BATCH_SIZE);

            for (int i = 0; i < sendCount; i++) {
                int start = i * BATCH_SIZE;
                int end = Math.min((i + 1) * BATCH_SIZE, fileItems.size());
                sendReqUnder1M(getDownloadListJson(start, end));
            }
        }
    }

    /**
     * Returns without sending when the gateway address, the token or the request body is missing.
     * Otherwise it posts the JSON body to the download action with the stored op_id in the query
     * string.
     */
    private void sendReqUnder1M(String downloadListJson) {

        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(ToolUtils.getH100Token()) || downloadListJson == null) {
            return;
        }
        Long op_id = BdPanUtil.getOpId(this);
        String url = gateway + "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token() + "&action=download" + "&op_id=" + op_id;

        HSH100OKHttp.getInstance().post(this, url, null, downloadListJson, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "onSuccess response:" + response);
                // The overlay hides on the first reply, even while other batches are still
                // pending.
                rlLoadLayout.setVisibility(View.GONE);
                try {
                    int code = response.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        receiveCount++;
                        // Success feedback fires once enough successes have arrived: the toast,
                        // the red dot on the transfer icon, and leaving selection.
                        if (receiveCount >= sendCount) {
                            ToastUtil.showShortToast(getString(R.string.add_bdtask_suc));
                            ivRedCircle.setVisibility(View.VISIBLE);
                            cancel();
                        }

                    } else if (code == BdPanUtil.CODE_LOGIN_INVALID) {
                        cancel();

                        handleRelogin();

                    } else if (code == BdPanUtil.CODE_CONFIG_FILE_ERROR) {
                        cancel();
                        handleRelogin();

                    } else if (code == BdPanUtil.CODE_CAPACITY_FULL) {
                        ToastUtil.showShortToast(getString(R.string.device_is_full));
                    } else if (code == BdPanUtil.CODE_TASK_FULL) {
                        cancel();
                    } else if (code == BdPanUtil.CODE_DEVICE_NETWORK_ERROR) {
                        ToastUtil.showShortToast(getString(R.string.device_network_error));
                    } else {
                        ToastUtil.showShortToast(getString(R.string.add_bdtask_fail));
                        cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + responseString);
                rlLoadLayout.setVisibility(View.GONE);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }

    /**
     * 获得下载时候的请求包
     */
    private String getDownloadListJsonLimit() {
        // Builds the body from the first maxTaskNum selected entries; it is reached only from the
        // over-limit dialog, where selectedCount exceeded maxTaskNum. It returns null for an empty
        // selection, which makes sendReqUnder1M skip the request.
        List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (fileItems.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (int j = 0; j < maxTaskNum; j++) {
            // Entries without a file item are skipped but still take one index, so such an entry
            // yields fewer than maxTaskNum list items.
            if (fileItems.get(j).getFileItem() != null) {
                try {
                    JSONObject json = new JSONObject();

                    json.put("path", fileItems.get(j).getFileItem().getFilePath());
                    json.put("fs_ids", fileItems.get(j).getFileItem().getId());
                    // The isdir field, "1" for a folder and "0" otherwise, is only added when
                    // SUPPORT_MAX_TASK is set.
                    if (BdPanUtil.SUPPORT_MAX_TASK) {
                        json.put("isdir", fileItems.get(j).getFileItem().isDirectory() ? "1" : "0");
                    }
                    jsonArray.put(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KLog.e(TAG, "jsonArray.toString():" + json.toString());
        // org.json writes "/" as "\/"; removing every backslash turns it back into a plain slash,
        // so "\/a\/b" is sent as "/a/b".
        String jsonStr = json.toString().replace("\\", "");
        KLog.e(TAG, "json:" + jsonStr);
        return jsonStr;
    }

    /**
     * Same body as getDownloadListJsonLimit, but for the half-open slice [start, end) of the
     * shared selection, giving {"list":[{path, fs_ids, isdir?}, ...]}.
     */
    private String getDownloadListJson(int start, int end) {
        List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (fileItems.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (int j = start; j < end; j++) {
            if (fileItems.get(j).getFileItem() != null) {
                try {
                    JSONObject json = new JSONObject();

                    json.put("path", fileItems.get(j).getFileItem().getFilePath());
                    json.put("fs_ids", fileItems.get(j).getFileItem().getId());
                    if (BdPanUtil.SUPPORT_MAX_TASK) {
                        json.put("isdir", fileItems.get(j).getFileItem().isDirectory() ? "1" : "0");
                    }
                    jsonArray.put(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KLog.e(TAG, "jsonArray.toString():" + json.toString());
        String jsonStr = json.toString().replace("\\", "");
        KLog.e(TAG, "json:" + jsonStr);
        return jsonStr;
    }


    private void logout() {

        // Skips the request when the gateway address or token is missing, leaving the user logged
        // in.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        Long op_id = BdPanUtil.getOpId(this);
        String url = gateway + "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token() + "&action=logout" + "&op_id=" + op_id;

        HSH100OKHttp.getInstance().get(this, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // An op_id error only adds a toast. Any reply with a readable code still
                    // clears the login, shows the web login and drops the sort popup.
                    if (code == BdPanUtil.CODE_OPID_ERROR) {
                        ToastUtil.showShortToast(getString(R.string.op_id_error));
                    }
                    relogin();
                    showWebview();
                    sortPop = null;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + responseString);
                // A network failure only toasts; the local login state stays as it was.
                ToastUtil.showShortToast(R.string.network_anomaly);
            }
        });
    }

    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation operation) {
        // Selecting an item from its more action puts the browser into edit mode with that one
        // item selected, which updates the header with a count of 1.
        operation.getFileItem().setSelected(true);
        HSApplication.getInstance().addFileItem(operation);
        mFileBrowser.setEdit(true);
        SendMessageSelectCount(1);
    }


    @Override
    public void editDisable(boolean visible) {

    }

    private void editMode() {
        // Swaps the title header for the selection header, shows the download bar, hides the
        // upload button and the banner, and disables sorting while items are selected.
        if (isCDNGuideShow) {
            rlCDNGuide.setVisibility(View.GONE);
        }
        rlDownload.setVisibility(View.VISIBLE);
        ivaDownload.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);
        rlSelectHeader.setVisibility(View.VISIBLE);
        fadd.setVisibility(View.GONE);
        tvSort.setEnabled(false);
    }

    private void cancel() {
        // The shared selection is cleared only when it exists and has entries.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        rlDownload.setVisibility(View.GONE);
        ivaDownload.setVisibility(View.GONE);
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlSelectHeader.setVisibility(View.GONE);
        fadd.setVisibility(View.VISIBLE);
        mFileBrowser.setEdit(false);
        // Calls setAllSelected with (true, false), the reverse of selectAll's (false, true), then
        // restores sorting, the select-all label and the banner.
        mFileBrowser.setAllSelected(true, false);
        tvSort.setEnabled(true);
        isSelectAll = false;
        tvSelectAll.setText(getString(R.string.select_all));
        showCDNGuideView();
    }

    private void goBack() {
        // When logged in, the root folder closes the screen. Otherwise the browser goes up and the
        // top breadcrumb is popped. The child strip is then rebuilt from index 1, so [root, a, b]
        // becomes [root, a] with only a in the strip.
        isLoginSuc = BdPanUtil.getIsBdLogin(this);
        if (isLoginSuc) {
            boolean isRoot = mFileBrowser.isRoot();

            if (isRoot) {
                finish();
            } else {
                mFileBrowser.goBack();
                showCDNGuideView();
                mLinearTopNavi.removeAllViews();
                if (mTopNaviInfoStack.size() > 0) {
                    mTopNaviInfoStack.pop();
                }
                if (mTopNaviInfoStack.size() > 1) {
                    for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                        mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                    }
                }
            }

        } else {
            // On the login page the web view steps back only while more than one URL is recorded,
            // trimming the history list in step; otherwise the screen closes.
            if (mWebview.canGoBack() && loadHistoryUrls.size() > 1) {
                KLog.e(TAG, "loadHistoryUrls.size():" + loadHistoryUrls.size());
                mWebview.goBack();
                loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
            } else {
                finish();
            }

        }
        // currentPath is refreshed from the browser after any path change so the upload target
        // stays in step.
        currentPath = mFileBrowser.getCurrentPath();
    }


    private void selectAll() {
        // A second tap goes through cancel, which clears the selection and also leaves edit mode.
        if (!isSelectAll) {
            mFileBrowser.setAllSelected(false, true);
            isSelectAll = true;
            tvSelectAll.setText(getString(R.string.clear_all));
        } else {
            cancel();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            // The new mode toggles against the stored one. For example, stored name-ascending plus
            // a tap on name gives name-descending, and any other stored mode gives name-ascending.
            // Time and size start descending and flip to ascending only when already descending.
            int mode = BdPanUtil.getSortMode(getApplicationContext());

            KLog.e(TAG, "mode:" + mode);
            switch (v.getId()) {
                case R.id.ll_sort_name:
                    if (mode == BdPanUtil.SORT_NAME_UP) {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN;
                    } else {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
                    }
                    break;
                case R.id.ll_sort_time:
                    if (mode == BdPanUtil.SORT_TIME_DOWN) {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP;
                    } else {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
                    }

                    break;
                case R.id.llSortSize:
                    if (mode == BdPanUtil.SORT_SIZE_DOWN) {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_SIZE_UP;
                    } else {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_SIZE_DOWN;
                    }
                    break;
                default:
                    break;
            }

            refreshBySortMode();
        }
    };


    private void refreshBySortMode() {
        // Saving comes first because setSortImage reads the stored mode back; the data is then
        // refreshed without the loading indicator and the popup closes.
        BdPanUtil.saveSortMode(this, sortMode);
        mFileBrowser.resetDataRefreshWithoutLoadstart();
        sortPop.dismiss();
        setSortImage();
    }

    private void showSortPop() {
        // Inflates the popup and caches its rows and icons in fields that setSortImage depends on,
        // so setSortImage must not run before this.
        View sortPopView = getLayoutInflater().inflate(R.layout.popuwindow_sort_bd, null);
        llSortName = (LinearLayout) sortPopView.findViewById(R.id.ll_sort_name);
        llSortTime = (LinearLayout) sortPopView.findViewById(R.id.ll_sort_time);
        llSortSize = (LinearLayout) sortPopView.findViewById(R.id.llSortSize);

        ivSortName = (ImageView) sortPopView.findViewById(R.id.iv_sort_name);
        ivSortTime = (ImageView) sortPopView.findViewById(R.id.iv_sort_time);
        ivSortSize = (ImageView) sortPopView.findViewById(R.id.imgSortSize);
        setSortImage();


        llSortName.setOnClickListener(clickListener);
        llSortTime.setOnClickListener(clickListener);
        llSortSize.setOnClickListener(clickListener);

        sortPop = new SupportPopupWindow(sortPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvSort.setSelected(false);
            }
        });


        // A touch on the popup's content dismisses it but returns false, so the touch still
        // reaches the row click listeners.
        sortPopView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (sortPop.isShowing()) {
                    sortPop.dismiss();
                }
                return false;
            }
        });
        tvSort.setSelected(true);
        sortPop.showAsDropDown(tvSort);
    }

    private void setSortImage() {


        // Resets all three icons and rows to normal, then highlights only the stored mode; an
        // unknown mode leaves none selected.
        int mode = BdPanUtil.getSortMode(this);
        KLog.e(TAG, "xxx setSortImage:" + mode);

        ivSortName.setImageResource(R.mipmap.name_order_a_n);
        ivSortTime.setImageResource(R.mipmap.time_down_normal);
        ivSortSize.setImageResource(R.mipmap.size_order_n);
        llSortName.setSelected(false);
        llSortTime.setSelected(false);
        llSortSize.setSelected(false);

        switch (mode) {
            case BdPanUtil.SORT_NAME_UP:
                ivSortName.setImageResource(R.mipmap.name_order_a_selected);
                llSortName.setSelected(true);
                break;
            case BdPanUtil.SORT_NAME_DOWN:
                ivSortName.setImageResource(R.mipmap.name_order_z);
                llSortName.setSelected(true);
                break;
            case BdPanUtil.SORT_TIME_UP:
                ivSortTime.setImageResource(R.mipmap.time_up_high);
                llSortTime.setSelected(true);
                break;
            case BdPanUtil.SORT_TIME_DOWN:
                ivSortTime.setImageResource(R.mipmap.time_down_high);
                llSortTime.setSelected(true);
                break;
            case BdPanUtil.SORT_SIZE_UP:
                ivSortSize.setImageResource(R.mipmap.size_order_z);
                llSortSize.setSelected(true);
                break;
            case BdPanUtil.SORT_SIZE_DOWN:
                ivSortSize.setImageResource(R.mipmap.size_order_selected);
                llSortSize.setSelected(true);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread for plain-string events. An upload success shows the red dot.
     * Invalid login or a config error toasts, clears the login and shows the web page.
     * File-not-found passes 0 to the browser. Any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //ui线程执行
    public void receiveMsg(final String action) {
        KLog.d(TAG, "receiveMsg:" + action);
        if (action.equals("UPLOAD_TASK_SUCCESS")) {
            ivRedCircle.setVisibility(View.VISIBLE);
        } else if (action.equals("LOGIN_INVALID")) {
            ToastUtil.showShortToast(R.string.log_invalid);
            relogin();
            showWebview();
        } else if (action.equals("FILE_NOT_EXIST")) {
            mFileBrowser.dateReceiveCount(0);
        } else if (action.equals("CONFIG_ERROR")) {
            ToastUtil.showShortToast(R.string.config_file_error);
            relogin();
            showWebview();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses the same edit-cancel or go-back path as the on-screen back
        // control, and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileBrowser.getEdit()) {
                cancel();
            } else {
                goBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void reportCode(String code) {
        // Sends the auth code from the web login to the gateway's report_code action. It does
        // nothing when the gateway address or token is missing.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        String url = gateway + "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token() + "&action=report_code" + "&auth_code=" + code;

        HSH100OKHttp.getInstance().post(this, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // 响应中含有令牌，只记录返回码
                KLog.e(TAG, "response code:" + (response == null ? null : response.opt("code")));
                if (isFinishing() && isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);


                try {
                    int code = response.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        // Fields are read and saved in order, so a missing field stops the
                        // remaining saves and the screen switch, although earlier values such as
                        // op_id may already be stored.
                        try {
                            Long op_id = response.getLong("op_id");
                            BdPanUtil.saveOpId(getApplicationContext(), op_id);
                            bdName = response.getString("bd_name");
                            BdPanUtil.saveBdName(getApplicationContext(), bdName);
                            int isMember = response.getInt("is_member");
                            BdPanUtil.setMember(HSBdpanActivity.this, isMember);
                            // The token field is read only when CDN is supported, so replies
                            // without it do not fail otherwise.
                            if (isSupportCDN) {
                                String bd_token = response.getString("bd_token");

                                BdPanUtil.setBdToken(HSBdpanActivity.this, bd_token);
                            }
                            // Marks the login in memory and storage, then resets isUrlloaded. It
                            // switches to the file list, reruns the CDN check, resumes the browser
                            // and possibly shows the one-time guide.
                            isLoginSuc = true;
                            isUrlloaded = false;
                            BdPanUtil.saveIsBdLogin(getApplicationContext(), isLoginSuc);

                            showFileView();
                            showCDN();

                            mFileBrowser.onResume();

                            //GuideView change显示第一次
                            decideShowGuideView();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (code == BdPanUtil.CODE_ALREADY_LOGIN) {
                        relogin();

                        String bd_name = response.getString("bd_name");
                        BdPanUtil.showAlreadyLoginDialog(HSBdpanActivity.this, bd_name);
                        return;

                    } else if (code == BdPanUtil.CODE_CONFIG_FILE_ERROR || code == BdPanUtil.CODE_EXCEED_MAX_PER_DEVICE || code == BdPanUtil.CODE_BAIDU_SERER_OFFLINE || code == BdPanUtil.CODE_CHOOSE_READ_WRITE_FILE || code == BdPanUtil.CODE_AUTH_CODE_ERROR) {
                        relogin();
                    } else if (code == -1) {
                        ToastUtil.showShortToast(R.string.login_fail);
                        relogin();
                    } else if (code == BdPanUtil.CODE_DEVICE_NETWORK_ERROR) {
                        ToastUtil.showShortToast(R.string.device_network_error);
                        relogin();
                    } else {
                        ToastUtil.showShortToast(getApplicationContext().getString(R.string.unknown_error) + code);
                        relogin();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "statusCode:" + statusCode + " error_msg:" + error_msg);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
                relogin();
            }
        });
    }

    private void setTvTitle() {
        // The title changes only at the root: the stored account name if present, otherwise the
        // default label. Off the root the current title is left as it is.
        String path = mFileBrowser.getCurrentPath();
        if (path.equals("/")) {
            String bdNameBack = BdPanUtil.getBdName(this);
            if (!TextUtils.isEmpty(bdNameBack)) {
                tvTitle.setText(bdNameBack);
            } else {
                tvTitle.setText(R.string.baidu_pan);
            }
        }

    }


    @Override
    public void shouldHideView(boolean shouldHide) {

    }

    @Override
    public void setFileCount(int cnt) {
        KLog.e(TAG, "setFileCount:" + cnt);
        // Counts of 0 and -1 both hide the sort control, so there is no sorting for empty or
        // unloaded folders.
        if (cnt == 0 || cnt == -1) {
            tvSort.setVisibility(View.GONE);
        } else {
            tvSort.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setTitle(String title) {

        if (!TextUtils.isEmpty(title)) {
            // The width leaves room for the right-side controls on both sides, for example 1080 −
            // 2 × 180 = 720 px, keeping the title centred. "/" is passed on to setTvTitle.
            int maxTitlewidth = screenWidth - llRight.getWidth() * 2;
            tvTitle.setWidth(maxTitlewidth);
        }

        if (title.equals("/")) {
            setTvTitle();
        } else {
            tvTitle.setText(title);
        }

    }

    @Override
    public void sendCloudPath(long fileType) {

    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {
        // Once the browser has received all data, the environment check runs at most once per
        // device through judgeCheck.
        judgeCheck();

    }

    @Override
    public void quitEdit() {
        cancel();
    }

    @Override
    public void showBdAddView(boolean show) {
        // The request is ignored in edit mode, so the upload button stays hidden while items are
        // selected.
        if (!mFileBrowser.getEdit()) {
            if (show) {
                fadd.setVisibility(View.VISIBLE);
            } else {
                fadd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void SendMessageSelectCount(int selectCount) {
        // Entering edit mode swaps the headers. A positive count enables the download bar and
        // button and zero disables them. The count is also kept for the limit check in download().
        if (mFileBrowser.getEdit()) {
            editMode();
        }

        if (selectCount > 0) {
            rlDownload.setEnabled(true);
            btnDownload.setEnabled(true);
        } else {
            rlDownload.setEnabled(false);
            btnDownload.setEnabled(false);
        }
        tvSelectCount.setText(getString(R.string.selected) + "(" + selectCount + ")");
        this.selectedCount = selectCount;
    }

    @Override
    public void sendFilePath(HSFileItem item) {

    }

    @Override
    public void onItemClick() {
        // Keeps the banner visible only at the root folder, and only when it is flagged.
        boolean isRoot = mFileBrowser.isRoot();
        if (isRoot) {
            if (isCDNGuideShow) {
                rlCDNGuide.setVisibility(View.VISIBLE);
            }

        } else {
            if (isCDNGuideShow) {

                rlCDNGuide.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void startLoading() {
        // Shows the overlay and plays the loading GIF through Glide with source-level disk
        // caching.
        rlLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(HSBdpanActivity.this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivLoadImg);
    }

    @Override
    protected void stopLoading() {
        // Hides the overlay as INVISIBLE and then always runs the check banner, without consulting
        // the flag that judgeCheck reads.
        rlLoadLayout.setVisibility(View.INVISIBLE);

        startCheck();
    }

    @Override
    protected void coverLoading() {
        // Shows the overlay as a plain white cover by clearing the loading image.
        rlLoadLayout.setVisibility(View.VISIBLE);
        rlLoadLayout.setBackgroundColor(getResources().getColor(R.color.white));
        ivLoadImg.setImageResource(0);
    }

    private void startCheck() {
        // Both timers are posted before the initial state is set. The blue checking state appears
        // at once, turns green with details at 1750 ms and hides at 7000 ms. The per-device flag
        // is stored when the check starts.
        ivCheck.playAnimation();

        HSApplication.getDelivery().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlCheck.setBackgroundResource(R.drawable.bd_check_corner_green);
                checkTitle.setText(R.string.use_env_safe);
                checkTitle.setTextColor(Color.parseColor("#27C8AF"));
                checkContent.setVisibility(View.VISIBLE);

            }
        }, ChECK_TIME);

        HSApplication.getDelivery().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlCheck.setVisibility(View.GONE);
            }
        }, SHOW_TIME);
        SP.deviceSet(TRUST_CHECK, true);
        rlCheck.setVisibility(View.VISIBLE);
        rlCheck.setBackgroundResource(R.drawable.bd_check_corner_blue);
        checkContent.setVisibility(View.GONE);
        checkTitle.setText(R.string.check_use_env);
        checkTitle.setTextColor(Color.parseColor("#51A3FF"));
    }


    /**
     * 判断是否请求过检测 若没有再继续进行
     */
    private void judgeCheck() {
        // Runs the banner only if the per-device flag has never been set.
        boolean isCheck = SP.deviceGet(TRUST_CHECK, false);
        if (!isCheck) {
            startCheck();
        }
    }

    private void handleRelogin() {
        // relogin does not change which view is visible, so this pairs it with showWebview for
        // callers that are on the file list.
        relogin();
        showWebview();
    }

    private void relogin() {
        // Clears the in-memory and stored login and reloads the login URL. It then tells the
        // browser it is no longer resumed, so onResume or a later successful reportCode must
        // resume it again.
        isLoginSuc = false;
        isUrlloaded = false;
        BdPanUtil.clearLoginInfo(this);
        loadUrl();

        mFileBrowser.setResume(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }




}
