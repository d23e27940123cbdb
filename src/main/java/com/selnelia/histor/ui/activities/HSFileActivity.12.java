package com.selnelia.histor.ui.activities;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSLoadProgressBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100DocBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100ImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100MusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100VideoBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.HeaderBar;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the file category pages for H100 devices in a view pager. It switches them between browse
 * and edit mode, tints the title as the header collapses, and sends the data-protection backup,
 * merge and failure-status requests to the device gateway.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView,
        IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick,
        OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
        HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    /**
     * Static, so the value is shared by every instance of this activity and outlives it.
     */
    public static int currentItem = 0;
    @BindView(R.id.rl_video_header)
    RelativeLayout rlHeader;
    @BindView(2131297944)
    TextView tvMove3;
    private TextView cancel;
    private ImageView mBack;
    private TextView selectAll;
    private LottieAnimationView ivMusic;
    private View mEditFooter;
    private HeaderBar toolbar;
    private HSViewPager mViewPager;
    private UploadMenu uploadMenu;
    private Activity mContext;
    private boolean h100IsNewVersion;
    private String diskStatus;
    private int textColor;
    private HSH100DocBrowser mH100DocBrowser;
    private HSH100IAllBrowser mH100IAllBrowser;
    private HSH100IDocBrowser mH100IDocBrowser;
    private HSH100IImageBrowser mH100IImageBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100ImageBrowser mH100ImageBrowser;
    private HSH100MusicBrowser mH100MusicBrowser;
    private HSH100VideoBrowser mH100VideoBrowser;
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private int startColor;
    private int endColor;
    private ArgbEvaluator evaluator;
    private List<HSFileItemForOperation> fileItemsList;
    private String h100saveGateway;
    private String h100AccessToken;
    private String protect_restore_file_path;
    /**
     * Index of the selected category tab, in the range 0 to 4 in onOffsetChanged.
     */
    private int inx;

    private int protect_rename_tag;

    /**
     * 一键备份某一个文件夹
     *
     * @param path
     */
    private void sendProtectOneFileReq(String path) {
        // Without a gateway, nothing is sent and no toast or refresh happens.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String pathIncode = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run. If it did, pathIncode would stay null in the request.
            pathIncode = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> action = new HashMap<>();
        action.put("access_token", h100AccessToken);
        action.put("action", "pair_backup");
        action.put("set_protect_file", pathIncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", action, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {

                        // The refresh runs before the first item is marked with backup status 1.
                        // The size check keeps an empty list from throwing.
                        noRequestRefresh(fileItemsList, "OpenProtectSuccess",  HSFileManager.FileOperationType.DATAPROTECT);
                        if (fileItemsList.size() > 0) {
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                        }
                        ToastUtil.showShortToast(R.string.protect_file_start_success);


                    } else {
                        refreshView();
                        ToastUtil.showShortToast(R.string.protect_file_start_fail);
                    }
                } catch (JSONException e) {
                    // A response without "code" drops the pending selection and shows no toast.
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                // Failures are handled only while a context is still held.
                if (mContext != null) {
                    refreshView();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    /**
     * 合并还原某一个文件夹（副本已存在）
     */
    private void sendProtectMergeFileReq(String path) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String pathIncode = null;
        try {
            pathIncode = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> action = new HashMap<>();
        action.put("access_token", h100AccessToken);
        action.put("action", "pair_backup");
        action.put("merge_protect_file", pathIncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", action, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        if (fileItemsList.size() > 0) {
                            refresh();
                        }

                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    } else {
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                    // In every outcome the pending item list is cleared: success, error code,
                    // unparsable reply, or failure while a context is held. A refresh is requested
                    // only if items were still pending on success.
                    fileItemsList.clear();
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                if (mContext != null) {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    private String currentPath;

    private PopupWindow moreOperatePop;

    private void getFileErrorStatusReq(final HSFileItemForOperation hsFileItemForOperation) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String pathIncode = null;
        try {
            pathIncode = URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> action = new HashMap<>();
        action.put("access_token", h100AccessToken);
        action.put("action", "get_fail_file");
        action.put("path", pathIncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/file", action, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                try {
                    // The response must contain file_status, source and dest. If any is missing, a
                    // JSONException is thrown and no dialog is shown.
                    final int file_status = response.getInt("file_status");
                    final String source = response.getString("source");
                    final String dest = response.getString("dest");

                    // The builder is reused if one already exists. Every dismiss and cancel path
                    // below sets it back to null, so the next error lookup builds a new one.
                    if (restoreDiaog == null) {
                        restoreDiaog = new CustomDialog.Builder(mContext);
                    }
                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            restoreDiaog = null;
                        }
                    });

                    restoreDiaog.setCancleAble(true);

                    String sourceNewName = "";
                    // Statuses 101, 103 and 105 show the space message for disk1. Statuses 102,
                    // 104 and 106 show it for disk2. Statuses 107 and 108 offer merge or rename,
                    // passing "1" or "2" to the tip. Any other status shows nothing.
                    switch (file_status) {
                        case 101:
                        case 103:
                        case 105:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.some_space_limited), mContext.getString(R.string.disk1)));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 102:
                        case 104:
                        case 106:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.some_space_limited), mContext.getString(R.string.disk2)));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 107:
                            // The name is the text after the last '/', so "/a/b/photos" gives
                            // "photos". A source with no '/' gives lastIndexOf of -1, and the
                            // whole string is used.
                            sourceNewName = source.substring(source.lastIndexOf("/") + 1);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", sourceNewName));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The merge request is posted to the UI thread and runs after
                                    // this click handler has dismissed the dialog and cleared the
                                    // builder.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list is reset so that index 0 is exactly the item being
                                    // restored. dest is saved before the item's path and name are
                                    // overwritten with source, because both are needed. rename()
                                    // runs only after this setup.
                                    protect_rename_tag = 10001;
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String fileNewName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(fileNewName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 108:
                            sourceNewName = source.substring(source.lastIndexOf("/") + 1);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", sourceNewName));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    protect_rename_tag = 10001;
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String fileNewName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(fileNewName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    private boolean fromBaby;

    private CustomDialog.Builder restoreDiaog;
    /**
     * 编辑模式底部操作
     */
    @BindView(R.id.llbabyuploadoperate)
    LinearLayout llBabyAddOperate;
    @BindView(R.id.ll_new_vertical_operation)
    LinearLayout llNewVerticalOperation;

    @Override
    @OnClick({R.id.edit, R.id.transfer})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.edit) {
            enterEditMode();
            edit();
        } else if (i == R.id.transfer) {
            if (moreOperatePop != null) {
                moreOperatePop.dismiss();
            }
            UmAppUtil.onUploadEvent(inx);
            // The device id is looked up by pager position, so mDeviceList must line up with the
            // pages in mFileBrowsers.
            currentItem = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            // The upload path is recorded only on the "all files" tab. The cast must match the
            // browser type that h100IsNewVersion selected when the pages were built.
            if (inx == 0) {
                if (currentItem == R.string.h100) {
                    if (h100IsNewVersion) {
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    } else {
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    }
                }
                // The current path is stored per device serial and replaces any earlier entry for
                // that device.
                HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, currentPath);
            }

        }
    }

    private boolean isEdit;

    /**
     * isEdit is set first so that onOffsetChanged stops enabling pull-to-refresh. Paging is locked
     * so that the page put into edit mode stays the current one.
     */
    private void enterEditMode() {
        isEdit = true;
        if (moreOperatePop != null) {
            moreOperatePop.dismiss();
        }
        setEnabled(false);
        setSortNotEnable();
        // Pages opened from the baby flow show their own operation bar in place of the vertical
        // one.
        if (fromBaby) {
            llNewVerticalOperation.setVisibility(View.GONE);
            llBabyAddOperate.setVisibility(View.VISIBLE);
        } else {
            llNewVerticalOperation.setVisibility(View.VISIBLE);
        }
        cancel.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);
        selectAll.setVisibility(View.VISIBLE);
        transfer.setVisibility(View.GONE);
        refreshTitle(getString(R.string.selected) + "(0)");
        ivMusic.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.VISIBLE);

        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
        mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        // Moving is disabled when the disk is read-only, while the rest of the edit footer stays
        // usable.
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            tvMove3.setEnabled(false);
        }
        uploadMenu.hide();
    }

    /**
     * Delivered on the main thread. Only events tagged "load_progress" are passed on, and only to
     * the page currently shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoadProgress(HSLoadProgressBean bean) {
        if (bean.getLoadTag().equals("load_progress")) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).setLoadProgress(bean);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (rlHeader.getVisibility() == View.GONE) {
            return;
        }
        // The app bar reports verticalOffset as 0 when fully expanded and negative while
        // collapsing, so it is negated to get a positive distance. The fraction is that distance
        // over the scroll range (bar height minus toolbar height minus 20dp), rounded HALF_UP to 8
        // places and capped at 1. For example, a 600px bar, a 150px toolbar and 20dp = 60px give a
        // range of 390; an offset of -195 gives 0.5, and the title colour is halfway from
        // startColor to endColor. A range of 0 makes BigDecimal.divide throw ArithmeticException.
        BigDecimal verticalOffsetBigDecimal = BigDecimal.valueOf(-verticalOffset);
        int totalScrollRange = appBarLayout.getHeight() - toolbar.getHeight()
                - DensityUtil.dip2px(this, 20);
        BigDecimal scrollRange = new BigDecimal(totalScrollRange);
        BigDecimal resultFloat = verticalOffsetBigDecimal.divide(scrollRange,
                8, RoundingMode.HALF_UP);
        KLog.w("onOffsetChanged", "result：" + resultFloat + " verticalOffset：" + verticalOffset);
        float fractionAnim = Math.min(resultFloat.floatValue(), 1.0F);
        textColor = (int) evaluator.evaluate(fractionAnim, startColor, endColor);
        KLog.w("onOffsetChanged", "textColor：" + textColor);
        toolbar.getTitleView().setTextColor(textColor);

        // Pull-to-refresh is only allowed while the header is fully expanded
        SuperSwipeRefreshLayout swipeRefreshLayout = null;
        // inx selects the category tab (0 to 4). h100IsNewVersion selects which of the two browser
        // sets owns the refresh view. A browser that has not been created yields null.
        switch (inx) {
            case 0:
                swipeRefreshLayout = mH100IAllBrowser == null ? null :
                        mH100IAllBrowser.swipeRefreshLayout;
                break;
            case 1:
                swipeRefreshLayout = h100IsNewVersion ?
                        mH100IImageBrowser == null ? null :
                                mH100IImageBrowser.swipeRefreshLayout : mH100ImageBrowser == null ? null :
                        mH100ImageBrowser.swipeRefreshLayout;
                break;
            case 2:
                // For the new-version devices, tab 2 keeps the null set above, so no refresh view
                // is toggled there.
                swipeRefreshLayout = h100IsNewVersion ? swipeRefreshLayout :
                        mH100VideoBrowser == null ? null :
                                mH100VideoBrowser.swipeRefreshLayout;
                break;
            case 3:
                swipeRefreshLayout = h100IsNewVersion ?
                        mH100IMusicBrowser == null ? null :
                                mH100IMusicBrowser.swipeRefreshLayout : mH100MusicBrowser == null ? null :
                        mH100MusicBrowser.swipeRefreshLayout;
                break;
            case 4:
                swipeRefreshLayout = h100IsNewVersion ?
                        mH100IDocBrowser == null ? null :
                                mH100IDocBrowser.swipeRefreshLayout : mH100DocBrowser == null ? null :
                        mH100DocBrowser.swipeRefreshLayout;
                break;
            default:
                break;
        }
        // Refresh is enabled only when the header is fully expanded and the page is not in edit
        // mode. Any scroll offset or edit mode turns it off, and a missing page view is skipped.
        if (verticalOffset == 0 && !isEdit) {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(true);
        } else {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void editDisable(boolean z) {}

    @Override
    public void noDisplayed() {}

    @Override
    public void sendCloudPath(long l) {}
}
