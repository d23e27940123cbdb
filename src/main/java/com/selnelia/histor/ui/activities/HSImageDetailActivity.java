/*
 * Shows a swipeable full-screen gallery of images from the H100 device, the phone's local storage
 * or a USB disk, and runs file actions on the image being shown. onCreate reads the launch flags
 * and the application's path list, builds display lists that share indexes with that list, and
 * hands one of them to a CustomViewPager adapter; later code finds each page view by its tag from
 * the same list. A page change updates the title, the selection mark, the overlays and the details
 * panel. Share, download, rename, delete, recover and cast either call the device REST endpoints
 * through HSH100OKHttp or work on local files, and many results come back as messages to mHandler
 * that handlerMessage applies. Removals shrink the parallel lists at the same index and move
 * position back when it falls off the end. Closing goes through prepareResultCode and doFinish so
 * the caller receives the result code and the edited paths.
 */
package com.selnelia.histor.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSImageInfoBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.dlna.ui.HSCastScreenListActivity;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.interfaces.IHdmiChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.DownloadResponseHandlerWithPosition;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.subscaleview.SubsamplingScaleImageView;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.recyclebin.HSRecycleBinActivity;
import com.selnelia.histor.ui.search.newSearch.activites.HSNewSearchActivity;
import com.selnelia.histor.ui.view.BaseAnimCloseViewPager;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.CustomViewPager;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.ui.view.SlideDetailsLayout;
import com.selnelia.histor.ui.view.TouchImageView;
import com.selnelia.histor.utils.AddTaskToast;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.HdmiCastUtil;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.SSIVUtil;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen image viewer for H100 device files, local files and USB disk files. It is also
 * opened from search, the duplicate finder, the transfer list and the recycle bin. sourcePaths holds the
 * source paths, paths and httppaths hold display paths at the same indexes, and position indexes
 * all of them. The result for the caller is assembled in finishAfterTransition.
 */
public class HSImageDetailActivity extends HSCastScreenListActivity implements TouchImageView.OnSingleTapListener, SlideDetailsLayout.OnSlideDetailsListener, HandlerUtils.OnReceiveMessageListener {
    /**
     * Handler message that opens the copy or move location picker. goActivity posts it with the
     * operation type in obj once the H100 file info has arrived, so the picker opens on the main
     * thread with the application's operation list already filled.
     */
    private static final int GO_SELECT_LOCATION = 0x105;
    /**
     * Handler message for the original-image download. arg1 carries the percentage, with 101 for
     * finished and -1 for failure, and arg2 carries the page index the download belongs to, so a
     * report from an old page does not change the button of the page now shown.
     */
    private static final int REFRESH_PROGRESS = 0x2C;
    /**
     * Message codes posted to mHandler after a successful H100 get_info check. The rename code
     * makes handlerMessage open the rename dialog, and the delete code opens the confirm dialog
     * with the tip text carried in obj.
     */
    public static final int PROTECT_FILE_STATUE_RENAME = 10001;  //保护空间rename
    public static final int PROTECT_FILE_STATUE_DELETE = 10002;  // delete

    private String TAG = this.getClass().getSimpleName();
    public static final int IMG_DETAIL = 0x4BC;

    /**
     * Device or local paths of all images, taken from the application object in onCreate. Its
     * index matches paths, httppaths and the pager pages, and it is the path sent in device
     * requests for the shown image.
     */
    private List<String> sourcePaths;
    /**
     * Set when the user closes the download overlay. The download callbacks check it and drop
     * progress, finish and failure reports that arrive after the cancel; starting a new download
     * clears it again.
     */
    private Boolean isCancel = false;

    private ImageView imgBack;
    public ImageView imgInfor;
    private ImageView imgCast;
    private TextView tvTitle;
    private View mHeader;
    private LinearLayout mFooter;
    private CustomViewPager mViewPager;
    private CustomViewPager.ViewPagerAdapter viewPagerAdapter;
    /**
     * Operation items for H100 images, taken from the application object and index-aligned with
     * sourcePaths. Share and download-to-mobile pass data.get(position) to the remote restriction
     * check, and an H100 delete removes the entry at the same index as the path lists.
     */
    private List<HSFileItemForOperation> data;
    /**
     * Built only for H100: the thumbnail URLs with the encoded path, used as adapter items and
     * page tags. A finished original-image download replaces the entry at its index with the full
     * download URL.
     */
    private List<String> httppaths;
    /**
     * Display path per page: the thumbnail URL for H100 and the plain file path for local and USB
     * images. Titles come from its last segment, renames rewrite its entry in place, and it is the
     * list handed back to the caller in finishAfterTransition.
     */
    private List<String> paths = new ArrayList<>();
    /**
     * The same list object the adapter was given, so findViewWithTag(pathsForTag.get(i)) finds the
     * page view for index i. Because it is not a copy, removals from httppaths or paths show up
     * here as well.
     */
    private List<String> pathsForTag;
    /**
     * Launch flag for share: true means the image has to be fetched from the device first, false
     * means it is shared straight from its local path.
     */
    private boolean cloud;
    /**
     * Index of the shown page in all the parallel lists. It is set from the launch bundle, on each
     * page selection and by cast screen events, and moved back by one after the last page is
     * removed.
     */
    private int position;
    private ImageView ivClose;
    private RelativeLayout rlShowPic;
    private RelativeLayout rlDownloadPic;
    private Button btnShowPic;
    private Button btnDownloadPic;

    private TextView tvCpoy;
    private TextView tvShare;
    private TextView tvDelete;
    private TextView tvRename;
    private TextView tvCut;
    private TextView tvCollect;
    private TextView tvAddToAlbum;
    private TextView tvDownload;
    private TextView tvMore;
    private TextView tvRecover;
    private TextView tvDeleteForever;

    /**
     * String resource id passed in as the device kind (h100, local, udisk, w100). Switches
     * throughout compare it with R.string constants to choose URLs, footer buttons, detail
     * requests and file operations.
     */
    private int device;

    /**
     * Cache folder for original images fetched with the show-original button. doFinish deletes the
     * whole folder when the viewer closes, so files saved there do not outlive the viewer.
     */
    private String downloadDir = HSApplication.CACHE;
    /**
     * downloadpaths collects the download URLs of finished original images, and downloadpositions
     * the page indexes whose download is still running. showPic consults both for new-version W100
     * images.
     */
    private List<String> downloadpaths;
    private List<Integer> downloadpositions;
    /**
     * Paths reported as failed through FailImgPath events, each kept once. judgeShowDetail hides
     * the actions for a page whose tag contains any of them.
     */
    private ArrayList<String> failPaths = new ArrayList<>();
    /**
     * Name typed in the last rename dialog. It is kept so that a USB rename can be repeated once
     * the storage permission result comes back with request code 5004.
     */
    private String newPicName = null;
    private HSSharePicDialog sharePicDialog;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    /**
     * -200 marks that no operation has set a result yet. prepareResultCode turns it into 100001
     * for callers that are not the search screen, and successful operations overwrite it with
     * RESULT_OK.
     */
    private int resultCode = -200;
    /**
     * Cast support is set up by init() on the first cast tap only, and onDestroy calls destroy()
     * only when this flag shows that the setup happened.
     */
    private boolean isInitCastScreen = false;
    /**
     * Blocks a second recover request while one is in flight. A failure clears it at once; a
     * success clears it 100 ms after the reply.
     */
    private boolean isRecovering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        this.initBaseActivity();
        // Token and gateway are read once here to build the H100 thumbnail and download URLs and
        // the rename request; share, delete, recover and info requests read them again when they
        // run.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        Bundle bundle = getIntent().getExtras();

        // These flags decide which buttons initView shows and hides, so they have to be read
        // before initView is called below.
        device = bundle.getInt("device");
        isSearch = bundle.getBoolean("isSearch");
        isFileFinder = bundle.getBoolean("isFileFinder");
        isTransferList = bundle.getBoolean("isTransferList");
        isFromRecycle = bundle.getBoolean("isFromRecycleBin");
        initView();
        Log.e(TAG, "onCreate: " + device);

        HSW100Util.isNewVersion(this);

