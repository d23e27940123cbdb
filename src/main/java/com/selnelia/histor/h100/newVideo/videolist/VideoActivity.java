/*
 * Runs the video list screen as the View side of a contract with VideoListContract.Presenter. The
 * activity builds the layout and forwards user actions to the presenter. The presenter calls back
 * through the View methods to switch between the loading, empty, failure and content states, to
 * turn edit mode on and off, and to report delete progress. Setup runs in a fixed order inside
 * initView: the presenter is created there before the filter window, which uses it as its select
 * listener, and before the grid adapter, which reads presenter.getData(). A two-column grid, a
 * fast scroller, a letter index bar, drag-to-select touch handling and a pull-down header of
 * recently played videos all share the fields mode, isEdit, isSliding and ignoreClick. The sort
 * mode is stored in shared preferences per device serial number, and the recently played strip is
 * reloaded whenever an EventBus "saveRecord" string event arrives.
 */
package com.selnelia.histor.h100.newVideo.videolist;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.VideoRecordBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.newVideo.data.VideoDataRepository;
import com.selnelia.histor.h100.newVideo.data.adapter.FilteredVideoAdapter;
import com.selnelia.histor.h100.newVideo.data.adapter.NewVideoAdapter;
import com.selnelia.histor.h100.newVideo.data.adapter.VideoRecordAdapter;
import com.selnelia.histor.h100.newVideo.fiterwindow.VideoFilterWindow;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.h100.newVideo.pullextand.ExtendListHeader;
import com.selnelia.histor.h100.newVideo.pullextand.PullExtendLayout;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.activities.HSOfflineDownloadActivity;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.filebrowser.DragSelectTouchListener;
import com.selnelia.histor.ui.video.HSAPlayerActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HeaderBar;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.IndexBar;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileOperationUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.ShareAndDownloadFileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UmAppUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IFileMoreOnClick so that a per-item more button reaches the presenter, and
 * OnOffsetChangedListener so that collapsing the app bar fades the toolbar title and turns pull
 * refresh on or off.
 */
