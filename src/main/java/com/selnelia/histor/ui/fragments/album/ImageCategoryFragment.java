/*
 * Shows one image browser as the only page of a pager and runs the bottom action bar for the
 * images selected in it: share, copy, add to album, delete or remove, download and open-share. The
 * selection is read from the application's operation data into fileItemsList. Before most actions
 * an HSUnloadDataManager checks that every selected item is fully loaded. If one is not, it loads
 * the rest and calls dataUpdated with the operation type, which resumes that same action. Network
 * callbacks post Messages to mHandler, and handlerMessage updates progress views and dialogs, then
 * ends selection through refresh or noRequestRefresh.
 */
package com.selnelia.histor.ui.fragments.album;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.AlbumOperateBean;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSFileManager.FileOperationType;
import com.selnelia.histor.filesmodel.HSFileManager.FileTypeFilter;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.selnelia.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.selnelia.histor.h100.fileshare.FileShareManager;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.HSBabyImageAddedToAlbumActivity;
import com.selnelia.histor.ui.activities.HSImageAddedToAlbumActivity;
import com.selnelia.histor.ui.activities.HSImageAlbumActivity;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.LoadingDialog;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileOperationUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.OfflineSpaceUtil;
import com.selnelia.histor.utils.SSIVUtil;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDataUpdate so that actions can resume after missing item data loads,
 * OnReceiveMessageListener to receive the Messages posted to mHandler, and OnClickListener for the
 * action buttons found in the host activity.
 */
public class ImageCategoryFragment extends Fragment implements HSUnloadDataManager.OnDataUpdate, HandlerUtils.OnReceiveMessageListener, View.OnClickListener {