        // Each case takes the same path list from the application object; only H100 turns the
        // paths into thumbnail URLs, local and USB use the file paths as they are.
        switch (device) {
            case R.string.h100:
                currentItem = R.string.h100;
                sourcePaths = HSApplication.getInstance().getPathLists();
                data = HSApplication.getInstance().getItemForOperations();
                httppaths = new ArrayList<>();
                for (int i = 0; i < sourcePaths.size(); i++) {
                    String temppath = null;
                    String path = sourcePaths.get(i);
                    try {
                        temppath = URLEncoder.encode(path, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // paths keeps the raw device path at the end of the thumbnail URL, so
                    // File.getName on it yields the plain file name used for the title. httppaths
                    // carries the URL-encoded path and is what the H100 adapter and page tags use.
                    // Both lists stay index-aligned with sourcePaths; if encoding fails, temppath stays
                    // null and the URL ends in "path=null".
                    String picPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=" + sourcePaths.get(i);
                    String gifPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=" + temppath;
                    paths.add(picPath);
                    httppaths.add(gifPath);
                }
                break;
            case R.string.local:
                currentItem = R.string.local;
                sourcePaths = HSApplication.getInstance().getPathLists();
                // Local and USB images are shown from their file paths directly, so paths is a
                // copy of sourcePaths and httppaths stays unset.
                paths.addAll(sourcePaths);
                break;
            case R.string.udisk:
                currentItem = R.string.udisk;
                sourcePaths = HSApplication.getInstance().getPathLists();
                paths.addAll(sourcePaths);
                break;
        }
        // Position is read after the lists exist; initData then scrolls the pager to it and fills
        // the title, the selection mark and the overlays for that page.
        cloud = bundle.getBoolean("cloud", false);
        position = bundle.getInt("position", 0);
        downloadpaths = new ArrayList<>();
        downloadpositions = new ArrayList<>();
        // Starts listening for the auto-rotate setting and for storage changes; onDestroy
        // unregisters both.
        registerReceiver();
        initData();
        List<String> encodedPaths = new ArrayList<>();
        try {
            for (int i = 0; i < sourcePaths.size(); i++) {
                encodedPaths.add(URLEncoder.encode(sourcePaths.get(i), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration lets onImgFail and getCastScreenFile receive events on the main thread;
        // onDestroy unregisters this activity again.
        EventBus.getDefault().register(this);

    }

    private void registerReceiver() {
        // Watches the system auto-rotate setting so rotationObserver can switch between sensor and
        // fixed orientation while the viewer stays open.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        // When the storage receiver reports storage as no longer available while USB images are
        // shown, the viewer closes through doFinish with result code 100001; other device kinds
        // ignore the change.
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean isAvailable) {
                if (!isAvailable) {
                    if (device == R.string.udisk) {
                        resultCode = 100001;
                        doFinish();
                    }
                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the auto-rotate setting on every resume, since it may have changed while the
        // activity was in the background; rotationObserver covers changes while the viewer is
        // visible.
        if (Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            KLog.e("zyqorien", "允许屏幕自动旋转");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            KLog.e("zyqorien", "屏幕不允许旋转了");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Umeng
        MobclickAgent.onPause(this);
    }

    private void initView() {
        imgBack = (ImageView) this.findViewById(R.id.imgBack);
        imgInfor = (ImageView) this.findViewById(R.id.imgInfor);
        imgCast = (ImageView) this.findViewById(R.id.imgCast);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        imgBack.setOnClickListener(clickListener);
        imgInfor.setOnClickListener(clickListener);
        imgCast.setOnClickListener(clickListener);

        mHeader = this.findViewById(R.id.image_header);
        mFooter = (LinearLayout) this.findViewById(R.id.image_footer);
        mViewPager = (CustomViewPager) this.findViewById(R.id.image_pager);

        ivClose = (ImageView) this.findViewById(R.id.iv_close);
        rlShowPic = (RelativeLayout) this.findViewById(R.id.rl_show_pic);
        rlDownloadPic = (RelativeLayout) this.findViewById(R.id.rl_download_pic);
        btnShowPic = (Button) this.findViewById(R.id.btn_show_pic);
        // Viewers opened from the duplicate finder or the transfer list get no action footer, and
        // setBack(false) is passed to the pager for them; onSingleTap keeps the footer hidden for
        // the same cases.
        if (isFileFinder || isTransferList) {
            mFooter.setVisibility(View.GONE);
            mViewPager.setBack(false);
        } else
            mFooter.setVisibility(View.VISIBLE);
        // innerFooter is the inner action row that judgeShowDetail hides for a page whose image
        // failed to load and shows again for the others.
        innerFooter = (LinearLayout) this.findViewById(R.id.footer_edit_operate);
        btnDownloadPic = (Button) this.findViewById(R.id.btn_download_pic);

        btnShowPic.setOnClickListener(clickListener);
        btnDownloadPic.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);

        tvCpoy = (TextView) this.findViewById(R.id.tvCopy);
        tvShare = (TextView) this.findViewById(R.id.tvShare);
        tvRename = (TextView) this.findViewById(R.id.tvRename);
        tvAddToAlbum = (TextView) this.findViewById(R.id.tvAddalbum);
        tvDownload = (TextView) this.findViewById(R.id.tvDownloadToMobile);
        tvMore = (TextView) this.findViewById(R.id.tvMore);

        tvCut = (TextView) this.findViewById(R.id.tvCut);
        tvDelete = (TextView) this.findViewById(R.id.tvDelete);
        tvCollect = (TextView) this.findViewById(R.id.tvCollect);
        tvRecover = (TextView) this.findViewById(R.id.tvRecover);
        tvDeleteForever = (TextView) this.findViewById(R.id.tvDeleteForever);
        tvShare.setVisibility(View.VISIBLE);
        tvCpoy.setOnClickListener(clickListener);
        tvShare.setOnClickListener(clickListener);
        tvDelete.setOnClickListener(clickListener);
        tvRename.setOnClickListener(clickListener);
        tvCut.setOnClickListener(clickListener);
        tvAddToAlbum.setOnClickListener(clickListener);
        tvDownload.setOnClickListener(clickListener);
        tvMore.setOnClickListener(clickListener);
        tvRecover.setOnClickListener(clickListener);
        tvDeleteForever.setOnClickListener(clickListener);

        // Footer buttons depend on the device kind: H100 gets add-to-album, download, delete and
        // the More menu, local images lose copy, More, share, download and cast, and every other
        // kind, USB included, shows copy and rename without More.
        switch (device) {
            case R.string.h100:
                tvCpoy.setVisibility(View.GONE);
                tvRename.setVisibility(View.GONE);
                tvAddToAlbum.setVisibility(View.VISIBLE);
                tvDownload.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.VISIBLE);
                if (isTransferList || isFileFinder)
                    imgCast.setVisibility(View.GONE);
                break;
            case R.string.local:
                tvCpoy.setVisibility(View.GONE);
                tvMore.setVisibility(View.GONE);
                tvShare.setVisibility(View.GONE);
                tvDownload.setVisibility(View.GONE);
                imgCast.setVisibility(View.GONE);
                break;
            default:
                tvCpoy.setVisibility(View.VISIBLE);
                tvRename.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.GONE);
                break;
        }
        // Collect stays hidden for every device kind.
        tvCollect.setVisibility(View.GONE);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPager.setOnSingleTapListener(this);
        mViewPager.setOnSlideDetailsListener(this);
        // Releasing a picture in the pager's close gesture ends the viewer through
        // prepareResultCode, so the result code is set exactly as for the back button.
        mViewPager.setIAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onPictureRelease(View view) {
                prepareResultCode();
            }
        });
        // A down gesture reported by the pager calls finish() without prepareResultCode, so no
        // result code is chosen here, and the exit animation is replaced by a fast fade.
        mViewPager.setOnDownListener(new CustomViewPager.OnDownListener() {
            @Override
            public void onDown() {
                HSImageDetailActivity.this.finish();
                overridePendingTransition(0,R.anim.fast_fade_out);
            }
        });

        // In the recycle bin only recover and delete-forever remain, with cast and info hidden;
        // nameMap maps each recycle path to the name used as the title.
        if (isFromRecycle) {
            imgCast.setVisibility(View.INVISIBLE);
            imgInfor.setVisibility(View.INVISIBLE);
            tvShare.setVisibility(View.GONE);
            tvAddToAlbum.setVisibility(View.GONE);
            tvDownload.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
            tvRecover.setVisibility(View.VISIBLE);
            tvDeleteForever.setVisibility(View.VISIBLE);
            nameMap = HSApplication.getInstance().getNameMap();
        }

    }

    private void initData() {
        // Device images get httppaths as adapter items and local or USB images get paths, and
        // pathsForTag is set to the same list so lookups by tag match the adapter's tags. Only the
        // H100 adapter receives the access token.
        if (device == R.string.w100) {
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(httppaths, device, this,null);
            pathsForTag = httppaths;
        } else if (device == R.string.h100) {
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(httppaths, device, this, h100AccessToken);
            pathsForTag = httppaths;
        } else {
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(paths, device, this, null);
            pathsForTag = paths;
        }
        if (isFromRecycle) viewPagerAdapter.setCanSlide(false);
        mViewPager.setAdapter(viewPagerAdapter);
        // The three calls below fill the title, the selection mark and the overlays for the start
        // page.
        mViewPager.setCurrentItem(position);
        setFileName();
        setSel();
        showPic();

    }

    private void setSel() {
        // Only for the duplicate finder: imgInfor loses its info click and becomes a selection
        // mark, shown when the current path is in HSFileFinderManager's selected list and hidden
        // otherwise.
        if (isFileFinder) {
            imgInfor.setOnClickListener(null);
            ArrayList<HSDuplicateFileBean> sels = HSFileFinderManager.getmSelectedList();
            List<String> pathLists = HSApplication.getInstance().getPathLists();
            if (pathLists != null && pathLists.size() > position)
                for (HSDuplicateFileBean bean : sels) {
                    if (pathLists.get(position).equals(bean.getFilePath())) {
                        imgInfor.setVisibility(View.VISIBLE);
                        imgInfor.setImageResource(R.mipmap.new_sel_def);
                        isSel = true;
                        break;
                    }
                }
            if (!isSel)
                imgInfor.setVisibility(View.GONE);
            // isSel is reset so the next call starts from unselected.
            isSel = false;
        }
    }


    private boolean isSel;

    public static class FailImgPath {
        public String path;

        public FailImgPath(String path1) {
            path = path1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgFail(FailImgPath path) {
        // A path is recorded only once; judgeShowDetail then rechecks whether the current page is
        // among the failed ones.
        if (!failPaths.contains(path.path)) failPaths.add(path.path);
        judgeShowDetail();
    }

    private void judgeShowDetail() {
        // Restores info, cast and the inner footer first, then hides them again when the current
        // page failed; recycle-bin views keep info and cast hidden throughout.
        if (isFileFinder) return;
        if (!isFromRecycle) {
            imgInfor.setVisibility(View.VISIBLE);
            imgCast.setVisibility(View.VISIBLE);
        }
        innerFooter.setVisibility(View.VISIBLE);
        // position can lie past the list after removals, so the check stops before the lookup.
        if (position >= pathsForTag.size()) return;
        String pic = pathsForTag.get(position);
        for (String s : failPaths) {
            // Substring match: a failed entry counts when it occurs anywhere inside the current
            // page's tag, not only when the two are equal.
            if (pic.contains(s)) {
                imgInfor.setVisibility(View.INVISIBLE);
                imgCast.setVisibility(View.INVISIBLE);
                innerFooter.setVisibility(View.INVISIBLE);
                // For a failed page that is attached, the details panel is closed and disabled,
                // the image is shrunk to half size and disabled, a delete tip is shown and both
                // show-picture buttons are hidden.
                View view = mViewPager.findViewWithTag(pathsForTag.get(position));
                if (view != null) {
                    SlideDetailsLayout layout = (SlideDetailsLayout) view.findViewById(R.id.slideDetailLayout);
                    layout.smoothClose(false);
                    layout.setEnabled(false);
                    SubsamplingScaleImageView image = (SubsamplingScaleImageView) view.findViewById(R.id.touch_image);
                    image.setScaleX(0.5f);
                    image.setScaleY(0.5f);
                    image.setEnabled(false);
                    TextView deleteTip = (TextView) view.findViewById(R.id.tv_delete_tip);
                    deleteTip.setVisibility(View.VISIBLE);
                    View pageShowPic = view.findViewById(R.id.rl_show_pic);
                    pageShowPic.setVisibility(View.GONE);
                    rlShowPic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same orientation rule as in onResume, run when the auto-rotate setting changes; the Handler
     * built with the activity makes onChange run on the main thread.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                KLog.e("zyqorien", "允许屏幕自动旋转");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                KLog.e("zyqorien", "屏幕不允许旋转了");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    public void setFileName() {
        // Stops when position lies past paths. In the recycle bin the title is looked up in
        // nameMap by the source path instead of being taken from the path itself.
        if (position >= paths.size()) return;
        if (!isFromRecycle) {
            File file = new File(paths.get(position));
            String name = file.getName();
            tvTitle.setText(name);
        } else {
            tvTitle.setText(nameMap.get(sourcePaths.get(position)));
        }
    }

    /**
     * Closes any open details panel on the neighbouring pages, index minus one and plus one, so
     * those pages show their image when the user swipes back. The 20 ms delay lets the pager
     * settle before the views are looked up, and pages that are not attached return null and are
     * skipped.
     */
    private void resumeLargeImage(final int position) {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int prev = position - 1;

                if (prev >= 0 && prev < pathsForTag.size()) {
                    String mtag = pathsForTag.get(prev);
                    ViewGroup vg = (ViewGroup) mViewPager.findViewWithTag(mtag);
                    if (vg != null) {
                        SlideDetailsLayout layout = (SlideDetailsLayout) vg.findViewById(R.id.slideDetailLayout);
                        if (layout.getStatus() != SlideDetailsLayout.Status.CLOSE) {
                            layout.smoothClose(false);
                        }
                    }
                }
                int next = position + 1;

                if (next >= 0 && next < pathsForTag.size()) {
                    String mtag = pathsForTag.get(next);
                    ViewGroup vg = (ViewGroup) mViewPager.findViewWithTag(mtag);
                    if (vg != null) {
                        SlideDetailsLayout layout = (SlideDetailsLayout) vg.findViewById(R.id.slideDetailLayout);
                        if (layout.getStatus() != SlideDetailsLayout.Status.CLOSE) {
                            layout.smoothClose(false);
                        }
                    }
                }
            }
        }, 20);
    }

    public boolean newPageSelected = false;

    /**
     * Hands the image view of the given page to the pager, retrying on the next
     * animation frame until that page has been laid out.
     */
    public void updateCurrentImageView(final int position) {
        final String mtag = pathsForTag.get(position);
        View view = mViewPager.findViewWithTag(mtag);
        // findViewWithTag returns null until the adapter has created the page, for example right
        // after notifyDataSetChanged, so the same call is posted again on the next animation frame
        // until the view is found.
        if (view == null) {
            ViewCompat.postOnAnimation(mViewPager, new Runnable() {
                @Override
                public void run() {
                    updateCurrentImageView(position);
                }
            });
            return;
        }
        View imageView = view.findViewById(R.id.touch_image);
        mViewPager.setCurrentShowView(imageView);

    }

    /**
     * onPageSelected records the new index and does the quick updates; the first onPageScrolled
     * with offset 0 after it, when the scroll has settled, does the work that needs the new page's
     * views in place. newPageSelected links the two and is cleared so that work runs once per
     * selection.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            if (v == 0) {
                if (newPageSelected) {
                    newPageSelected = false;
                    resumeLargeImage(i);
                    updateCurrentImageView(i);
                    mViewPager.setNewMotionEvent(true);
                    // The settled page's view is handed to the pager, and checkRlDownloadPic is
                    // given the closed state to match the details panels closed by
                    // resumeLargeImage.
                    String mtag = pathsForTag.get(i);
                    mViewPager.setItemView(mViewPager.findViewWithTag(mtag));
                    mViewPager.checkRlDownloadPic(SlideDetailsLayout.Status.CLOSE);

                }
            }
        }

        @Override
        public void onPageSelected(int i) {
            newPageSelected = true;
            position = i;
            // A page change abandons any pending share, so the share button works again on the new
            // page.
            isShare = false;
            if (mViewPager.getAdapter() != null) {
                if (position >= paths.size()) return; //容错 出现越界
                setSel();
                judgeShowDetail();
                // Same title rule as setFileName: the display path's last segment, or the nameMap
                // entry in the recycle bin.
                if (!isFromRecycle) {
                    File file = new File(paths.get(position));
                    String name = file.getName();
                    tvTitle.setText(name);
                } else {
                    tvTitle.setText(nameMap.get(sourcePaths.get(position)));
                }
            }
            // After the index check, the overlays are reset, the pager is told the details panel
            // is closed and getInfor starts the request for the new page's details, so the panel
            // already has text when it opens.
            showPic();
            mViewPager.setStatus(SlideDetailsLayout.Status.CLOSE);
            getInfor();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private void showPic() {
        // Only new-version W100 images go through the download-state checks, but every branch
        // hides both the show and the download overlay, so after any call neither is visible.
        if (device == R.string.w100&&HSW100Util.isNewVersion(this)) {
            if (!downloadpaths.contains(paths.get(position))) {
                if (downloadpositions.contains(position)) {
                    rlDownloadPic.setVisibility(View.GONE);
                    rlShowPic.setVisibility(View.GONE);
                } else {
                    rlShowPic.setVisibility(View.GONE);
                    rlDownloadPic.setVisibility(View.GONE);
                }
            } else {
                rlShowPic.setVisibility(View.GONE);
                rlDownloadPic.setVisibility(View.GONE);
            }
        } else {
            rlShowPic.setVisibility(View.GONE);
            rlDownloadPic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimatorEnd(SlideDetailsLayout.Status currentStatus) {

        // Resets the overlays once a details panel has finished closing.
        if (currentStatus == SlideDetailsLayout.Status.CLOSE) {
            showPic();
        }
    }

    @Override
    public void onAnimatorStart(SlideDetailsLayout.Status currentStatus) {

        // The show-original overlay is hidden as soon as a details panel starts opening, so it
        // does not sit over the panel.
        if (currentStatus == SlideDetailsLayout.Status.OPEN && rlShowPic.getVisibility() == View.VISIBLE) {
            rlShowPic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSingleTap() {
        // A single tap toggles the header and footer with a 300 ms fade, one animation object
        // driving both views. Hiding also hides both overlays; showing keeps the footer hidden for
        // the duplicate finder and the transfer list, as initView does.
        if (mHeader.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            mHeader.startAnimation(animation);
            mFooter.startAnimation(animation);
            mHeader.setVisibility(View.GONE);
            mFooter.setVisibility(View.GONE);
            rlShowPic.setVisibility(View.GONE);
            rlDownloadPic.setVisibility(View.GONE);
        } else {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            mHeader.startAnimation(animation);
            mFooter.startAnimation(animation);
            mHeader.setVisibility(View.VISIBLE);
            if (isFileFinder || isTransferList)
                mFooter.setVisibility(View.GONE);
            else
                mFooter.setVisibility(View.VISIBLE);

            showPic();
        }
    }

    public static final String SHARED_IMAGE = "shared_image";
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Back arrow: drops any pending share and leaves through prepareResultCode.
                case R.id.imgBack:
                    isShare = false;
                    prepareResultCode();
                    break;
                case R.id.imgInfor:
                    UmAppUtil.onEventDetailInfo(0);
                    // Opens the details panel of the current page; getInfor runs first so the
                    // request for the panel's text is already under way while the panel slides
                    // open.
                    if (position >= pathsForTag.size()) return;
                    View pageView = mViewPager.findViewWithTag(pathsForTag.get(position));
                    SlideDetailsLayout layout = (SlideDetailsLayout) pageView.findViewById(R.id.slideDetailLayout);
                    getInfor();
                    layout.smoothChange(true);
                    break;
                case R.id.iv_close:
                    // Cancelling the original download: isCancel makes the callbacks ignore late
                    // reports, the show-original button comes back and requests tagged with this
                    // activity are cancelled.
                    isCancel = true;
                    rlDownloadPic.setVisibility(View.GONE);
                    rlShowPic.setVisibility(View.VISIBLE);
                    HSOkHttp.getInstance().cancel(HSImageDetailActivity.this);
                    break;
                case R.id.btn_show_pic:
                    UmAppUtil.onLookPic("lookPhoto_original");
                    // Show-original acts only for H100: it downloads the full file through the
                    // rest/1.0 download action into downloadDir, shows the percentage on the
                    // button and swaps the page to that URL when done.
                    if (device == R.string.h100) {
                        rlShowPic.setVisibility(View.GONE);
                        rlDownloadPic.setVisibility(View.VISIBLE);
                        btnDownloadPic.setText("0 %");
                        String filePath = sourcePaths.get(position);
                        String filePathUTF = null;
                        try {
                            filePathUTF = URLEncoder.encode(filePath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String picUrl = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + filePathUTF;
                        Log.e("cym---", "H100 pic path:" + filePath);
                        File file = new File(downloadDir);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // The index is recorded before the request starts, and isCancel is cleared
                        // so this download's callbacks are not ignored because of an earlier
                        // cancel.
                        downloadpositions.add(position);
                        isCancel = false;

                        // The saved name is the last path segment; for example
                        // /drives/sda1/pics/a.jpg gives a.jpg.
                        String downloadName = sourcePaths.get(position).replace("/drives", "");

                        downloadName = downloadName.substring(downloadName.lastIndexOf("/") + 1);

                        try {
                            HSH100OKHttp.getInstance().download(picUrl, downloadDir, downloadName,
                                    new DownloadResponseHandlerWithPosition(position) {
                                        @Override
                                        public void onFinish(File downloadFile) {
                                            if (!isCancel) {
                                                isCancel = false;
                                                // Progress 101 tells handlerMessage the download
                                                // finished; then both display lists at that index
                                                // point to the download URL and the adapter reloads,
                                                // so the page shows the original image.
                                                sendProgress(101, getPosition());
                                                downloadpositions.remove(Integer.valueOf(getPosition()));
                                                downloadpaths.add(picUrl);
                                                paths.set(getPosition(), picUrl);
                                                httppaths.set(getPosition(), picUrl);
                                                viewPagerAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onProgress(long currentBytes, long totalBytes) {
                                            if (!isCancel) {
                                                // Float division rounded to a percentage: 512 of
                                                // 2048 bytes gives 25.
                                                int progress = Math.round((float) currentBytes / totalBytes * 100.0f);
                                                sendProgress(progress, getPosition());
                                            }
                                        }

                                        @Override
                                        public void onProgressWithSpeed(long progress, long total, long speed) {

                                        }

                                        @Override
                                        public void onFailure(String error_msg) {
                                            if (!isCancel) {
                                                isCancel = false;
                                                // Progress -1 brings the show-original button back
                                                // through handlerMessage, and the index leaves
                                                // downloadpositions so showPic no longer counts it
                                                // as running.
                                                sendProgress(-1, getPosition());
                                                downloadpositions.remove(Integer.valueOf(getPosition()));
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.tvAddalbum:
                    // Add to album: the application's operation list is replaced by this single
                    // image, then the baby album screen opens when that plugin is installed and
                    // the general album screen otherwise.
                    try {
                        UmAppUtil.onEventAddtoBabyAblum(1);
                        HSFileItemForOperation operation = new HSFileItemForOperation();
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFilePath(sourcePaths.get(position));
                        operation.setFileItem(fileItem);
                        HSApplication.getInstance().clearFileItem();
                        HSApplication.getInstance().addFileItem(operation);
                        Intent intent = null;

                        if (HSPluginsRepository.ismBabyAlbumInstalled) {
                            UmAppUtil.onEventAddtoBabyAblum(0);
                            intent = new Intent(HSImageDetailActivity.this, HSBabyImageAddedToAlbumActivity.class);
                        } else {
                            UmAppUtil.onEventAddtoAblum(0);
                            intent = new Intent(HSImageDetailActivity.this, HSImageAddedToAlbumActivity.class);
                        }

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.tvDelete:
                    UmAppUtil.onEventDelete(0);
                    delete();
                    break;
                case R.id.tvShare:
                    UmAppUtil.onEventShare(0);
                    // isShare blocks repeated taps until the share finishes, fails or the page
                    // changes; a tap while it is set only shows a tip.
                    if (!isShare) {
                        isShare = true;
                        isCancelPicShare = false;
                        if (cloud) {
                            String shareUrl = null;
                            String shareFileName = null;
                            if (device == R.string.h100) {
                                // H100 shares first pass the remote restriction check, which can
                                // refuse the share and then resets isShare.
                                List<HSFileItemForOperation> list = new ArrayList<>();
                                list.add(data.get(position));
                                if (ToolUtils.remoteRestrictionTip(list)) {
                                    isShare = false;
                                    return;
                                }
                                // The share URL is the rest/1.0 download action for the encoded
                                // source path, and the share name is the text after the last
                                // slash.
                                if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                    if (sourcePaths.size() < position) return;
                                    String filePath = sourcePaths.get(position);
                                    String filePathUTF = null;
                                    try {
                                        filePathUTF = URLEncoder.encode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    shareUrl = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + filePathUTF;
                                    shareFileName = sourcePaths.get(position).substring(sourcePaths.get(position).lastIndexOf("/") + 1);
                                }

                            }
                            // For H100 the file's size and mtime are fetched first, and
                            // ShareImageUtil then runs the share, its listener keeping isShare in
                            // step. mtime arrives in seconds and is multiplied by 1000 into
                            // milliseconds, so 5 becomes 5000.
                            if (device == R.string.h100) {
                                HSFileItem file = new HSFileItem();
                                String filePath = sourcePaths.get(position);
                                file.setFilePath(filePath);
                                file.setFileUrl(shareUrl);
                                String token = ToolUtils.getH100Token();
                                String saveGateway = (String) SharedPreferencesUtil.getH100Param(HSImageDetailActivity.this, "saveGateway", "");
                                Map<String, String> params = new HashMap<>();
                                if (saveGateway == null || saveGateway.length() <= 0) {
                                    return;
                                }
                                params.put("access_token", token);
                                params.put("action", "get_info");
                                try {
                                    params.put("path", URLEncoder.encode(filePath, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        if (response.has("size")) {
                                            try {
                                                long size = Long.valueOf(response.get("size").toString());
                                                long mtime = Long.valueOf(response.get("mtime").toString()) * 1000;
                                                String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                                                file.setFileName(name);
                                                // The extension is the text after the last dot:
                                                // a.b.jpg gives jpg, and a name without a dot gives
                                                // the whole name because lastIndexOf returns -1 and
                                                // the substring starts at 0.
                                                file.setExtraName(name.substring(name.lastIndexOf(".") + 1));
                                                file.setFileSize(size);
                                                file.setModifyDate(mtime);
                                                List<HSFileItem> shareList = new ArrayList<HSFileItem>();
                                                shareList.add(file);
                                                shareImageUtil = new ShareImageUtil(HSImageDetailActivity.this);
                                                shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                                                    @Override
                                                    public void onFinish() {
                                                        isShare = false;
                                                    }

                                                    @Override
                                                    public void onShare() {
                                                        isShare = true;
                                                    }
                                                });
                                                shareImageUtil.checkAll(shareList);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String error_msg) {
                                        ToastUtil.showShortToast(R.string.get_img_fail);
                                        HSH100Util.responseFailureProc(HSImageDetailActivity.this, errorCode);
                                    }
                                });
                            } else {
                                // Other cloud devices: the share dialog shows progress while
                                // downloadPicToShare fetches the file into FILE_CACHE and shares
                                // it once it is complete.
                                showSharePicDialog(shareUrl, shareFileName);
                                downloadPicToShare(shareUrl, shareFileName);
                            }
                        } else {
                            // Images that are not in the cloud are shared straight from their
                            // path.
                            String filePath = sourcePaths.get(position);
                            SharePicToOther(filePath);
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.share_cloud_img_tip);
                    }

                    break;
                case R.id.tvRename:
                    UmAppUtil.onEventRename(0);
                    rename();
                    break;
                case R.id.tvDownloadToMobile:
                    // Download to phone: after the remote restriction check a menu offers the
                    // local album or the offline space, and the choice is matched by the text of
                    // the tapped option.
                    List<HSFileItemForOperation> list = new ArrayList<>();
                    list.add(data.get(position));
                    if (ToolUtils.remoteRestrictionTip(list))
                        return;
                    String[] video_moreTitles = new String[]{
                            getString(R.string.download_to_loacal_album),
                            getString(R.string.add_to_downloaded),
                            getString(R.string.cancel)};
                    DialogUtil.showOperateDialog(HSImageDetailActivity.this, video_moreTitles, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option dialog is dismissed through the static DialogUtil.dialog
                            // before the choice is acted on.
                            DialogUtil.dialog.dismiss();
                            String type = ((TextView) v).getText().toString();
                            final List<HSFileItemForOperation> downloadItems = new ArrayList<>();
                            final HSFileItemForOperation fileItem = new HSFileItemForOperation();
                            final HSFileItem item = new HSFileItem();
                            // position can change between opening the dialog and tapping an
                            // option; this check keeps it inside sourcePaths.
                            if (position >= sourcePaths.size()) return;
                            String path = sourcePaths.get(position);
                            item.setFilePath(path);

                            String token = ToolUtils.getH100Token();
                            String gatewayUrl = (String) SharedPreferencesUtil.getH100Param(HSImageDetailActivity.this, "saveGateway", "");
                            Map<String, String> params = new HashMap<>();

                            if (gatewayUrl == null || gatewayUrl.length() <= 0) {
                                return;
                            }
                            params.put("access_token", token);
                            params.put("action", "get_info");
                            try {
                                params.put("path", URLEncoder.encode(path, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // get_info supplies the size needed for the free-space check and for
                            // the transfer record. The single item also replaces the application's
                            // operation list and is kept in fileItemsList so onActivityResult can
                            // queue it again.
                            HSH100OKHttp.getInstance().get(gatewayUrl + "/rest/1.0/file", params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    if (response.has("size")) {
                                        try {
                                            long size = Long.valueOf(response.get("size").toString());

                                            String name = path.substring(path.lastIndexOf("/") + 1);
                                            item.setFileName(name);
                                            item.setExtraName(name.substring(name.lastIndexOf(".") + 1));
                                            item.setFileSize(size);

                                            fileItem.setFileItem(item);
                                            downloadItems.add(fileItem);
                                            HSApplication.getInstance().clearFileItem();
                                            HSApplication.getInstance().addFileItem(fileItem);
                                            fileItemsList = downloadItems;
                                            if (getString(R.string.download_to_loacal_album).equals(type)) {
                                                UmAppUtil.onEventDownload(0, "album");
                                                // The target folder is created when missing; when
                                                // mkdir fails nothing is queued and a failure toast
                                                // is shown instead.
                                                if (isHasSpace(HSImageDetailActivity.this, item.getFileSize())) {
                                                    File file = new File(HSApplication.HIKBOX_PHOTO);
                                                    if (file.exists()) {
                                                        h100DownloadToMobile(HSImageDetailActivity.this, downloadItems, HSApplication.HIKBOX_PHOTO);
                                                    } else if (file.mkdir()) {
                                                        h100DownloadToMobile(HSImageDetailActivity.this, downloadItems, HSApplication.HIKBOX_PHOTO);
                                                    } else {
                                                        ToastUtil.showShortToast(R.string.operation_fail);
                                                    }
                                                }
                                            } else if (getString(R.string.add_to_downloaded).equals(type)) {
                                                UmAppUtil.onEventDownload(0, "offline_space");
                                                if (isHasSpace(HSImageDetailActivity.this, item.getFileSize())) {
                                                    File file = new File(HSApplication.OFFLINE_SPACE);
                                                    if (file.exists()) {
                                                        h100DownloadToMobile(HSImageDetailActivity.this, downloadItems, HSApplication.OFFLINE_SPACE);
                                                    } else if (file.mkdir()) {
                                                        h100DownloadToMobile(HSImageDetailActivity.this, downloadItems, HSApplication.OFFLINE_SPACE);
                                                    } else {
                                                        ToastUtil.showShortToast(R.string.operation_fail);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    ToastUtil.showShortToast(R.string.get_img_fail);
                                    HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                }
                            });
                        }
                    });
                    break;
                case R.id.tvMore:
                    // More menu for H100: copy and move go through goActivity, rename and delete
                    // through their protection checks; the choice is matched by the option text.
                    String[] moreTitles = new String[]{
                            getString(R.string.copy_to),
                            getString(R.string.move_to),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                    DialogUtil.showOperateDialog(HSImageDetailActivity.this, moreTitles, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                            final String flag = ((TextView) v).getText().toString();
                            if (getString(R.string.copy_to).equals(flag)) {
                                UmAppUtil.onEventCopy(0);
                                goActivity(HSFileManager.FileOperationType.COPY);
                            } else if (getString(R.string.move_to).equals(flag)) {
                                UmAppUtil.onEventMove(0);
                                goActivity(HSFileManager.FileOperationType.CUT);

                            } else if (getString(R.string.rename).equals(flag)) {
                                UmAppUtil.onEventRename(0);
                                rename();

                            } else if (getString(R.string.delete).equals(flag)) {
                                UmAppUtil.onEventDelete(0);
                                delete();
                            }
                        }
                    });
                    break;
                case R.id.imgCast:
                    // Cast: setup happens once, the Wi-Fi check has to pass, and choosing an HDMI
                    // target first preloads the neighbouring images; only when that succeeds does
                    // HSScreencastHdmiPicActivity open with the current index, the resource id and
                    // the display paths.
                    if (!isInitCastScreen) {
                        init();
                        isInitCastScreen = true;
                    }
                    if (!new HSWIFIUtil(HSImageDetailActivity.this).isSadp()) {
                        HdmiCastUtil.showOpenWifiDialog(HSImageDetailActivity.this);
                        return;
                    }
                    // The device list receives the current page index and index 0.
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mViewPager.getCurrentItem());
                    bundle.putInt("index", 0);
                    showCastScreenDevices(HSImageDetailActivity.this, "image", bundle,
                            new HdmiCastUtil.onCastListClickListener() {
                                @Override
                                public void onCastListClick() {
                                    hdmiPreLoad(new IHdmiChange() {
                                        @Override
                                        public void hdmiStatusSucc(int resId) {
                                            Intent intent = new Intent(HSImageDetailActivity.this, HSScreencastHdmiPicActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("position", mViewPager.getCurrentItem());
                                            bundle.putInt("index", 0);
                                            bundle.putInt("resid", resId);
                                            // paths is declared as a List but created as an
                                            // ArrayList in its field initializer, so this cast
                                            // holds.
                                            bundle.putStringArrayList("paths", (ArrayList<String>) paths);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void hdmiStatusFail(int errorCode) {
                                            HdmiCastUtil.handleErrorCode(errorCode);
                                        }
                                    });
                                }
                            });
                    break;

                case R.id.tvRecover:
                    if (isRecovering) return;
                    isRecovering = true;

                    // isNetworkPrepared gives 0 when ready; 1 shows the phone network error and 2
                    // the device connection error with the device model filled in.
                    if (NetUtils.isNetworkPrepared(HSImageDetailActivity.this) != 0) {
                        int result = NetUtils.isNetworkPrepared(HSImageDetailActivity.this);
                        if (result == 1) {
                            ToastUtil.showCenterToast(R.string.phone_network_error);
                        } else if (result == 2) {
                            ToastUtil.showCenterToast(String.format(HSImageDetailActivity.this.getResources().getString(R.string.device_connect_fail), StringDeviceUitl.getDeviceModel()));
                        }
                        return;
                    }
                    // With no images left there is nothing to recover, so the viewer closes
                    // through finish() without choosing a result code.
                    if (sourcePaths.size() == 0) {
                        finish();
                        return;
                    }
                    UmAppUtil.onRecycleBinClick("event_recover");
                    String token = ToolUtils.getH100Token();
                    String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", token);
                    params.put("action", "file_recovery");
                    try {
                        // Recovery is addressed by the recycle path of the shown image,
                        // URL-encoded.
                        params.put("recyclepath", URLEncoder.encode(sourcePaths.get(position), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HSH100OKHttp.getInstance().get(HSImageDetailActivity.this, saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            KLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                            // isRecovering is released 100 ms after the reply, so a tap right
                            // after it still finds the flag set.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isRecovering = false;
                                }
                            }, 100);
                            // Only a code of 0 counts as success; any other code shows the failure
                            // tip and leaves the lists unchanged.
                            if (response.has("code")) {
                                try {
                                    if ((Integer) response.get("code") == 0) {
                                        resultCode = RESULT_OK;
                                        // sourcePaths, paths and httppaths are removed at the same index
                                        // to stay aligned. The recycle bin is flagged for refresh,
                                        // and its entry for the path is marked removed.
                                        String removedPath = sourcePaths.remove(position);
                                        HSRecycleBinActivity.needRefresh = true;
                                        if (HSRecycleBinActivity.itemBeanHashMap.get(removedPath) != null)
                                            HSRecycleBinActivity.itemBeanHashMap.get(removedPath).isRemoved = true;
                                        paths.remove(position);
                                        httppaths.remove(position);

                                        ToastUtil.showCenterToast(getString(R.string.recover_suc));
                                        // When the last image has been recovered the viewer closes
                                        // at once with RESULT_OK.
                                        if (sourcePaths.size() == 0) {
                                            setResult(RESULT_OK);
                                            finish();
                                            return;
                                        }
                                        // After a removal, position steps back when the last page
                                        // was removed and otherwise now points at the next image.
                                        // With three pages, removing index 2 leaves two and
                                        // position becomes 1; removing index 0 keeps position 0,
                                        // which now shows the former index 1.
                                        if (position == sourcePaths.size()) {
                                            position--;
                                            setFileName();
                                            viewPagerAdapter.notifyDataSetChanged();
                                            // notifyDataSetChanged rebuilds the pages, so
                                            // updateCurrentImageView waits until the page for the
                                            // new position exists before handing it to the pager.
                                            updateCurrentImageView(position);
                                        } else if (position >= 0 && position < sourcePaths.size()) {
                                            setFileName();
                                            viewPagerAdapter.notifyDataSetChanged();
                                            updateCurrentImageView(position);
                                        }
                                    } else {
                                        ToastUtil.showCenterToast(getString(R.string.recover_faild_tip));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            ToastUtil.showCenterToast(getString(R.string.recover_faild_tip));
                            isRecovering = false;
                        }
                    });

                    break;
                case R.id.tvDeleteForever:
                    // Delete forever: asks for confirmation, checks the network as recover does,
                    // then sends recycle_file_delete for the encoded recycle path; on code 0 it
                    // trims the lists and moves position exactly as recover does.
                    DialogUtil.AlertDialog(HSImageDetailActivity.this, R.string.delete_file_tip, R.string.delete_forever_tips, R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (NetUtils.isNetworkPrepared(HSImageDetailActivity.this) != 0) {
                                int result = NetUtils.isNetworkPrepared(HSImageDetailActivity.this);
                                if (result == 1) {
                                    ToastUtil.showCenterToast(R.string.phone_network_error);
                                } else if (result == 2) {
                                    ToastUtil.showCenterToast(String.format(HSImageDetailActivity.this.getResources().getString(R.string.device_connect_fail), StringDeviceUitl.getDeviceModel()));
                                }
                                return;
                            }
                            String token = ToolUtils.getH100Token();
                            String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                            Map<String, String> params = new HashMap<>();
                            params.put("access_token", token);
                            params.put("action", "recycle_file_delete");
                            try {
                                params.put("recyclepath", URLEncoder.encode(sourcePaths.get(position), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            HSH100OKHttp.getInstance().get(HSImageDetailActivity.this, saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    KLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                                    if (response.has("code")) {
                                        try {
                                            if ((Integer) response.get("code") == 0) {
                                                resultCode = RESULT_OK;
                                                String removedPath = sourcePaths.remove(position);
                                                HSRecycleBinActivity.needRefresh = true;
                                                if (HSRecycleBinActivity.itemBeanHashMap.get(removedPath) != null)
                                                    HSRecycleBinActivity.itemBeanHashMap.get(removedPath).isRemoved = true;
                                                paths.remove(position);
                                                httppaths.remove(position);

                                                ToastUtil.showShortToast(getString(R.string.delete_success));
                                                if (sourcePaths.size() == 0) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    return;
                                                }
                                                // Same step-back rule as after a recovery: only a
                                                // removal at the last index moves position back.
                                                if (position == sourcePaths.size()) {
                                                    position--;
                                                    setFileName();
                                                    viewPagerAdapter.notifyDataSetChanged();
                                                    updateCurrentImageView(position);
                                                } else if (position >= 0 && position < sourcePaths.size()) {
                                                    setFileName();
                                                    viewPagerAdapter.notifyDataSetChanged();
                                                    updateCurrentImageView(position);
                                                }
                                            } else {
                                                ToastUtil.showCenterToast(getString(R.string.delete_fail));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    ToastUtil.showCenterToast(getString(R.string.delete_fail));
                                }
                            });
                        }
                    });
                    break;
            }
        }

        // Dialog for sharing a device image. Cancel sets isCancelPicShare so the download
        // callbacks ignore late reports and cancels requests tagged with this activity; retry
        // resets the dialog and starts the download again.
        private void showSharePicDialog(final String fileurl, final String fileName) {
            sharePicDialog = new HSSharePicDialog(HSImageDetailActivity.this, fileName);
            sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShare = false;
                    isCancelPicShare = true;
                    HSOkHttp.getInstance().cancel(HSImageDetailActivity.this);
                    sharePicDialog.dismiss();
                }
            });
            sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePicDialog.showReDownload();
                    downloadPicToShare(fileurl, fileName);
                }
            });
            sharePicDialog.show();
        }
    };

    /**
     * Sends the previous, current and next image paths to the HDMI device for preloading.
     */
    public void hdmiPreLoad(IHdmiChange iHdmiChange) {
        List<String> paths = new ArrayList<>();
        try {
            // Builds three encoded paths around position and repeats the edge image at either end.
            // With four images, position 2 sends 1, 2, 3, position 3 sends 2, 3, 3 and position 0
            // sends 0, 0, 1; a single image sends 0, 0, 0.
            if (position == 0) {
                paths.add(URLEncoder.encode(sourcePaths.get(0), "UTF-8"));
                paths.add(URLEncoder.encode(sourcePaths.get(0), "UTF-8"));
            } else {
                paths.add(URLEncoder.encode(sourcePaths.get(position - 1), "UTF-8"));
                paths.add(URLEncoder.encode(sourcePaths.get(position), "UTF-8"));
            }
            if (position == sourcePaths.size() - 1) {
                paths.add(URLEncoder.encode(sourcePaths.get(sourcePaths.size() - 1), "UTF-8"));
            } else {
                paths.add(URLEncoder.encode(sourcePaths.get(position + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        KLog.e("xy10", "sendPreLoadCtrl");
        // The count 3 matches the three entries built above.
        HdmiCastUtil.sendPreLoadCtrl(HSImageDetailActivity.this, position, paths, 3, iHdmiChange);
    }

    /**
     * Devices other than H100 go straight to the rename dialog. For H100, get_info has to report
     * the file writable and a double_backup_status of 0, 1 or 5 before PROTECT_FILE_STATUE_RENAME
     * is posted, and handlerMessage answers it by calling rename(device); any other status shows
     * the cannot-write tip.
     */
    private void rename() {
        Log.e(TAG, "onClick: " + new File(paths.get(position)).exists());
        if (device != R.string.h100) {
            rename(device);
        } else {
            String token = ToolUtils.getH100Token();
            String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            Map<String, String> params = new HashMap<>();
            if (saveGateway == null || saveGateway.length() <= 0) {
                return;
            }
            String filePath = sourcePaths.get(position);
            String filePathUTF = null;
            try {
                filePathUTF = URLEncoder.encode(filePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("access_token", token);
            params.put("action", "get_info");
            params.put("path", filePathUTF);

            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //1.判断文件是否存在写权限
                    //2.判断protect的状态，是bad就不能rename
                    int writable = response.optInt("writeable");
                    int dbStatus = response.optInt("double_backup_status");
                    if (writable == 0) {
                        ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    } else if (dbStatus == 0 || dbStatus == 1 || dbStatus == 5) {
                        mHandler.sendEmptyMessage(PROTECT_FILE_STATUE_RENAME);
                    } else {
                        ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    ToastUtil.showShortToast(R.string.rename_fail);
                }
            });
        }
    }

    /**
     * Local and USB images go to deleteFile. For H100, get_info picks the confirmation text:
     * writeable 0 refuses, paths for which StringUtil.isExternPath holds get an empty tip, status
     * 0 the normal tip, 1, 3 or 5 the protected-file tip, and any other status refuses. The tip
     * travels in message.obj with PROTECT_FILE_STATUE_DELETE.
     */
    private void delete() {
        if (device != R.string.h100) {
            deleteFile();
        } else {
            String token = ToolUtils.getH100Token();
            String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            Map<String, String> params = new HashMap<>();
            if (saveGateway == null || saveGateway.length() <= 0) {
                return;
            }
            String path = sourcePaths.get(position);
            String filePathUTF = null;
            try {
                filePathUTF = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("access_token", token);
            params.put("action", "get_info");
            params.put("path", filePathUTF);

            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //1.判断文件是否存在写权限
                    //2.判断protect的状态，是bad就不能delete
                    int writable = response.optInt("writeable");
                    int dbStatus = response.optInt("double_backup_status");
                    if (writable == 0) {
                        ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                    } else {
                        Message message = Message.obtain();
                        message.what = PROTECT_FILE_STATUE_DELETE;
                        if (StringUtil.isExternPath(path)) {
                            message.obj = "";
                        } else {
                            if (dbStatus == 0) {
                                message.obj = getString(R.string.delete_tips);
                            } else if (dbStatus == 1 || dbStatus == 5 || dbStatus == 3) {
                                message.obj = getString(R.string.delete_protect_tips);
                            } else {
                                ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                                return;
                            }
                        }
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    ToastUtil.showShortToast(R.string.delete_fail);
                }
            });
        }
    }

    private ShareImageUtil shareImageUtil;
    private Bitmap mBitmap = null;
    /**
     * isShare guards both the share button and SharePicToOther; isCancelPicShare silences the
     * share download callbacks after the share dialog is cancelled.
     */
    private Boolean isShare = false;
    private Boolean isCancelPicShare = false;
    private Boolean delFile = false;

    /**
     * Leaves the viewer with a code chosen by caller type: ordinary callers get 100001 unless an
     * operation already set a code, and the search screen gets RESULT_OK only after a change,
     * otherwise the code stays as it is. With no paths left nothing happens here.
     */
    private void prepareResultCode() {
        if (paths.size() > 0) {
            if (!isSearch) {
                if (resultCode == -200)
                    resultCode = 100001;
                doFinish();
            } else {
                if (isOperate)
                    resultCode = RESULT_OK;
                doFinish();
            }
        }
    }

    /**
     * Confirm dialog and delete request for an H100 image; fileName carries the tip text chosen in
     * delete() and is shown as the dialog message.
     */
    private void deleteH100BigImageFile(String fileName) {
        final String h100AccessToken = ToolUtils.getH100Token();
        final String h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
            return;
        }
        // A builder that is still set means a delete dialog is already open, so a second tap does
        // nothing; each button clears it again.
        if (deleteCustomBulder != null) return;
        String strDeleteTip = "";
        // The tip text is shown only when HSH100Util.isSupportVersion accepts the version string;
        // otherwise the message stays empty.
        if (HSH100Util.isSupportVersion(this, "V1.28.0")) {
            strDeleteTip = fileName;
        } else {
            strDeleteTip = "";
        }
        deleteCustomBulder = new CustomDialog.Builder(this);
        deleteCustomBulder.setTitle(R.string.delete_file_tip).setMessage(strDeleteTip)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path = sourcePaths.get(position);
                        Log.d("jwfrenametest", "goActivity copy: filePath " + path);
                        Log.e("h100 filepath: ", path);
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", h100AccessToken);
                        params.put("action", "delete");
                        // recycle=1 is sent together with the delete action, and the path is the
                        // encoded source path at the current index.
                        params.put("recycle", "1");
                        String encodePath = null;
                        try {
                            encodePath = URLEncoder.encode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        params.put("path", encodePath);
                        HSH100OKHttp.getInstance().get(HSImageDetailActivity.this, h100saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                Log.d("jwfdelete", "onSuccess: " + response.toString());
                                // The reply can arrive after the viewer has closed, so views and
                                // lists are left alone in that case.
                                if (isFinishing() || isDestroyed()) return;
                                if (response.has("code")) {
                                    try {
                                        if ((Integer) response.get("code") == 0) {
                                            // When a search screen opened from the main screen is
                                            // alive, it is told to drop this path from its results
                                            // without sending a new request.
                                            if (HSApplication.serarchIsFromMainActivity) {
                                                HSFileItem searchResult = new HSFileItem();
                                                searchResult.setFilePath(sourcePaths.get(position));
                                                List<HSFileItemForOperation> sourceList = new ArrayList<>();
                                                HSFileItemForOperation item = new HSFileItemForOperation();
                                                item.setFileItem(searchResult);
                                                sourceList.add(item);
                                                if(HSNewSearchActivity.mContext!=null)
                                                    ((HSNewSearchActivity) HSNewSearchActivity.mContext).noRequestRefresh(sourceList, null, HSFileManager.FileOperationType.DEL);
                                            }
                                            // isOperate makes search callers receive RESULT_OK in
                                            // prepareResultCode and is passed back as isDelete.
                                            isOperate = true;
                                            resultCode = RESULT_OK;
                                            // data, sourcePaths, paths and httppaths are removed at the
                                            // same index so all four stay aligned.
                                            data.remove(position);
                                            sourcePaths.remove(position);
                                            paths.remove(position);
                                            httppaths.remove(position);
                                            // Deleting the last image closes the viewer with
                                            // RESULT_OK at once.
                                            if (sourcePaths.size() == 0) {
                                                setResult(RESULT_OK);
                                                finish();
                                                return;
                                            }
                                            // Same step-back rule as after a recovery.
                                            if (position == sourcePaths.size()) {
                                                position--;
                                                setFileName();
                                                viewPagerAdapter.notifyDataSetChanged();
                                                updateCurrentImageView(position);
                                            } else if (position >= 0 && position < sourcePaths.size()) {
                                                setFileName();
                                                viewPagerAdapter.notifyDataSetChanged();
                                                updateCurrentImageView(position);
                                            }
                                        } else {
                                            // A nonzero code shows a failure dialog and leaves the
                                            // lists as they are.
                                            CustomDialog.Builder builder = new CustomDialog.Builder(HSImageDetailActivity.this);
                                            builder.setTitle(getString(R.string.delete_file_fail));
                                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Log.d("jwfdelete", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                                // An invalid token goes to the shared failure handling; other
                                // errors show a dialog unless the activity is already closing.
                                if (statusCode == Constants.TOKEN_INVALID) {
                                    HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                } else {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSImageDetailActivity.this);
                                    builder.setTitle(getString(R.string.delete_file_fail));
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if (!isFinishing() && !isDestroyed())
                                        builder.create().show();
                                }
                            }
                        });
                        // The builder is cleared as soon as the request is sent, so a new delete
                        // dialog can open while this one is still pending.
                        dialog.dismiss();
                        deleteCustomBulder = null;
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteCustomBulder = null;
                    }
                }).create().show();
    }

    /**
     * Local and USB delete after confirmation. Files that cannot be written on Lollipop and above
     * need the stored storage-access URI; with none the permission screen opens with request 5003
     * and onActivityResult finishes the delete, while a stored URI containing primary shows the
     * no-path toast instead.
     */
    private void deleteFile() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_file_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filePath = paths.get(position);
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(filePath);
                        intent.setData(Uri.fromFile(file));
                        dialog.dismiss();
                        if (!file.canWrite() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            String diskUri = HikistorSharedPreference.getInstance().getDiskUri();
                            if (diskUri == null) {
                                HSApplication.showRequestPermission(HSImageDetailActivity.this, 5003);
                                return;
                            } else if (diskUri.contains("primary")) {
                                ToastUtil.showShortToast(R.string.no_path);
                                return;
                            }

                        }
                        // Messages 10 and 20 report success and failure. sourcePaths is trimmed here
                        // because handlerMessage(10) only reads its new size to pick the next
                        // position.
                        if (mViewPager.deleteCurrentPath()) {
                            sourcePaths.remove(position);
                            mHandler.sendEmptyMessage(10);
                        } else {
                            mHandler.sendEmptyMessage(20);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Download progress is passed through mHandler, so handlerMessage changes the button and
     * overlays; arg1 is the percentage or the 101 and -1 markers, and arg2 is the page index.
     */
    private void sendProgress(int progress, int position) {
        Message message = new Message();
        message.what = REFRESH_PROGRESS;
        message.arg1 = progress;
        message.arg2 = position;
        mHandler.sendMessage(message);
    }


    /**
     * Fills the details panel of the current page from the picture information, hiding each row
     * whose values are empty. The camera row joins manufacturer and model, the exposure row shows
     * when any of ISO, exposure or aperture is present, dimensions need both width and length, and
     * a size that fails to parse hides the size row.
     */
    private void showH100DetailMessage(HSImageInfoBean imgBean, String filePath, String name, String imgTime) {
        View v = mViewPager.findViewWithTag(pathsForTag.get(position));
        TextView info_name = (TextView) v.findViewById(R.id.info);
        TextView info_path = (TextView) v.findViewById(R.id.path);
        TextView info_img_time = (TextView) v.findViewById(R.id.date);
        TextView info_img_mtime = (TextView) v.findViewById(R.id.mTime);
        TextView info_img_ct = (TextView) v.findViewById(R.id.camera);
        TextView info_img_iso = (TextView) v.findViewById(R.id.iso);
        TextView info_img_size = (TextView) v.findViewById(R.id.size);
        TextView info_img_length = (TextView) v.findViewById(R.id.length);
        TextView addressinfo = (TextView) v.findViewById(R.id.address);
        info_name.setText(getString(R.string.file_name) + name);
        // The name row is filled but kept hidden.
        info_name.setVisibility(View.GONE);

        info_path.setText(getString(R.string.img_path) + StringUtil.covertPath(HSImageDetailActivity.this, filePath));
        if (ToolUtils.isEmpty(imgBean.getDate())) {
            info_img_time.setVisibility(View.GONE);
        } else {
            info_img_time.setVisibility(View.VISIBLE);
            info_img_time.setText(getString(R.string.img_time) + imgBean.getDate());
        }
        if (ToolUtils.isEmpty(imgTime)) {
            info_img_mtime.setVisibility(View.GONE);
        } else {
            info_img_mtime.setVisibility(View.VISIBLE);
            info_img_mtime.setText(getString(R.string.img_mTime) + imgTime);
        }
        if (ToolUtils.isEmpty(imgBean.getManufacturer())) {
            info_img_ct.setVisibility(View.GONE);
        } else {
            info_img_ct.setVisibility(View.VISIBLE);
            info_img_ct.setText(getString(R.string.img_model) + imgBean.getManufacturer() + " " + imgBean.getMode());
        }
        if (!ToolUtils.isEmpty(imgBean.getIso()) || !ToolUtils.isEmpty(imgBean.getExposure()) || !ToolUtils.isEmpty(imgBean.getAperture())) {
            info_img_iso.setVisibility(View.VISIBLE);
            info_img_iso.setText(getString(R.string.exposure_time) + imgBean.getExposure() + " " + imgBean.getAperture() + " " + getString(R.string.img_iso) + " " + imgBean.getIso());
        } else {
            info_img_iso.setVisibility(View.GONE);
        }
        if (ToolUtils.isEmpty(imgBean.getAddress())) {
            ((View) addressinfo).setVisibility(View.GONE);
        } else {
            addressinfo.setText(getString(R.string.address_info) + imgBean.getAddress());
        }
        if (ToolUtils.isEmpty(imgBean.getWidth()) || ToolUtils.isEmpty(imgBean.getLength())) {
            info_img_size.setVisibility(View.GONE);
        } else {
            info_img_size.setVisibility(View.VISIBLE);
            info_img_size.setText(getString(R.string.dimensions) + imgBean.getWidth() + "*" + imgBean.getLength());
        }
        if (ToolUtils.isEmpty(imgBean.getSize())) {
            info_img_length.setVisibility(View.GONE);
        } else {
            try {
                info_img_length.setVisibility(View.VISIBLE);
                info_img_length.setText(getString(R.string.img_size) + ToolUtils.formatSize(HSImageDetailActivity.this, Float.parseFloat(imgBean.getSize())) + getString(R.string.original_image));
            } catch (Exception e) {
                e.printStackTrace();
                info_img_length.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shorter details used for get_info replies and local files: only time, camera model and path
     * are shown, while the name, ISO, size and length rows and the divider are hidden. An empty
     * time leaves the date row blank, and any exception leaves the rows not yet set as they were.
     */
    private void showDetaiMessage(String img_time, String path, String name) {
        try {

            View v = mViewPager.findViewWithTag(pathsForTag.get(position));


            TextView info_name = (TextView) v.findViewById(R.id.info);
            TextView info_path = (TextView) v.findViewById(R.id.path);
            TextView info_img_time = (TextView) v.findViewById(R.id.date);
            TextView info_img_ct = (TextView) v.findViewById(R.id.camera);
            TextView iso = (TextView) v.findViewById(R.id.iso);
            TextView size = (TextView) v.findViewById(R.id.size);
            TextView length = (TextView) v.findViewById(R.id.length);
            View line = v.findViewById(R.id.line);
            info_name.setVisibility(View.GONE);
            iso.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            info_img_time.setText(ToolUtils.isEmpty(img_time) ? "" : getString(R.string.img_time) + img_time);
            info_name.setText(getString(R.string.file_name) + name);
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                String camera = ToolUtils.isEmpty(model) ? "" : getString(R.string.img_model) + model;
                info_img_ct.setText(camera);
            } catch (IOException | StackOverflowError e) {
                e.printStackTrace();
            }
            info_path.setText(getString(R.string.img_path) + StringUtil.covertPath(this, path));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads an image on a new thread, decodes it at half width and half height (inSampleSize
     * 2, a quarter of the pixels) into mBitmap, saves it as a JPEG through saveFile and shares it
     * from there.
     */
    private Bitmap GetUrlBitmap(final String url, final String name) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inSampleSize = 2;
                    mBitmap = BitmapFactory.decodeStream(input, null, op);
                    input.close();
                    saveFile(mBitmap, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return mBitmap;
    }

    /**
     * 保存文件
     *
     * @param bm
     * @throws IOException
     */
    public void saveFile(Bitmap bm, String name) throws IOException {
        File dirFile = new File(downloadDir);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(downloadDir + name);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // JPEG at quality 80; the stream is flushed and closed before the file is handed to
        // SharePicToOther.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        SharePicToOther(downloadDir + name);
    }


    private LinearLayout innerFooter;
    private int currentItem = -1;

    private String h100AccessToken;
    private String h100saveGateway;
    private Dialog mDialog = null;
    /**
     * The open rename dialog, or null; rename(int) refuses to open a second one, and a successful
     * H100 rename or cancel clears it.
     */
    private RenameDialog builder = null;
    /**
     * Non-null while the H100 delete dialog is open.
     */
    private CustomDialog.Builder deleteCustomBulder = null;

    /**
     * Opens the rename dialog prefilled with the current file name and, on confirm, checks the
     * name and renames by device kind. Local images get an empty prefill because their case sets
     * no name.
     */
    private void rename(int type) {
        String oldName = "";
        switch (type) {
            case R.string.w100:
                break;
            case R.string.h100:
            case R.string.udisk:
                if (position < 0 || sourcePaths == null || sourcePaths.size()<position) {
                    return;
                }
                File file = new File(sourcePaths.get(position));
                oldName = file.getName();
                break;
        }
        // Only one rename dialog can be open at a time.
        if (builder != null) return;
        RenameDialog builder = new RenameDialog(HSImageDetailActivity.this, oldName, RenameDialog.TYPE_RENAME);
        this.builder = builder;
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = HSImageDetailActivity.this.builder.getFilename();
                newPicName = newName;
                // Checks in order: empty, more than 64 characters, characters RegexUtil rejects,
                // and a leading dot; the first failing check shows its toast and the dialog stays
                // open.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                } else if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                } else if (RegexUtil.isReName(newName)){
                    ToastUtil.showShortToast(getString(R.string.name_tip)+ RegexUtil.rename);
                } else if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                } else {
                    switch (type) {
                        case R.string.w100:
                            break;
                        case R.string.local:
                            renamePic(newName, false);
                            break;
                        case R.string.h100:
                            // The typed name is compared with the current name without its
                            // extension, and an unchanged name is refused.
                            String oldName = FileUtil.getFileNameNoEx(new File(sourcePaths.get(position)).getName());
                            if (oldName.equals(newName)) {
                                ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            } else if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                Map<String, String> params = new HashMap<>();
                                params.put("access_token", h100AccessToken);
                                params.put("action", "rename");
                                String oldPath = sourcePaths.get(position);
                                // The extension is kept: renaming /drives/sda1/a/b.jpg to c sends
                                // new_name /drives/sda1/a/c.jpg, both names URL-encoded.
                                String extranName = oldPath.substring(oldPath.lastIndexOf(".") + 1);
                                String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName + "." + extranName;
                                String newPathUTF = null;
                                String oldPathUTF = null;
                                try {
                                    newPathUTF = URLEncoder.encode(newPath, "UTF-8");
                                    oldPathUTF = URLEncoder.encode(oldPath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                params.put("old_name", oldPathUTF);
                                params.put("new_name", newPathUTF);

                                HSH100OKHttp.getInstance().get(HSImageDetailActivity.this, h100saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        Log.d("jwfrename", "onSuccess: " + response.toString());
                                        // A reply carrying a code is only checked for
                                        // FILE_NOT_EXIST, which shows the failure toast; success
                                        // is taken from a reply without a code field.
                                        if (response.has("code"))
                                            try {
                                                if ((int) response.get("code") == Constants.FILE_NOT_EXIST)
                                                    ToastUtil.showShortToast(R.string.rename_file_fail);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        else {
                                            ToastUtil.showShortToast(R.string.rename_file_success);
                                            HSImageDetailActivity.this.builder.dismiss();
                                            HSImageDetailActivity.this.builder = null;
                                            isOperate = true;
                                            resultCode = RESULT_OK;
                                            isRefresh = true;
                                            tvTitle.setText(newName + "." + extranName);
                                            if (HSApplication.serarchIsFromMainActivity) {
                                                HSFileItem searchResult = new HSFileItem();
                                                searchResult.setFilePath(sourcePaths.get(position));
                                                List<HSFileItemForOperation> sourceList = new ArrayList<>();
                                                HSFileItemForOperation item = new HSFileItemForOperation();
                                                item.setFileItem(searchResult);
                                                sourceList.add(item);
                                                if(HSNewSearchActivity.mContext!=null)
                                                    ((HSNewSearchActivity) HSNewSearchActivity.mContext).noRequestRefresh(sourceList, newName, HSFileManager.FileOperationType.RENAME);
                                            }
                                            // paths, sourcePaths and the title are updated in place at
                                            // position, so they match the renamed file.
                                            String oldPathpic = paths.get(position);
                                            String newPathpic = oldPathpic.substring(0, oldPathpic.lastIndexOf("/") + 1) + newName + "." + extranName;
                                            paths.remove(position);
                                            paths.add(position, newPathpic);
                                            String oldPathh100 = sourcePaths.get(position);
                                            String newPathh100 = oldPathh100.substring(0, oldPathh100.lastIndexOf("/") + 1) + newName + "." + extranName;
                                            sourcePaths.remove(position);
                                            sourcePaths.add(position, newPathh100);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String error_msg) {
                                        Log.d("jwfrename", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                                        // An invalid token goes to the shared failure handling;
                                        // other errors show the rename failure toast.
                                        if (statusCode == Constants.TOKEN_INVALID)
                                            HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                        else {
                                            ToastUtil.showShortToast(R.string.rename_file_fail);
                                        }
                                    }
                                });
                            }
                            break;
                        case R.string.udisk:
                            // USB on Lollipop and above needs the stored storage-access URI;
                            // without it the permission screen opens with 5004, and
                            // onActivityResult repeats the rename with newPicName.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Log.e(TAG,"onClick: key:"+ HSApplication.uuid_key + "uri:"+HikistorSharedPreference.getInstance().getDiskUri());
                                if (HikistorSharedPreference.getInstance().getDiskUri() != null) {
                                    renamePic(newName, true);
                                } else {
                                    HSApplication.showRequestPermission(HSImageDetailActivity.this, 5004);
                                }
                            } else {
                                renamePic(newName, true);
                            }
                            break;
                    }
                    // The keyboard is closed after any name that passes the checks, whatever the
                    // rename then does.
                    HSImageDetailActivity.this.builder.closeSoftInput();
                }
            }
        });
        // Cancel closes the keyboard and the dialog and clears the field so a new rename dialog
        // can open.
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSImageDetailActivity.this.builder.closeSoftInput();
                HSImageDetailActivity.this.builder.dismiss();
                HSImageDetailActivity.this.builder = null;
            }
        });
    }

    /**
     * Hands the rename of paths[position] to FileHelper together with mHandler. newName and
     * extraName are stored so handlerMessage case 100 can rebuild the title and path; the
     * extension is the text after the last dot of the current path.
     */
    private void renamePic(String s, boolean isusb) {
        HSFileItem fileItem = new HSFileItem();
        String filepath = paths.get(position);
        String extraName = filepath.substring(filepath.lastIndexOf(".") + 1);
        fileItem.setFilePath(filepath);
        HSFileItemForOperation operation = new HSFileItemForOperation();
        operation.setFileItem(fileItem);
        FileHelper fileHelper = new FileHelper(HSImageDetailActivity.this, operation, mHandler);
        fileHelper.rename(s, isusb);
        setNewName(s);
        setExtraName(extraName);
    }

    private String newName;
    private String extraName;
    private boolean isRefresh = false;
    private boolean isSearch = false;
    public boolean isFileFinder = false;
    private boolean isTransferList = false;
    private boolean isFromRecycle = false;
    private boolean isOperate = false;
    /**
     * The last download-to-mobile items, kept so onActivityResult with 3333 can queue them again.
     */
    List<HSFileItemForOperation> fileItemsList = new ArrayList<>();
    /**
     * HandlerHolder is built with this activity as its OnReceiveMessageListener, so messages sent
     * to mHandler reach handlerMessage.
     */
    HandlerUtils.HandlerHolder mHandler = new HandlerUtils.HandlerHolder(this);

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // 10: a local or USB delete succeeded. sourcePaths was already trimmed by the sender,
            // and position steps back when the removed page was the last one.
            case 10: {
                isOperate = true;
                ToastUtil.showShortToast(R.string.delete_success);
                resultCode = RESULT_OK;
                if (sourcePaths.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                if (position == sourcePaths.size()) {
                    position--;
                    setFileName();
                    viewPagerAdapter.notifyDataSetChanged();
                    updateCurrentImageView(position);
                } else if (position >= 0 && position < sourcePaths.size()) {
                    setFileName();
                    viewPagerAdapter.notifyDataSetChanged();
                    updateCurrentImageView(position);
                }
                break;
            }
            case PROTECT_FILE_STATUE_RENAME: {
                rename(device);
                break;
            }
            case PROTECT_FILE_STATUE_DELETE: {
                String strDeleteTip = getString(R.string.delete_tips);
                try {
                    // obj carries the tip chosen in delete(); the default text stays only when the
                    // cast throws.
                    strDeleteTip = (String) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteH100BigImageFile(strDeleteTip);
                break;
            }
            // 100: rename done. The title and the paths entry at position take the new name with
            // the kept extension, so /x/old.png renamed to new gives /x/new.png.
            case 100: {
                isOperate = true;
                ToastUtil.showShortToast(R.string.rename_success);
                tvTitle.setText(getNewName() + "." + getExtraName());
                String pathPic = paths.get(position);
                String s = pathPic.substring(0, pathPic.lastIndexOf("/") + 1) + getNewName() + "." + getExtraName();
                paths.remove(position);
                paths.add(position, s);
                Log.d("jwfpaths", "handleMessage: " + paths);
                isRefresh = true;
                setResult(RESULT_OK);
                resultCode = RESULT_OK;
                break;
            }
            case 101: {
                // 101: records a change. The delFile branch removes paths[position] with the same
                // step-back rule; otherwise a pending new name becomes the title and is then
                // cleared.
                isOperate = true;
                resultCode = RESULT_OK;
                if (delFile) {
                    delFile = false;
                    paths.remove(position);
                    if (paths.size() == 0) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    if (position == paths.size()) {
                        position--;
                        setFileName();
                        viewPagerAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (position >= 0 && position < paths.size()) {
                        setFileName();
                        viewPagerAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                if (!TextUtils.isEmpty(getNewName())) {
                    tvTitle.setText(getNewName());
                    setNewName("");
                }
                break;
            }
            case 20:
                ToastUtil.showShortToast(R.string.delete_fail);
                break;
            case 200:
                ToastUtil.showShortToast(R.string.rename_fail);
                break;
            // Progress message: a positive arg1 changes the button text only when arg2 is still
            // the shown page, 101 also hides both overlays, and -1 brings back the show-original
            // button.
            case REFRESH_PROGRESS:
                if (msg.arg1 != -1) {
                    if (msg.arg2 == position && msg.arg1 > 0)
                        btnDownloadPic.setText(msg.arg1 + " %");
                    if (msg.arg1 == 101) {
                        isCancel = false;
                        rlDownloadPic.setVisibility(View.GONE);
                        rlShowPic.setVisibility(View.GONE);
                    }
                } else {
                    isCancel = false;
                    rlShowPic.setVisibility(View.VISIBLE);
                    rlDownloadPic.setVisibility(View.GONE);
                }
                break;
            // Share download state for the dialog: -1 shows the error state, 101 closes the dialog
            // and any other value is a percentage; nothing changes once the dialog is no longer
            // showing.
            case SHAREPIC:
                if (msg.arg1 == -1) {
                    if (sharePicDialog.isShowing())
                        sharePicDialog.downloadError();
                } else if (msg.arg1 == 101) {
                    if (sharePicDialog.isShowing())
                        sharePicDialog.dismiss();
                } else {
                    if (sharePicDialog.isShowing())
                        sharePicDialog.updateDownloadProgress(msg.arg1);
                }
                break;
            case GO_SELECT_LOCATION: {
                HSFileManager.FileOperationType type = (HSFileManager.FileOperationType) msg.obj;

                // Search callers pass their own device list in the launch extras; all others use
                // the global device list.
                ToolUtils.gotoFileSelectLocation(HSImageDetailActivity.this,
                        isSearch? getIntent().getExtras().getIntegerArrayList("mDeviceList"):HSApplication.mDeviceList,
                        R.string.h100, null, isRefresh, type, 1);
                break;
            }
        }
    }

    /**
     * Shares one image path through the system chooser, but only while a share is pending; isShare
     * is cleared afterwards, so a later download completion does not open the chooser again.
     */
    public void SharePicToOther(String path) {
        if (isShare) {
            ArrayList<String> shareList = new ArrayList<String>();
            shareList.add(path);
            Intent intent = ShareImageUtil.makeShareIntent(shareList);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
            isShare = false;
        }
    }

    private HashMap<String, String> nameMap;

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    @Override
    protected void onDestroy() {
        // Cast resources are released only if they were set up and the GIF animator is stopped,
        // then the rotation observer, storage receiver, EventBus and ShareImageUtil set up by this
        // activity are released.
        if (isInitCastScreen)
            destroy();
        if (SSIVUtil.GifTarget.animator != null)
            SSIVUtil.GifTarget.animator.cancel();
        super.onDestroy();
        getContentResolver().unregisterContentObserver(rotationObserver);
        unregisterReceiver(mHssdCardChangeReceiver);
        EventBus.getDefault().unregister(this);
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCastScreenFile(Bundle bundle) {
        // The cast screen reports the index it shows, and the pager follows unless it is already
        // there; the page change listener then updates the title, overlays and details.
        int newPosition = bundle.getInt("position");
        if (newPosition != position) {
            position = newPosition;
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTopBarClickLeft() {
        // The left top-bar action behaves like the back arrow.
        isShare = false;
        prepareResultCode();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void doFinish() {
        // The cached originals in downloadDir are deleted before leaving; ActivityCompat calls
        // finishAfterTransition on API 21 and above, and that method builds the result.
        FileUtil.deleteDirectory(downloadDir);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void finishAfterTransition() {
        // Result for the caller: the current position, whether anything changed, and the possibly
        // edited paths stored in the application object. Path extras and the animation flag are
        // added only when position lies inside both paths and sourcePaths.
        Intent i = new Intent();
        i.putExtra("position", position);
        HSApplication.getInstance().setPicPathLists(paths);
        i.putExtra("isDelete", isOperate);
        if (position >= 0 && position < paths.size() && position < sourcePaths.size()) {

            i.putExtra("pic_path", paths.get(position));
            if (device == R.string.h100) {
                i.putExtra("H100_pic_path", sourcePaths.get(position));
            }
            ViewGroup vg = null;
            if (pathsForTag != null && pathsForTag.size() > position)
                vg = (ViewGroup) mViewPager.findViewWithTag(pathsForTag.get(position));
            boolean isAnim = false;
            if (vg != null) {
                final View view = vg.findViewById(R.id.touch_image);
                if (view != null) {
                    // The return animation is asked for unless the page's image view carries the
                    // NO_ANIM tag.
                    isAnim = !("NO_ANIM".equals((String) view.getTag(R.id.is_anim)));
                }
            }
            i.putExtra("is_anim", isAnim);
        }
        setResult(resultCode, i);
        super.finishAfterTransition();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets the result through prepareResultCode before the default handling runs.
            prepareResultCode();
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void getInfor() {
        switch (device) {
            case R.string.w100:
                if (sourcePaths.size() <= position) return;
                String tmp = sourcePaths.get(position);
                tmp = tmp.replace("/drives", "");
                String fileName = tmp.substring(tmp.lastIndexOf("/") + 1);
                Log.d("jwfrenametest", "goActivity copy: nameW100 " + fileName + "   pathW100  " + tmp);
                final String pathW100 = tmp;
                // W100 reads its token and gateway from shared preferences and sends the raw path;
                // mtime seconds times 1000 are formatted as yyyy-MM-dd HH:mm for the short panel.
                String accessToken = SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "w100AccessToken", "");
                String saveGateway0 = SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "saveGateway", "");
                Map<String, String> params0 = new HashMap<String, String>();
                if (saveGateway0 == null || saveGateway0.length() <= 0) {
                    return;
                }
                params0.put("access_token", accessToken);
                params0.put("action", "get_info");
                params0.put("path", sourcePaths.get(position));
                final String finalFileName = fileName;
                HSOkHttp.getInstance().get(saveGateway0 + "/rest/1.0/file", params0, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("mtime")) {
                            try {
                                long mtime = Long.valueOf(response.get("mtime").toString());
                                String img_time = ToolUtils.isEmpty(String.valueOf(mtime)) ? "" : ToolUtils.dateToString(mtime * 1000, "yyyy-MM-dd HH:mm");
                                showDetaiMessage(img_time, pathW100, finalFileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ToastUtil.showShortToast(R.string.get_img_fail);
                    }
                });

                break;
            case R.string.h100:
                // H100 needs a source path at position that contains a slash; otherwise no request
                // is sent and the panel keeps its old text.
                if (sourcePaths != null && position < sourcePaths.size()) {
                    String path = sourcePaths.get(position);
                    if (path != null && path.contains("/")) {
                        final String pathH100 = path;
                        final String fileNameH100 = path.substring(path.lastIndexOf("/") + 1);
                        Log.d("jwfrenametest", "goActivity copy: nameH100 " + fileNameH100 + "   pathW100  " + pathH100);
                        String tocken = ToolUtils.getH100Token();
                        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                        final Map<String, String> params = new HashMap<>();

                        if (saveGateway == null || saveGateway.length() <= 0) {
                            return;
                        }
                        String encodedPath = null;
                        try {
                            encodedPath = URLEncoder.encode(sourcePaths.get(position), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // When HSH100Util.isH100NewVersion accepts the version string,
                        // get_picture_information is asked for and parsed by Gson into
                        // HSImageInfoBean for the full panel; otherwise get_info fills the short
                        // panel.
                        if (HSH100Util.isH100NewVersion(HSImageDetailActivity.this, "V1.1.0_Build_170913")) {
                            params.put("access_token", tocken);
                            params.put("action", "get_picture_information");
                            params.put("path", encodedPath);
                            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    String s = response.toString();
                                    Gson gson = new Gson();
                                    String imageTime = "";
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                    try {
                                        final HSImageInfoBean imgBean = gson.fromJson(s, HSImageInfoBean.class);
                                        Long mtime = new Long(imgBean.getMtime());
                                        imageTime = format.format(new Date(mtime * 1000));
                                        if (!ToolUtils.isEmpty(imgBean.getDate())) {
                                            // The capture date loses its last colon-separated
                                            // field, so a time of 12:30:45 is shown as 12:30.
                                            String datTime = imgBean.getDate().substring(0, imgBean.getDate().lastIndexOf(":"));
                                            imgBean.setDate(datTime);
                                        }
                                        showH100DetailMessage(imgBean, pathH100, fileNameH100, imageTime);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    ToastUtil.showShortToast(R.string.get_img_fail);
                                    HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                }
                            });

                        } else {
                            params.put("access_token", tocken);
                            params.put("action", "get_info");
                            params.put("path", encodedPath);
                            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    if (response.has("mtime")) {
                                        try {
                                            long mtime = Long.valueOf(response.get("mtime").toString());
                                            String img_time = ToolUtils.isEmpty(String.valueOf(mtime)) ? "" : ToolUtils.dateToString(mtime * 1000, "yyyy-MM-dd HH:mm");
                                            showDetaiMessage(img_time, pathH100, fileNameH100);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    ToastUtil.showShortToast(R.string.get_img_fail);
                                    HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                }
                            });
                        }
                    }
                }
                break;
            case R.string.local:
            case R.string.udisk:
                // Local and USB: the time starts as the file's last-modified time and is replaced
                // by the EXIF DateTime when it parses, the yyyy:MM:dd HH:mm:ss form reformatted as
                // yyyy-MM-dd HH:mm. A missing tag makes parse throw, and the last-modified time
                // stays.
                String path = sourcePaths.get(position);
                File file = new File(path);
                String name = file.getName();
                String time = ToolUtils.dateToString(file.lastModified(), "yyyy-MM-dd HH:mm");
                try {
                    ExifInterface exifInterface = new ExifInterface(path);
                    String time_tmp = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    KLog.e("exif", time_tmp);
                    java.util.Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(time_tmp);
                    time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                } catch (IOException | StackOverflowError e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showDetaiMessage(time, path, name);
                break;
        }

    }

    private static final int SHAREPIC = 0x56CE;

    /**
     * Downloads a device image into FILE_CACHE for sharing and reports through SHAREPIC messages:
     * percentages clamped to 0 to 100, 101 when done and -1 on failure. Every report stops once
     * the share dialog has been cancelled.
     */
    public void downloadPicToShare(final String url, final String picName) {
        String savePath = HSApplication.FILE_CACHE;
        HSOkHttp.getInstance().download(HSImageDetailActivity.this, url, savePath, picName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                if (!isCancelPicShare) {
                    Message message = new Message();
                    message.what = SHAREPIC;
                    message.arg1 = 101;
                    mHandler.sendMessage(message);
                    // The finished file is shared directly from the download callback.
                    SharePicToOther(downloadFile.getAbsolutePath());
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

                if (!isCancelPicShare) {
                    // For example 300 of 1200 bytes gives 25; values outside 0 to 100, such as
                    // those from a total of 0, are clamped.
                    int progress = Math.round((float) currentBytes / totalBytes * 100.0f);
                    if (progress < 0) {
                        progress = 0;
                    }
                    if (progress > 100) {
                        progress = 100;
                    }
                    Message message = new Message();
                    message.what = SHAREPIC;
                    message.arg1 = progress;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onProgressWithSpeed(long progress, long total, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                if (!isCancelPicShare) {
                    isShare = false;
                    Message message = new Message();
                    message.what = SHAREPIC;
                    message.arg1 = -1;
                    mHandler.sendMessage(message);
                    Log.e("download", "onFailure: " + error_msg);
                    ToastUtil.showShortToast(getString(R.string.download_fail));
                }
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3333 returns from the settings screen opened by h100DownloadToMobile; on RESULT_OK the
        // saved items are queued again into OFFLINE_SPACE.
        if (requestCode == 3333) {
            if (resultCode == RESULT_OK) {
                h100DownloadToMobile(this,fileItemsList,HSApplication.OFFLINE_SPACE);
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The read and write grants of the returned storage-access URI are made persistent and the
        // URI is stored, so later USB deletes and renames find it; this call needs API 19, hence
        // the annotation.
        this.getContentResolver().takePersistableUriPermission(uri, takeFlags);
        HikistorSharedPreference.getInstance().setDiskUri(uri.toString());
        // 5003 resumes the delete started in deleteFile, and 5004 repeats the USB rename with the
        // saved name.
        if (5003 == requestCode) {
            if (mViewPager.deleteCurrentPath()) {
                this.sourcePaths.remove(position);
                mHandler.sendEmptyMessage(10);
            } else {
                mHandler.sendEmptyMessage(20);
            }
        }else if (5004 == requestCode){
            renamePic(newPicName,true);
        }
    }

    /**
     * Prepares copy or move. For H100 the file info is fetched, the single item replaces the
     * application's operation list and GO_SELECT_LOCATION opens the location picker; for local and
     * USB the item is built from the File and added to that list, and no picker is opened here.
     */
    private void goActivity(HSFileManager.FileOperationType type) {
        switch (device) {
            case R.string.w100:
                break;
            case R.string.h100:
                HSFileItemForOperation fileItem = new HSFileItemForOperation();
                HSFileItem item = new HSFileItem();
                String path = sourcePaths.get(position);
                Log.d("jwfrenametest", "goActivity copy: " + path);
                item.setFilePath(path);

                String token = ToolUtils.getH100Token();
                String gatewayUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> params = new HashMap<>();

                if (ToolUtils.isEmpty(gatewayUrl)) {
                    return;
                }
                params.put("access_token", token);
                params.put("action", "get_info");
                try {
                    params.put("path", URLEncoder.encode(path, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HSH100OKHttp.getInstance().get(gatewayUrl + "/rest/1.0/file", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("size")) {
                            try {
                                long size = Long.valueOf(response.get("size").toString());
                                String name = path.substring(path.lastIndexOf("/") + 1);
                                item.setFileName(name);
                                item.setExtraName(name.substring(name.lastIndexOf(".") + 1));
                                item.setFileSize(size);

                                fileItem.setFileItem(item);
                                HSApplication.getInstance().clearFileItem();
                                HSApplication.getInstance().addFileItem(fileItem);
                                Message message = android.os.Message.obtain();
                                message.what = GO_SELECT_LOCATION;
                                message.obj = type;
                                mHandler.sendMessage(message);
                                Log.d("jwfrenametest", "goActivity copy: name " + name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ToastUtil.showShortToast(R.string.get_img_fail);
                        HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                    }
                });

                break;
            case R.string.local:
            case R.string.udisk:
                HSFileItemForOperation operation = new HSFileItemForOperation();
                HSFileItem itemOperation = new HSFileItem();
                File file = new File(paths.get(position));
                itemOperation.setFilePath(paths.get(position));
                itemOperation.setFileName(file.getName());
                itemOperation.setFileSize(file.length());
                itemOperation.setModifyDate(file.lastModified());
                operation.setFileItem(itemOperation);
                HSApplication.getInstance().addFileItem(operation);
                break;
        }
    }

    /**
     * True when the free space of external storage is at least filesize bytes, so equal sizes
     * pass; otherwise a no-space dialog is shown on the given context and false is returned.
     */
    public static boolean isHasSpace(Context context, long filesize) {
        long space = FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath());
        if (space < filesize) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(context.getString(R.string.copy_fail_no_free))
                    .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Queues the items in the transfer download database toward path. With the Wi-Fi-only setting
     * on, mobile data opens a dialog whose settings button comes back as 3333, Wi-Fi queues, and
     * other network types do nothing; with it off any active network queues, and with no network
     * nothing happens.
     */
    public void h100DownloadToMobile(final Context mContext, List<HSFileItemForOperation> fileItemList, final String path) {
        boolean isH100Download = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        // 获取网络连接管理对象
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi only transfers: ask before downloading over mobile data
        if (isH100Download) {
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    // 移动网络
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.no_wifi_tip1));
                        builder.setPositiveButton(mContext.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(mContext, HSHardwareAndDeviceActivity.class), 3333);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The dialog is not shown on an activity that is finishing or destroyed.
                        if (isFinishing() || isDestroyed()) return;
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI: //wifi
                        HSH100DBTransferDownloadManager downloadManager = new HSH100DBTransferDownloadManager();
                        downloadManager.saveData(mContext, fileItemList, path);
                        AddTaskToast.makeText(R.string.add_task_tip, 3).show();
                        break;
                }
            }
        } else {
            if (networkInfo != null) {
                HSH100DBTransferDownloadManager downloadManager = new HSH100DBTransferDownloadManager();
                downloadManager.saveData(mContext, fileItemList, path);
                AddTaskToast.makeText(R.string.add_task_tip, 3).show();
            }
        }
    }
}
