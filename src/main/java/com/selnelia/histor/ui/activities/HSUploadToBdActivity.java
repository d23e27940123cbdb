/*
 * Lets the user pick files on the device's disks and queue them as upload tasks to a cloud drive
 * through the device gateway's bdpan REST action. An embedded HSBdpanFileBrowser lists the files.
 * Its callbacks (IViewChange, IFileMoreOnClick and the IFileNavi field) drive the edit and
 * selection headers and a breadcrumb bar. The breadcrumb entries are kept in mTopNaviInfoStack,
 * and each entry's view is tagged with its path. Selected items live in the application-wide
 * HSApplication operation list, which cancel() empties. Pressing upload first asks the gateway how
 * many tasks are already running, then sends the selection in batches, or offers to send only as
 * many items as there are free task slots.
 */
package com.selnelia.histor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.all.DiskListView;
import com.selnelia.histor.mvvm.base.UtilKt;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.filebrowser.HSBdpanFileBrowser;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.util.List;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSUploadToBdActivity extends FragmentActivity implements IViewChange, IFileMoreOnClick, IDiskStatusChange {

    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;
    @BindView(R.id.btn_upload)
    Button btnUpload;
    @BindView(R.id.cancelRight)
    TextView mCancelRight;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.rl_select_header)
    RelativeLayout rlSelectHeader;
    @BindView(R.id.rl_title_header)
    RelativeLayout rlTitleHeader;
    @BindView(R.id.rl_load_layout)
    RelativeLayout rlLoadLayout;
    @BindView(R.id.content)
    RelativeLayout rlFileView;
    @BindView(R.id.rl_upload)
    RelativeLayout rlUpload;
    @BindView(R.id.ll_navi)
    LinearLayout llNavi;
    @BindView(R.id.tv_disk_name)
    TextView tvDiskName;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.ll_path)
    LinearLayout llPath;
    @BindView(R.id.iva_upload)
    ImageView ivaUpload;
    @BindView(R.id.tv_select_count)
    TextView tvSelectCount;
    @BindView(R.id.iv_load_img)
    ImageView ivLoadImg;
    @BindView(R.id.tv_choose_path)
    TextView tvChoosePath;
    @BindView(R.id.topnavi_left_layout)
    LinearLayout llDiskRootPath;
    @BindView(R.id.topnavi_scroll_view)
    HorizontalScrollView mTopNaviScroll;
    @BindView(R.id.topnavi_View)
    LinearLayout mLinearTopNavi;
    /**
     * Tracks the label of tvSelectAll: true after a select-all, so the next tap clears the
     * selection through cancel() instead.
     */
    private boolean isSelectAll;
    private Context mContext;
    private HSBdpanFileBrowser mFileBrowser;
    /**
     * Last count reported by SendMessageSelectCount; upload() compares it with maxTaskNum to
     * decide whether the over-limit dialog is needed.
     */
    private int selectedCount;

    private String TAG = getClass().getSimpleName();
    //每次上传的最大任务数
    private int maxTaskNum = BdPanUtil.MAX_TASK_NUIM;
    private DiskListView diskListView;
    /**
     * Passed to diskListView.show so the drop-down can mark the disk whose root the browser is
     * showing; set in onResume and whenever a disk is picked.
     */
    private HSH100DiskList.DiskListBean positionDisk;//当前选中的磁盘

    /**
     * Bottom entry is the disk-root crumb shown in llDiskRootPath, and the entries above it are
     * the folder crumbs shown in mLinearTopNavi. Each view's tag is the path it opens, so
     * getCurrentPath reads the path from the top entry.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();//记录顶部导航信息stack
    /**
     * Written by iFileNavi just before addToNaviList runs, because addToNaviList tags the new
     * crumb with this field rather than with its argument.
     */
    private String currentPath;//当前文件浏览器的路径
    /**
     * Cloud-side folder sent as target_path when supportCDN is true; initData sets its default and
     * onActivityResult replaces it with the user's choice.
     */
    private String choosePath;
    private DiskBean diskListBean;

    /**
     * Shared "cancel" button handler for the over-limit dialog; it only closes the dialog and
     * leaves the selection untouched.
     */
    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Called by the browser to report navigation; it copies the browser's path into currentPath
     * first so the breadcrumb added next carries the right tag.
     */
    IFileNavi iFileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            currentPath = mFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };
    /**
     * Set only in initData, from the cached plugin list; when true, the user may pick a target
     * folder and requests carry target_path.
     */
    private boolean supportCDN = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_bd);
        ButterKnife.bind(this);
        mContext = this;
        // Created before the content view is filled so its view can be inserted into the content
        // container; the browser reports back to this activity through the listener interfaces.
        mFileBrowser = new HSBdpanFileBrowser(this, HSFileManager.FileTypeFilter.NEW_H_ALL);
        mFileBrowser.setFileNavi(iFileNavi);
        llNoData.setVisibility(View.GONE);
        rlFileView.addView(mFileBrowser.getView());

        // Tapping the disk name toggles the disk drop-down, which diskListView opens with the
        // current disk marked.
        tvDiskName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(diskListView.isShow()){
                    diskListView.dismiss();
                }else{
                    diskListView.show(positionDisk);
                }

            }
        });

        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the browser at the root of the first usable disk on every resume, so returning
        // to the screen resets browsing to that disk.
        HSH100DiskList.DiskListBean diskBean = UtilKt.getFirstDiskCanUse(1);
        if(diskBean != null){
            mFileBrowser.onResume(diskBean.getDisk_path(), diskBean.getDisk_path());
            tvDiskName.setText(HSH100Util.getHDiskName(this, diskBean));
            positionDisk = diskBean;
        }
    }

    /**
     * Works out whether target-folder selection is available, sets the default target path, and
     * builds the disk drop-down once the title header has been laid out.
     */
    private void initData() {
        // Only looks for plugins when a current device is registered; otherwise supportCDN stays
        // false.
        if (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN) != null) {
            HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(
                    HSPluginsRemoteDataSource.getInstance(getApplicationContext()),
                    HSPluginsLocalDataSource.getInstance());
            List<HSPluginBean> pluginBeans = pluginsRepository.getCachedPlugins();
            if (pluginBeans != null) {
                for (HSPluginBean bean : pluginBeans) {
                    // Plugin 7's installed version is compared with the literal; a result of 0 or
                    // more (same or newer) enables supportCDN. A version that fails to parse is
                    // logged and leaves the flag false.
                    if (bean.getId() == 7) {
                        try {
                            int res = HSH100Util.compareVersion(bean.getCurrentVer(), "V1.1.0");
                            if (res >= 0) {
                                supportCDN = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // With supportCDN the default target is the temp upload path and can be changed later.
        // Without it, the fixed literal path is used only as the label, since no target_path is
        // sent.
        if (supportCDN) {
            choosePath = HSUploadFileManager.BD_TEMP_UPLOAD_PATH;
            tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext, choosePath));
        } else {
            choosePath = "/来自：示例应用";
            tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext, "/来自：示例应用"));
        }

        // DiskListView needs the header's final on-screen position, so it is built in the first
        // pre-draw pass; the listener removes itself so this runs once, and returning true lets
        // the frame draw.
        rlTitleHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rlTitleHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                diskListView = new DiskListView(HSUploadToBdActivity.this, rlTitleHeader, false);
                diskListView.setOnClick(new Function2<HSH100DiskList.DiskListBean, Boolean, Unit>() {
                    @Override
                    public Unit invoke(HSH100DiskList.DiskListBean data, Boolean isLocal) {
                        // Picking a disk discards every breadcrumb and restarts the browser at
                        // that disk's root. The next navigation report then pushes a fresh root
                        // crumb onto the empty stack.
                        llDiskRootPath.removeAllViews();
                        mLinearTopNavi.removeAllViews();
                        mTopNaviInfoStack.clear();
                        mFileBrowser.onResume(data.getDisk_path(), data.getDisk_path());
                        tvDiskName.setText(HSH100Util.getHDiskName(HSUploadToBdActivity.this, data));
                        positionDisk = data;
                        currentPath = data.getDisk_path();
                        return null;
                    }
                });
                // Swaps the arrow drawable on the disk-name label to match whether the drop-down
                // is open.
                diskListView.setUpArrow(new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean isUp) {
                        if(isUp){
                            tvDiskName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.up_arrow,0);
                        }else{
                            tvDiskName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.id_main_down_arrow,0);
                        }
                        return null;
                    }
                });
                rlTitleHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                // The drop-down opens as soon as the screen first draws, with positionDisk marked
                // if onResume found a disk.
                diskListView.show(positionDisk);
                return true;
            }
        });
    }

    /**
     * 添加顶部导航磁盘名字按钮view到list中
     */
    private void addToNaviList(String naviText) {
        // A path for which findProtectKeyCount reports two "/" separators restarts the breadcrumb:
        // the stack and both crumb containers are emptied before the new crumb is added.
        if (ToolUtils.findProtectKeyCount(naviText, "/") == 2) {
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.clear();
            }
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
        }
        // Only the displayed text is shortened by naviBarFileName; the tag still uses the full
        // currentPath.
        naviText = StringUtil.naviBarFileName(naviText);
        View item = null;

        // An empty stack means this crumb is the root, which sits in the fixed left container; any
        // later crumb goes into the scrollable row.
        if (mTopNaviInfoStack.size() == 0) {
            item = LayoutInflater.from(this).inflate(R.layout.file_navi_root_item, null);
            ((TextView) item.findViewById(R.id.txt)).setText(naviText);
            item.setTag(currentPath);
            llDiskRootPath.addView(item);
            mTopNaviInfoStack.push(new NaviInfo(item, 0));

        } else {
            item = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
            ((TextView) item.findViewById(R.id.txt)).setText(naviText);
            item.setTag(currentPath);
            mTopNaviInfoStack.push(new NaviInfo(item, 0));
            mLinearTopNavi.addView(item);
        }

        // Crumbs are disabled while the browser is in edit mode, so tapping the bar cannot change
        // folders in the middle of a selection.
        item.setEnabled(mFileBrowser.getEdit() ? false : true);

        // Popping until the top tag equals the tapped crumb's tag makes that crumb the top entry.
        // reloadNaviViews then rebuilds both containers from what remains and opens that path.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回至Navi位置
                while (!getCurrentPath().equals(v.getTag())) {
                    mTopNaviInfoStack.pop();
                }
                reloadNaviViews((String) v.getTag());
            }
        });
        autoMoveToRight();
    }


    /**
     * Posted so the scroll runs after the new crumb has been laid out; scrolling right away would
     * use the old width and leave the newest crumb hidden.
     */
    private void autoMoveToRight() {
        mTopNaviScroll.post(new Runnable() {
            public void run() {
                mTopNaviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }


    /**
     * Returns the tag of the top breadcrumb, which is the folder being shown, or "/" when no crumb
     * exists.
     */
    public String getCurrentPath() {
        if (mTopNaviInfoStack.size() > 0) {
            NaviInfo naviInfo = mTopNaviInfoStack.peek();
            View view = naviInfo.getView();
            return (String) view.getTag();

        } else {
            return "/";
        }
    }

    /**
     * 导航中跳转
     */
    public void reloadNaviViews(String path) {

        //删除navi的view
        llDiskRootPath.removeAllViews();
        // Both containers are emptied and refilled from the stack, so the views of popped crumbs
        // drop out. Index 0 goes back into the root container and the rest into the scroll row.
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
        // The browser is pointed at the path and refreshed before the title is chosen, because
        // isRoot() reflects the new path. Edit mode is left afterwards so a selection does not
        // carry across folders.
        mFileBrowser.setCurrentPath(path);
        mFileBrowser.resetDataRefresh();
        if (mFileBrowser.isRoot()) {
            setTitle("");
        } else {
            setTitle(getString(R.string.choose_upload_file));
        }
        cancel();
    }

    @OnClick({R.id.tv_back, R.id.tv_cancel, R.id.tv_select_all, R.id.cancelRight, R.id.btn_upload,R.id.tv_choose_path,R.id.ll_path})
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_cancel and tv_back both leave edit mode when selecting; tv_back otherwise steps
            // up a folder, and cancelRight closes the screen outright.
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.tv_select_all:
                selectAll();
                break;
            case R.id.tv_back:
                if (mFileBrowser.getEdit()) {
                    cancel();
                } else {
                    goBack();
                }
                break;
            case R.id.cancelRight:
                this.finish();
                break;
            case R.id.btn_upload:
                // Upload starts with a running-task query, and the actual request is only sent
                // from its success callback.
                UmAppUtil.onEventPluginBd("upload_to_baidu");
                getMaxTaskNum();
                break;
            case R.id.tv_choose_path:
            // Both the path label and its row open the folder picker; chooseUploadPath does
            // nothing unless supportCDN is set.
            case R.id.ll_path:
                chooseUploadPath(choosePath);
                break;
        }
    }

    private void chooseUploadPath(String path) {
        if(supportCDN){
            Intent intent = new Intent(this,HsBdChoosePathActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("choosePath",path);
            intent.putExtras(bundle);
            // Request code 33 is matched in onActivityResult to read back the chosen folder.
            startActivityForResult(intent,33);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open disk drop-down first and consumes the key. Otherwise it leaves edit
        // mode or goes up one folder, and returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(diskListView != null && diskListView.isShow()){
                diskListView.dismiss();
                return true;
            }
            if (mFileBrowser.getEdit()) {
                cancel();
            } else {
                goBack();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBack() {
        // Only the browser's root level finishes the activity; every other level goes up one
        // folder.
        if (mFileBrowser.isRoot()) {//如果是mFileBrowser当前路径层是根磁盘列表层，则直接finish
            this.finish();
        } else {
            mFileBrowser.goBack();
            // Only the scroll row is rebuilt, from index 1 upward after the top crumb is popped;
            // the root crumb in llDiskRootPath stays in place.
            mLinearTopNavi.removeAllViews();
            if (mTopNaviInfoStack.size() > 0) {
                //顶部导航层级出栈
                mTopNaviInfoStack.pop();
            }
            if (mTopNaviInfoStack.size() > 1) {
                for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
    }

    /**
     * Shows the selection header and upload bar in place of the title header, and turns on
     * multi-select in the browser.
     */
    private void editMode() {
        rlUpload.setVisibility(View.VISIBLE);
        ivaUpload.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);
        rlSelectHeader.setVisibility(View.VISIBLE);
        mFileBrowser.setEdit(true);
    }

    private void cancel() {
        // Empties the application-wide selection so nothing chosen here is still queued for a
        // later operation.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0)
            HSApplication.getInstance().clearFileItem();
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlSelectHeader.setVisibility(View.GONE);
        rlUpload.setVisibility(View.VISIBLE);
        ivaUpload.setVisibility(View.GONE);
        mFileBrowser.setEdit(false);
        // Resets the browser's selection flags and the select-all label, so the next select-all
        // tap starts a fresh selection.
        mFileBrowser.setAllSelected(true, false);
        isSelectAll = false;
        tvSelectAll.setText(getString(R.string.select_all));
    }

    private void selectAll() {
        if (!isSelectAll) {
            // Marks every item in the browser and flips the label to "clear all"; a second tap
            // goes through cancel(), which clears the selection and leaves edit mode.
            mFileBrowser.setAllSelected(false, true);
            tvSelectAll.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else cancel();
    }

    private void upload() {
        // When more items are selected than there are free slots, a dialog lets the user send only
        // the first maxTaskNum items (okClickListener). For example, with 12 items and 10 free
        // slots, items 0 to 9 are sent.
        if (selectedCount > maxTaskNum) {
            BdPanUtil.showUTaskOverLimitDialog(this, maxTaskNum, cancelClickListener, okClickListener);
        } else {
            sendUploadReq(false);
        }
    }

    private void getMaxTaskNum() {
        // Asks the gateway for its running task count before uploading. Config-file and
        // login-invalid codes clear the stored login and close the screen; other non-zero codes do
        // nothing.
        BdPanUtil.getCurrentTasks(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "onSuccess response:" + response);
                try {
                    int respondCode = response.getInt("code");
                    if (respondCode == 0) {
                        int task_num = response.getInt("task_num");
                        // Free slots are the limit minus running tasks; for example, if the limit
                        // were 100 with 40 running, 60 items can be queued. A result of exactly 0
                        // stops with the "task full" toast.
                        maxTaskNum = BdPanUtil.MAX_TASK_NUIM - task_num;
                        if (maxTaskNum == 0) {
                            ToastUtil.showShortToast(R.string.task_is_full);
                        } else {
                            upload();
                        }
                    } else if (respondCode == BdPanUtil.CODE_CONFIG_FILE_ERROR) {
                        ToastUtil.showShortToast(R.string.config_file_error);
                        BdPanUtil.clearLoginInfo(mContext);
                        finish();
                    } else if (respondCode == BdPanUtil.CODE_LOGIN_INVALID) {
                        ToastUtil.showShortToast(R.string.log_invalid);
                        BdPanUtil.clearLoginInfo(mContext);
                        finish();
                        // Broadcast so other screens can react to the dropped login after this one
                        // has finished.
                        EventBus.getDefault().post("LOGIN_INVALID");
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

    //-----------------------发送上传请求-----------------------

    DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sends the truncated request limited to maxTaskNum items, then closes the dialog.
            sendUploadReq(true);
            dialog.dismiss();
        }
    };

    /**
     * Number of batch requests sent in this round, and how many of them came back with code 0. The
     * screen closes only when receiveCount reaches sendCount.
     */
    private int sendCount = 0;
    private int receiveCount = 0;


    private void sendUploadReq(boolean isLimit) {
        // The loading overlay is shown before any request; the first response of either kind hides
        // it.
        startLoading();
        sendCount = 0;
        receiveCount = 0;
        // The limited path sends one request but leaves sendCount at 0, so its first successful
        // reply already satisfies receiveCount >= sendCount.
        if (isLimit) {
            String bodyParams = getUploadListJsonLimit();
            sendReqUnder1M(bodyParams);
        } else {
            List fileItemList = HSApplication.getInstance().getmDataForOperation().getFileItems();
            // Splits the selection into ceil(size / BATCH_SIZE) requests. For example, if
            // BATCH_SIZE were 100, 250 items give 3 batches: [0,100), [100,200) and [200,250),
            // with the last end clamped to the list size.
            sendCount = (int) Math.ceil(fileItemList.size() / (double) HSBdpanActivity.BATCH_SIZE);
            for (int i = 0; i < sendCount; i++) {
                int start = i * HSBdpanActivity.BATCH_SIZE;
                int end = (i + 1) * HSBdpanActivity.BATCH_SIZE;
                if (end > fileItemList.size()) {
                    end = fileItemList.size();
                }
                String bodyParams = getUploadListJson(start, end);
                sendReqUnder1M(bodyParams);
            }
        }
    }

    /**
     * Nothing is sent when the gateway URL or token is empty or the body is null
     * (getUploadListJson returns null for an empty selection). The op_id from BdPanUtil is added
     * to the query alongside the token and the upload action.
     */
    private void sendReqUnder1M(String bodyParams) {

        String gwDownloadUrl = HSDeviceManager.getInstance().getSaveGateWay(
                HSDeviceManager.SaveGatewayType.HTTP);

        if (!TextUtils.isEmpty(gwDownloadUrl) && !TextUtils.isEmpty(ToolUtils.getH100Token()) && bodyParams != null) {
            Long opId = BdPanUtil.getOpId(this);
            String url = gwDownloadUrl + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=upload" + "&op_id=" + opId;
            HSH100OKHttp.getInstance().post(this, url, null, bodyParams, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.d("TAG", "onSuccess response:" + response);
                    rlLoadLayout.setVisibility(View.GONE);
                    try {
                        int result_code = response.getInt("code");
                        // Every reply code is passed to handleErrorCode before the branches below.
                        BdPanUtil.handleErrorCode(result_code);
                        if (result_code == 0) {
                            // Only code 0 counts toward completion. Capacity-full and
                            // device-network codes only show a toast and keep the screen open; the
                            // other failure codes end edit mode and close it.
                            receiveCount++;
                            if (receiveCount >= sendCount) {
                                ToastUtil.showShortToast(getString(R.string.add_bdtask_suc));
                                EventBus.getDefault().post("UPLOAD_TASK_SUCCESS");
                                cancel();
                                finish();
                            }
                        } else if (result_code == BdPanUtil.CODE_LOGIN_INVALID) {
                            BdPanUtil.clearLoginInfo(mContext);
                            cancel();
                            finish();
                            EventBus.getDefault().post("LOGIN_INVALID");
                        } else if (result_code == BdPanUtil.CODE_CONFIG_FILE_ERROR) {
                            BdPanUtil.clearLoginInfo(mContext);
                            cancel();
                            finish();
                        } else if (result_code == BdPanUtil.CODE_CAPACITY_FULL) {//云盘空间已满
                            ToastUtil.showShortToast(getString(R.string.bdpan_is_full));
                        } else if (result_code == BdPanUtil.CODE_UPLOAD_FILE_ERROR) {
                            cancel();
                            finish();
                        } else if (result_code == BdPanUtil.CODE_TASK_FULL) {
                            cancel();
                            finish();
                        } else if (result_code == BdPanUtil.CODE_DEVICE_NETWORK_ERROR) {
                            ToastUtil.showShortToast(getString(R.string.device_network_error));
                        } else {
                            ToastUtil.showShortToast(getString(R.string.add_bdtask_fail));
                            cancel();
                            finish();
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
    }

    /**
     * Builds the request body for items [start, end) of the shared selection: a "list" array of
     * path/size objects, with isdir as "1" or "0" when SUPPORT_MAX_TASK is on, plus target_path
     * when supportCDN is set.
     */
    private String getUploadListJson(int start, int end) {
        List fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        JSONArray jsonArray = new JSONArray();
        if (fileItemsList.size() == 0) {
            return null;
        }
        KLog.d(TAG, "fileItemsList.size():" + fileItemsList.size());
        for (int i = start; i < end; i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("path", ((HSFileItemForOperation) fileItemsList.get(i)).getFileItem().getFilePath());
                object.put("size", ((HSFileItemForOperation) fileItemsList.get(i)).getFileItem().getFileSize());

                if (BdPanUtil.SUPPORT_MAX_TASK) {
                    if (((HSFileItemForOperation) fileItemsList.get(i)).getFileItem().isDirectory()) {
                        object.put("isdir", "1");
                    } else {
                        object.put("isdir", "0");
                    }
                }
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KLog.e(TAG, "jsonArray.toString():" + jsonArray.toString());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", jsonArray);
            if(supportCDN){
                jsonObject.put("target_path",choosePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        // org.json on Android escapes "/" as "\/", so removing every backslash turns a serialized
        // "\/a\/b" back into "/a/b" in the body.
        json = json.replace("\\", "");
        KLog.e(TAG, "json:" + json);
        return json;
    }

    /**
     * Same body format as getUploadListJson, but it always covers items 0 to maxTaskNum-1. It is
     * only reached from the over-limit dialog, where the selection holds more items than
     * maxTaskNum.
     */
    private String getUploadListJsonLimit() {
        List fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        JSONArray jsonArray = new JSONArray();
        KLog.d(TAG, "fileItemsList.size():" + fileItemsList.size());
        KLog.d(TAG, "upload size:" + maxTaskNum);
        for (int i = 0; i < maxTaskNum; i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("path", ((HSFileItemForOperation) fileItemsList.get(i)).getFileItem().getFilePath());
                object.put("size", ((HSFileItemForOperation) fileItemsList.get(i)).getFileItem().getFileSize());
                if (BdPanUtil.SUPPORT_MAX_TASK) {
                    if (((HSFileItemForOperation) fileItemsList.get(i)).getFileItem().isDirectory()) {
                        object.put("isdir", "1");
                    } else {
                        object.put("isdir", "0");
                    }
                }
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KLog.e(TAG, "jsonArray.toString():" + jsonArray.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", jsonArray);
            if(supportCDN){
                jsonObject.put("target_path",choosePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        json = json.replace("\\", "");
        KLog.e(TAG, "json:" + json);
        return json;
    }


    //-------------------GlideDialog---------------------//
    private void startLoading() {
        rlLoadLayout.setVisibility(View.VISIBLE);
        // The loading GIF is decoded by Glide and cached in its source form.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivLoadImg);
    }

    @Override
    public void setFileCount(int foldercounts) {
    }

    @Override
    public void shouldHideView(boolean isShow) {

    }

    /**
     * Called by the browser whenever the selection changes. Entering edit mode here swaps in the
     * selection header, and the upload bar is shown and enabled only for a count above zero.
     */
    @Override
    public void SendMessageSelectCount(int count) {
        if (mFileBrowser.getEdit()) {
            editMode();
        }
        rlUpload.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            rlUpload.setEnabled(true);
            btnUpload.setEnabled(true);
        } else {
            rlUpload.setEnabled(false);
            btnUpload.setEnabled(false);
        }
        tvSelectCount.setText(getString(R.string.selected) + "(" + count + ")");
        // Stored for upload(), which compares it with the free task slots.
        selectedCount = count;
    }

    @Override
    public void quitEdit() {
        cancel();
    }

    @Override
    public void editDisable(boolean isDisable) {

    }

    @Override
    public void setTitle(String title) {
        // The browser's top-level title hides the breadcrumb bar and drops all crumbs; any other
        // title, including the empty string used at the root, shows the bar.
        if (title.equals(getString(R.string.all))) {
            llNavi.setVisibility(View.GONE);
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();//清空顶部导航层级栈
        } else {
            llNavi.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
        // Inside folders the choose-file title swaps the disk-name selector for the back button;
        // any other title shows the selector again.
        if (title.equals(getString(R.string.choose_upload_file))) {
            tvDiskName.setVisibility(View.GONE);
            tvBack.setVisibility(View.VISIBLE);
        } else {
            tvDiskName.setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void moreFileOnClick(int menuId, HSFileItemForOperation fileItemForOperation) {
        fileItemForOperation.getFileItem().setSelected(true);
        HSApplication.getInstance().addFileItem(fileItemForOperation);
        mFileBrowser.setEdit(true);
        KLog.e("xy Bdpan", "getEdit:" + mFileBrowser.getEdit());
        SendMessageSelectCount(1);
    }

    @Override
    public void sendCloudPath(long count) {

    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {

    }

    @Override
    public void sendDiskBean(DiskBean diskBean) {
        diskListBean = diskBean;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Reads the folder picked in HsBdChoosePathActivity when it returns RESULT_CHOOSE_PATH. A
        // missing extra leaves choosePath null, and the label falls back to the default path text.
        if (requestCode == 33) {
            if(intent != null){
                if (resultCode == HSUploadFileManager.RESULT_CHOOSE_PATH) {
                    choosePath = intent.getStringExtra("choosePath");
                    if(choosePath != null){
                        tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext,choosePath));
                    }else{
                        tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext,"/来自：示例应用"));
                    }
                }
            }
        }
    }
}
