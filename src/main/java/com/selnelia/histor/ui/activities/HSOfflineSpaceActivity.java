/*
 * Shows either the downloaded files or the contents of one task folder in an embedded file browser
 * that supports selecting, deleting and sharing. onCreate reads the intent to pick the root path
 * and title, then adds an HSAllFileBrowser to the layout. The browser's callbacks drive the title,
 * the NaviBar path and the switch between title bar and edit bars. Selected items live in
 * HSApplication's application-wide operation list: cancel clears it, and disposeOpen, share and
 * deleteLocalFile read it. Deletion runs through FileHelper, which reports progress and results to
 * mHandler. The static HSAllFileBrowser.OFFLINE_SPACE flag is true from create or resume until
 * pause.
 */
package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.mvvm.all.NaviBar;
import com.selnelia.histor.ui.filebrowser.HSAllFileBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HSOfflineSpaceActivity extends Activity implements IViewChange, AllIView, IFileMoreOnClick, View.OnClickListener {

    @BindView(R.id.imgBack)
    TextView imgBack;
    //操作选择项bar
    @BindView(R.id.ll_operate)
    LinearLayout llOperate;

    @BindView(R.id.content)
    LinearLayout content;
    @BindView(R.id.imgMusic)
    ImageView imgMusic;
    //上部导航栏的滚动条
    @BindView(R.id.top_navi_scroll)
    HorizontalScrollView mTopNaviScroll;
    //上部导航栏的信息栈
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    @BindView(R.id.ll_disk_rootpath)
    LinearLayout llDiskRootPath;
    @BindView(R.id.linearTopNavi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.returnTarget)
    FrameLayout returnTarget;

    @BindView(R.id.title)
    TextView tvTitle;

    @BindView(R.id.fl_edit_cancel)
    TextView tvCancel;
    @BindView(R.id.fl_edit_select_all)
    TextView tvSelectall;
    @BindView(R.id.tv_select_count)
    TextView tvSelectcount;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.fl_title)
    View titleView;
    @BindView(R.id.fl_edit)
    View editView;
    @BindView(R.id.file_navi)
    NaviBar naviBar;

    /**
     * Reset by cancel and refresh; the back key checks it together with the browser's own edit
     * state.
     */
    private boolean isEdit = false;
    /**
     * Toggled by selectAll, so a second press exits edit mode instead of only deselecting.
     */
    private Boolean isSelectAll = false;
    private HSAllFileBrowser mAllFileBrowser;

    /**
     * Copied from the browser whenever it reports a path change; noDisplayed compares it with the
     * OFFLINE_SPACE root.
     */
    private String currentPath;
    /**
     * Created anew for each deletion in deleteLocalFile; the progress dialog's cancel button sets
     * its close flag.
     */
    private FileHelper fileHelper;
    private HSDeleteDialog delDialog;

    /**
     * Filled only when opened from the task list; it becomes both the title and the label of the
     * TEMP_PATH breadcrumb.
     */
    private String folderName = "";
    private boolean fromTaskGlance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        ButterKnife.bind(this);
        // Also set again in onResume, because onPause clears it.
        HSAllFileBrowser.OFFLINE_SPACE = true;
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);

        initData();
        isPlayingMusic();
    }

    private void initData() {
        // Without the extra, the browser roots at OFFLINE_SPACE under the downloaded title; with
        // it, it roots at TEMP_PATH titled with the passed folder name.
        fromTaskGlance = getIntent().getBooleanExtra("fromTaskGlance", false);
        if (!fromTaskGlance) {
            //from downloaded list
            tvTitle.setText(getString(R.string.downloaded));
            naviBar.setRootPath(HSApplication.OFFLINE_SPACE);
        } else {
            //from task glance list
            //pass the folder name from last activity
            folderName = getIntent().getStringExtra("folderName");
            tvTitle.setText(folderName);
            naviBar.setRootPath(HSApplication.TEMP_PATH);
        }
        mAllFileBrowser = new HSAllFileBrowser(this);
        // Mode and navigation callback are given before the view is added, so the browser can
        // report path changes through iFileNavi from the start.
        mAllFileBrowser.setParam(fromTaskGlance);
        mAllFileBrowser.setFileNavi(iFileNavi);

        content.addView(mAllFileBrowser.getView());
        // Tapping a NaviBar segment moves the browser to that path, reloads its data and sets the
        // bar to the same path.
        naviBar.setOnClick(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String path) {
                mAllFileBrowser.setCurrentPath(path);
                mAllFileBrowser.resetDataRefresh();
                naviBar.setCurrentPath(path);
                return null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSAllFileBrowser.OFFLINE_SPACE = true;
        mAllFileBrowser.onResume();
        // Every resume drops any leftover selection, including the app-wide lists, so the screen
        // always returns out of edit mode.
        cancel();
        isPlayingMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HSAllFileBrowser.OFFLINE_SPACE = false;
        MobclickAgent.onPause(this);
    }

    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, imgMusic);
    }

    /**
     * Called by the browser after it changes folder, keeping currentPath and the NaviBar in step
     * with it.
     */
    IFileNavi iFileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            currentPath = mAllFileBrowser.getCurrentPath();
            naviBar.setCurrentPath(currentPath);
        }
    };

    /**
     * Builds one breadcrumb for path. The OFFLINE_SPACE root, or TEMP_PATH when opened from the
     * task list, goes into llDiskRootPath with a fixed title. Any other path goes into
     * mLinearTopNavi, labelled with its last name. Every entry is pushed onto mTopNaviInfoStack
     * with its path as the view tag.
     */
    private void addToNaviList(String path) {
        View view = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView textView = (TextView) view.findViewById(R.id.text_navi_title);
        if (path.equals(HSApplication.OFFLINE_SPACE)) {
            //顶层目录
            String title = getString(R.string.downloaded);
            String tag = HSApplication.OFFLINE_SPACE;
            textView.setText(title);
            view.setTag(tag);
            llDiskRootPath.addView(view);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));

        } else if (fromTaskGlance && path.equals(HSApplication.TEMP_PATH)) {
            //顶层目录
            String title = folderName;
            String tag = HSApplication.TEMP_PATH;
            textView.setText(title);
            view.setTag(tag);
            llDiskRootPath.addView(view);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
        } else {
            String title = path;
            String tag = path;
            // Drops the last character before taking the name, so "/a/b/" gets tag "/a/b" and
            // label "b"; path is expected to end with a separator.
            tag = tag.substring(0, tag.length() - 1);
            title = FileUtil.getFileName(tag);
            textView.setText(title);
            view.setTag(tag);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
            mLinearTopNavi.addView(view);
        }


        // Breadcrumbs cannot be tapped while the browser is in edit mode.
        view.setEnabled(!mAllFileBrowser.getEdit());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops until the top entry's tag equals the tapped view's tag, discarding the
                // segments after the tapped one.
                while (!getCurrentPath().equals(v.getTag())) {
                    mTopNaviInfoStack.pop();
                }
            }
        });
        autoMoveToRight();
    }

    private void autoMoveToRight() {
        // Posted so the scroll runs after layout has measured the new breadcrumb; scrolling fully
        // right keeps the deepest segment in view.
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public String getCurrentPath() {
        return mTopNaviInfoStack.size() > 0 ? (String) mTopNaviInfoStack.peek().getView().getTag() : "/";
    }

    /**
     * Swaps the title bar for the edit bar and shows the operation bar; selection state is left
     * untouched.
     */
    private void edit() {
        titleView.setVisibility(View.GONE);
        editView.setVisibility(View.VISIBLE);
        tvSelectall.setVisibility(View.VISIBLE);
        llOperate.setVisibility(View.VISIBLE);
    }

    private void selectAll() {
        // The first press selects everything through the browser and relabels the button; a second
        // press calls cancel, which leaves edit mode entirely.
        if (!isSelectAll) {
            mAllFileBrowser.setAllSelected(false, true);
            tvSelectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();
        }
    }

    private int selectCount;

    @Override
    public void SendMessageSelectCount(int SelectCount) {
        if (mAllFileBrowser.getEdit()) {
            edit();
        }
        selectCount = SelectCount;
        if (SelectCount > 0) {
            disposeOpen();
            tvDelete.setEnabled(true);
        } else {
            tvOpen.setEnabled(false);
            tvDelete.setEnabled(false);
        }
        tvSelectcount.setText(getString(R.string.selected) + "(" + SelectCount + ")");
    }

    /**
     * Open is enabled only if no selected item is a directory and, when more than one item is
     * selected, every item is an image. For example, a single PDF enables it, but a JPG plus a PDF
     * disables it once the PDF is reached, since the list then holds two items.
     */
    private void disposeOpen() {
        if (selectCount <= 0) {
            tvOpen.setEnabled(false);
        } else {
            List<HSFileItemForOperation> tempFileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
            for (HSFileItemForOperation operation : tempFileItems) {
                if (operation.getFileItem().isDirectory()) {
                    tvOpen.setEnabled(false);
                    return;
                } else {
                    if (!HSTypeResource.get().isImageFile(operation.getFileItem().getExtraName())) {
                        if (tempFileItems.size() > 1) {
                            tvOpen.setEnabled(false);
                            return;
                        }
                    }
                }
            }
            tvOpen.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the image detail screen returns RESULT_OK, the list is reloaded and the browser is
        // asked to scroll back to its selected position.
        if (requestCode == HSImageDetailActivity.IMG_DETAIL) {
            if (resultCode == RESULT_OK) {
                refresh();
                mAllFileBrowser.needScrollToSelPos();
            }
        }
    }

    @Override
    public void setFileCount(int fileCount) {
        // The NaviBar is hidden when the current folder holds no files.
        naviBar.setVisibility(fileCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title) {
        // The browser's root title, either the "all" string or "OfflineSpace", is replaced by the
        // downloaded title.
        if(getString(R.string.all).equals(title) || "OfflineSpace".equals(title)) {
            tvTitle.setText(getString(R.string.downloaded));
        } else {
            tvTitle.setText(title);
        }
    }

    @Override
    public void quitEdit() {
        cancel();
    }

    /**
     * Leaves edit mode fully. It clears the app-wide file and cloud selections when they are
     * non-empty and resets isExport. It restores the select_all label and the title bar, then
     * tells the browser to deselect all and stop editing. Unlike refresh, it does not reload data.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        tvSelectall.setText(getString(R.string.select_all));
        isSelectAll = false;
        isEdit = false;
        llOperate.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        mAllFileBrowser.setAllSelected(true, false);
        mAllFileBrowser.setEdit(false);
    }

    @Override
    public void sendAllDataIsReceive(boolean isCompleted) {

    }

    @Override
    public void shouldHideView(boolean flag) {

    }

    @Override
    public void sendFilePath(HSFileItem file) {

    }

    @Override
    public void sendCloudPath(long parentId) {

    }

    @Override
    public void editDisable(boolean enable) {

    }

    @Override
    public void noDisplayed() {
        // Hidden only at the OFFLINE_SPACE root; in any other folder, TEMP_PATH included, the bar
        // stays visible.
        naviBar.setVisibility(HSApplication.OFFLINE_SPACE.equals(currentPath) ? View.GONE : View.VISIBLE);
    }

    /**
     * Deletion takes two steps. Confirming creates and shows the progress dialog before
     * deleteLocalFile starts, because deleteLocalFile and mHandler both read delDialog.
     */
    private void confirmDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_file_tip));
        builder.setMessage(getString(R.string.only_delete_local));
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        delDialog = new HSDeleteDialog(HSOfflineSpaceActivity.this);
                        delDialog.setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // fileHelper is already set here, because deleteLocalFile runs
                                // right after this dialog is shown.
                                fileHelper.setClose(true);
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                        deleteLocalFile();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes whatever is in the app-wide selection list; the progress dialog starts at 0 of the
     * item count, and mHandler advances it from there.
     */
    private void deleteLocalFile() {
        List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
        fileHelper = new FileHelper(this, fileItems, mHandler);
        fileHelper.beginDelete();
        if (delDialog.isShowing())
            delDialog.updateDelCount(0, fileItems.size());
    }

    // 处理 FileHelper 发来的删除结果和进度
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 10, 20 and 40 act only while delDialog is showing, so messages arriving after
            // the user closed it do nothing. Code 50 always shows the no_path toast and refreshes.
            switch (msg.what) {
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
                case 40:
                    // In progress messages, arg1 carries the percentage, arg2 the current index,
                    // and obj the total, unboxed to int.
                    int percent = msg.arg1;
                    int index = msg.arg2;
                    int count = (int) msg.obj;
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(percent);
                        delDialog.updateDelCount(index, count);
                    }
                    break;
                case 50:
                    ToastUtil.showShortToast(R.string.no_path);
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    private void goBack() {
        // Goes up one folder inside the browser and finishes the activity only at its root.
        if (!mAllFileBrowser.isRoot()) {
            mAllFileBrowser.goBack();
        } else {
            finish();
        }
    }

    private void refresh() {
        // Leaves edit mode and reloads the browser's data. Unlike cancel, it keeps the app-wide
        // selection lists and the select-all label as they are.
        titleView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        llOperate.setVisibility(View.GONE);
        isSelectAll = false;
        isEdit = false;
        mAllFileBrowser.setEdit(false);
        mAllFileBrowser.setAllSelected(true, false);
        mAllFileBrowser.resetDataRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves edit mode if either the activity or the browser is editing;
                // otherwise it goes up a folder or finishes. The event never reaches super, so the
                // default back handling is skipped.
                if (mAllFileBrowser.getEdit() || isEdit) {
                    cancel();
                } else {
                    goBack();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void moreFileOnClick(int position, final HSFileItemForOperation item) {
        // The item's more button selects just that item, adds it to the app-wide list and enters
        // edit mode, reporting a count of 1.
        item.getFileItem().setSelected(true);
        HSApplication.getInstance().addFileItem(item);
        mAllFileBrowser.setEdit(true);
        SendMessageSelectCount(1);
    }

    @OnClick({R.id.fl_edit_cancel, R.id.fl_edit_select_all, R.id.tv_delete, R.id.tv_open, R.id.imgBack, R.id.imgMusic})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_edit_cancel:
                cancel();
                break;
            case R.id.fl_edit_select_all:
                selectAll();
                break;
            case R.id.tv_delete:
                confirmDeleteDialog();
                break;
            case R.id.tv_open:
                //分享文件
                share();
                break;
            case R.id.imgBack:
                goBack();
                break;
            case R.id.imgMusic:
                AudioUtils.goToPlayActivityIfAlreadyHaveService(this);
                break;
        }
    }

    /**
     * 分享文件
     */
    private void share() {
        // More than nine selected items are refused. Items with an empty path are skipped, and if
        // none remain a tip is shown instead of the chooser.
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
            return;
        }
        List<HSFileItemForOperation> tempFileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();

        List<String> filePathList = new ArrayList<>();

        for (HSFileItemForOperation operation : tempFileItems) {
            String localUrl = operation.getFileItem().getFilePath();
            if (!TextUtils.isEmpty(localUrl))
                filePathList.add(localUrl);
        }

        if (filePathList.size() > 0) {
            Intent choiceIntent = ShareImageUtil.makeShareIntent(filePathList);
            startActivity(Intent.createChooser(choiceIntent, getString(R.string.share)));
        } else {
            ToastUtil.showShortToast(R.string.select_one_file_tip);
        }
    }

}
