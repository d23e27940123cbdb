package com.selnelia.histor.ui.activities;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSVideoFileBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100DocBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100ImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100MusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100VideoBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HSDirDetailDialog;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.HeaderBar;
import com.selnelia.histor.ui.view.LoadingDialog;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.ShareImageUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The activity itself is the callback target for clicks, disk status, delete progress, handler
 * messages and app bar offset changes, so each handler runs on this one object and shares its
 * state.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView,
        IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick,
        OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener,
        HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = "HSFileActivity";
    /**
     * Message codes must stay distinct from each other wherever they are compared against the same
     * message field.
     */
    private static final int SHOW_SOFTINPUT = 1001;
    private static final int REFRESH_PROGRESS = 0x2C;
    private static final int SHAREPIC = 22222;
    private static final int REQUEST_CODE_FILE = 2;
    private static final int PROTECT_RENAME_SUCCESS = 10001;
    /**
     * Static, so one value is shared by every instance of this activity in the process and
     * survives the activity being recreated.
     */
    public static int currentItem;
    private ImageView mCancel;
    private HeaderBar toolbar;
    private TextView tvTitle;
    private TextView tvRename;
    private TextView tvCopy;
    private TextView tvMove;
    private TextView tvFormat;
    private TextView tvDelete;
    private TextView tvFileType;
    private TextView tvCut;
    private TextView tvShare;
    /**
     * Created with the instance, so it is never null, only possibly empty.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    /**
     * Public and mutable, so code outside this class can add or remove browsers.
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();
    private TextView cancel;
    private AbsListView absListView;
    private ProgressBar progressBar;
    private TextView selectAll;
    private TextView mCount;
    private boolean fromBaby;
    private String babyAblumId;
    private boolean fromSearch;
    private TextView search;
    private LinearLayout mLinearTopNavi;
    /**
     * No initializer, so it is null until assigned; Stack.pop or peek on an empty stack throws
     * EmptyStackException.
     */
    private Stack<NaviInfo> mTopNaviInfoStack;
    private HorizontalScrollView mTopNaviScroll;
    IFileNavi fileNavi;
    private View mEditFooter;
    private ImageView mBack;
    /**
     * ButterKnife cannot inject private or static fields, so bound views keep package access; they
     * stay null until binding has run.
     */
    @BindView(R.id.edit)
    ImageView editMode;
    private EditText editText;
    private int fileCount;
    private PopupWindow moreOperatePop;
    private ShareImageUtil shareImageUtil;
    private HSSharePicDialog sharePicDialog;
    private TextView tvShare1;
    private TextView tvCopy1;
    private TextView tvDelete1;
    private View rlDiskStatus;
    private LinearLayout llDiskRootPath;
    private String diskStatus;
    /**
     * Package access is needed for ButterKnife injection; null until bound.
     */
    @BindView(R.id.rl_video_header)
    RelativeLayout rlHeader;
    /**
     * Blank final: each constructor must assign it exactly once, and the reference can never
     * change afterwards, though the list's contents still can.
     */
    final List<Map<String, Object>> cloudData;
    /**
     * A Boolean wrapper starts as null, so using it in a condition before it is assigned throws
     * NullPointerException on unboxing, unlike the primitive isEdit.
     */
    private Boolean isSelectAll;
    private boolean isEdit;
    /**
     * Null until set; unboxing it before then throws NullPointerException.
     */
    private Boolean isDelCancel;
    /**
     * Null until set; unboxing it before then throws NullPointerException.
     */
    private Boolean isCancelPicShare;
    private TextView tvCopy2;
    private TextView tvShare2;
    private TextView tvDelete2;
    private TextView tvDownload2;
    private DiskBean diskListBean;
    @BindView(2131297888)
    TextView tvCopy3;
    @BindView(2131297907)
    TextView tvDwonLoad3;
    @BindView(2131297944)
    TextView tvMove3;
    private long totalSize;
    private SupportPopupWindow sortPop;
    private int startColor;
    /**
     * Blends startColor into endColor for a fraction from 0 to 1; a fraction of 0 yields
     * startColor and 1 yields endColor.
     */
    private ArgbEvaluator evaluator;
    private int endColor;
    private View sortView;
    private int textColor;
    private ImageView imgSortName;
    private ImageView imgSortTime;
    private Runnable reDownload;
    private ImageView imgShare1;
    private ImageView imgCopy1;
    private ImageView imgMove1;
    private ImageView imgDelete1;
    private View llShare1;
    private View llCopy1;
    private View llMove1;

    private int selectCount;
    private LoadingDialog mLoadingDialog;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private boolean isShowMirror = false;
    private int indicatorWidth;

    private View moveLine;
    private View shareLine;
    private View copyLine;
    private View llVerticalOperation;
    @BindView(2131297900)
    TextView tvDelete3;
    private TextView bigTitle;
    private boolean h90Device;
    private CustomDialog.Builder restoreDiaog;
    /**
     * Package access is needed for ButterKnife injection; null until bound.
     */
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    private boolean h100IsNewVersion;

    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;
    @BindView(R.id.llbabyuploadoperate)
    LinearLayout llBabyAddOperate;
    private View llDelete1;
    private View llRight;
    @BindView(2131297941) TextView tvMore3;
    private RelativeLayout layout_progress;
    private Handler mHandler;
    private AppBarLayout appBarLayout;
    private Activity mContext;
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    private LottieAnimationView ivMusic;
    private RecyclerView recyclerView;
    private int totalNum;
    /**
     * Starts as an empty string rather than null, so it can be used before any title is assigned.
     */
    private String titleString = "";
    private String downloadDir;
    private int cloudCount;
    private int failCount;
    private boolean has_mrrior_protect;
    private boolean has_double_protect;
    private boolean has_baidu_file;
    HSFileItem fileItem;
    private FileHelper fileHelper;
    private String h100saveGateway;

    private boolean newVersion;
    private String currentPath;
    private HSDeleteDialog delDialog;
    private HSDirDetailDialog dirDetailDialog;
    private int inx;
    private int delCount;

    private int protect_rename_tag;

    private Bundle bundle;
    @BindView(2131297088)
    LinearLayout llNewVerticalOperation;
    private int bt;
    private int modeType;

    private List<HSFileItemForOperation> fileItemsList;
    private HSFileItemForOperation curHSFileItemForOperation;
    private UploadMenu uploadMenu;
    /**
     * Null until set; unboxing it before then throws NullPointerException.
     */
    private Boolean isShare;
    private HSDeleteManager mDeleteManager;
    private int currentId;

    private String h100AccessToken;
    private String w100AccessToken;
    private Intent intent;
    private boolean fromTaskGlance;
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSH100ImageBrowser mH100ImageBrowser;
    private HSH100VideoBrowser mH100VideoBrowser;
    private HSH100MusicBrowser mH100MusicBrowser;
    private HSH100DocBrowser mH100DocBrowser;
    private HSH100FileBrowser mH100FileBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100IImageBrowser mH100IImageBrowser;
    private HSH100IVideoBrowser mH100IVideoBrowser;
    private HSH100IDocBrowser mH100IDocBrowser;

    private HSH100IAllBrowser mH100IAllBrowser;

    private String protect_restore_rename_file_path;
    private String protect_restore_file_path;
    private String newName;
    /**
     * Byte counters start at zero, and long avoids overflow for totals past 2 GB.
     */
    private long fileCompleteSize = 0;
    private long filetmpSize = 0;
    private long currentByte = 0;
    private int moveTag;
    private String saveGateway;
    private int mirrorCount;
    private HSViewPager mViewPager;
    private int screenWidth;
    private boolean isAddedBabyPlu;
    View.OnClickListener onClickListener;
    PagerAdapter mPagerAdapter;
}
