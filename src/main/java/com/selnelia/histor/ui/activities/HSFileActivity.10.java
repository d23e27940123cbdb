package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.filesmodel.h100i.local.category.HSCategoryLocal;
import com.selnelia.histor.filesmodel.h100i.local.frame.HSFrameLocal;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategory;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

/**
 * File browsing screen for one device tab set in a view pager, handling edit and selection mode,
 * the bottom operation bar, export, sharing and back navigation across folders.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener,
        IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
        HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener,
        AppBarLayout.OnOffsetChangedListener {

    private Activity mContext;
    private View mEditFooter;
    private Intent intent;
    public static int currentItem;

    private int screenWidth;

    private int selectCount;
    private Boolean isSelectAll;

    private List<HSFileItemForOperation> fileItemsList;
    private ImageView imgShare1;
    private ImageView imgDelete1;
    private ImageView imgCopy1;
    private ImageView imgMove1;
    private View llDelete1;
    private View llCopy1;
    private View llShare1;
    private View llMove1;
    private TextView tvMove;
    private TextView tvShare1;
    private TextView tvCopy1;
    private TextView tvDelete1;

    private TextView tvShare;

    private TextView tvDownload2;
    @BindView(R.id.tv_delete3)
    TextView tvDelete3;
    @BindView(R.id.tv_copy3)
    TextView tvCopy3;
    @BindView(R.id.tv_move3)
    TextView tvMove3;
    @BindView(R.id.tv_download3)
    TextView tvDwonLoad3;
    @BindView(2131297941)
    TextView tvMore3;
    private TextView tvShare2;
    private TextView tvCopy2;
    private TextView tvDelete2;

    private boolean fromBaby;//上传宝宝圈
    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;
    private boolean fromSearch;
    private TextView search;
    private TextView tvTitle;
    private TextView cancel;
    private TextView selectAll;
    private boolean isEdit;
    private boolean fromTaskGlance;//任务外发
    private View llRight;
    private ShareImageUtil shareImageUtil;
    private boolean isAddedBabyPlu;//保存相册
    private View rlDiskStatus;
    private String diskStatus;
    private String downloadDir;
    private LinearLayout llDiskRootPath;
    private TextView tvFileType;
    private HSH100IDocBrowser mH100IDocBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100IVideoBrowser mH100IVideoBrowser;
    //导航栏
    private Stack<NaviInfo> mTopNaviInfoStack;
    private LinearLayout mLinearTopNavi;

    private AbsListView absListView;
    private RecyclerView recyclerView;
    HSFileItem fileItem;
    private HSViewPager mViewPager;
    private UploadMenu uploadMenu;
    private View llVerticalOperation;
    private View moveLine;
    private View copyLine;
    @BindView(R.id.ll_new_vertical_operation)
    LinearLayout llNewVerticalOperation;
    //tab fragment
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();

    /**
     * Returns the adapter position whose file path matches filePath, or -1 when no list view is
     * attached or nothing matches. The device id is taken from the current pager page, so the
     * match rule follows whichever tab is showing.
     */
    private int getIndex(String filePath) {
        if (absListView == null) {
            return -1;
        }
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            int deviceId = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            switch (deviceId) {
                case R.string.h100:
                    String token = ToolUtils.getH100Token();
                    String preUrl = (String) SharedPreferencesUtil.getParam(HSFileActivity.this, "saveGatewayHttp", "");
                    String thumbnailUrl = preUrl + "/rest/1.0/file?access_token=" + token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(HSFileActivity.this)) {
                        thumbnailUrl = preUrl + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1" + "&path=";
                    }
                    if (filePath.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100:
                    String access_token = (String) SharedPreferencesUtil.getParam(HSFileActivity.this, "w100AccessToken", "");
                    String headerProcess = (String) SharedPreferencesUtil.getParam(HSFileActivity.this, "saveGatewayHttp", "");
                    String nameUrl = headerProcess + "/rest/1.0/file?access_token=" + access_token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(HSFileActivity.this)) {
                        nameUrl = headerProcess + "/rest/1.1/file?access_token=" + access_token + "&action=get_thumbnail&quality=1" + "&path=";
                    }
                    // For the W100 the incoming filePath must be the full download or thumbnail
                    // URL, since the item path is compared only after nameUrl is put in front of
                    // it. Picking the 1.1 or 1.0 REST prefix the wrong way means no match and -1.
                    if (filePath.equals(nameUrl + ((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                default:
                    if (filePath.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
            }
        }
        return -1;
    }

    private int inx;
    private int mirrorCount;
    private int currentId;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                if (fromBaby) {
                    finish();
                } else {
                    cancel();
                }
            } else {
                cancel();
                if (!mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                    goBack();
                } else {
                    // The caller gets the pager page index under "currentItem". The static
                    // currentItem field instead holds a device id.
                    Intent intent = new Intent();
                    intent.putExtra("currentItem", mViewPager.getCurrentItem());
                    setResult(RESULT_OK, intent);
                    //退出获取上一次的视图
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                    HSLongConnectOKHttp.getInstance().cancel();
                    doFinish();
                }
            }
            // Back is always consumed here and never reaches super. Edit mode is left first;
            // outside edit mode the first press climbs one folder level, and only at the root does
            // the activity return the pager index and close.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The temporary download folder is removed only on this path, after finish() has been
     * requested.
     */
    private void doFinish() {
        finish();
        FileUtil.deleteDirectory(downloadDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        EventBus.getDefault().unregister(this);
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        HSH100Util.stopLongConnect();
        // Resets the global baby-album flag so later screens do not start in baby upload mode.
        HSApplication.fromBaby = false;
    }


    /**
     * Turns the selection-dependent footer actions on or off, then applies per-tab and
     * per-disk-state limits that can override the flag.
     */
    private void setEnabled(boolean b) {
        tvShare1.setEnabled(b);
        tvCopy1.setEnabled(b);
        tvDelete1.setEnabled(b);
        imgShare1.setEnabled(b);
        imgCopy1.setEnabled(b);
        imgDelete1.setEnabled(b);
        llShare1.setEnabled(b);
        llCopy1.setEnabled(b);
        llMove1.setEnabled(b);
        imgMove1.setEnabled(b);
        tvMove.setEnabled(b);
        // Move is offered only on the file tab (inx 0) and only for H100 or W100 devices. Every
        // other tab hides it along with its divider.
        if (inx == 0) {
            if (currentId != R.string.h100 && currentId != R.string.w100) {
                llMove1.setVisibility(View.GONE);
                moveLine.setVisibility(View.GONE);
            }
        } else {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
        llDelete1.setEnabled(b);
        tvShare2.setEnabled(b);
        tvCopy2.setEnabled(b);
        tvDelete2.setEnabled(b);
        tvDownload2.setEnabled(b);

        tvMore3.setEnabled(b);
        tvDwonLoad3.setEnabled(b);
        tvCopy3.setEnabled(b);
        tvMore3.setEnabled(b);
        tvDelete3.setEnabled(b);
        tvMove3.setVisibility(View.VISIBLE);
        tvDwonLoad3.setVisibility(View.VISIBLE);
        tvMore3.setVisibility(View.VISIBLE);
        // On a read-only disk move is always off, and more stays usable only for a single
        // selection.
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            tvMove3.setEnabled(false);
            if (selectCount > 1) {
                tvMore3.setEnabled(false);
            } else {
                tvMore3.setEnabled(true);
            }
        } else {
            manageSpeacilFile(b);
        }
    }


    @Override
    public void SendMessageSelectCount(int selectCount) {
        this.selectCount = selectCount;
        if (isEdit || mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            if (selectCount == 1) {
                // The first selected item switches the footer into edit mode. Later counts only
                // refresh it.
                enterEditMode();
            }

            // In baby-album mode every footer action stays disabled, and only the add button
            // follows the selection, enabled from one item up.
            if (fromBaby) {
                setEnabled(false);
                if (selectCount > 0) {
                    tvAddBabyPhoto.setEnabled(true);
                } else {
                    tvAddBabyPhoto.setEnabled(false);
                }
                refreshTitle(getString(R.string.selected) + "(" + selectCount + ")");
            } else {
                if (selectCount > 0) {
                    setEnabled(true);//如果选择的文件或文件夹不为0，就让对应底部弹窗可点
                } else {
                    setEnabled(false);
                }

                // Select-all flips to clear-all exactly when every loaded item is selected, and
                // isSelectAll follows the label.
                if (selectCount == mFileBrowsers.get(mViewPager.getCurrentItem()).getDataCount()) {
                    selectAll.setText(getString(R.string.clear_all));
                    isSelectAll = true;
                } else {
                    selectAll.setText(getString(R.string.select_all));
                    isSelectAll = false;
                }

                if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                    uploadMenu.hide();
                    mEditFooter.setVisibility(View.VISIBLE);
                    rlDiskStatus.setVisibility(View.GONE);
                    setSortNotEnable();
                    if (inx == 1) {
                        llNewVerticalOperation.setVisibility(View.GONE);
                        llVerticalOperation.setVisibility(View.VISIBLE);
                    } else {
                        llVerticalOperation.setVisibility(View.GONE);
                        llNewVerticalOperation.setVisibility(View.VISIBLE);
                        if (HSApplication.isExport) {
                            tvCopy3.setText(getString(R.string.export));
                        } else {
                            tvCopy3.setText(getString(R.string.copy_to));
                        }
                    }
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                } else {
                    if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                        rlDiskStatus.setVisibility(View.VISIBLE);
                    }
                }

                if (mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus() == 0) {
                    // This runs before the title below, which reads mirrorCount, so keep this
                    // order.
                    filtrateProtectData(fileItemsList);
                }
                if (mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus() == 0 && !isSelectAll) {
                    // Mirror items are left out of the count unless everything is selected. For
                    // example, 5 selected with mirrorCount 2 shows "(3)", while select-all shows
                    // the raw count.
                    refreshTitle(getString(R.string.selected) + "(" + (selectCount - mirrorCount) + ")");
                } else {
                    refreshTitle(getString(R.string.selected) + "(" + selectCount + ")");
                }

                if (inx == 1) {
                    // Only on the image tab (inx 1) is sharing greyed out above 9 items, the same
                    // limit shareFile enforces with a toast.
                    if (selectCount > 9) {
                        tvShare.setTextColor(getResources().getColor(R.color.dis_text));
                        llShare1.setClickable(false);
                    } else {
                        tvShare.setTextColor(getResources().getColor(R.color.black));
                        llShare1.setClickable(true);
                    }
                }
            }

            String[] labels1 = null;
            if (inx != 0) {
                tvMove3.setEnabled(false);
            }
            // With an empty operation list the more and delete buttons keep whatever state
            // setEnabled gave them.
            if (fileItemsList.size() <= 0) {
                return;
            }
            if (fileItemsList.size() == 1) {
                labels1 = getOneFileLimit(fileItemsList);
            } else {
                labels1 = moreFileMultiOperateOnclik(fileItemsList);
            }
            if (labels1 != null) {
                // Two labels or fewer leave nothing extra for the more menu, so it is disabled.
                if (labels1.length <= 2) {
                    tvMore3.setEnabled(false);
                } else {
                    tvMore3.setEnabled(true);
                }
                // Delete is enabled only when the allowed label list contains the delete label,
                // and the method returns as soon as it is found.
                tvDelete3.setEnabled(false);
                for (int i = 0; i < labels1.length; i++) {
                    if (getString(R.string.delete).equals(labels1[i])) {
                        tvDelete3.setEnabled(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void quitEdit() {
        if (!fromBaby) {
            cancel();
        }
    }

    @Override
    public void shouldHideView(boolean display) {
        if (display) {
            rlDiskStatus.setVisibility(View.GONE);
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
        } else {
            // Stores the device id of the current page, not the page index.
            currentItem = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
            setGrayView();
        }
        // Dropping the list references makes getIndex return -1 until a new list view is set.
        recyclerView = null;
        absListView = null;
    }

    @Override
    public void setFileCount(int fileCount) {
        try {
            String title = null;
            // Tabs are 0 files, 1 images, 2 video, 3 music and 4 documents. Video, music and
            // documents show their count in the browser footer and blank the header line. Any
            // other inx leaves the title null.
            switch (inx) {
                case 0://文件
                    int deviceId = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
                    switch (deviceId) {
                        case R.string.local:
                            title = ToolUtils.getLocalCapacity();
                            break;
                        case R.string.udisk:
                            title = ToolUtils.getUDiskCapacity();
                            break;
                        default:
                            title = getString(R.string.file_total, fileCount);
                    }
                    break;
                case 1://图片
                    title = getString(R.string.image_total, fileCount);
                    break;
                case 2://视频
                    mH100IVideoBrowser.setFooterText(getString(R.string.video_total, fileCount));
                    title = "";
                    break;
                case 3://音乐
                    mH100IMusicBrowser.setFooterText(getString(R.string.music_total, fileCount));
                    title = "";
                    break;
                case 4://文档
                    mH100IDocBrowser.setFooterText(getString(R.string.doc_total, fileCount));
                    title = "";
                    break;
            }
            tvFileType.setText(title);
        } catch (Exception e) {
            KLog.e(e.toString());
        }
    }

    @Override
    public void setTitle(String title) {
        // Title must not be null. Going back to the "all" root clears the breadcrumb views and the
        // navigation stack so they cannot show stale levels.
        if (title.equals(getString(R.string.all))) {
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
        }
        if (!TextUtils.isEmpty(title)) {
            // Reserves the right area's width on both sides, e.g. 1080 - 2 * 200 = 680 px, so the
            // title stays centred.
            int width = screenWidth - llRight.getWidth() * 2;
            tvTitle.setWidth(width);
            refreshTitle(title);
        }
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }


    @Override
    public void sendAllDataIsReceive(boolean receive) {
        // False means data is still loading and only shows a cancelable wait dialog. True enters
        // export mode.
        if (!receive) {
            DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
        } else {
            if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                DialogUtil.dialog.dismiss();
            }
            isEdit = true;
            uploadMenu.hide();
            // This global export flag also makes SendMessageSelectCount label the copy button as
            // export.
            HSApplication.isExport = true;
            setSortNotEnable();
            llNewVerticalOperation.setVisibility(View.VISIBLE);
            tvCopy3.setText(getString(R.string.export));
            tvMove3.setEnabled(false);
            tvMore3.setEnabled(true);
            // Export allows neither delete nor move, so those entries and their dividers are
            // hidden.
            llDelete1.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
    }

    //-------插入萌娃相册---------
    private void addToAlbulm() {
        int type = judgeMoreFileType(fileItemsList);
        Intent intent;
        // Only the baby album screen receives the operation type worked out from the selection.
        if (isAddedBabyPlu) {
            intent = new Intent(HSFileActivity.this, HSBabyImageAddedToAlbumActivity.class);
            intent.putExtra("OperateType", type);
        } else {
            intent = new Intent(HSFileActivity.this, HSImageAddedToAlbumActivity.class);
        }
        startActivity(intent);
    }

    //----------share the file
    private void shareFile() {
        // More than 9 selected items cannot be shared at once.
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
            return;
        }
        if (ToolUtils.remoteRestrictionTip(fileItemsList)) {
            return;
        }
        boolean isH100WifiUploadAndDownload = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager manager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With the Wi-Fi-only transfer setting on, mobile data asks for confirmation before
        // sharing and Wi-Fi shares at once. No active network or any other network type shares
        // nothing.
        if (isH100WifiUploadAndDownload) {
            if (info != null) {
                int type = info.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.transfer_net_tip));
                        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getShareFile();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        getShareFile();
                        break;
                }
            }
        } else {
            getShareFile();
        }
    }

}