public class VideoActivity extends Activity implements VideoListContract.View, IFileMoreOnClick,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * Prefix of the shared-preferences key for the sort mode. HSDeviceInfo.CURRENT_SN is appended
     * at every read and write, so each device keeps its own sort order.
     */
    public static final String spName = "video_sort_mode";
    private final String tag = "zyqvideoMVP";
    VideoFilterWindow videoFilterWindow;
    ImageView editMode;
    ImageView filterVideo;
    ImageView sortByTime;
    ImageView sortByName;
    TaskStatusView upload;
    LinearLayout llNewVerticalOperation;
    TextView tvReload;
    TextView tvCopy3;
    TextView tvMove3;
    TextView tvDeleted3;
    TextView tvDownLoad3;
    TextView tvMore3;
    TextView bigTitle;
    TextView tvTitle;
    TextView search;
    TextView clearHistory;
    ImageView back;
    VideoListContract.Presenter presenter;
    /**
     * Current sort mode as an HSModeType value. It is read from preferences in
     * initFilterRelatedView and overwritten by setMode. The sort buttons compare against it to
     * decide which way to toggle.
     */
    int mode;
    TextView selectAll, cancel;
    HSDeleteDialog delDialog;
    private IndexBar indexBar;
    /**
     * Set to true when the user starts dragging and back to false only at SCROLL_STATE_IDLE, so it
     * stays true while a fling settles. onDataReceived skips notifyDataSetChanged while it is set.
     */
    private boolean isSliding = false;//是否在滑动

    private HeaderBar toolbar;
    private AppBarLayout appBarLayout;
    private View llRight;
    /**
     * Endpoints of the title colour fade in onOffsetChanged: transparent when the app bar is fully
     * expanded, the dark colour once it has collapsed by the full range.
     */
    private int startColor;
    private int endColor;
    private View mView;
    private LayoutInflater mInflater;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private RecyclerView recyclerView;
    private NewVideoAdapter mH100IBaseAdapter;
    /**
     * Multi-select state. Only setEdit writes it. The click, touch, offset and title-count code
     * all read it, so it must change through setEdit to keep the bars and buttons consistent.
     */
    private boolean isEdit;
    private Activity mContext;
    private TextView tvLoadTip;
    private ImageView imgLoadTip;
    private View llContent;
    private RelativeLayout mLoadDataTipsLayout;
    private String newName;
    /**
     * Set to true when a pull refresh starts, and cleared by stopRefreshing and loadDataFail.
     */
    private boolean isRefreshing = false;
    private UploadMenu uploadMenu;
    protected HSFileManager.FileTypeFilter fileTypeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
    private PullExtendLayout pullExtendLayout;
    private VerticalRecyclerViewFastScroller fastScroller;
    private View mLetterHintView;
    private PopupWindow mOperationInfoDialog;
    private FilteredVideoAdapter filteredVideoAdapter;
    /**
     * Device list from the launching intent's "mDeviceList" extra. It is null when that extra is
     * missing.
     */
    private ArrayList<Integer> mDeiviceList;
    /**
     * Taken from the "currentItem" extra, defaulting to 0. getAimDeviceType returns it, and the
     * rename dialog compares it with R.string.h100 before it renames anything.
     */
    private int currentDevice;

    //extend
    ExtendListHeader listHeader;
    /**
     * Found by the same view id, R.id.extend_header, as listHeader. initPullExtend uses this
     * reference to give the header's list a horizontal layout.
     */
    private ExtendListHeader extendHeader;
    private RecyclerView rvExtendHeader;
    RecyclerView videoRecordRecyclerView;
    /**
     * Recently played entries. parseJasonToList replaces the reference rather than refilling the
     * list, so the adapter only sees new entries when refresh is handed the new list.
     */
    private List<VideoRecordBean> videoRecordBeanList;
    VideoRecordAdapter videoRecordAdapter;

    private VideoRecordAdapter extendAdapter;

    /**
     * One-shot flag. A touch that closes the filter window sets it, and the next item click clears
     * it and returns without opening anything. Without it, the tap that closed the window would
     * also open a video.
     */
    private boolean ignoreClick = false;
    /**
     * Start point of the current edit-mode gesture. ACTION_DOWN records it only while isEdit is
     * true, and ACTION_MOVE measures drift from it to tell a scroll from a drag-select.
     */
    protected float downX = 0, downY = 0;
    /**
     * Classification of the current gesture: true means a vertical scroll, false means a sideways
     * drag that should start range selection.
     */
    protected boolean bScroll = true;
    /**
     * Drag-select helper that reports selected ranges back through onSelectChange. The long-click
     * and move handlers set its start position.
     */
    protected DragSelectTouchListener touchListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.e(tag, "onCreate");
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy. onMainThread receives the posted String
        // events while the activity is alive.
        EventBus.getDefault().register(this);
        // currentItem defaults to 0 when absent. getIntegerArrayListExtra returns null when
        // "mDeviceList" is absent.
        currentDevice = getIntent().getIntExtra("currentItem", 0);
        mDeiviceList = getIntent().getIntegerArrayListExtra("mDeviceList");
        videoRecordBeanList = new ArrayList<>();
        // initView creates the presenter, so it must run before presenter.start(), which would
        // otherwise hit a null reference.
        initView();
        presenter.start();
        new Handler();
        HSH100Util.offlineToast(this);
        StatusBarUtil.setStatusBarColor(VideoActivity.this, R.color.white);
        StatusBarUtil.StatusBarLightMode(VideoActivity.this,true);

    }

    @Override
    public void onNewIntent(Intent intent) {
        KLog.e(tag, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KLog.e(tag, "onResume");
        //友盟统计Activity
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        ((ShareAndDownloadFileUtil.onShouldQuitEditModeListener) presenter).onFileActivityCancel();

        // Only on the first resume, while onResumeTime is still 0, and only in either name sort
        // mode, the index bar's scrollbar is hidden two seconds later. Later resumes leave it
        // alone.
        if (onResumeTime == 0 && (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    indexBar.hideScrollbar();
                }
            }, 2000);
        }
        // Counts resumes so that the delayed hide above runs once per activity instance.
        onResumeTime++;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String event) {
        if ("saveRecord".equals(event)) {
            parseJasonToList();
            if (videoRecordBeanList != null && videoRecordBeanList.size() > 0) {
                listHeader.setRecord(true);
                videoRecordAdapter.refresh(videoRecordBeanList);
            } else {
                listHeader.setRecord(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计Activity
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is set to null after stop so that the handlers that check for null, such
        // as back press, refresh and item clicks, do nothing after destruction.
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Number of onResume calls so far. onResume checks it for 0 and then increments it.
     */
    int onResumeTime = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.i("zyqUtil", "");
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result are handled entirely by the presenter.
        presenter.onViewActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Builds the screen in an order the later steps depend on. The content view is set first, then
     * the loading views, then the presenter. The filter views come before the list views because
     * the list code reads mode and the filter window. The title and bottom bars come next, and the
     * record header last.
     */
    private void initView() {
        mInflater = LayoutInflater.from(this);
        mContext = this;
        mView = mInflater.inflate(R.layout.new_video_activity, null);
        // A touch on the root view while the filter window is open closes the window and consumes
        // the touch. Any other touch returns false and falls through to normal handling.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KLog.i(tag, "Activity root View onTouchEvent");
                if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                    videoFilterWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        toolbar = mView.findViewById(R.id.toolbar);
        appBarLayout = mView.findViewById(R.id.app_bar_layout);
        // Every collapse or expand offset of the app bar reaches onOffsetChanged in this activity.
        appBarLayout.addOnOffsetChangedListener(this);
        startColor = ContextCompat.getColor(this, R.color.transparent);
        endColor = ContextCompat.getColor(this, R.color.C_2D2D2D);

        // The view is inflated manually and set here, before the activity-level findViewById calls
        // in the init methods below, which would return null without it.
        setContentView(mView);
        llContent = mView.findViewById(R.id.ll_content);
        llContent.setVisibility(View.VISIBLE);
        // The upload menu is attached and shown now. setEdit hides it in edit mode and shows it
        // again afterwards, and onFrameReceived shows it after data arrives.
        uploadMenu = new UploadMenu.Builder()
                .attachToActivity(this)
                .Inx(2)
                .build();
        uploadMenu.show();
        initLoadingDataView();
        // Starts in the loading state, and the presenter later calls hideLoadingData, showNoData
        // or loadDataFail to leave it.
        showLoadingData();
        VideoDataRepository repository = new VideoDataRepository(this);
        // The presenter must exist before initFilterRelatedView casts it to the filter window's
        // select listener and before initRecyclerViewRelatedView passes presenter.getData() to the
        // adapter.
        presenter = new VideoListPresenter(repository, this);
        // Must run before initRecyclerViewRelatedView, which calls setMode with the mode read here
        // and hands videoFilterWindow to the pull layout.
        initFilterRelatedView();
        initRecyclerViewRelatedView();
        initTopTitleView();
        initBottomBar();
        initDeleteDialog();
        initListHeaderRelatedView();
    }


    /**
     * Wires the recently played strip. Clearing history empties the stored records, and tapping an
     * entry opens that file in the player. The strip is shown only when stored records exist.
     */
    private void initListHeaderRelatedView() {
        listHeader = findViewById(R.id.extend_header);
        clearHistory = listHeader.getTvClearHistory();
        // Deletes every stored record and hides the strip. The in-memory list and the adapter are
        // left as they are until the next "saveRecord" event reloads them.
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KLog.e("zyqpl", "清除历史记录按钮被点击了");
                VideoRecordHelper.deleteAll(VideoActivity.this);
                listHeader.setRecord(false);
            }
        });
        videoRecordRecyclerView = listHeader.getRecyclerView();
        parseJasonToList();
        if (videoRecordBeanList != null && videoRecordBeanList.size() > 0) {
            listHeader.setRecord(true);
        } else {
            listHeader.setRecord(false);
        }
        // The adapter receives the list as loaded just above. Later reloads reach it through
        // refresh in onMainThread.
        videoRecordAdapter = new VideoRecordAdapter(getContext(), videoRecordBeanList);
        videoRecordRecyclerView.setAdapter(videoRecordAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        videoRecordRecyclerView.setLayoutManager(manager);
        videoRecordAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e("zyqpl", "头部item被点击");
                // Adapter position of the tapped child, used as an index into videoRecordBeanList,
                // so that list has to match what the adapter is showing.
                int pos = videoRecordRecyclerView.getChildAdapterPosition(v);
                VideoRecordBean videoRecordBean = videoRecordBeanList.get(pos);
                Intent intent = new Intent(VideoActivity.this,HSAPlayerActivity.class);
                // The player gets the recorded file item, plus a flag saying the launch came from
                // the history strip.
                intent.putExtra("singleFileItem",videoRecordBean.getFileItem());
                intent.putExtra("isFromVideoRecord",true);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the stored sort mode for the current device, defaulting to 0. It then sets the two
     * sort icons and their selected state to match, and creates the filter window with the
     * presenter as its select listener.
     */
    private void initFilterRelatedView() {
        //初始化排序模式
        mode = (int) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, 0);
        videoFilterWindow = new VideoFilterWindow(getContext(), mode);
        videoFilterWindow.setOnSelectListener((VideoFilterWindow.OnSelectListener) presenter);
        filterVideo = findViewById(R.id.filter);
        filterVideo.setOnClickListener(onClickListener);
        sortByTime = findViewById(R.id.sort_time);
        sortByName = findViewById(R.id.sort_name);
        sortByTime.setOnClickListener(onClickListener);
        sortByName.setOnClickListener(onClickListener);

        videoFilterWindow.setRecordMode(mode);
        // Example: a stored TimeMode shows the time icon pointing down and selects it, while a
        // stored TimeModeOrder shows the icon pointing up.
        if (mode == HSModeType.TimeMode.getModeType()) {// 降序
            sortByTime.setImageResource(R.drawable.sort_time_down);
            sortByTime.setSelected(true);
            sortByName.setSelected(false);
        } else if (mode == HSModeType.TimeModeOrder.getModeType()) {// 升序
            sortByTime.setImageResource(R.drawable.sort_time_up);
            sortByTime.setSelected(true);
            sortByName.setSelected(false);
        } else if (mode == HSModeType.NameMode.getModeType()) {
            sortByName.setImageResource(R.drawable.sort_name_up);
            sortByName.setSelected(true);
            sortByTime.setSelected(false);
        } else {
            sortByName.setImageResource(R.drawable.sort_name_down);
            sortByName.setSelected(true);
            sortByTime.setSelected(false);
        }

    }

    /**
     * Creates a new dialog on every call. showDeleteingDialog calls it again so each delete run
     * starts from fresh progress. Cancel asks the presenter to stop deleting before the dialog
     * closes.
     */
    private void initDeleteDialog() {
        delDialog = new HSDeleteDialog(this);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelSelectedFileDeleting();
                delDialog.dismiss();
            }
        });
    }

    /**
     * Binds the edit-mode bottom bar. Copy, delete, download and more each forward straight to the
     * presenter.
     */
    private void initBottomBar() {
        llNewVerticalOperation = findViewById(R.id.ll_new_vertical_operation);
        tvCopy3 = findViewById(R.id.tv_copy3);
        tvCopy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBottomCopyClicked();
            }
        });
        tvMove3 = findViewById(R.id.tv_move3);
        // Move starts disabled and gets no listener. setBottomButtonEnabledState never re-enables
        // it.
        tvMove3.setEnabled(false);
        tvDeleted3 = findViewById(R.id.tv_delete3);
        tvDeleted3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDeleteButtonClicked();
            }
        });
        tvDownLoad3 = findViewById(R.id.tv_download3);
        tvDownLoad3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBottomDownloadClicked();
            }
        });
        tvMore3 = findViewById(R.id.tv_more3);
        tvMore3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBottomMoreClicked();
            }
        });
    }

    /**
     * Finds the loading spinner and the tip-with-reload layout and hides both. After this,
     * showLoadingData, hideLoadingData, showNoData and loadDataFail each leave exactly one of
     * loading, tip or llContent visible.
     */
    private void initLoadingDataView() {
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_load);
        mLoadImg = (ImageView) mView.findViewById(R.id.img_load);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.rl_load_data_tip);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the two-column grid with its fast scroller, letter index bar, click, touch and
     * drag-select listeners, and the scroll-state handling. It ends by applying the current sort
     * mode through setMode.
     */
    private void initRecyclerViewRelatedView() {
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        mH100IBaseAdapter = new NewVideoAdapter(mContext, presenter.getData(), isEdit, fileTypeFilter);
        mH100IBaseAdapter.setHasFooter(false);
        recyclerView.setAdapter(mH100IBaseAdapter);
        // Two columns. The application context is used here rather than the activity.
        final GridLayoutManager manager = new GridLayoutManager(mContext.getApplicationContext(), 2);
        //针对 footer设置 spanSize大小
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A footer cell spans both columns, and every other cell spans one. Example: with
                // a footer and 7 items, position 6 returns 2 and positions 0 to 5 return 1. Footer
                // is off at this point, so every cell starts at span 1.
                return mH100IBaseAdapter.isHasFooter() && i == mH100IBaseAdapter.getItemCount() - 1 ? 2 : 1;
            }
        };
        // Caches span indexes so that GridLayoutManager does not recompute them from position 0 on
        // every layout.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        manager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        // The pull layout needs the same grid manager the list uses.
        initPullExtend(manager);


        // set fastscroller
        fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setPositionListener(new VerticalRecyclerViewFastScroller.OnPositionListener() {
            @Override
            public void onPosition(int index) {
                // Fast scroller drags are reported as an index, and the presenter decides what to
                // do with it.
                presenter.onFastScollerOnPosition(index);
            }
        });
        // The fast scroller follows the list's scroll position through its own listener.
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        //set indexbar
        indexBar = (IndexBar) mView.findViewById(R.id.name_sidebar);
        SectionTitleIndicator sectionTitleIndicator = (SectionTitleIndicator) mView.findViewById(R.id.fast_scroller_section_title_indicator);
        fastScroller.setSectionIndicator(sectionTitleIndicator);
        indexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                showLetterHintDialog(s);
                // Each letter change both updates the hint popup and asks the presenter to scroll
                // the list to that letter.
                presenter.onIndexBarTouchingLetterChanged(s, recyclerView);
            }

            @Override
            public void onTouchingStart(String s) {
                showLetterHintDialog(s);
            }

            @Override
            public void onTouchingEnd(String s) {
                // hideLetterHintDialog dereferences mOperationInfoDialog, so a touch end is
                // expected only after a touch start has created it.
                hideLetterHintDialog();
            }
        });

        // Item click handling. An open filter window is closed and nothing else happens. A click
        // right after a touch that closed the window is skipped once through ignoreClick. Without
        // a network a toast appears. Otherwise the position goes to the presenter.
        mH100IBaseAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.i(tag, "onCLick");
                if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                    KLog.e(tag, "dismiss");
                    videoFilterWindow.dismiss();
                } else {
                    if (ignoreClick) {
                        ignoreClick = false;
                        return;
                    }
                    if (HSWIFIUtil.isConnectNetwork(VideoActivity.this)) {
                        int pos = recyclerView.getChildAdapterPosition(v);
                        KLog.e("zyqTouch", " position : " + pos);
                        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view
                        // that is not bound, so such clicks are dropped.
                        if (pos >= 0) {
                            if (presenter != null) {
                                presenter.onRecyclerViewItemClicked(v, pos, isEdit, mContext);
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(getString(R.string.phone_network_error));
                    }
                }

            }
        });

        // Runs before the click listener. It closes the filter window on down and up, and in edit
        // mode decides whether a move is a scroll or a drag-select. It always returns false so
        // clicks and long clicks still fire.
        mH100IBaseAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action removes the pointer index bits, so the DOWN, MOVE and UP cases
                // match even when several fingers are involved.
                final int action = MotionEventCompat.getActionMasked(event);

                int currentPosition = recyclerView.getChildAdapterPosition(v);
                KLog.e("zyqTouch", "action : " + action + " , position : " + currentPosition);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture clears the skip flag. It is set again only if this
                        // gesture closes the filter window.
                        ignoreClick = false;
                        //拦截关闭弹出框点击事件
                        if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                            videoFilterWindow.dismiss();
                            ignoreClick = true;
                        }
                        if (isEdit) {//在编辑模式下才会记录初始点的坐标
                            downX = event.getX();
                            downY = event.getY();
                            bScroll = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isEdit) {
                            // Direction of the drift: positive x means the finger moved right.
                            boolean isSlideToRight = event.getX() - downX > 0 ? true : false;
                            float distanceX = Math.abs(event.getX() - downX);
                            float distanceY = Math.abs(event.getY() - downY);
                            // A move event with no drift at all changes nothing.
                            if (distanceY != 0 || distanceX != 0) {
                                // A move counts as a scroll when vertical drift is at least 0.5 px
                                // and horizontal drift at most 10 px. Example: down at (100,200)
                                // and move to (130,200) gives dx 30 and dy 0, so it is not a
                                // scroll and drag-select starts.
                                if (0.5 <= distanceY && distanceX <= 10) {
                                    bScroll = true;
                                } else {
                                    bScroll = false;
                                }
                                if (!bScroll) {
                                    // Drag-select starts at the neighbouring item: the one before
                                    // when moving right, the one after when moving left. Example:
                                    // on item 5 moving right, the start is 4.
                                    touchListener.setStartSelectPosition(isSlideToRight ? currentPosition - 1 : currentPosition + 1);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //拦截关闭弹出框点击事件
                        if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                            KLog.e(tag, "dismiss");
                            videoFilterWindow.dismiss();
                            KLog.i(tag, "收起了弹出框");
                            ignoreClick = true;
                        }
                        break;
                }
                // Returning false lets the event continue to the item's click and long-click
                // handling.
                return false;
            }
        });
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                KLog.e("zyqTouch", start + " " + end + " " + isSelected);
                // The adapter flips the range from start to end, and the title count is taken from
                // the size of the shared operation selection rather than from the range.
                mH100IBaseAdapter.selectRangeChange(start, end, isSelected);
                showCurrentSelectedVideoAmount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        });

        // Long click starts selection at the pressed item and tells the presenter. While the
        // filter window is open, the long click is consumed without any action.
        mH100IBaseAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (videoFilterWindow.isShowing()) {
                    return true;
                }
                int pos = recyclerView.getChildAdapterPosition(v);
                KLog.e("zyqTouch", " position : " + pos);
                touchListener.setStartSelectPosition(pos);
                presenter.onRecyclerViewItemLongClicked(pos);
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // The index bar gets every scroll state so it can show or hide itself with
                // scrolling.
                indexBar.onRecyclerViewScrollStateChange(newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // 视图已经停止滑动
                        KLog.i("jwf", "视图已经停止滑动");
                        isSliding = false;
                        // Glide is resumed only on the main thread and while the activity is not
                        // finishing. Both the idle and dragging states resume requests.
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        if (presenter != null) {
                            // The presenter receives the layout manager once scrolling stops, so
                            // it can work from the now-visible range.
                            presenter.onRecyclerViewStataChangedToIdle(manager);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isSliding = true;
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        break;
                }
            }
        });

        // Applies the mode read in initFilterRelatedView to the fast scroller and index bar. Both
        // have just been found above, which setMode needs.
        setMode(mode);
    }


    /**
     * Replaces the list reference with all stored records. Callers must hand the new list to the
     * adapter themselves.
     */
    private void parseJasonToList() {
        videoRecordBeanList = VideoRecordHelper.obtainAll(this);
    }

    /**
     * Connects the pull-down header to the grid and the filter window, and makes a pull trigger a
     * presenter refresh. stopRefreshing or onFrameReceived later ends the spinner.
     */
    private void initPullExtend(GridLayoutManager manager) {
        pullExtendLayout = mView.findViewById(R.id.pull_layout);
        pullExtendLayout.setPopupWindow(videoFilterWindow);
        pullExtendLayout.setGridLayoutManager(manager);
        extendHeader = mView.findViewById(R.id.extend_header);
        rvExtendHeader = extendHeader.getRecyclerView();
        // The history list inside the header scrolls horizontally.
        rvExtendHeader.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pullExtendLayout.setOnRefreshListener(new PullExtendLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UmAppUtil.onVideoEvent("latest_video");
                // The spinner is set explicitly and isRefreshing is raised before the presenter is
                // asked to reload.
                pullExtendLayout.setRefreshing(true);
                isRefreshing = true;
                if (presenter != null) {
                    presenter.onRefresh();
                }
            }
        });
    }


    private void initUploadFilePopupMenu() {
        // Opens the upload menu at entry 2 of its builder's Inx indexing.
        uploadMenu.showClick(2);
    }

    /**
     * Binds the title row. The search, back, edit and transfer buttons share onClickListener, and
     * the edit-mode buttons cancel and select-all start hidden.
     */
    private void initTopTitleView() {
        tvTitle = (TextView) findViewById(R.id.title);
        bigTitle = findViewById(R.id.tv_video);
        refreshTitle(getString(R.string.video));
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(onClickListener);
        search = findViewById(R.id.tv_search);
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(onClickListener);
        cancel = findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(onClickListener);
        selectAll = findViewById(R.id.select_all);
        // Select-all starts INVISIBLE, which keeps its space, while leaving edit mode later sets
        // it GONE.
        selectAll.setVisibility(View.INVISIBLE);
        selectAll.setText(getString(R.string.select_all));
        selectAll.setOnClickListener(onClickListener);
        editMode = findViewById(R.id.edit);
        editMode.setOnClickListener(onClickListener);//点击进入多选模式
        upload = findViewById(R.id.transfer);
        upload.setOnClickListener(onClickListener);
    }

    /**
     * Creates the popup lazily and reuses it for the whole touch. Each letter only changes the
     * text, because showAtLocation on a PopupWindow that is already showing returns without doing
     * anything.
     */
    private void showLetterHintDialog(String letter) {
        if (mOperationInfoDialog == null) {
            mLetterHintView = mInflater.inflate(R.layout.dialog_letter_hint, null);
            mOperationInfoDialog = new PopupWindow(mLetterHintView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mOperationInfoDialog.setOutsideTouchable(true);
        }
        TextView tv = (TextView) mLetterHintView.findViewById(R.id.dialog_letter_hint_textview);
        tv.setText(letter);
        // Showing is posted to the decor view's queue so it happens on a later UI pass. The null
        // check covers a touch end that dismissed and cleared the popup before the posted runnable
        // runs.
        mContext.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (mOperationInfoDialog != null) {
                    mOperationInfoDialog.showAtLocation((View) mContext.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * Sets the reference to null so the next touch start builds a new popup.
     */
    private void hideLetterHintDialog() {
        mOperationInfoDialog.dismiss();
        mOperationInfoDialog = null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ArrayList<Integer> getDeDeiviceList() {
        return mDeiviceList;
    }

    @Override
    public int getAimDeviceType() {
        return currentDevice;
    }

    @Override
    public void setPresenter(VideoListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showNoData(int code) {
        tvLoadTip.setText(getString(R.string.empty_upload));
        tvReload.setVisibility(View.VISIBLE);
        switch (code) {
            case 0:
            case 1:
                break;
            case 4:
                tvReload.setVisibility(View.GONE);
                tvLoadTip.setText(R.string.load_no_data);
                break;

        }
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        // The empty image is set after the switch, so it applies to every code.
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        tvReload.setText(getString(R.string.upload_file));
        // Replaces whatever listener loadDataFail set on the same button, so the button's action
        // follows whichever state was shown last.
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                    videoFilterWindow.dismiss();
                } else {
                    showUploadFilePopupMenu();
                }
            }
        });
    }

    @Override
    public void showLoadingData() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }


    @Override
    public void loadDataFail() {
        isRefreshing = false;
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                    videoFilterWindow.dismiss();

                } else {
                    mLoadDataTipsLayout.setVisibility(View.GONE);
                    showLoadingData();
                    if (presenter != null) {
                        presenter.onRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void showCurrentVideoAmount(int amount) {
    }

    @Override
    public void showCurrentSelectedVideoAmount(int amount) {
        if (isEdit) {
            refreshTitle(getString(R.string.selected) + "(" + amount + ")");
            setBottomButtonEnabledState(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.goBack();
        }
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void setBottomButtonEnabledState(boolean b) {
        tvCopy3.setEnabled(b);
        tvDownLoad3.setEnabled(b);
        tvDeleted3.setEnabled(b);
        tvMore3.setEnabled(presenter.isMoreEnable());
    }

    @Override
    public void setEdit(boolean edit) {
        isEdit = edit;
        mH100IBaseAdapter.refresh(presenter.getData(), isEdit);
        if (isEdit) {
            llNewVerticalOperation.setVisibility(View.VISIBLE);
            // The header is closed before pull refresh is disabled, so it cannot stay open while
            // selecting.
            pullExtendLayout.closeHeader();
            filterVideo.setEnabled(false);
            sortByName.setEnabled(false);
            sortByTime.setEnabled(false);
            search.setEnabled(false);
            pullExtendLayout.setPullRefreshEnabled(false);
            cancel.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
            upload.setVisibility(View.GONE);
            editMode.setVisibility(View.GONE);
            KLog.i(tag, "pullExtendLayout disabled");
            refreshTitle(getString(R.string.selected) + "(" + 0 + ")");
            uploadMenu.hide();
        } else {
            llNewVerticalOperation.setVisibility(View.GONE);
            pullExtendLayout.setPullRefreshEnabled(true);
            filterVideo.setEnabled(true);
            sortByName.setEnabled(true);
            sortByTime.setEnabled(true);
            search.setEnabled(true);
            cancel.setVisibility(View.GONE);
            selectAll.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            upload.setVisibility(View.VISIBLE);
            editMode.setVisibility(View.VISIBLE);
            selectAll.setText(getString(R.string.select_all));
            refreshTitle(getString(R.string.video));
            quitSelectAll();
            uploadMenu.show();


        }
    }

    /**
     * Shared click handler for the title and sort buttons. Any tap while the filter window is open
     * only closes the window, which keeps a single tap from both dismissing and acting.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                videoFilterWindow.dismiss();
            } else {
                switch (v.getId()) {
                    case R.id.tv_search:
                        if (presenter != null) {
                            // Search reads the device list from the intent again rather than from
                            // mDeiviceList. Both come from the same "mDeviceList" extra.
                            presenter.search(getIntent().getIntegerArrayListExtra("mDeviceList"));
                        }
                        break;
                    case R.id.iv_back:
                        if (presenter != null) {
                            presenter.onTopBackClicked();
                        }
                        break;
                    case R.id.cancel:
                        if (presenter != null) {
                            presenter.onTopCancelClicked();
                        }
                        break;
                    case R.id.select_all:
                        if (presenter != null) {
                            presenter.onSelectAllClicked();
                        }
                        break;
                    case R.id.edit:
                        // Edit mode is entered only when the presenter holds at least one item.
                        // With zero items a toast appears instead.
                        if (presenter.getData().size() == 0) {
                            ToastUtil.showShortToast(R.string.no_data_to_operate);//无文件可操作
                        } else {
                            presenter.selectFile();
                        }
                        break;
                    case R.id.filter:
                        // The filter button stays selected while the window is open.
                        // onFilterWindowDismiss clears it.
                        filterVideo.setSelected(true);
                        UmAppUtil.onVideoEvent("filter_click");
                        videoFilterWindow.showWindow(0, v);
                        break;
                    case R.id.sort_time:
                        // While offline, both sort buttons return at once and change neither the
                        // stored mode nor the icons.
                        if (HSH100Util.isOffline(mContext)) {
                            return;
                        }
                        // When the device passes the version check, the time button toggles the
                        // stored mode between TimeMode and TimeModeOrder based on the current mode
                        // field. This branch writes the preference, the window's record mode and
                        // the icon, but not the mode field itself.
                        if (HSH100Util.isSupportVersion(mContext, "V1.25.0")) { // 版本号在1.25以后，支持升序和降序
                            // Example: mode TimeMode stores TimeModeOrder and shows the up icon.
                            // Any other mode, including either name mode, stores TimeMode and
                            // shows the down icon.
                            if (mode == HSModeType.TimeMode.getModeType()) { //已经是降序
                                SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.TimeModeOrder.getModeType());
                                videoFilterWindow.setRecordMode(HSModeType.TimeModeOrder.getModeType());
                                sortByTime.setImageResource(R.drawable.sort_time_up);
                            } else {  //没有则 设置为降序
                                SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.TimeMode.getModeType());
                                videoFilterWindow.setRecordMode(HSModeType.TimeMode.getModeType());
                                sortByTime.setImageResource(R.drawable.sort_time_down);
                            }
                        } else {
                            // Devices that fail the version check always use TimeMode. The field
                            // is set here directly and no preference is written.
                            mode = HSModeType.TimeMode.getModeType();
                            videoFilterWindow.setRecordMode(HSModeType.TimeMode.getModeType());
                        }
                        // The name icon resets to ascending whenever time sorting is chosen, so a
                        // later name tap starts from the ascending state.
                        sortByName.setImageResource(R.drawable.sort_name_up);
                        sortByTime.setSelected(true);
                        sortByName.setSelected(false);
                        // The filter window's onSelect runs after the new mode is recorded on it.
                        // Its select listener is the presenter, registered in
                        // initFilterRelatedView.
                        videoFilterWindow.onSelect();
                        break;
                    case R.id.sort_name:
                        if (HSH100Util.isOffline(mContext)) {
                            return;
                        }
                        if (HSH100Util.isSupportVersion(mContext, "V1.25.0")) { // 版本号在1.25以后，支持升序和降序
                            // Example: mode NameMode stores NameModeReverseOrder and shows the
                            // down icon. Any other mode stores NameMode and shows the up icon.
                            if (mode == HSModeType.NameMode.getModeType()) { //已经是升序
                                SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.NameModeReverseOrder.getModeType());
                                videoFilterWindow.setRecordMode(HSModeType.NameModeReverseOrder.getModeType());
                                sortByName.setImageResource(R.drawable.sort_name_down);
                            } else {   //没有则 设置为升序
                                SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.NameMode.getModeType());
                                videoFilterWindow.setRecordMode(HSModeType.NameMode.getModeType());
                                sortByName.setImageResource(R.drawable.sort_name_up);
                            }
                        } else {
                            mode = HSModeType.NameMode.getModeType();
                            videoFilterWindow.setRecordMode(HSModeType.NameMode.getModeType());
                        }
                        // The time icon resets to descending whenever name sorting is chosen.
                        sortByTime.setImageResource(R.drawable.sort_time_down);
                        sortByName.setSelected(true);
                        sortByTime.setSelected(false);
                        videoFilterWindow.onSelect();
                        break;
                    case R.id.transfer:
                        startActivity(new Intent(mContext, HSTaskManagerActivity.class));
                        break;
                    case R.id.tv_reload:
                        showUploadFilePopupMenu();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private boolean isFilterMode = false;

    // 筛选模式下滑动到底部时加载更多
    private RecyclerView.OnScrollListener filterModeOnScrollerListener = new RecyclerView.OnScrollListener() {
        // Asks the presenter for more filtered results when a scroll state change finds the last
        // adapter position visible. The childCount check stops an empty list, where both positions
        // are -1, from matching. Example: 40 items with position 39 visible calls the presenter
        // with 39.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int itemCount = recyclerView.getAdapter().getItemCount();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int childCount = recyclerView.getChildCount();
            int lastPosition = itemCount - 1;
            if (lastVisiblePosition == lastPosition && childCount > 0) {
                KLog.e(tag, "滑动到了底部,应该加载更多");
                presenter.onRecyclerViewScrolledToBottom(lastPosition);
            }
        }
    };

    private int textColor = 0;
    /**
     * Interpolates each ARGB channel between startColor and endColor for the title fade.
     */
    private ArgbEvaluator evaluator = new ArgbEvaluator();


    @Override
    public void setMode(int mode) {
        this.mode = mode;
        fastScroller.sortModeChange(mode);
        if (mode == HSModeType.TimeMode.getModeType()) {
            indexBar.sortModeChange(HSModeType.TimeMode.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.GONE);
        } else if (mode == HSModeType.TimeModeOrder.getModeType()) {
            indexBar.sortModeChange(HSModeType.TimeModeOrder.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.GONE);
        } else if (mode == HSModeType.NameMode.getModeType()) {
            indexBar.sortModeChange(HSModeType.NameMode.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.VISIBLE);
        } else if (mode == HSModeType.NameModeReverseOrder.getModeType()) {
            indexBar.sortModeChange(HSModeType.NameModeReverseOrder.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.VISIBLE);
        } else {
            indexBar.sortModeChange(HSModeType.TimeMode.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVideoFilterPopupWindow() {
    }

    @Override
    public void hideVideoFilterPopupWindow() {
        if (videoFilterWindow.isShowing()) {
            KLog.e(tag, "dismiss");
            videoFilterWindow.dismiss();
        }
    }


    @Override
    public void setFilteredVideoFooterState(int footerState) {
        filteredVideoAdapter.setCurrentFooterState(footerState);
    }

    @Override
    public void enterSelectAll() {
        KLog.i(tag, "进入全选状态");
        selectAll.setText(getString(R.string.clear_all));
        refreshTitle(getString(R.string.selected) + "(" + presenter.getData().size() + ")");
        mH100IBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void quitSelectAll() {
        KLog.i(tag, "退出全选状态   isEdit : " + isEdit);
        if (isEdit) {
            selectAll.setText(getString(R.string.select_all));
            refreshTitle(getString(R.string.selected) + "(" + 0 + ")");
            mH100IBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the collapsed toolbar title and the large expanded title showing the same text.
     */
    private void refreshTitle(String data) {
        tvTitle.setText(data);
        bigTitle.setText(data);
    }

    @Override
    public void showPleaseSelectFileToast() {
    }

    @Override
    public void showMoreOperationDialog(String[] names) {
        DialogUtil.showOperateDialog(this, names, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dialog.dismiss();
                String s = ((TextView) view).getText().toString();
                if (getString(R.string.rename).equals(s)) {
                    // Passes the first selected item's current file name to the presenter's
                    // rename.
                    String filename = HSApplication.getInstance().getmDataForOperation().getFileItems().get(0).getFileItem().getFileName();
                    presenter.renameSelectedFile(filename);
                } else if (getString(R.string.delete).equals(s)) {
                    presenter.onDeleteButtonClicked();
                } else if (getString(R.string.shared).equals(s)) {
                    presenter.onMoreShareClicked();
                } else if (getString(R.string.add_to_baby_album).equals(s)) {
                    presenter.onMoreAddToBabyAlbumClicked();
                } else if (getString(R.string.cancel).equals(s)) {


                } else if (getString(R.string.view_details).equals(s)) {
                    FileOperationUtil.fileDetails(mContext, HSApplication.getInstance().getmDataForOperation().getFileItems().get(0).getFileItem());
                }
            }
        });
    }

    @Override
    public boolean isVideoFilterPopupWindowShowing() {
        return videoFilterWindow.isShowing();
    }

    @Override
    public void hideMorePopupWindow() {
    }

    @Override
    public void showMorePopupWindow() {
    }

    @Override
    public void showUploadFilePopupMenu() {
        initUploadFilePopupMenu();
    }

    @Override
    public void showRenameFileDialog(final String filename) {
        final RenameDialog builder = new RenameDialog(getContext(),   false, filename, RenameDialog.TYPE_RENAME);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newName = builder.getFilename();
                // Checks run in order: empty name, more than 64 characters, a RegexUtil.isReName
                // match (the toast appends RegexUtil.rename), a leading dot, and, for the h100
                // value of currentDevice, a name unchanged from the original.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                }
                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }
                // The presenter renames only when currentDevice equals R.string.h100. For any
                // other value, input that passes the checks above simply closes the dialog.
                if (currentDevice == R.string.h100) {
                    // Compares with the name without its extension. Example: for "clip.mp4",
                    // entering "clip" counts as unchanged and is rejected.
                    if (FileUtil.getFileNameNoEx(filename).equals(newName)) {
                        ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                        return;
                    }
                    presenter.renameSelectedFile(newName);
                }
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
    }

    @Override
    public void showDeleteConfirmDialog() {
        String deleteTips = "";
        if (HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.28.0")) {
            deleteTips = getString(R.string.delete_tips);
        }
        new CustomDialog.Builder(this)
                .setTitle(this.getString(R.string.delete_file_tip))
                .setMessage(deleteTips)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.onDeleteConfirmDialogPositiveButtonClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        KLog.i(tag, "显示确认删除对话框");

    }

    @Override
    public void updateDeleteProgress(int deletedTotal, int noDeleted, int totalAmount) {
        // Integer percentage truncated toward zero. Example: 3 of 8 gives 37.5, stored as 37. With
        // 0 of 0 the double quotient is NaN, which the int cast turns into 0.
        int progress = (int) (((double) deletedTotal / (double) totalAmount) * 100);
        // Updates are dropped when the dialog is not showing, for example after cancel has closed
        // it.
        if (delDialog.isShowing()) {
            delDialog.updateDelProgress(progress);
            delDialog.updateDelCount(deletedTotal, totalAmount);
        }
    }

    @Override
    public void showDeleteingDialog(int amount) {
        initDeleteDialog();
        delDialog.updateDelProgress(0);
        delDialog.updateDelCount(0, amount);
        delDialog.show();
        KLog.i(tag, "删除进度对话框显示了0/" + amount);
    }

    @Override
    public void hideDeletingDialog() {
        if (delDialog.isShowing()) {
            delDialog.dismiss();
        }
    }

    @Override
    public void showDataLoadingDialog() {
        DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancelSelectedUnloadedDataLoading();
                DialogUtil.dialog.dismiss();
            }
        });
    }

    @Override
    public void showDeleteFail() {
        // Failure and error states are shown inside the progress dialog and only while it is still
        // open.
        if (delDialog.isShowing()) {
            delDialog.delFail();
        }
    }

    @Override
    public void showDeleteError() {
        if (delDialog.isShowing()) {
            delDialog.delError();
        }
    }

    @Override
    public void showAllDeleteSuccess() {
        ToastUtil.showShortToast(R.string.delete_success);

    }

    @Override
    public void showDataLoadFailed() {
        if (!HSWIFIUtil.isConnectNetwork(this)) {
            ToastUtil.showShortToast(getString(R.string.phone_network_error));
        } else if ((boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false)) {
            ToastUtil.showLongToast(R.string.load_data_fail);
        } else {
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
        }
    }

    @Override
    public void hideLoadingData() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDataLoadFailedToast() {
        stopRefreshing();
        if (!HSWIFIUtil.isConnectNetwork(this)) {
            ToastUtil.showShortToast(getString(R.string.phone_network_error));
        } else if ((boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false)) {
            ToastUtil.showLongToast(R.string.load_data_fail);
        } else {
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
        }
    }

    @Override
    public void adapterNotifyDataSetChanged() {
        mH100IBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void stopRefreshing() {
        pullExtendLayout.setRefreshing(false);
        isRefreshing = false;
    }


    @Override
    public void onFilterWindowDismiss() {
        filterVideo.setSelected(false);
        if (mode == HSModeType.TimeMode.getModeType()) {
            sortByTime.setSelected(true);
        } else if (mode == HSModeType.TimeModeOrder.getModeType()) {
            sortByTime.setSelected(true);
        } else if (mode == HSModeType.NameMode.getModeType()) {
            sortByName.setSelected(true);
        } else {
            sortByName.setSelected(true);
        }
    }

    @Override
    public void onFrameReceived() {
        llContent.setVisibility(View.VISIBLE);
        uploadMenu.show();
        pullExtendLayout.setRefreshing(false);
        mH100IBaseAdapter.refresh(presenter.getData(), isEdit);
        KLog.e("zyqvrfs", "fastScroller.onAdapterDataChange  " + presenter.getData().size());
        if (fastScroller != null) {
            KLog.e("zyqvrfs", "fastScroller.onAdapterDataChange  " + presenter.getData().size());
            fastScroller.onAdapterDataChange(presenter.getData().size(), "video");
        }
        // Index letters are replaced only when the presenter has name headers. An empty map leaves
        // the previous letters in place.
        if (presenter.getNameHeaderList().size() > 0) {
            indexBar.setNavigators(new ArrayList<>(presenter.getNameHeaderList().keySet()));
        }
    }

    @Override
    public void onDataReceived() {
        KLog.e("zyqvrfs", "isSlideing : " + isSliding);
        if (!isSliding) {
            mH100IBaseAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fileItemForOperation) {
        presenter.onListItemMoreClicked(fileItemForOperation);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        BigDecimal scrolled = BigDecimal.valueOf(-verticalOffset);
        // Collapse range in pixels: app bar height minus toolbar height minus 20 dp. Example: 600
        // − 150 − 60 (20 dp at density 3) gives 390.
        int totalScroll = appBarLayout.getHeight() - toolbar.getHeight() - DensityUtil.dip2px(this, 20);
        BigDecimal range = new BigDecimal(totalScroll);
        // Fraction collapsed, to 8 decimal places. Example: offset −195 over range 390 gives 0.5,
        // a colour halfway between transparent and the dark colour.
        BigDecimal res = scrolled.divide(range, 8, RoundingMode.HALF_UP);
        KLog.w("onOffsetChanged", "result：" + res + " verticalOffset" + "：" + verticalOffset);
        // The fraction is capped at 1 so that offsets past the range keep the end colour instead
        // of overshooting it.
        textColor = (int) evaluator.evaluate(Math.min(res.floatValue(), 1.0f), startColor, endColor);
        KLog.w("onOffsetChanged", "textColor" + "：" + textColor);
        toolbar.getTitleView().setTextColor(textColor);
        // verticalOffset is 0 only when the bar is fully expanded, so any collapse, or edit mode,
        // disables pulling down the header.
        if (verticalOffset == 0 && !isEdit) {
            pullExtendLayout.setPullRefreshEnabled(true);
        } else {
            pullExtendLayout.setPullRefreshEnabled(false);
        }
    }


}