    /**
     * ButterKnife injects these five views in onCreateView and releases them through unbinder in
     * onDestroyView, so they can only be used between those two calls.
     */
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.progress_cancel)
    ImageView mCancel;
    @BindView(R.id.mContent)
    TextView mCount;
    @BindView(R.id.viewpager_content)
    HSViewPager mViewPager;
    @BindView(R.id.returnTarget)
    FrameLayout returnTaget;


    /**
     * Items the actions work on. It is assigned from the application's operation data in
     * onViewCreated, in ensureUploadPathAndCount and in dataUpdated, and findDeleteFileKind
     * removes protected entries from it.
     */
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Set in onAttach by casting the attaching context, so a host that does not implement
     * IViewChange fails there with ClassCastException.
     */
    protected IViewChange callBackViewChange;

    private View view;
    /**
     * Message codes handled by handlerMessage. Because they are switch case labels, they must
     * differ from one another and from the literal codes used there, or the switch does not
     * compile.
     */
    private static final int REFRESH_PROGRESS = 292;
    private static final int PROTECT_RENAME_SUCCESS = 293;
    private static final int REFRESH_REMOVE_SUCCESS = 295;

    private LoadingDialog mLoadingDialog;
    /**
     * Token and gateway are cached once in initData and used by the delete and share requests.
     * doH100Remove fetches its own fresh copies instead.
     */
    private String h100AccessToken;
    private String h100saveGateway;

    private static final int REFRESH_DELETE_PROGRESS = 289;
    private static final int REFRESH_DELETE_FAILED = 290;
    /**
     * Success count of the current delete batch as last reported to the handler, kept apart from
     * delCount, which the network callbacks update directly.
     */
    private int delCountH100;
    private HSDeleteDialog delDialog;
    /**
     * Static, so all instances share it. deleteH100File rebuilds it with one request parameter map
     * per file, and doH100Delete reads entry delCount + delFailCount as the next request to send.
     */
    static List<Map<String, String>> deleteParamsH100 = new ArrayList<>();
    /**
     * Set by the delete dialog's cancel button. While it is true, delete callbacks ignore their
     * responses, so no further request in the chain is sent.
     */
    private Boolean isDelCancel = false;
    /**
     * Number of delete requests in the batch, which is the size of deleteParamsH100 when the batch
     * starts.
     */
    private int totalDeleteH100;
    public Boolean isSelectAll = false;
    public boolean isEdit = false;
    /**
     * Last selection count reported through SendMessageSelectCount. The share button refuses to
     * act when it is above 9.
     */
    private int selectCount;
    /**
     * Prevents a second share from starting while one is running. getSharePic sets it, and it is
     * cleared by the ShareImageUtil finish callback, SharePicToOther, refresh, cancel and the
     * download dialog's cancel button.
     */
    private Boolean isShare = false;
    private static final int SHAREPIC = 291;
    /**
     * Successful deletions in the current batch. Together with delFailCount it gives the index of
     * the next request and decides when the batch is complete.
     */
    private int delCount = 0;
    private HSSharePicDialog sharePicDialog;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    /**
     * View mode passed to every HSUnloadDataManager this fragment creates.
     */
    private int modeType = HSModeType.TimeMode.getModeType();
    /**
     * Set by the share download dialog's cancel button. Download callbacks then cancel pending
     * HSOkHttp work instead of starting the next file.
     */
    private Boolean isCancelPicShare = false;
    /**
     * Number of share downloads expected. A share finishes when the finished downloads plus
     * failCount reach this value.
     */
    private int totalNum;
    /**
     * File count carried in arg2 of the last SHAREPIC message.
     */
    private int fileCount;
    private int failCount = 0;
    private long totalSize;
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    /**
     * Files downloaded successfully in the current share download run. Together with failCount it
     * gives the index of the next URL.
     */
    private int cloudCount = 0;
    /**
     * Sum of the lengths of the files already downloaded in this run.
     */
    private long fileCompleteSize = 0;
    /**
     * Bytes done including the file in progress: fileCompleteSize plus the highest byte count
     * reported for the current file.
     */
    private long filetmpSize = 0;
    /**
     * Highest byte count seen for the current file. It is reset to 0 when each file finishes or
     * fails, so progress for one file never moves backwards.
     */
    private long currentByte = 0;
    /**
     * Folder where share downloads are saved; new file names are made unique against it.
     */
    public String downloadDir = HSApplication.CACHE;
    /**
     * Items confirmed deleted in the current batch. The handler passes them to noRequestRefresh so
     * the browser drops exactly those items.
     */
    private List<HSFileItemForOperation> deletedList;
    /**
     * Set by findDeleteFileKind and cleared by the protect dialog buttons. deleteFile reads them
     * to choose which warning to show first.
     */
    private boolean has_double_protect;
    private boolean has_mrrior_protect;
    /**
     * Failed delete requests in the current batch.
     */
    private int delFailCount;
    private ShareImageUtil shareUtil;
    private FileTypeFilter fileTypeFilter;
    private boolean isCustomAlbum = false;
    private String albumId;
    private boolean isAddImage = false;


    /**
     * Extras from a return transition. onReenter stores them, and the exit shared element callback
     * uses them once and then sets this field to null.
     */
    private Bundle mReenterState;
    private RecyclerView recyclerView;
    /**
     * Chooses the browser constructor in initData. It is set only through the one-argument
     * constructor.
     */
    private boolean isSelectAlbumIcon;
    /**
     * Read from the activity intent in initData. It switches the fragment to the baby-album add
     * layout and makes ensureUploadPathAndCount do its work.
     */
    private boolean fromBaby = false;
    private String babyAblumId = "";
    /**
     * Cleared in onResume whenever the browser has already loaded data.
     */
    public boolean isOperate = false;

    /**
     * Handles each Message posted to mHandler. Several cases use delDialog, sharePicDialog or
     * mLoadingDialog without a null check, so those codes may only be posted after the code that
     * creates the matching dialog has run.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // arg1 is a percentage, arg2 the number done and obj the total as an Integer. For
            // example, arg2 3 and obj 10 show "(3/10)" and also update the delete dialog while it
            // is showing.
            case 40:
                int progress = msg.arg1;
                int currentCount = msg.arg2;
                int totalCount = (int) msg.obj;
                mCount.setText("(" + currentCount + "/" + totalCount + ")");
                progressBar.setProgress(progress);
                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(progress);
                    delDialog.updateDelCount(currentCount, totalCount);
                }
                break;
            // Shows the no_path toast, then leaves selection with the same setEdit(false) and
            // setAllSelected(true, false) calls that refresh uses.
            case 50:
                ToastUtil.showShortToast(R.string.no_path);
                mH100IImageBrowser.setEdit(false);
                mH100IImageBrowser.setAllSelected(true, false);
                break;
            case REFRESH_DELETE_PROGRESS:
                try {
                    int delProgress = msg.arg1;
                    delCountH100 = msg.arg2;
                    // A null obj keeps the previous total, so an early progress message that has
                    // no total does not reset it.
                    if (msg.obj != null) {
                        totalDeleteH100 = (int) msg.obj;
                    }
                    mCount.setText("(" + delCountH100 + "/" + totalDeleteH100 + ")");
                    progressBar.setProgress(delProgress);
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(delProgress);
                        delDialog.updateDelCount(delCountH100, totalDeleteH100);
                    }
                    // Every request succeeded. For example, with 4 of 4 done the dialog closes and
                    // the browser drops deletedList through sendOperateData instead of reloading
                    // everything.
                    if (delCountH100 == totalDeleteH100) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            noRequestRefresh(deletedList, null, FileOperationType.DEL);
                            ToastUtil.showShortToast(R.string.delete_success);
                            EventBus.getDefault().post("DELETE_SUCCESS");
                        }
                    } else if ((delCountH100 + delFailCount) == totalDeleteH100) {
                        // The last response was a success but some requests failed earlier. For
                        // example, 3 successes and 1 failure out of 4 toast the count 1 and then
                        // call refresh for a full reload.
                        if (delFailCount > 0) {
                            if (delDialog.isShowing()) {
                                delDialog.dismiss();
                                ToastUtil.showShortToast(String.format(getString(R.string.recycle_delete_failed), delFailCount));
                                refresh();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // arg1 is the running failure count, arg2 the success count and obj the total. The
            // dialog's error state is shown on every failure, even when more requests follow.
            case REFRESH_DELETE_FAILED:
                try {
                    delFailCount = msg.arg1;
                    delCountH100 = msg.arg2;
                    totalDeleteH100 = (int) msg.obj;

                    if (delDialog.isShowing()) {
                        delDialog.delError();
                    }

                    // The last response was a failure. For example, 2 successes and 2 failures out
                    // of 4 toast the count 2 and drop only the items in deletedList.
                    if ((delCountH100 + delFailCount) == totalDeleteH100) {
                        if (delFailCount > 0) {
                            if (delDialog.isShowing()) {
                                delDialog.dismiss();
                                ToastUtil.showShortToast(String.format(getString(R.string.recycle_delete_failed), delFailCount));
                                noRequestRefresh(deletedList, null, FileOperationType.DEL);
                            }
                        }
                    } else if (delFailCount == totalDeleteH100) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(String.format(getString(R.string.recycle_delete_failed), delFailCount));
                            noRequestRefresh(deletedList, null, FileOperationType.DEL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // arg1 is the byte percentage worked out by sendProgress, and arg2 is the number of
            // files downloaded.
            case SHAREPIC:
                int sharePercent = msg.arg1;
                fileCount = msg.arg2;
                if (sharePicDialog.isShowing()) {
                    sharePicDialog.updateDownloadProgress(sharePercent);
                }
                // All files are downloaded and the bytes reached 100%. mShareFilePaths now points
                // to the local download paths, which are handed to the share chooser.
                if (totalNum == fileCount && sharePercent == 100) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    KLog.e("mShareFilePaths: ", mShareFilePaths.toString());
                    SharePicToOther(mDownloadFilePaths);
                } else if (totalNum == fileCount + failCount && (failCount > 0 || sharePercent != 100)) {
                    // Every file has either finished or failed, and at least one failed or the
                    // bytes fell short. For example, totalNum 3 with 2 done and 1 failed switches
                    // the dialog to its error state, where the retry button is available.
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                }
                break;
            // arg1 is the number of files done. When it plus failCount reaches totalNum, the
            // loading dialog closes and sharing starts with the downloaded paths.
            case REFRESH_PROGRESS:
                int num = msg.arg1;
                if (totalNum == num + failCount) {
                    mLoadingDialog.dismiss();
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("mShareFilePaths: ", mShareFilePaths.toString());
                    SharePicToOther(mShareFilePaths);
                }
                break;
            case 100:   //重命名
                ToastUtil.showShortToast(R.string.rename_file_success);
                refresh();
                break;
            // Unlike codes 10 and 20 below, codes 101 and 102 check delDialog for null, so they
            // are safe to receive before any delete dialog exists; both always end with refresh.
            case 101:   //删除成功
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_success);
                    refresh();
                } else {
                    refresh();
                }
                break;
            case 102:
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_fail);
                    refresh();
                } else {
                    refresh();
                }
                break;
            case 200:   //重命名失败
                ToastUtil.showShortToast(R.string.rename_file_fail);
                break;
            case 300:   //重命名失败
                ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                break;
            // One remove request covers the whole selection, so all of fileItemsList is dropped
            // from the browser, and the same DELETE_SUCCESS event as a delete is posted.
            case REFRESH_REMOVE_SUCCESS:
                noRequestRefresh(fileItemsList, null, FileOperationType.REMOVE);
                EventBus.getDefault().post("DELETE_SUCCESS");
                break;
            // Codes 10 and 20 use delDialog without a null check and act only while it is showing.
            // Only success (10) reloads the list.
            case 10:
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
            // Posted by the cancel buttons in copyTo and isCanDownLoad. It asks the host activity
            // to cancel, but only when the host is one of the two album activity types.
            case 9900:
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof HSImageAlbumActivity) {
                        ((HSImageAlbumActivity) activity).cancel();
                    } else if (activity instanceof HSImageCategoryActivity) {
                        ((HSImageCategoryActivity) activity).cancel();
                    }
                }
                break;
        }
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so a re-created
     * instance starts with isSelectAlbumIcon false.
     */
    public ImageCategoryFragment() {
    }

    /**
     * Sets isSelectAlbumIcon so that initData builds the browser in icon-selection mode; the value
     * is not kept when the framework re-creates the fragment.
     */
    @SuppressLint("ValidFragment")
    public ImageCategoryFragment(boolean isSelectAlbumIcon) {
        this.isSelectAlbumIcon = isSelectAlbumIcon;
    }

    /**
     * Created in initData and used by almost every method; its view is the only page of
     * mViewPager.
     */
    public HSH100IImageBrowser mH100IImageBrowser;
    LinearLayout llBabyAddOperate;

    /**
     * The host activity, captured in onCreate. The bottom action bar views are looked up in its
     * layout, not in the fragment's own layout.
     */
    private Activity mContext;
    private Unbinder unbinder;
    /**
     * Device list passed to the location picker when copying; set from outside through
     * setDeviceList.
     */
    private ArrayList<Integer> mDeiviceList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because initBottomView and initData, which both run from onViewCreated
        // afterwards, depend on it.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_imagecatgory, container, false);
        // Binding has to happen before onViewCreated, because initData uses progressBar and
        // mViewPager straight away.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initBottomView must run before initData, because initData may call setEdit, which
        // touches the buttons and llVerticalOperation.
        initBottomView();
        initData();
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From this point on the attaching context is treated as IViewChange.
        callBackViewChange = (IViewChange) context;
    }

    /**
     * Uses the position returned in data's extras, scrolls the list to the matching adapter row,
     * and holds back the activity's enter transition until the list is about to draw, so the
     * shared image view exists when the transition starts. Nothing happens before the browser's
     * list has been obtained.
     */
    public void onReenter(Intent data) {
        if (recyclerView != null) {
            mReenterState = new Bundle(data.getExtras());
            int startingPosition = mReenterState.getInt("position", 0);
            List<Integer> headerPositionList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            // Skip the header rows that precede the item position
            for (int i = 0; i < headerPositionList.size(); i++) {
                // For example, with headers at 0 and 4 and position 3: header 0 gives 4, header 4
                // gives 5, so adapter row 5. This only works if the header list is in ascending
                // order, because the loop stops at the first header past the position.
                if (headerPositionList.get(i) <= startingPosition) {
                    startingPosition++;
                } else {
                    break;
                }
            }
            recyclerView.scrollToPosition(startingPosition);
            // Paired with startPostponedEnterTransition in the listener below. Without that call
            // the transition would never start.
            ActivityCompat.postponeEnterTransition(mContext);
            recyclerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removes itself first so that it runs only once, then requests a new
                            // layout and lets the postponed transition go ahead.
                            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            recyclerView.requestLayout();
                            ActivityCompat.startPostponedEnterTransition(mContext);
                            return true;
                        }
                    });

        }
    }

    /**
     * These bottom bar views belong to the host activity's layout and are filled in by
     * initBottomView.
     */
    View llVerticalOperation;
    TextView tvShare;
    TextView tvCopy;
    TextView tvAdd;
    TextView tvDelete;
    TextView tvDownload;
    TextView tvMore;
    TextView tvOpenShare;
    Button tvAddBabyPhoto;

    /**
     * Looks up each action view in mContext, the host activity, and sets this fragment as its
     * click handler. The activity layout must contain every one of these ids, or the listener
     * calls fail with NullPointerException.
     */
    private void initBottomView() {
        llVerticalOperation = mContext.findViewById(R.id.llVerticalOperation);
        tvShare = (TextView) mContext.findViewById(R.id.tvShare2);
        tvCopy = (TextView) mContext.findViewById(R.id.tvCopy2);
        tvAdd = (TextView) mContext.findViewById(R.id.tvAdd2);
        tvDelete = (TextView) mContext.findViewById(R.id.tvDelete2);
        tvDownload = (TextView) mContext.findViewById(R.id.tvDownload2);
        tvMore = (TextView) mContext.findViewById(R.id.tvMore2);
        tvOpenShare = (TextView) mContext.findViewById(R.id.tv_open_share);

        tvShare.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvOpenShare.setOnClickListener(this);
        llBabyAddOperate = (LinearLayout) mContext.findViewById(R.id.llbabyuploadoperate);

        tvAddBabyPhoto=(Button)mContext.findViewById(R.id.tv_add_baby_photo);
        tvAddBabyPhoto.setOnClickListener(this);
    }

    /**
     * Adapter with exactly one page, the browser's view. instantiateItem returns that view as the
     * page key, which is why isViewFromObject can compare by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at index 0 and returns the same view, so destroyItem can later remove
            // it directly.
            container.addView(mH100IImageBrowser.getView(), 0);
            return mH100IImageBrowser.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mH100IImageBrowser.getView());
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Reads the intent extras, caches the token and gateway, and builds the browser. Icon
     * selection is checked first, then the baby-album case, and otherwise the regular album.
     * setAlbumId, setFileTypeFilter, setIsAddImage and setIsCustomAlbum must therefore be called
     * before the view is created, because their values are read here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initData() {
        Intent intent = getActivity().getIntent();
        fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        // May be null when the extra is missing. ensureUploadPathAndCount replaces it with the
        // current baby album's id before any upload.
        babyAblumId = intent.getStringExtra("babyAblumId");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        progressBar.setProgress(0);
        mLoadingDialog = new LoadingDialog(mContext);
        // The baby-album constructor passes albumId with false and true, while the regular
        // constructor passes isAddImage.
        if (isSelectAlbumIcon) {
            mH100IImageBrowser = new HSH100IImageBrowser(mContext, fileTypeFilter, true);
        } else if (fromBaby) {
            mH100IImageBrowser = new HSH100IImageBrowser(mContext, fileTypeFilter, albumId, false, true);
        } else {
            mH100IImageBrowser = new HSH100IImageBrowser(mContext, fileTypeFilter, albumId, isAddImage);
        }
        // The adapter always shows the single browser page at item 0, and scrolling is turned off
        // with setScroll(false).
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setScroll(false);
        mH100IImageBrowser.onResume();
        mH100IImageBrowser.setIsCustomAlbum(isCustomAlbum);
        // Both adding images and the baby-album flow open straight into selection mode.
        if (isAddImage) {
            setEdit();
        }
        if(fromBaby){
            setEdit();
        }

        // Kept so that onReenter and the shared element callback can find rows by adapter
        // position.
        recyclerView = mH100IImageBrowser.getRecyclerView();
        // When returning from another activity with mReenterState set, this callback replaces the
        // shared elements with the row image at the returned position under the name
        // "shared_image". It also records the drawable and view sizes in the static SSIVUtil
        // fields.
        ActivityCompat.setExitSharedElementCallback(mContext,
                new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names,
                                                    Map<String, View> sharedElements) {
                        if (mReenterState != null) {
                            int startingPosition = mReenterState
                                    .getInt("position", 0);
                            boolean isAnim = mReenterState.getBoolean("is_anim", true);
                            // Cleared first, so no shared element is mapped when the row is not on
                            // screen, is_anim is false or the image has no drawable.
                            sharedElements.clear();
                            if (recyclerView != null) {
                                List<Integer> headerPositionList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                                for (int i = 0; i < headerPositionList.size(); i++) {
                                    if (headerPositionList.get(i) <= startingPosition) {
                                        startingPosition++;
                                    } else {
                                        break;
                                    }
                                }
                                RecyclerView.ViewHolder selectedViewHolder = recyclerView.findViewHolderForAdapterPosition(startingPosition);
                                if (selectedViewHolder != null) {
                                    ImageView imageView = (ImageView) selectedViewHolder.itemView.findViewById(R.id.iv_image);
                                    // is_anim defaults to true, so a return without that extra
                                    // still animates.
                                    if (isAnim && imageView.getDrawable() != null) {
                                        sharedElements.put("shared_image", imageView);
                                        SSIVUtil.valid = true;
                                        SSIVUtil.drawableHeight = imageView.getDrawable().getIntrinsicHeight();
                                        SSIVUtil.drawableWidth = imageView.getDrawable().getIntrinsicWidth();
                                        SSIVUtil.viewHeight = imageView.getHeight();
                                        SSIVUtil.viewWidth = imageView.getWidth();
                                    }
                                }
                                // The state is used only once, and only when the list exists;
                                // later transitions fall back to the default mapping.
                                mReenterState = null;
                            }
                        }
                    }
                });
    }

    /**
     * Page tracking for analytics starts here and ends in onPause. The browser reloads only if it
     * has already loaded once, so the first resume does not ask for data twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImageCategoryFragment");
        if (mH100IImageBrowser.loadedData) {
            mH100IImageBrowser.refresh();
            isOperate = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImageCategoryFragment");
    }

    /**
     * Resets the browser's back state and stops any running image share. Because shareUtil is set
     * to null, a later share builds a new ShareImageUtil.
     */
    @Override
    public void onStop() {
        super.onStop();
        mH100IImageBrowser.setBackState();
        if (shareUtil != null) {
            shareUtil.stop();
            shareUtil = null;
        }
    }

    /**
     * Passes the call straight through to the browser.
     */
    public void refreshFrame() {
        mH100IImageBrowser.refreshFrame();
    }

    /**
     * Used by initData when the browser is built, and later by the data managers and remove
     * requests at click time.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Read when the delete button is clicked to choose between the delete-or-remove dialog and a
     * plain delete, and also passed to the browser in initData.
     */
    public void setIsCustomAlbum(boolean flag) {
        this.isCustomAlbum = flag;
    }

    public void setIsAddImage(boolean flag) {
        this.isAddImage = flag;
    }

    public void setFileTypeFilter(FileTypeFilter fileTypeFilter) {
        this.fileTypeFilter = fileTypeFilter;
    }

    /**
     * Runs the bottom bar actions on fileItemsList. Several of them first go through
     * HSUnloadDataManager and, when data is missing, resume later in dataUpdated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShare2:
                // For example, 10 selected items show the share_limit toast and nothing is
                // downloaded.
                if (selectCount > 9) {
                    ToastUtil.showShortToast(getString(R.string.share_limit));
                    return;
                }
                getSharePic();
                UmAppUtil.onEventShare(1);
                break;
            case R.id.tvCopy2:
                UmAppUtil.onEventCopy(1);
                copyTo();
                break;
            case R.id.tv_add_baby_photo:
                UmAppUtil.onEventAddtoBabyAblum(1);
                ensureUploadPathAndCount();
                break;
            case R.id.tvAdd2:
                goToAddToAlbumActivity();
                break;
            case R.id.tvDelete2:
                UmAppUtil.onEventDelete(1);
                if(isCustomAlbum){
                    showDeleteAlbumDialog();
                } else {
                    deleteFile(false);
                }
                break;
            case R.id.tvDownload2:
                // When remoteRestrictionTip returns true, the download choice dialog is not shown.
                if (ToolUtils.remoteRestrictionTip(fileItemsList)) {
                    return;
                }
                // The tapped button's label is compared with the option strings, and it is also
                // stored in downloadType so that onActivityResult can repeat the choice later.
                String[] downloadButtonText = new String[]{getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel)};
                DialogUtil.showOperateDialog(getActivity(), downloadButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String text = ((TextView) v).getText().toString();
                        downloadType = text;
                        if (getString(R.string.download_to_loacal_album).equals(text)) {
                            // isCanDownLoad returns false after it starts loading missing data,
                            // and dataUpdated then continues the same download type.
                            if (!isCanDownLoad(FileOperationType.DOWNLOAD_ALBUM)) {
                                return;
                            }
                            UmAppUtil.onEventDownload(1, "album");
                            downloadToAlbum();
                        } else if (getString(R.string.add_to_downloaded).equals(text)) {
                            if (!isCanDownLoad(FileOperationType.DOWNLOAD_OFFLINE)) {
                                return;
                            }
                            UmAppUtil.onEventDownload(1, "offline_space");
                            OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
                        } else if (getString(R.string.cancel).equals(text)) {

                        }
                    }
                });
                break;
            case R.id.tvMore2:
                String[] moreButtonText = null;
                // Details are offered only for a single selection, because fileDetails is given
                // item 0.
                if (fileItemsList.size() == 1) {
                    moreButtonText = new String[]{
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.cancel)};
                } else {
                    moreButtonText = new String[]{
                            getString(R.string.copy_to),
                            getString(R.string.cancel)};
                }
                DialogUtil.showOperateDialog(getActivity(), moreButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String text = ((TextView) v).getText().toString();
                        if (getString(R.string.copy_to).equals(text)) {
                            UmAppUtil.onEventCopy(1);
                            // Only the More menu path records the activity class name in
                            // HSApplication.imageContext before copying; the direct copy button
                            // does not.
                            HSApplication.imageContext = mContext.getClass()
                                    .getName();
                            copyTo();
                        } else if (getString(R.string.view_details).equals(text)) {
                            FileOperationUtil.fileDetails(mContext, fileItemsList.get(0).getFileItem());
                        }
                    }
                });
                break;
            case R.id.tv_open_share:
                // Passes the whole selection to FileShareManager, without the data-loading check
                // the other actions use.
                FileShareManager.getInstance().sendShareFileList(getActivity(), fileItemsList);
                break;
            default:
                break;
        }
    }


    /**
     * Does work only in the baby-album flow. It reads the selection again, takes the album id at
     * the current baby album index, and either loads the missing data first or queues the upload
     * and closes the activity.
     */
    private void ensureUploadPathAndCount() {
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();

        if (fileItemsList.size() > 0) {
            HSUnloadDataManager dataManager;
            if (fromBaby) {
                // The index must be valid for getBabyAlbumBeanList, or get throws.
                int babyCurrentAlbumIndex = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                babyAblumId = HSApplication.getInstance().getBabyAlbumBeanList().get(
                        babyCurrentAlbumIndex).getAlbumId();
                ArrayList<HSFrameListBean> allFrameList = HSApplication.getInstance().getmFrameList();
                dataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
                if (!dataManager.checkDataIsDone(fileItemsList)) {
                    DialogUtil.showCancelDialog(mContext,
                            getString(R.string.data_loading), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dataManager.cancelUpdateData();
                                    DialogUtil.dialog.dismiss();
                                    cancel();
                                }
                            });
                    dataManager.setOnDataUpdate(this);
                    List<HSFileItemForOperation> itemForOperationList = HSApplication.getInstance().getAllItemForOperations();
                    // The BABY_ADDTO_ABLUM type makes dataUpdated queue the upload and finish the
                    // activity once loading is done.
                    dataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, itemForOperationList, allFrameList);
                } else {
                    // The upload is queued through BabyUploadManager and the activity finishes
                    // straight away, without waiting for the upload.
                    BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
                    getActivity().finish();
                }
            }
        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }


    /**
     * When the selection is fully loaded, opens the add-to-album screen; otherwise it loads first
     * and dataUpdated opens the same screen for BABY_ADDTO_ABLUM_BY_CHOOSE.
     */
    private void goToAddToAlbumActivity() {
        if (fileItemsList.size() == 0) {
            ToolUtils.showToast(getActivity(), getString(R.string.select_no_file_tip), 500);
            return;
        }
        ArrayList<HSFrameListBean> allFrameList = HSApplication.getInstance().getmFrameList();
        HSUnloadDataManager dataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        dataManager.setAlbumId(albumId);
        if (!dataManager.checkDataIsDone(fileItemsList)) {
            DialogUtil.showCancelDialog(mContext,
                    getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dataManager.cancelUpdateData();
                            DialogUtil.dialog.dismiss();
                            cancel();
                        }
                    });
            dataManager.setOnDataUpdate(this);
            List<HSFileItemForOperation> itemForOperationList = HSApplication.getInstance().getAllItemForOperations();
            dataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM_BY_CHOOSE, itemForOperationList, allFrameList);
        } else {
            Intent intent;
            // The screen is chosen by the plugin flag. Only the regular album screen receives
            // album_id.
            if (HSPluginsRepository.ismBabyAlbumInstalled) {
                UmAppUtil.onEventAddtoBabyAblum(1);
                intent = new Intent(getActivity(), HSBabyImageAddedToAlbumActivity.class);
            } else {
                UmAppUtil.onEventAddtoAblum(1);
                intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                intent.putExtra("album_id", albumId);
            }
            startActivity(intent);
        }
    }


    /**
     * Enters selection mode with every action disabled; SendMessageSelectCount enables them once
     * the count is above zero. The bar shown depends on the mode: none when adding images, the
     * baby bar for baby albums, otherwise the vertical action bar.
     */
    public void setEdit() {
        setEnabled(false);
        mH100IImageBrowser.setEdit(true);
        mH100IImageBrowser.hideDiskView();
        if (isAddImage) {
            llVerticalOperation.setVisibility(View.GONE);
        }else if(fromBaby){
            llVerticalOperation.setVisibility(View.GONE);
            llBabyAddOperate.setVisibility(View.VISIBLE);
        } else {
            llVerticalOperation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers two actions for a custom album. The negative button, labelled delete, runs
     * deleteFile(true), which sends file delete requests. The positive button, labelled remove,
     * runs removeFile, which sends one album remove request.
     */
    private void showDeleteAlbumDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getActivity().getString(R.string.del_toast));
        builder.setNegativeButton(getActivity().getString(R.string.delete),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(true);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getActivity().getString(R.string.remove),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFile();
                        dialog.dismiss();
                    }
                });
        builder.setCancleAble(true);
        builder.create().show();
    }


    /**
     * The parameter shadows the field of the same name. True starts the delete right away with
     * progress, false asks for confirmation first. Protected items are checked before the
     * data-loading step, and an empty selection only shows a toast.
     */
    private void deleteFile(boolean isCustomAlbum) {
        if (fileItemsList.size() > 0) {
            // The flags set here stay set until a protect dialog button clears them.
            findDeleteFileKind();
            // findDeleteFileKind has already taken the protected items out of the list. Confirming
            // deletes whatever remains, or, when nothing remains, only resets the view.
            if (has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(getString(R.string.protect_file_delete_message));
                builder.setNegativeButton(
                        getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                has_mrrior_protect = false;
                                has_double_protect = false;
                                dialog.dismiss();

                            }
                        });
                builder.setPositiveButton(R.string.confirm,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                has_mrrior_protect = false;
                                if (fileItemsList.size() > 0) {
                                    doDeleteFile(dialog);
                                } else {
                                    refreshView();
                                }
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            } else if (has_double_protect) {
                // Items with this kind of protection stay in the list, so confirming deletes them
                // together with the rest.
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(R.string.protect_file_delete_message);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                has_double_protect = false;
                                if (fileItemsList.size() > 0) {
                                    doDeleteFile(dialog);
                                } else {
                                    refreshView();
                                }
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                has_double_protect = false;
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            } else if (fileItemsList.size() > 0) {
                ArrayList<HSFrameListBean> allFrameList = HSApplication.getInstance().getmFrameList();
                HSUnloadDataManager dataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
                dataManager.setAlbumId(albumId);
                // While data is still loading, deletion resumes in dataUpdated, which always shows
                // confirmDeleteDialog, even when isCustomAlbum is true.
                if (!dataManager.checkDataIsDone(fileItemsList)) {
                    DialogUtil.showCancelDialog(mContext,
                            getString(R.string.data_loading), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dataManager.cancelUpdateData();
                                    DialogUtil.dialog.dismiss();
                                    cancel();
                                }
                            });
                    dataManager.setOnDataUpdate(this);
                    List<HSFileItemForOperation> itemForOperationList = HSApplication.getInstance().getAllItemForOperations();
                    dataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, itemForOperationList, allFrameList);
                } else {
                    // The custom-album path skips confirmation, because the user already chose
                    // delete in showDeleteAlbumDialog.
                    if (isCustomAlbum) {
                        isDelCancel = false;
                        delDialog = new HSDeleteDialog(mContext);
                        delDialog.setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Setting the flag makes callbacks that are still pending ignore
                                // their responses, so no further request in the chain is sent.
                                isDelCancel = true;
                                HSH100OKHttp.getInstance().cancel(
                                        mContext);
                                refresh();
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                        deleteH100File();
                    } else {
                        confirmDeleteDialog();
                    }
                }
            }
        } else {
            ToolUtils.showToast(getActivity(), getString(R.string.delete_no_file_tip), 500);
        }
    }

    /**
     * Checks each selected item. A read-only item with backup status 2, 3, 6 or 7, or with file
     * attribute 1 or 3, is removed from the list and sets has_mrrior_protect. A read-only item
     * with status 1 stays in the list and sets has_double_protect. Items with a null file item are
     * kept and not checked.
     */
    private void findDeleteFileKind() {
        HSFileItem mFileItem = null;
        for (int i = 0; i < fileItemsList.size(); i++) {
            mFileItem = fileItemsList.get(i).getFileItem();
            if(mFileItem!=null){
                if (!mFileItem.isCanWrite() && (mFileItem.getDouble_backup_status() == 2
                        || mFileItem.getDouble_backup_status() == 3
                        || mFileItem.getDouble_backup_status() == 6
                        || mFileItem.getDouble_backup_status() == 7
                        || mFileItem.getFile_attr() == 1
                        || mFileItem.getFile_attr() == 3)) {
                    // Stepping the index back after the removal keeps the item that moved into
                    // slot i from being skipped. For example, removing index 2 of 5 moves the old
                    // index 3 into slot 2.
                    fileItemsList.remove(i);
                    i--;
                    has_mrrior_protect = true;
                } else if (!mFileItem.isCanWrite() && mFileItem.getDouble_backup_status() == 1) {
                    has_double_protect = true;
                }
            }
        }
    }
    /**
     * Removes the selection from the album without deleting files. When data is still loading,
     * dataUpdated finishes the job with the REMOVE type.
     */
    private void removeFile() {
        if (fileItemsList.size() > 0) {
            ArrayList<HSFrameListBean> allFrameList = HSApplication.getInstance().getmFrameList();
            HSUnloadDataManager dataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
            dataManager.setAlbumId(albumId);
            if (!dataManager.checkDataIsDone(fileItemsList)) {
                DialogUtil.showCancelDialog(mContext,
                        getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                dataManager.setOnDataUpdate(this);
                List<HSFileItemForOperation> itemForOperationList = HSApplication.getInstance().getAllItemForOperations();
                dataManager.updateUnloadData(HSFileManager.FileOperationType.REMOVE, itemForOperationList, allFrameList);
            } else {
                doH100Remove();
            }
        } else {
            ToolUtils.showToast(getActivity(), getString(R.string.delete_no_file_tip), 500);
        }

    }

    /**
     * Sends one POST covering every selected path. The token, action and album id go in the query
     * parameters and the Gson-serialised path list goes in the body. With no gateway nothing is
     * sent. On success the handler removes the items locally; a failure is only logged.
     */
    private void doH100Remove() {
        String action = "remove_from_album";
        AlbumOperateBean albumOperateBean = convertToBean();
        // The TypeToken gives Gson the declared type to serialise against.
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        String updatePathName = new Gson().toJson(albumOperateBean, type);
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String h100Token = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", action);
        params.put("album_id", albumId);
        HSH100OKHttp.getInstance().post(mContext, saveGateWay + "/rest/1.1/album", params, updatePathName, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Message msg = Message.obtain();
                msg.what = REFRESH_REMOVE_SUCCESS;
                mHandler.sendMessage(msg);
                KLog.e("albumremove", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Nothing in the UI changes on failure, so the selection stays as it was.
                KLog.e("albumremove", error_msg);
            }
        });

    }

    /**
     * Builds the remove request body from fileItemsList, URL-encoding each path as UTF-8. The JVM
     * always supports UTF-8, so the catch does not skip any item in practice.
     */
    private AlbumOperateBean convertToBean() {
        AlbumOperateBean albumOperateBean = new AlbumOperateBean();
        for (HSFileItemForOperation hsFileItemForOperation : fileItemsList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                pathListBean.setPath(URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8"));
                albumOperateBean.getPath_list().add(pathListBean);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return albumOperateBean;
    }

    /**
     * Asks before deleting. The delete_tips message appears only when HSH100Util.isSupportVersion
     * accepts "V1.28.0" for the app context; otherwise the message is empty.
     */
    private void confirmDeleteDialog() {
        String message = "";
        if (HSH100Util.isSupportVersion(HSApplication.getContext(),
                "V1.28.0")) {
            message = getString(R.string.delete_tips);
        }
        new CustomDialog.Builder(mContext)
                .setTitle(getString(R.string.delete_file_tip))
                .setMessage(message)
                .setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doDeleteFile(dialog);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Creates a new progress dialog with a cancel button for each batch and starts the requests.
     * The confirmation dialog that called this closes only after the batch has started.
     */
    private void doDeleteFile(DialogInterface dialog) {
        isDelCancel = false;
        delDialog = new HSDeleteDialog(mContext);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDelCancel = true;
                HSH100OKHttp.getInstance().cancel(mContext);
                refresh();
                delDialog.dismiss();
            }
        });
        delDialog.show();
        deleteH100File();
        dialog.dismiss();
    }


    /**
     * Builds one delete parameter map per selected file and sends only the first request; each
     * response then triggers the next one. It needs the cached gateway, and with none nothing is
     * sent.
     */
    private void deleteH100File() {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            deletedList = new ArrayList<>();
            mCancel.setVisibility(View.GONE);
            delCount = 0;
            delFailCount = 0;
            delCountH100 = 0;

            // The list is static and may still hold the previous batch, so it is emptied before
            // rebuilding.
            if (deleteParamsH100.size() > 0) {
                deleteParamsH100.clear();
            }
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem mFileItem = fileItemsList.get(i).getFileItem();
                // Items with a null file item are left out, so the request list can be shorter
                // than fileItemsList.
                if (mFileItem != null) {
                    String filePath = mFileItem.getFilePath();
                    Log.e("H100 filepath: ", filePath);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", h100AccessToken);
                    params.put("action", "delete");
                    params.put("recycle", "1");
                    try {
                        filePath = URLEncoder.encode(filePath, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    params.put("path", filePath);
                    deleteParamsH100.add(params);
                }
            }
            if (delDialog.isShowing()) {
                delDialog.updateDelCount(0, deleteParamsH100.size());
            }
            // Requests run one at a time, not in parallel. The total is fixed here, before the
            // first response comes back.
            if (deleteParamsH100.size() > 0) {
                totalDeleteH100 = deleteParamsH100.size();
                doH100Delete(deleteParamsH100.get(0));
            }
        }
    }

    /**
     * Sends one delete GET and, from its callback, decides the next one. The next request index is
     * delCount + delFailCount. For example, with 3 files, a success at index 0 makes delCount 1
     * and sends index 1, so the requests go out strictly in order.
     */
    private void doH100Delete(Map<String, String> params) {
        HSH100OKHttp.getInstance().get(mContext,
                h100saveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (!isDelCancel) {
                            Log.d("h100delete", "H100 onSuccess: " + response.toString());
                            // Only a response with a code field is counted, and code 0 means
                            // success; any other code counts as a failure.
                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    if (code == 0) {
                                        // The same index delCount + delFailCount is used to pick
                                        // the matching item for deletedList; the bounds check
                                        // prevents get from going past the end of the list.
                                        if (delCount + delFailCount < fileItemsList.size()) {
                                            deletedList.add(fileItemsList.get(delCount
                                                    + delFailCount));
                                        }
                                        delCount++;
                                        // The next request is sent before the progress message is
                                        // posted, so the next response may already be on its way
                                        // while the UI catches up.
                                        if ((delCount + delFailCount) < totalDeleteH100) {
                                            doH100Delete(deleteParamsH100
                                                    .get(delCount + delFailCount));
                                        }

                                        Message msg = Message.obtain();
                                        // The percentage is truncated: 2 of 3 gives 0.666, which
                                        // becomes 66.
                                        double result = (double) delCount / totalDeleteH100;
                                        int progress = (int) (result * 100);
                                        msg.what = REFRESH_DELETE_PROGRESS;
                                        msg.arg1 = progress;
                                        msg.arg2 = delCount;
                                        msg.obj = totalDeleteH100;
                                        mHandler.sendMessage(msg);

                                    } else {
                                        // A non-zero code counts as a failure and the chain
                                        // continues; every failure posts its own message with the
                                        // running counts.
                                        delFailCount++;
                                        if ((delCount + delFailCount) < totalDeleteH100) {
                                            doH100Delete(deleteParamsH100
                                                    .get(delCount + delFailCount));
                                        }

                                        Message msg = Message.obtain();
                                        msg.what = REFRESH_DELETE_FAILED;
                                        msg.arg1 = delFailCount;
                                        msg.arg2 = delCount;
                                        msg.obj = totalDeleteH100;
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // A transport failure is counted like a non-zero code, and the status code
                        // is also passed to responseFailureProc.
                        if (!isDelCancel) {
                            Log.d("h100delete", "H100 onFailure: statusCode"
                                    + statusCode + "error_msg" + error_msg);
                            delFailCount++;
                            if ((delCount + delFailCount) < totalDeleteH100) {
                                doH100Delete(deleteParamsH100
                                        .get(delCount + delFailCount));
                            }

                            Message msg = Message.obtain();
                            msg.what = REFRESH_DELETE_FAILED;
                            msg.arg1 = delFailCount;
                            msg.arg2 = delCount;
                            msg.obj = totalDeleteH100;
                            mHandler.sendMessage(msg);
                            HSH100Util.responseFailureProc(mContext, statusCode);
                        }
                    }

                });
    }


    /**
     * Called by HSUnloadDataManager when loading missing data has finished. On success it closes
     * the loading dialog and continues the action named by type. Types not listed open
     * HSImageAddedToAlbumActivity. On failure it cancels the selection and shows load_data_fail.
     */
    @Override
    public void dataUpdated(FileOperationType type, boolean flag) {
        if (flag) {
            DialogUtil.dialog.dismiss();
            if (type == FileOperationType.DEL) {
                // The selection is read again because loading may have changed it. An empty result
                // shows delete_error_msg and no confirmation.
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                if (fileItemsList.size() <= 0) {
                    ToastUtil.showLongToast(R.string.delete_error_msg);
                } else {
                    confirmDeleteDialog();
                }

            } else if (type == FileOperationType.COPY) {
                ToolUtils.gotoFileSelectLocation(getActivity(), mDeiviceList, R.string.h100, null, false, FileOperationType.COPY, 1);
            } else if (type == FileOperationType.REMOVE) {
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                doH100Remove();
            } else if (type == FileOperationType.DOWNLOAD_ALBUM) {
                downloadToAlbum();
            } else if (type == FileOperationType.DOWNLOAD_OFFLINE) {
                OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
            }else if(type==FileOperationType.BABY_ADDTO_ABLUM){
                // The activity is finished only if it still exists and is not already finishing,
                // because the callback may arrive late.
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext,fileItemsList,babyAblumId);
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().finish();
                }
            } else if(type==FileOperationType.BABY_ADDTO_ABLUM_BY_CHOOSE){
                Intent intent;
                if (HSPluginsRepository.ismBabyAlbumInstalled) {
                    UmAppUtil.onEventAddtoBabyAblum(1);
                    intent = new Intent(getActivity(), HSBabyImageAddedToAlbumActivity.class);
                } else {
                    UmAppUtil.onEventAddtoAblum(1);
                    intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                    intent.putExtra("album_id", albumId);
                }
                startActivity(intent);
            }else {
                // Any other type falls back to the regular add-to-album screen with album_id.
                Intent intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                intent.putExtra("album_id", albumId);
                startActivity(intent);
            }
        } else {
            // Failure clears the application-wide selection before closing the dialog and showing
            // the toast.
            cancel();
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    /**
     * Builds unique local names and download URLs for the selected image files, skips other file
     * types, then gives the items to ShareImageUtil.checkAll. Its listener sets isShare while
     * sharing and clears it when finished.
     */
    public void getSharePic() {
        // isShare blocks a second tap until the current share finishes or is cancelled.
        if (isShare == false) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            if (fileItemsList.size() > 0) {
                // The flag is cleared before returning, so a later tap can try again.
                if (ToolUtils.remoteRestrictionTip(fileItemsList)) {
                    isShare = false;
                    return;
                }
                mShareFileNames = new ArrayList<>();
                mShareFilePaths = new ArrayList<>();
                List<HSFileItem> mDownloadFileItemList = new ArrayList<>();
                for (int i = 0; i < fileItemsList.size(); i++) {
                    try {
                        String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                        // Only files that HSTypeResource treats as images are shared; other items
                        // add nothing.
                        if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                            String fileName = fileItemsList.get(i).getFileItem().getFileName();
                            // The name first goes through createNewFileName with downloadDir, then
                            // through the one-argument form at least once, repeating until it
                            // differs from every name already chosen in this batch.
                            fileName = FileUtil.createNewFileName(downloadDir, fileName);
                            do {
                                fileName = FileUtil.createNewFileName(fileName);
                            } while (mShareFileNames.contains(fileName));
                            mShareFileNames.add(fileName);

                            String filePathNew = null;
                            try {
                                filePathNew = URLEncoder.encode(filePath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                mShareFilePaths.add(h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download" + "&path=" + filePathNew);
                                // totalSize adds up the selected images' sizes and is the
                                // denominator sendProgress uses for percentages.
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                                String downLoadPath = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download" + "&path=" + filePathNew;
                                mShareFilePaths.add(downLoadPath);
                                // The download URL is stored on the item itself, because checkAll
                                // receives the items rather than the URL list.
                                fileItemsList.get(i).getFileItem().setFileUrl(downLoadPath);
                                mDownloadFileItemList.add(fileItemsList.get(i).getFileItem());
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // An exception skips only the current item; the remaining items are still
                        // processed.
                        e.printStackTrace();
                    }
                }
                // An empty URL list means no image was selected, so the select_no_pic_file_tip
                // toast is shown instead.
                if (mShareFilePaths.size() > 0) {
                    shareUtil = new ShareImageUtil(mContext);
                    shareUtil.setListener(new ShareImageUtil.onShareListener() {
                        @Override
                        public void onFinish() {
                            isShare = false;
                        }

                        @Override
                        public void onShare() {
                            isShare = true;
                        }
                    });
                    shareUtil.checkAll(mDownloadFileItemList);
                } else {
                    isShare = false;
                    ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                }
            } else {
                isShare = false;
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        }
    }

    /**
     * Opens the system share chooser only while a share is active, then clears the flag, so a
     * second completion message cannot open it again.
     */
    public void SharePicToOther(ArrayList<String> list) {
        if (isShare) {
            startActivity(Intent.createChooser(ShareImageUtil.makeShareIntent(list), getString(R.string.share)));
            isShare = false;
        }
    }

    /**
     * Shows share download progress for fileSize. Cancel stops the downloads and clears the
     * selection, and retry restarts the whole run from the first file.
     */
    private void showDownloadDialog(int fileSize) {
        sharePicDialog = new HSSharePicDialog(mContext, fileSize);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(mContext);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        // Retry calls downloadFile, which resets every counter, so files that already finished are
        // downloaded again.
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    /**
     * Resets the counters for a new run, posts 0% progress, and starts the first download.
     * mShareFilePaths and mShareFileNames must not be empty, because item 0 is read without a
     * check.
     */
    private void downloadFile() {
        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();
        mDownloadFilePaths = new ArrayList<>();
        sendProgress(cloudCount, fileCompleteSize);
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));
    }

    /**
     * Posts a SHAREPIC message with the byte percentage and the number of files done. For example,
     * 1,500,000 of 3,000,000 bytes gives 50. Results above 100 are capped, and nothing is posted
     * when totalSize is 0, which also avoids dividing by zero.
     */
    public void sendProgress(int cloudCount, long fileCompletedCount) {
        if (totalSize != 0) {
            // The float division is rounded to the nearest integer: 2 of 3 gives 66.67, which
            // becomes 67.
            int result = Math.round(((float) fileCompletedCount / totalSize) * 100);
            if (result > 100) {
                result = 100;
            }
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = result;
            msg.arg2 = cloudCount;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Downloads one file and, from its callback, starts the next. The next index is cloudCount +
     * failCount, so a failure moves on instead of stopping the chain.
     */
    public void doDownload(String url, String name){
        KLog.e("doDownload: ", name);
        HSOkHttp.getInstance().download(mContext,
                url, downloadDir, name,
                new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File response) {
                        // A null file is neither counted as done nor as failed, so the chain does
                        // not continue after it.
                        if (response != null) {
                            KLog.e("sharedownload", "onFinish: " + response.getPath()+"size："+response.length());
                            cloudCount++;
                            currentByte = 0;
                            fileCompleteSize += response.length();
                            mDownloadFileNames.add(response.getName());
                            mDownloadFilePaths.add(response.getAbsolutePath());
                            FileUtil.updateGallery(response.getAbsolutePath());
                            if (!isCancelPicShare) {
                                sendProgress(cloudCount, fileCompleteSize);
                                // For example, with 3 files, after one success and one failure the
                                // next index is 2.
                                int now = cloudCount + failCount;
                                if (now < totalNum) {
                                    doDownload(mShareFilePaths
                                            .get(now), mShareFileNames
                                            .get(now));
                                }
                            } else {
                                HSOkHttp.getInstance().cancel(mContext);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        if (!isCancelPicShare) {
                            // Only a byte count larger than any seen so far moves progress
                            // forward. For example, with 2000 bytes of earlier files done and 500
                            // now reported, 2500 is posted; a lower report posts the earlier value
                            // again.
                            if (currentByte < currentBytes) {
                                currentByte = currentBytes;
                                filetmpSize = fileCompleteSize;
                                filetmpSize += currentBytes;
                            }
                            sendProgress(cloudCount, filetmpSize);
                        } else {
                            HSOkHttp.getInstance().cancel(mContext);
                        }
                    }

                    @Override
                    public void onFailure(String error_msg) {
                        KLog.e("sharedownload", "onFailure: " + error_msg);
                        // A failure adds no bytes, so the byte percentage can stay below 100,
                        // which is the case handlerMessage reports as an error.
                        failCount++;
                        currentByte = 0;
                        if (!isCancelPicShare) {
                            sendProgress(cloudCount, fileCompleteSize);
                            int now = cloudCount + failCount;
                            if (now < totalNum) {
                                doDownload(mShareFilePaths.get(now), mShareFileNames.get(now));
                            }
                        } else {
                            HSOkHttp.getInstance().cancel(mContext);
                        }
                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long totalBytes, long bytesPerSecond) {

                    }
                });

    }

    /**
     * Opens the copy location picker for the selection once it is fully loaded; otherwise
     * dataUpdated opens it for the COPY type.
     */
    private void copyTo() {
        if (fileItemsList.size() == 0) {
            ToolUtils.showToast(getActivity(), getString(R.string.select_no_file_tip), 500);
            return;
        }
        ArrayList<HSFrameListBean> allFrameList = HSApplication.getInstance().getmFrameList();
        HSUnloadDataManager dataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        dataManager.setAlbumId(albumId);
        if (!dataManager.checkDataIsDone(fileItemsList)) {
            DialogUtil.showCancelDialog(mContext,
                    getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dataManager.cancelUpdateData();
                            DialogUtil.dialog.dismiss();
                            // Unlike the other data-loading cancel buttons, this one posts 9900 so
                            // that the host activity does the cancelling.
                            mHandler.sendEmptyMessage(9900);
                        }
                    });
            dataManager.setOnDataUpdate(this);
            List<HSFileItemForOperation> itemForOperationList = HSApplication.getInstance().getAllItemForOperations();
            dataManager.updateUnloadData(FileOperationType.COPY, itemForOperationList, allFrameList);
        } else {
            ToolUtils.gotoFileSelectLocation(getActivity(), mDeiviceList, R.string.h100, null, false, FileOperationType.COPY, 1);
        }
    }

    public String downloadType;

    /**
     * Returns true when the selection is fully loaded. Otherwise it starts loading, returns false,
     * and dataUpdated later continues with the same type.
     */
    private boolean isCanDownLoad(FileOperationType type) {
        ArrayList<HSFrameListBean> allFrameList = HSApplication.getInstance().getmFrameList();
        HSUnloadDataManager dataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        dataManager.setAlbumId(albumId);
        if (!dataManager.checkDataIsDone(fileItemsList)) {
            DialogUtil.showCancelDialog(mContext,
                    getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dataManager.cancelUpdateData();
                            DialogUtil.dialog.dismiss();
                            mHandler.sendEmptyMessage(9900);
                        }
                    });
            dataManager.setOnDataUpdate(this);
            List<HSFileItemForOperation> itemForOperationList = HSApplication.getInstance().getAllItemForOperations();
            dataManager.updateUnloadData(type, itemForOperationList, allFrameList);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds up the selected file sizes for the space check, then downloads into the photo folder,
     * creating it first if needed. The local variable hides the totalSize field, so share progress
     * is not affected.
     */
    public void downloadToAlbum() {
        long totalSize = 0;
        for (HSFileItemForOperation fileItem : fileItemsList) {
            totalSize += fileItem.getFileItem().getFileSize();
        }
        // When isHasSpace returns false, nothing else happens here.
        if (OfflineSpaceUtil.isHasSpace(getActivity(), totalSize)) {
            File file = new File(HSApplication.HIKBOX_PHOTO);
            if (file.exists()) {
                OfflineSpaceUtil.h100DownloadToMobile(getActivity(), fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
            } else if (file.mkdir()) {
                // mkdir creates only the last folder in the path; if that fails, the
                // operation_fail toast is shown.
                OfflineSpaceUtil.h100DownloadToMobile(getActivity(), fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
            } else {
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        }
    }

    /**
     * Leaves selection and lets the browser update its items locally through sendOperateData
     * instead of reloading. Any exception is printed and ignored, so a failure here does not stop
     * the handler.
     */
    private void noRequestRefresh(List<HSFileItemForOperation> fileItems, String content, HSFileManager.FileOperationType fileOperateType) {
        try {
            llVerticalOperation.setVisibility(View.GONE);
            mViewPager.setScroll(false);
            isSelectAll = false;
            isShare = false;
            isEdit = false;
            mH100IImageBrowser.sendOperateData(fileItems, content, fileOperateType);
            mH100IImageBrowser.setAllSelected(true, false);
            mH100IImageBrowser.setEdit(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDeviceList(ArrayList<Integer> deviceList) {
        this.mDeiviceList = deviceList;

    }

    /**
     * Leaves selection, reloads the browser through resetDataRefresh, shows or hides the disk view
     * depending on whether the browser is at its root, and posts a REFRESH event.
     */
    private void refresh() {
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        mH100IImageBrowser.resetDataRefresh();
        mH100IImageBrowser.setAllSelected(true, false);
        mH100IImageBrowser.setEdit(false);
        if (mH100IImageBrowser.isRoot()) {
            mH100IImageBrowser.showDiskView();
        } else {
            mH100IImageBrowser.hideDiskView();
        }
        EventBus.getDefault().post("REFRESH");
    }

    /**
     * Same reset as refresh but without reloading or posting an event; isEdit and the action bar
     * visibility stay as they were.
     */
    private void refreshView() {
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        mH100IImageBrowser.setAllSelected(true, false);
        mH100IImageBrowser.setEdit(false);
        if (mH100IImageBrowser.isRoot()) {
            mH100IImageBrowser.showDiskView();
        } else {
            mH100IImageBrowser.hideDiskView();
        }
    }

    /**
     * Clears the application-wide selection and cloud data, each only when it is non-empty, then
     * leaves edit mode and hides the action bar.
     */
    public void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        isEdit = false;
        llVerticalOperation.setVisibility(View.GONE);
        mH100IImageBrowser.setAllSelected(true, false);
        mH100IImageBrowser.setEdit(false);
        isSelectAll = false;
        isShare = false;
    }

    /**
     * The first call selects everything through setAllSelected(false, true). The next call undoes
     * it and stays in edit mode.
     */
    public void selecAll() {
        if (isSelectAll == false) {
            mH100IImageBrowser.setAllSelected(false, true);
            mH100IImageBrowser.setBackState();
            isSelectAll = true;
        } else {
            mH100IImageBrowser.setAllSelected(true, false);
            mH100IImageBrowser.setEdit(true);
            isSelectAll = false;
        }
    }

    /**
     * Enables the actions only when at least one item is selected. The action bar visibility
     * changes only while the browser is in edit mode, and it stays hidden when adding images or in
     * the baby-album flow.
     */
    public void SendMessageSelectCount(int count) {
        if (count > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }

        if (mH100IImageBrowser.getEdit()) {
            if (isAddImage) {
                llVerticalOperation.setVisibility(View.GONE);
            } else {
                if (fromBaby){
                    llVerticalOperation.setVisibility(View.GONE);
                } else {
                    llVerticalOperation.setVisibility(View.VISIBLE);
                }
            }
            mH100IImageBrowser.hideDiskView();
        }
        selectCount = count;
    }

    /**
     * Enables or disables every action view together, including the baby upload button.
     */
    private void setEnabled(boolean state) {
        tvShare.setEnabled(state);
        tvCopy.setEnabled(state);
        tvDelete.setEnabled(state);
        tvAdd.setEnabled(state);
        tvOpenShare.setEnabled(state);
        tvDownload.setEnabled(state);
        tvMore.setEnabled(state);
        tvAddBabyPhoto.setEnabled(state);
    }

    /**
     * After a RESULT_OK result, repeats the download choice stored in downloadType. Clearing it
     * afterwards makes sure a later result cannot repeat the download.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (getString(R.string.download_to_loacal_album).equals(downloadType)) {
                downloadToAlbum();
            } else if (getString(R.string.add_to_downloaded).equals(downloadType)) {
                OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
            }
            downloadType=null;
        }
    }

    /**
     * Resets the browser, destroys it and unbinds the views. Messages still queued are dropped
     * last, so no handler case runs against the unbound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mH100IImageBrowser.setBackState();
        System.gc();
        mH100IImageBrowser.onDestroy();
        unbinder.unbind();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Built when the fragment is constructed; HandlerHolder delivers each Message to
     * handlerMessage.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);

    /**
     * Returns false while the browser has not yet been created in initData.
     */
    public boolean isEmpty() {
        return (mH100IImageBrowser != null) && mH100IImageBrowser.isEmpty();
    }

}
