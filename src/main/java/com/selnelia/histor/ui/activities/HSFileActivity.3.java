package com.selnelia.histor.ui.activities;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.HeaderBar;
import com.selnelia.histor.ui.view.LoadingDialog;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts one file browser per device in a pager and reacts to delete, rename, share and download
 * results through integer message codes in handlerMessage.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Static, so the selected page index is shared by every instance of this activity and survives
     * between launches.
     */
    public static int currentItem;
    @BindView(R.id.edit)      ImageView                editMode;
    @BindView(R.id.llNewVerticalOperation) LinearLayout llNewVerticalOperation;
    PagerAdapter mPagerAdapter;
    /**
     * Every click target in initView and initView1 receives this same listener reference.
     */
    View.OnClickListener onClickListener;
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private List<HSFileItemForOperation> fileItemsList;
    private HSViewPager         mViewPager;
    private ImageView           mBack;
    private TextView            search;
    private TextView bigTitle;
    private Activity mContext;
    private int screenWidth;
    private HeaderBar toolbar;
    private AppBarLayout appBarLayout;
    private int          startColor;
    private int          endColor;
    private EditText                    editText;
    private TextView                    cancel;
    private RelativeLayout              layout_progress;
    private ProgressBar                 progressBar;
    private TextView                    mCount;
    private ImageView                   mCancel;
    private HSDeleteDialog              delDialog;
    private String                      protect_restore_file_path;
    private LoadingDialog               mLoadingDialog;
    private TextView                    selectAll;
    private TextView                    tvTitle;
    private int                         currentId, bt;
    private TextView                    tvCopy, tvRename, tvCut, tvDelete, tvShare;
    private ArrayList<String>           mShareFilePaths;
    private ArrayList<String>           mDownloadFilePaths;
    private String                      w100AccessToken;
    private String                      saveGateway;
    private String                      h100AccessToken;
    private String                      h100saveGateway;
    private boolean                     newVersion;
    private boolean                     h100IsNewVersion;
    private boolean                     h90Device;
    private UploadMenu                  uploadMenu;
    private int                         inx;
    private View                        mEditFooter;
    private View                        llVerticalOperation;
    private View                        rlDiskStatus;
    private View                        llRight;
    private TextView                    tvFormat;
    private HSH100IAllBrowser           mH100IAllBrowser;

    private boolean       fromBaby;
    private String        babyAblumId;
    private boolean       fromSearch;
    private boolean       fromTaskGlance;
    private int           totalNum;
    private int           fileCount;
    private int           failCount;
    private ImageView     imgSortName, imgSortTime;
    private View          llShare1, llCopy1, llMove1, llDelete1;
    private ImageView     imgShare1, imgCopy1, imgMove1, imgDelete1;
    private TextView      tvShare1, tvCopy1, tvDelete1;
    private TextView      tvShare2, tvCopy2, tvDelete2,tvDownload2;
    private TextView      tvMove;
    private TextView      tvFileType;
    private View          shareLine, copyLine, moveLine;
    private LinearLayout  llDiskRootPath;
    private LinearLayout  mLinearTopNavi;
    private HorizontalScrollView mTopNaviScroll;
    private HSSharePicDialog sharePicDialog;
    private LottieAnimationView ivMusic;

    @Override
    public void handlerMessage(Message msg) {
        int percent;
        switch (msg.what) {

            case 10:
                // A result that arrives after the dialog was closed is dropped, and for success
                // that also skips the refresh.
                if (delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_success);
                    refresh();
                }
                break;
            case 20:
                if (delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_fail);
                }
                break;
            case 1001:
                // Raises the keyboard for the text field. Showing it implicitly lets the system
                // decline.
                InputMethodManager imm = (InputMethodManager) editText.getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 40: {
                percent = msg.arg1;
                int arg2 = msg.arg2;
                // msg.obj must carry an Integer total. Any other type, or null, throws here before
                // the progress views update.
                int total = (int) msg.obj;
                mCount.setText("(" + arg2 + "/" + total + ")");
                progressBar.setProgress(percent);

                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(percent);
                    delDialog.updateDelCount(arg2, total);
                }

                break;
            }
            // Leaves edit mode: hides the progress and edit footer, turns paging back on, and
            // resets edit state and selection on the current page.
            case 50:
                ToastUtil.showShortToast(R.string.no_path);
                layout_progress.setVisibility(View.GONE);
                mEditFooter.setVisibility(View.GONE);
                mViewPager.setScroll(true);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                break;
            // Leaves edit mode through the same path onResume uses.
            case 9900:
                cancel();
                break;
            case 10001: {
                sendProtectRestroeOneFileReq(protect_restore_file_path);
                break;
            }

            case 44: {
                int progress = msg.arg1;
                // Sharing starts only once every requested file is accounted for as done or
                // failed, e.g. totalNum 4, arg1 3, failCount 1. Until then the loading dialog
                // stays up.
                if (totalNum == progress + failCount) {
                    mLoadingDialog.dismiss();
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                }

                break;

            }

            case 22222: {
                int progress = msg.arg1;
                fileCount = msg.arg2;
                if (sharePicDialog.isShowing()) {
                    sharePicDialog.updateDownloadProgress(progress);
                }
                // arg1 is a percent and arg2 a finished-file count. Sharing needs both all files
                // counted and 100%. With totalNum 5, fileCount 3 and failCount 2, the next branch
                // shows the download error instead.
                if (totalNum == fileCount && progress == 100) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    KLog.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                } else if (totalNum == fileCount + failCount&&(failCount>0||progress!=100)) {//失败的个数
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                }
                break;
            }

            case 100: {
                ToastUtil.showShortToast(R.string.rename_file_success);
                refresh();
                break;
            }
            case 200: {
                ToastUtil.showShortToast(R.string.rename_file_fail);
                break;
            }
            // Falls through into default, which only breaks.
            case 300:
                ToastUtil.showShortToast(R.string.rename_file_fail_tip);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        this.setContentView(R.layout.activity_file);

        EventBus.getDefault().register(this);
        // Binding has to follow setContentView, because the bound views such as editMode are
        // looked up in the inflated layout. initView then uses them.
        ButterKnife.bind(this);
        Intent intent = this.getIntent();
        this.inx = intent.getIntExtra("index", 0);
        this.currentId = intent.getIntExtra("currentItem", 0);
        this.bt = intent.getIntExtra("bt", 0);
        this.fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        this.babyAblumId = intent.getStringExtra("babyAblumId");
        this.fromSearch = intent.getBooleanExtra("fromSearch", false);
        // Shares the main activity's device list reference; it is not copied.
        HSApplication.mDeviceList = MainActivitySecondVer.mDeviceList;
        this.w100AccessToken = ((String) SharedPreferencesUtil.getParam(this, "w100AccessToken", ""));
        this.saveGateway = ((String) SharedPreferencesUtil.getParam(this, "saveGateway", ""));
        this.h100AccessToken = ToolUtils.getH100Token();
        this.h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The loop has no break, so if currentId appears more than once, the last match wins. With
        // no match, the static currentItem keeps whatever an earlier instance left in it.
        for (int i = 0; (MainActivitySecondVer.mDeviceList != null) && (i < MainActivitySecondVer.mDeviceList.size()); i++) {
            if (((Integer) MainActivitySecondVer.mDeviceList.get(i)).intValue() == this.currentId) {
                this.currentItem = i;
            }
        }
        // The version flags are read only when that device type is present in the list, otherwise
        // they stay false.
        if ((MainActivitySecondVer.mDeviceList != null) && (MainActivitySecondVer.mDeviceList.contains(Integer.valueOf(R.string.w100)))) {
            this.newVersion = HSW100Util.isNewVersion(this);
        }
        if ((MainActivitySecondVer.mDeviceList != null) && (MainActivitySecondVer.mDeviceList.contains(Integer.valueOf(R.string.h100)))) {
            this.h100IsNewVersion = HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913");
            this.h90Device = StringDeviceUitl.isH90Device();

        }
        initView();
        initView1();
        this.uploadMenu = new UploadMenu.Builder().attachToActivity(this).Inx(this.inx).build();
        this.uploadMenu.show();

        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();
        // The adapter has to be set before setCurrentItem, otherwise the page index has nothing to
        // select. Scrolling is then turned off so the user cannot swipe between devices; case 50
        // turns it back on.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setScroll(false);

        // Only for inx 3 and 4: the sort controls appear and the upload click is wired to the page
        // that is current now. Other pages get no upload listener here.
        if ((this.inx == 3) || (this.inx == 4)) {
            showSortView();
            mFileBrowsers.get(mViewPager.getCurrentItem()).setUploadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmAppUtil.onUploadEvent(inx);
                    if (null != uploadMenu) {
                        uploadMenu.showClick(inx);
                    }
                }
            });
        }

        setGrayView();
        // Cleared on every create of this screen.
        HSApplication.imageContext = null;
        HSH100Util.offlineToast(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmAppUtil.getValByInx(inx));
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        // Every resume first leaves edit mode. The baby-photos entry then enters it again, so that
        // mode survives a return from another screen.
        cancel();
        if (fromBaby) {
            enterEditMode();
        }
        setGrayView();

        // A search or task entry opens its target path through the H100I browser instead of
        // resuming the current pager page.
        if (fromTaskGlance || fromSearch) {
            mH100IAllBrowser.openFileByPath();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).onResume();
        }
        isPlayingMusic();
    }

    private void isPlayingMusic() {
        if (inx == 3 && HSApplication.getmService() != null) {
            ivMusic.setVisibility(View.VISIBLE);
            // The animation runs only while the service reports both background playback and
            // playing. The icon is shown at all only for inx 3 with a live service.
            if (HSApplication.getmService().isBackgroundPlaying() && HSApplication.getmService().isPlaying()) {
                ivMusic.playAnimation();
            } else {
                ivMusic.cancelAnimation();
            }
        } else {
            ivMusic.cancelAnimation();
            ivMusic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page key as onResume so the analytics page start and end pair up.
        MobclickAgent.onPageEnd(UmAppUtil.getValByInx(inx));
        MobclickAgent.onPause(this);
    }




    private void initView() {
        // This view is also bound by ButterKnife, and the lookup returns the same view again.
        llNewVerticalOperation = (LinearLayout) findViewById(R.id.llNewVerticalOperation);
        llVerticalOperation = findViewById(R.id.llVerticalOperation);
        rlDiskStatus = findViewById(R.id.rlDiskStatus);
        tvFormat = (TextView)findViewById(R.id.tvFormat);
        toolbar = (HeaderBar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        // Both colors are resolved once here, for use when the app bar offset changes.
        startColor = ContextCompat.getColor(this, R.color.transparent);
        endColor = ContextCompat.getColor(this, R.color.C_2D2D2D);
        mViewPager = (HSViewPager) findViewById(R.id.viewpager_content);
        bigTitle = (TextView) findViewById(R.id.tv_title);
        mEditFooter = (View) findViewById(R.id.llEdit);
        tvTitle = (TextView) findViewById(R.id.title);

        llRight = findViewById(R.id.llRight);
        ivMusic = (LottieAnimationView) findViewById(R.id.iv_music);


        editMode.setVisibility(View.GONE);
        mBack = (ImageView) findViewById(R.id.iv_back);
        search = (TextView) findViewById(R.id.tv_search);

        cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setVisibility(View.GONE);
        selectAll = (TextView) findViewById(R.id.select_all);
        selectAll.setVisibility(View.GONE);
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        mCount = (TextView) findViewById(R.id.mContent);
        mCancel = (ImageView) findViewById(R.id.progress_cancel);
        tvCopy = (TextView) findViewById(R.id.tvCopy);
        tvRename = (TextView) findViewById(R.id.tvRename);
        tvCut = (TextView) findViewById(R.id.tvCut);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvShare = (TextView) findViewById(R.id.tvShare);
        mLoadingDialog = new LoadingDialog(this);
        imgSortName = (ImageView) findViewById(R.id.sort_name);
        imgSortTime = (ImageView) findViewById(R.id.sort_time);
        mBack.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
        tvDelete.setOnClickListener(onClickListener);
        tvShare.setOnClickListener(onClickListener);
        tvRename.setOnClickListener(onClickListener);
        tvCopy.setOnClickListener(onClickListener);
        tvCut.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
        tvFormat.setOnClickListener(onClickListener);
        imgSortName.setOnClickListener(onClickListener);
        imgSortTime.setOnClickListener(onClickListener);
        ivMusic.setOnClickListener(onClickListener);
    }

    private void initView1() {
        llShare1 = (View) findViewById(R.id.llShare1);
        llCopy1 = (View) findViewById(R.id.llCopy1);
        llMove1 = (View) findViewById(R.id.llMove1);
        tvMove = (TextView) findViewById(R.id.tvMove);
        imgMove1 = (ImageView) findViewById(R.id.imgMove1);
        moveLine = (View) findViewById(R.id.moveLine);
        llDelete1 = (View) findViewById(R.id.llDelete1);
        // These ids are the same ones initView reads, so tvShare1, tvCopy1 and tvDelete1 refer to
        // the same views as tvShare, tvCopy and tvDelete.
        tvShare1 = (TextView) findViewById(R.id.tvShare);
        tvCopy1 = (TextView) findViewById(R.id.tvCopy);
        tvDelete1 = (TextView) findViewById(R.id.tvDelete);
        imgShare1 = (ImageView) findViewById(R.id.imgShare1);
        imgCopy1 = (ImageView) findViewById(R.id.imgCopy1);
        imgDelete1 = (ImageView) findViewById(R.id.imgDelete1);
        tvShare2 = (TextView) findViewById(R.id.tvShare2);
        tvCopy2 = (TextView) findViewById(R.id.tvCopy2);
        tvDelete2 = (TextView) findViewById(R.id.tvDelete2);
        tvDownload2 = (TextView) findViewById(R.id.tvDownload2);
        llDiskRootPath = (LinearLayout)findViewById(R.id.llDiskRootPath);
        mLinearTopNavi = (LinearLayout) findViewById(R.id.linear_top_navi);
        mTopNaviScroll = (HorizontalScrollView) findViewById(R.id.scroll_top_navi);
        shareLine = (View) findViewById(R.id.shareLine);
        copyLine = (View) findViewById(R.id.copyLine);
        tvFileType = (TextView) findViewById(R.id.tvFileType);
        llShare1.setOnClickListener(onClickListener);
        llCopy1.setOnClickListener(onClickListener);
        llMove1.setOnClickListener(onClickListener);
        llDelete1.setOnClickListener(onClickListener);
    }

}
