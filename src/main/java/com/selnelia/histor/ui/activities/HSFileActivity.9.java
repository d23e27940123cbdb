package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.FileHelper;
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
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSVideoFileBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileOperationUtil;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick,
        IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
        HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * One browser per pager page; every lookup uses the current page index, so the two must stay
     * aligned.
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private String titleString = "";
    private boolean fromSearch;
    private boolean has_baidu_file;
    private boolean has_mrrior_protect;
    private boolean has_double_protect;
    private RelativeLayout layout_progress;
    private ImageView mBack;
    private ImageView mCancel;
    private TextView selectAll;
    private TextView cancel;
    private Boolean isSelectAll;
    private Boolean isShare;
    final List<Map<String, Object>> cloudData;
    private boolean isEdit;
    private View llVerticalOperation;
    private Boolean isDelCancel;
    private HSDeleteManager mDeleteManager;
    private HSDeleteDialog delDialog;
    HSFileItem fileItem;
    private boolean fromTaskGlance;
    private Activity mContext;
    private int inx;
    private int modeType;
    private boolean h100IsNewVersion;
    private Handler mHandler;
    private FileHelper fileHelper;
    /**
     * Working selection for the current operation; filtering removes protected entries from it in
     * place.
     */
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Pending action kept until request 3333 returns OK.
     */
    private Runnable reDownload;
    private HSVideoFileBrowser mVideoFileBrowser;
    /**
     * Kept so a rename can be retried after the storage permission result arrives.
     */
    private String newName;
    private HSViewPager mViewPager;
    private View mEditFooter;
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    @BindView(R.id.ll_new_vertical_operation)
    LinearLayout llNewVerticalOperation;
    private UploadMenu uploadMenu;


    private void moveFile() {
        // Proceeds when either the cloud selection or the local selection has entries; both lists
        // are read again after filtering.
        if (cloudData.size() > 0 || fileItemsList.size() > 0) {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity",
                    "");
            // mDeviceList is indexed by the current pager page and holds string resource ids
            // naming the device kind. On a W100 only identity "0" may move files; the check runs
            // before filtering, so a refusal leaves the selection untouched.
            if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                refreshView();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
            findDeleteFileKind();
            // Reaching here with both lists empty means every selected item was protected and
            // removed by findDeleteFileKind.
            if (!(cloudData.size() > 0)) {
                if (fileItemsList.size() == 0) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                    refreshView();
                    return;
                }
            }
            // Moving ignores has_baidu_file; only protection flags trigger the confirmation
            // dialog.
            if (has_double_protect || has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.protect_file_move_message);
                builder.setPositiveButton(R.string.keep_move, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        // The protected items are already gone, so "keep moving" only moves what
                        // remains, or just leaves edit mode if nothing does.
                        if (fileItemsList.size() > 0) {
                            copyTo(R.string.move_to);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        has_double_protect = false;
                        has_mrrior_protect = false;
                    }
                });
                builder.create().show();

            } else {
                copyTo(R.string.move_to);
            }


        } else {
            ToolUtils.showToast(this, getString(R.string.move_no_file_tip), 500);
        }
    }

    //Delete
    private void deleteFile() {
        if (cloudData.size() > 0 || fileItemsList.size() > 0) {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity",
                    "");
            if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                refreshView();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
            findDeleteFileKind();

            //判断保护文件在删除时，是否只有保护文件。
            FileOperationUtil.findDeleteFileKind(fileItemsList);
            // Same emptiness rule as moveFile: an empty result means the selection held only
            // protected items.
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                refreshView();
                return;
            }
            if (has_mrrior_protect || has_baidu_file || has_double_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(FileOperationUtil.getDeleteMessage());
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        // Confirming with only cloud items left performs no deletion and just
                        // leaves edit mode.
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialog);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else if (fileItemsList.size() > 0 || cloudData.size() > 0) {
                // Newer H100 devices may list files whose data is not fully loaded; those items
                // are fetched first and deletion resumes through the OnDataUpdate callback on this
                // activity.
                if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.h100 && h100IsNewVersion) {
                    ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
                    HSFileManager.FileTypeFilter type = null;
                    // inx 1 to 4 selects picture, video, music or document; any other value passes
                    // a null type to HSUnloadDataManager.
                    if (inx == 1) {
                        type = HSFileManager.FileTypeFilter.H_PICTURE;
                    } else if (inx == 2) {
                        type = HSFileManager.FileTypeFilter.H_VIDEO;
                    } else if (inx == 3) {
                        type = HSFileManager.FileTypeFilter.H_MUSIC;
                    } else if (inx == 4) {
                        type = HSFileManager.FileTypeFilter.H_DOCUMENT;
                    }
                    HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(this, type, modeType);
                    //检查数据是否加载完
                    if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
                        DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling the load stops the update and drops the whole
                                // selection, not just edit mode.
                                unloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        unloadDataManager.setOnDataUpdate(this); //更新数据
                        // The update works on the application-wide selection, not on the filtered
                        // fileItemsList.
                        List<HSFileItemForOperation> mFileItemList = HSApplication.getInstance().getAllItemForOperations();
                        unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, mFileItemList, mFrameList);
                    } else {
                        confirmDeleteDialog();
                    }
                } else {
                    confirmDeleteDialog();
                }
            }

        } else {
            ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500);
        }
    }

    private void findDeleteFileKind() {
        int showFileStatus = mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus();
        if (showFileStatus == 0) {
            // Both loops remove from fileItemsList in place, so the caller's selection shrinks;
            // callers must re-check for emptiness afterwards.
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem hsFileItem = fileItemsList.get(i).getFileItem();
                // In status 0, read-only items with double-backup status 2, 3, 6 or 7 are dropped
                // without raising any flag, so no warning dialog mentions them. Decrementing i
                // after each removal re-checks the element that shifted into slot i.
                if (hsFileItem != null && !hsFileItem.isCanWrite() && (hsFileItem.getDouble_backup_status() == 2 || hsFileItem.getDouble_backup_status() == 3 || hsFileItem.getDouble_backup_status() == 6 || hsFileItem.getDouble_backup_status() == 7)) {
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem item = fileItemsList.get(i).getFileItem();
            if (item != null) {
                //保护文件从操作数组fileItemList中删除
                if (!item.isCanWrite() && (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 || item.getDouble_backup_status() == 6 || item.getDouble_backup_status() == 7
                        || item.getFile_attr() == 1 || item.getFile_attr() == 3 || item.getFile_attr() == 11
                        || item.getFile_attr() == 5 || item.getFile_attr() == 12) || item.getFile_attr() == 6) {
                    fileItemsList.remove(i);
                    i--;
                    // The has_* flags are only ever set to true here; the dialog buttons in
                    // moveFile, deleteFile and confirmDeleteDialog clear them, otherwise a later
                    // operation would warn about files it no longer contains.
                    has_mrrior_protect = true;
                } else if (!item.isCanWrite() && (item.getDouble_backup_status() == 1)) {
                    has_double_protect = true;
                }
                // Folders with attribute 14 are never deleted or moved from here; only
                // has_baidu_file records that some were dropped.
                if (item.isDirectory() && item.getFile_attr() == 14) {//网盘标记的文件夹
                    has_baidu_file = true;
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }
    }

    private void confirmDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_file_tip))
                .setMessage(FileOperationUtil.getDeleteMessage())
                .setPositiveButton(
                        getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                doDeleteFile(dialog);
                            }
                        })

                .setNegativeButton(
                        getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                has_mrrior_protect = false;
                                has_double_protect = false;
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    private void doDeleteFile(final DialogInterface dialog) {
        // One delete manager is created lazily and reused, so the listener is registered only
        // once.
        if (mDeleteManager == null) {
            mDeleteManager = new HSDeleteManager(mContext);
            mDeleteManager.setDeleteListener(this);
        }
        // Reset before every run so that a cancel from an earlier deletion does not abort this
        // one.
        isDelCancel = false;
        if (mDeleteManager != null) {
            mDeleteManager.setDelCancel(isDelCancel);
        }
        delDialog = new HSDeleteDialog(this);
        delDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDelCancel = true;
                if (mDeleteManager != null) {
                    mDeleteManager.setDelCancel(isDelCancel);
                }
                // How cancelling stops work depends on the device: local and USB deletion runs in
                // fileHelper, while W100 and H100 deletions are HTTP requests tagged with this
                // activity.
                if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.local) || MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.udisk)) {
                    fileHelper.setClose(true);
                } else if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.w100)) {
                    HSOkHttp.getInstance().cancel(HSFileActivity.this);
                } else if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                    HSH100OKHttp.getInstance().cancel(HSFileActivity.this);
                }
                refresh();
                delDialog.dismiss();

            }

        });

        delDialog.show();

        switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
            case R.string.h100:
                mCancel.setVisibility(View.GONE);
                mDeleteManager.deleteFile(R.string.h100, fileItemsList);
                break;
            case R.string.w100:
                mCancel.setVisibility(View.GONE);
                mDeleteManager.deleteFile(R.string.w100, fileItemsList);
                break;
            case R.string.local:
                deleteLocalFile();
                break;
            case R.string.udisk:
                layout_progress.setVisibility(View.GONE);
                // Only the first selected item's writability decides whether a storage grant is
                // needed, and the list must be non-empty here.
                if (!fileItemsList.get(0).getFileItem().isCanWrite()) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        String diskUri = HikistorSharedPreference.getInstance().getDiskUri();
                        if (diskUri != null) {
                            // A stored grant containing "primary" is treated as unusable for this
                            // disk, so edit mode is ended without deleting.
                            if (diskUri.contains("primary")) {
                                ToastUtil.showShortToast(R.string.no_path);
                                dialog.dismiss();
                                mEditFooter.setVisibility(View.GONE);
                                llNewVerticalOperation.setVisibility(View.GONE);
                                mViewPager.setScroll(false);
                                isSelectAll = false;
                                isShare = false;
                                mFileBrowsers.get(mViewPager.getCurrentItem())
                                        .setEdit(false);
                                mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                                return;
                            }
                        } else {
                            // Deletion continues in onActivityResult once the disk permission is granted
                            HSApplication.showRequestPermission(this, 5003);
                            return;
                        }
                    }
                }
                deleteLocalFile();
                break;
            default:
                break;
        }
        // Not reached on the permission-request path above, which returns and leaves the confirm
        // dialog to onActivityResult's flow.
        dialog.dismiss();
    }

    private void deleteLocalFile() {
        // A new FileHelper is built per deletion so it works on the current filtered list and
        // reports through mHandler.
        fileHelper = new FileHelper(HSFileActivity.this, fileItemsList, mHandler);
        // The video browser is flagged before deletion begins so it shows loading instead of
        // reloading mid-delete.
        if (mVideoFileBrowser != null && mVideoFileBrowser.mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO) {
            mVideoFileBrowser.isInDeleting = true;
            mVideoFileBrowser.loadStart();
        }
        fileHelper.beginDelete();


        if (delDialog.isShowing()) {
            // Progress starts at 0 of the full selection count, and only while the delete dialog
            // is still open.
            delDialog.updateDelCount(0, fileItemsList.size());
        }
    }

    /**
     * Leaves edit mode and passes the finished operation to the current browser instead of
     * reloading from the device.
     */
    private void noRequestRefresh(List<HSFileItemForOperation> operateData, String destPath, HSFileManager.FileOperationType type) {
        mEditFooter.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.GONE);
        transfer.setVisibility(View.VISIBLE);
        refreshTitle(titleString);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        uploadMenu.show();
        setSortEnable();
        selectAll.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).sendOperateData(operateData,
                destPath, type);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
    }


    /**
     * Unlike refreshView, this also clears isEdit, disables sorting and reloads the current
     * browser's data.
     */
    private void refresh() {
        mEditFooter.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        isPlayingMusic();
        uploadMenu.show();
        setSortNotEnable();
        refreshTitle(titleString);
        selectAll.setText(getString(R.string.select_all));

        mFileBrowsers.get(mViewPager.getCurrentItem())
                .resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Leaves selection mode without reloading and without touching isEdit, the title or the sort
     * state.
     */
    private void refreshView() {
        mEditFooter.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        selectAll.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Also clears the application-wide selection, cloud data and export flag, so later operations
     * start empty. The disk view returns only at the root when the screen was not opened from the
     * task overview or search.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance()
                .getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        isEdit = false;
        setSortEnable();
        uploadMenu.show();
        llNewVerticalOperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        isSelectAll = false;
        selectAll.setText(getString(R.string.select_all));
        isShare = false;
        cancel.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);

        selectAll.setVisibility(View.GONE);
        transfer.setVisibility(View.VISIBLE);
        refreshTitle(titleString);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot() && (!fromTaskGlance && !fromSearch)) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
        isPlayingMusic();
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1212:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            case 5003:
                if (resultCode == RESULT_OK && data != null) {
                    Uri treeUri = data.getData();
                    // Only the read and write grant bits are kept, because a persistable grant may
                    // cover only flags actually granted.
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    // The tree URI is stored so later USB deletions and renames skip the
                    // permission prompt.
                    HikistorSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    // Resumes the USB deletion that was paused for this permission request.
                    deleteLocalFile();
                }
                break;
            case 5004:
                if (resultCode == RESULT_OK && data != null) {
                    Uri treeUri2 = data.getData();
                    int takeFlags2 = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri2, takeFlags2);
                    HikistorSharedPreference.getInstance().setDiskUri(treeUri2.toString());
                    // Resumes the rename paused for permission, reusing the name kept in newName.
                    fileHelper.rename(newName, true);
                }
                break;
            case 3333:
                if (resultCode == Activity.RESULT_OK) {
                    if (reDownload != null) {
                        // The pending download runs once and is cleared so a later result with the
                        // same code does not repeat it.
                        reDownload.run();
                        reDownload = null;
                    }
                }
                break;
        }
    }

}
