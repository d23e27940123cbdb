package com.selnelia.histor.ui.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HSDirDetailDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileOperationUtil;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that browses files on the selected device. It handles single-item edit mode, the
 * breadcrumb path bar, the "more" operations dialog, directory details and delete progress through
 * the listener interfaces it implements.
 */
public class HSFileActivity extends Activity implements  IViewChange, AllIView,
        IDiskStatusChange, View.OnClickListener,IDiskMoreOnClick, IFileMoreOnClick,
        OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Static, so every instance shares it. It holds a device string resource id and is compared
     * with R.string.h100 when choosing how to show details.
     */
    public static int currentItem;
    private int currentId;
    private Activity mContext;
    private String diskStatus;

    private HorizontalScrollView mTopNaviScroll;
    private LinearLayout mLinearTopNavi;
    private HSViewPager mViewPager;
    private Stack<NaviInfo> mTopNaviInfoStack;

    private List<HSFileItemForOperation> fileItemsList;

    private LinearLayout llDiskRootPath;

    private int inx;

    @BindView(R.id.tv_more3)
    TextView tvMore3;
    @BindView(R.id.tv_move3)
    TextView tvMove3;
    private HSFileItemForOperation curHSFileItemForOperation;
    private TextView mCount;
    private TextView cancel;
    private ProgressBar progressBar;
    private HSDeleteDialog delDialog;
    private HSDirDetailDialog dirDetailDialog;
    private String babyAblumId;
    HSFileItem fileItem;

    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation hsFileItemForOperation) {
        hsFileItemForOperation.getFileItem().setSelected(true);
        hsFileItemForOperation.setSelected(true);
        enterEditMode();  //进入编辑模式
        // The shared selection is cleared first so it holds exactly this item and the count sent
        // next is always 1.
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        HSApplication.getInstance().addFileItem(hsFileItemForOperation);
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());

        String[] ret = getOneFileLimit(HSApplication.getInstance().getmDataForOperation().getFileItems());
        if (ret != null) {
            // Fewer than two allowed operations, or none at all, disables "more" and the
            // special-file actions. This matches moreFileOperateDialog, which only opens for two
            // or more entries.
            if (ret.length < 2) {
                tvMore3.setEnabled(false);
                manageSpeacilFile(false);
            } else {
                // On a read-only disk "more" stays available, but the special-file actions are
                // turned off.
                if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                    tvMore3.setEnabled(true);
                    manageSpeacilFile(false);
                } else {
                    tvMore3.setEnabled(true);
                    manageSpeacilFile(true);
                    // A directory whose file_attr is 14 keeps the other actions, but "move" is
                    // disabled.
                    if (hsFileItemForOperation.getFileItem().getFile_attr() == 14 &&
                            hsFileItemForOperation.getFileItem().isDirectory()) {
                        tvMove3.setEnabled(false);
                    }
                }
            }
        } else {
            tvMore3.setEnabled(false);
            manageSpeacilFile(false);
        }
    }

    /**
     * 文件夹详情
     */
    private void DirDetails() {
        if (fileItemsList == null || fileItemsList.size() == 0) {
            return;
        }
        switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
            case R.string.w100:
                HSFileItem hsFileItem = fileItemsList.get(0).getFileItem();
                long createDate = hsFileItem.getModifyDate();
                String createDate2 = "";
                if (!ToolUtils.isEmpty(String.valueOf(createDate))) {
                    createDate2 = ToolUtils.dateToString(createDate, "yyyy-MM-dd HH:mm");
                }

                // The "/drives" prefix is removed only for display. For example,
                // "/drives/sda1/photos" shows as path "/sda1/photos" with name "photos". The
                // request below still sends the full original path.
                String pathW100 = hsFileItem.getFilePath().replace("/drives", "");
                String nameW100 = pathW100.substring(pathW100.lastIndexOf("/") + 1);
                KLog.d("HSFileActivity", "goActivity copy: nameW100 " + nameW100 + "   pathW100  " + pathW100);
                dirDetailDialog = new HSDirDetailDialog(this, createDate2, pathW100, nameW100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();

                final String accessToken = (String) SharedPreferencesUtil.getParam(HSFileActivity.this, "w100AccessToken", "");
                final String saveGateWay = (String) SharedPreferencesUtil.getParam(HSFileActivity.this, "saveGateway", "");
                Map<String, String> param = new HashMap<>();
                // With no saved gateway, no request is made and the dialog keeps its placeholder
                // values.
                if (saveGateWay != null && saveGateWay.length() > 0) {
                    param.put("access_token", accessToken);
                    param.put("action", "count_dir");
                    String pathW100Dir = null;
                    try {
                        // UTF-8 is a charset every Java runtime must support, so the catch is not
                        // expected to run.
                        pathW100Dir = URLEncoder.encode(hsFileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param.put("path", pathW100Dir);
                    HSOkHttp.getInstance().get(saveGateWay + "/rest/1.0/file", param, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                int dirCount = Integer.valueOf(response.get("dir_count").toString());
                                int filesCount = Integer.valueOf(response.get("file_count").toString());
                                long size = Long.valueOf(response.get("total_size").toString());

                                // Cancel and back set dirDetailDialog to null, so a reply that
                                // arrives after the dialog is closed is dropped.
                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(size), filesCount, dirCount);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // "code" is checked even after the counts were parsed. -1 puts the
                            // open dialog into its error state, and every code is then passed to
                            // the W100 failure handler.
                            if (response.has("code")) {
                                int error = 0;
                                try {
                                    error = (int) response.get("code");
                                    if (error == -2029) {
                                        KLog.e("onSuccess: " + error);
                                    } else if (error == -1) {
                                        KLog.e("onSuccess: " + error);
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String throwable) {
                            KLog.e("getW100Dir onFailure: " + statusCode + " " + throwable);
                            if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();

                            }
                        }
                    });
                }

                break;
            case R.string.local:
            case R.string.udisk:
                String sizel = "";
                HSFileItem hsFileItemLocal = fileItemsList.get(0).getFileItem();
                boolean isDirectoryLocal = hsFileItemLocal.isDirectory();
                String longFileName = hsFileItemLocal.getFileName();

                String path = hsFileItemLocal.getFilePath();

                String createDate3 = ToolUtils.dateToString(hsFileItemLocal.getModifyDate(), "yyyy-MM-dd HH:mm");

                if (isDirectoryLocal) {
                    File dir = new File(hsFileItemLocal.getFilePath());


                    // Counts only the direct children of the directory, split into folders and
                    // files.
                    File[] files = dir.listFiles();
                    int fileCount = 0;
                    int dirCount = 0;

                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }

                    // If computing the size throws, the dialog still opens with an empty size
                    // string.
                    try {
                        sizel = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(dir));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dirDetailDialog = new HSDirDetailDialog(this, createDate3, path, longFileName, sizel, fileCount, dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }

                break;
            case R.string.h100:
                String createDate_h = "";
                HSFileItem hsFileItem_h = fileItemsList.get(0).getFileItem();
                long createDate_long = hsFileItem_h.getModifyDate();
                if (!ToolUtils.isEmpty(String.valueOf(createDate_long))) {
                    createDate_h = ToolUtils.dateToString(createDate_long, "yyyy-MM-dd HH:mm");
                }

                String pathH100 = hsFileItem_h.getFilePath();
                String nameH100 = pathH100.substring(pathH100.lastIndexOf("/") + 1);

                Log.d("HSFileActivity", "goActivity copy: nameH100 " + nameH100 + "   pathW100  " + pathH100);

                // The H100 dialog also receives the file item itself, unlike the W100 dialog.
                dirDetailDialog = new HSDirDetailDialog(this, hsFileItem_h, createDate_h, pathH100, nameH100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();
                String access_token_h100 = ToolUtils.getH100Token();
                String saveGateway_h100 = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> param_h100 = new HashMap<>();
                if (saveGateway_h100 != null && saveGateway_h100.length() > 0) {
                    param_h100.put("access_token", access_token_h100);
                    param_h100.put("action", "count_dir");
                    String pathDir_h100 = null;
                    try {
                        pathDir_h100 = URLEncoder.encode(hsFileItem_h.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param_h100.put("path", pathDir_h100);

                    HSOkHttp.getInstance().get(saveGateway_h100 + "/rest/1.0/file", param_h100, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                int dirCount = Integer.valueOf(response.get("dir_count").toString());
                                int filesCount = Integer.valueOf(response.get("file_count").toString());
                                long size_h100 = Long.valueOf(response.get("total_size").toString());

                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(size_h100), filesCount, dirCount);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (response.has("code")) {
                                int error = 0;
                                try {
                                    error = (int) response.get("code");
                                    if (error == -2029) {
                                        KLog.e("onSuccess: " + error);
                                    } else if (error == -1) {
                                        KLog.e("onSuccess: " + error);
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }

                                    }
                                    // A "code" in a successful H100 reply goes to HSW100Util,
                                    // while a transport failure below goes to HSH100Util with the
                                    // HTTP status.
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String throwable) {
                            HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                            if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();

                            }
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * 设置详情对话框的窗口和按键
     */
    private void setDialogView() {
        // Must run after dirDetailDialog is created and before show(). It makes the dialog fill
        // the screen at 0.7 alpha, and it blocks dismissal by touching outside.
        WindowManager.LayoutParams lp = dirDetailDialog.getWindow().getAttributes();
        // 设置属性
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置对话框铺满屏幕
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 0.7f; // 透明度
        dirDetailDialog.onWindowAttributesChanged(lp);
        dirDetailDialog.setCanceledOnTouchOutside(false);//点击外部不消失
        dirDetailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirDetailDialog.dismiss();
                // The field is cleared so pending count_dir callbacks skip this dialog.
                dirDetailDialog = null;
            }
        });
        dirDetailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //监听到系统的返回按钮点击事件
                    dirDetailDialog.dismiss();
                    dirDetailDialog = null;
                }
                // Returning false lets the dialog's default key handling continue after the
                // dismiss.
                return false;
            }
        });
    }

    /**
     * Picks the action by comparing the tapped TextView's text with localized strings. Every label
     * in ret must therefore match these resources exactly, or the tap only closes the dialog.
     */
    private void moreFileOperateDialog(String[] ret) {
        if (ret != null && ret.length > 1) {
            DialogUtil.showOperateDialog(this, ret, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();

                    TextView temp = (TextView) v;
                    String infoStr = temp.getText().toString();
                    // "Add to album" and "add to baby album" are separate ifs that both call
                    // addToAlbulm. Their labels match nothing in the else-if chain below, so only
                    // one action runs.
                    if (getString(R.string.add_to_album).equals(infoStr)) {
                        UmAppUtil.onEventAddtoAblum(inx);
                        addToAlbulm();
                    }
                    if (getString(R.string.add_to_baby_album).equals(infoStr)) {
                        UmAppUtil.onEventAddtoBabyAblum(inx);
                        addToAlbulm();
                    }
                    if (getString(R.string.shared).equals(infoStr)) {
                        UmAppUtil.onEventShare(inx);
                        shareFile();
                    }
                    if (getString(R.string.copy_to).equals(infoStr)) {
                        UmAppUtil.onEventCopy(inx);
                        copyTo(R.string.copy_to);
                    } else if (getString(R.string.download).equals(infoStr)) {
                        copyTo(R.string.download);
                    } else if (getString(R.string.move_to).equals(infoStr)) {
                        UmAppUtil.onEventMove(inx);
                        moveFile();
                    } else if (getString(R.string.rename).equals(infoStr)) {
                        UmAppUtil.onEventRename(inx);
                        rename();
                    } else if (getString(R.string.delete).equals(infoStr)) {
                        UmAppUtil.onEventDelete(inx);
                        deleteFile();
                    } else if (getString(R.string.cancel).equals(infoStr)) {

                    } else if (getString(R.string.protect_file_open).equals(infoStr) ||
                            getString(R.string.protect_file_restore).equals(infoStr) ||
                            getString(R.string.protect_file_close).equals(infoStr)) {
                        // Open, restore and close protection all go through operateProtectFile,
                        // which is given no argument.
                        UmAppUtil.onEventDoubleBackup(infoStr);
                        operateProtectFile();
                    } else if (getString(R.string.view_details).equals(infoStr)) {
                        UmAppUtil.onEventDetailInfo(inx);
                        // Only a single non-directory H100 item gets the file details view.
                        // Everything else goes to DirDetails, which looks at the first item.
                        if (currentItem == R.string.h100 && fileItemsList.size() == 1 &&
                                !fileItemsList.get(0).getFileItem().isDirectory()) {
                            FileOperationUtil.fileDetails(mContext, fileItemsList.get(0).getFileItem());
                        } else {
                            DirDetails();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onFileErrorClick(HSFileItemForOperation file) {
        // Builds a new item holding only the fields below. The source's date becomes the create
        // date. The copy is stored as curHSFileItemForOperation before the status request.
        HSFileItem directoryItem = new HSFileItem();
        directoryItem.setDouble_backup_status(file.getFileItem().getDouble_backup_status());
        directoryItem.setArtist(file.getFileItem().getArtist());
        directoryItem.setCanRead(file.getFileItem().isCanRead());
        directoryItem.setCreateDate(file.getFileItem().getDate());
        directoryItem.setDirectory(file.getFileItem().isDirectory());
        directoryItem.setFileName(file.getFileItem().getFileName());
        directoryItem.setFilePath(file.getFileItem().getFilePath());
        directoryItem.setFileSize(file.getFileItem().getFileSize());
        curHSFileItemForOperation = new HSFileItemForOperation();
        curHSFileItemForOperation.setFileItem(directoryItem);
        getFileErrorStatusReq(curHSFileItemForOperation);
    }


    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean isSuccess) {
        if (isSuccess) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                FileOperationUtil.findDeleteFileKind(fileItemsList);
                confirmDeleteDialog();
            } else if (type == HSFileManager.FileOperationType.BABY_ADDTO_ABLUM) {
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
                finish();
            } else {
                ToolUtils.gotoFileSelectLocation(this, MainActivitySecondVer.mDeviceList, currentItem, currentItem, false, type, 1);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }


    @Override
    public void onDeleteListener(int delCount, int totalCount) {
        mCount.setText("(" + delCount + "/" + totalCount + ")");
        // Whole percent, truncated. For example, 3 of 8 gives 0.375 * 100 = 37.
        int progress = (int) (((double) delCount / (double) totalCount) * 100);
        progressBar.setProgress(progress);

        // The inline progress bar always updates, but the dialog only updates while it is showing.
        if (delDialog.isShowing()) {
            delDialog.updateDelProgress(progress);
            delDialog.updateDelCount(delCount, totalCount);
        }
    }

    @Override
    public void onDeleteFinish(List<HSFileItemForOperation> deleteList, int delCount, int skipCount, int totalCount) {
        if (delCount == totalCount) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                    noRequestRefresh(deleteList, null, HSFileManager.FileOperationType.DEL);
                } else {
                    refresh();
                }
                ToastUtil.showShortToast(R.string.delete_success);
            }
        } else {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                ToastUtil.showShortToast(String.format(getString(R.string.recycle_delete_failed), skipCount));
                refresh();
            }
        }

    }

    /**
     * 动态添加导航栏控件
     * @param navi
     */
    private void addToNaviList(String navi) {
        if (TextUtils.isEmpty(navi)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(HSFileActivity.this);
        View viewNavi = inflater.inflate(R.layout.file_navi_item, null);
        TextView tv_navi = viewNavi.findViewById(R.id.tv_navi_name);

        String displayName = null;
        // Only H100 sets a label. On other devices displayName stays null.
        if (currentId == R.string.h100) {
            int count = ToolUtils.findProtectKeyCount(navi, "/");
            // When the "/" count is 2, the stack and both rows are reset, so this path becomes the
            // new root entry.
            if (count == 2) {
                if (mTopNaviInfoStack.size() > 0) {
                    mTopNaviInfoStack.clear();
                    llDiskRootPath.removeAllViews();
                    mLinearTopNavi.removeAllViews();
                }
            }
            displayName = StringUtil.covertSystemFileName(HSFileActivity.this, navi, null);
        }
        // The first entry is the root crumb and is pushed with 0 as its NaviInfo value, as every
        // entry here is.
        if (mTopNaviInfoStack.size() == 0) {
            tv_navi.setText(displayName);
            viewNavi.setTag(navi);
            llDiskRootPath.addView(viewNavi);
            mTopNaviInfoStack.push(new NaviInfo(viewNavi, 0));
        } else {
            String tag = (String) mTopNaviInfoStack.peek().getView().getTag();
            //同级目录替换栈顶
            if (navi.substring(0, navi.lastIndexOf("/")).equals(tag.substring(0, tag.lastIndexOf("/")))) {
                mLinearTopNavi.removeView(mTopNaviInfoStack.peek().getView());
                mTopNaviInfoStack.pop();
            }
            tv_navi.setText(displayName);
            viewNavi.setTag(navi);
            mTopNaviInfoStack.push(new NaviInfo(viewNavi, 0));
            mLinearTopNavi.addView(viewNavi);
        }

        viewNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops entries until the clicked crumb's tag is on top, then rebuilds the bar from
                // that path.
                while (true) {
                    if ((v.getTag()).equals(getCurrentPath())) {
                        break;
                    } else {
                        if (!mTopNaviInfoStack.empty()) {
                            mTopNaviInfoStack.pop();
                        }
                    }
                }
                reloadNaviViews((String) v.getTag());
            }
        });
        autoMoveToRight();
    }

    private void autoMoveToRight() {
        // Posted so the scroll runs after layout has measured the new crumb. Scrolling right away
        // would stop short of it.
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Returns the top crumb's path, or "/" when the stack is empty.
     */
    public String getCurrentPath() {
        if (mTopNaviInfoStack.size() > 0) {
            return (String) mTopNaviInfoStack.peek().getView().getTag();
        }
        return "/";
    }

}
