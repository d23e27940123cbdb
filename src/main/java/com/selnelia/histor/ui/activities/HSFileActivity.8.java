package com.selnelia.histor.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.ToastUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener,
        IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {
    private RecyclerView recyclerView;
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private Activity mContext;
    private  ImageView imgSortTime, imgSortName;
    private  TextView search;
    private SupportPopupWindow sortPop;
    private View sortView;

    private String newName;
    private HSViewPager mViewPager;
    private int modeType = 0;
    private AbsListView absListView;

    @BindView(R.id.ll_vertical_operation)
    LinearLayout llNewVerticalOperation;


    @BindView(R.id.tv_move3)
    TextView tvMove3;
    @BindView(R.id.tv_dwonLoad3)
    TextView tvDwonLoad3;
    @BindView(R.id.tv_more3)
    TextView tvMore3;
    @BindView(R.id.tv_copy3)
    TextView tvCopy3;

    private List<HSFileItemForOperation> fileItemsList;
    HSFileItem fileItem;
    private String h100saveGateway;
    private Boolean isSelectAll;
    private UploadMenu uploadMenu;
    private String saveGateway;
    private FileHelper fileHelper;

    private String h100AccessToken, w100AccessToken;
    private boolean h100IsNewVersion;

    private HSH100IAllBrowser mH100IAllBrowser;
    private DiskBean diskListBean;
    private int protect_rename_tag;
    private Handler mHandler;
    final List<Map<String, Object>> cloudData;
    private boolean isEdit;

    private void rename() {
        // The item renamed is always taken from index 0 of fileItemsList, whichever of the two
        // lists has exactly one entry.
        if(cloudData.size()==1 || fileItemsList.size()==1) { //重命名只能一个文件
            HSFileItemForOperation fileItemForOperation = fileItemsList.get(0);
            if(fileItemForOperation==null) {
                return;
            }
            HSFileItem fItem = fileItemForOperation.getFileItem();
            if(fItem==null) {
                return;
            }
            String oldName = null;
            boolean isDirectory = fItem.isDirectory();
            if(MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.w100) {
                fileHelper = new FileHelper(this, fileItemForOperation, mHandler);
                oldName = fItem.getFileName();

            } else if(MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) ==R.string.h100) {
                // A non-writable H100 item whose double backup status is 2, 3, 6 or 7 is refused
                // with a tip. Any other status proceeds to the dialog.
                if ((fItem != null) && (fItem.isCanWrite() == false) && ((fItem.getDouble_backup_status() == 2) || (fItem.getDouble_backup_status() == 3) || (fItem.getDouble_backup_status() == 6) || (fItem.getDouble_backup_status() == 7))) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    return;
                } else {
                    fileHelper = new FileHelper(this, fileItemsList.get(0), mHandler);
                    oldName = fItem.getFileName();
                }
            } else if(MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.local || MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.udisk) {
                fileHelper = new FileHelper(this, fileItemForOperation, mHandler);
                oldName = fItem.getFileName();
            }
            // oldName is still null when the current page is not w100, h100, local or udisk.
            renameFileDialog(isDirectory,oldName);
        } else {
            // The "select a file" tip shows only when neither list has more than one entry and at
            // least one is empty. Any list with two or more entries gets the one-file tip.
            if(cloudData.size()<=1&&fileItemsList.size()<=1) {
                if(cloudData.size()==0||fileItemsList.size()==0) {
                    ToastUtil.showShortToast(R.string.select_no_file_tip);
                }
            } else {
                ToastUtil.showShortToast(R.string.rename_one_file_tip);
            }
        }
    }

    private void showSortPop() {
        sortView = getLayoutInflater().inflate(R.layout.popwindow_sort_wrapper,
                null);
        imgSortName = sortView.findViewById(R.id.img_sort_name);
        imgSortTime = sortView.findViewById(R.id.img_sort_time);
        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT width and WRAP_CONTENT height.
        sortPop = new SupportPopupWindow(sortView, -1, -2);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Any touch on the popup content dismisses it. Returning false lets the touched child
        // still handle the event.
        sortView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (sortPop.isShowing()) {
                    sortPop.dismiss();// 交互关闭
                }
                return false;
            }
        });

    }

    private void showSortView(){
        updateSortView();
    }

    private void updateSortView(){
        // Both selections are cleared first so that at most one icon ends up selected.
        imgSortTime.setSelected(false);
        imgSortName.setSelected(false);
        // From firmware V1.25.0 on, the browser's own sort mode picks both the selection and the
        // arrow direction. Older firmware uses modeType and fixed icons.
        if (HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
            HSFileManager.SortMode sortModeBean = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
            if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setSelected(true);
            } else if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                imgSortName.setImageResource(R.drawable.sort_name_down);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setSelected(true);
            } else if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setSelected(true);
            } else if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                imgSortTime.setImageResource(R.drawable.sort_time_up);
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setSelected(true);
            }
        } else {
            if (modeType == HSModeType.TimeMode.getModeType()) {
                imgSortTime.setSelected(true);
            } else if (modeType == HSModeType.NameMode.getModeType()) {
                imgSortName.setSelected(true);
            }
            imgSortName.setImageResource(R.drawable.sort_name_up);
            imgSortTime.setImageResource(R.drawable.sort_time_down);
        }
    }


    private void setSortEnable() {
        imgSortName.setEnabled(true);
        imgSortTime.setEnabled(true);
        search.setEnabled(true);
        // Re-enabling also refreshes the icons. Disabling leaves them as they are.
        updateSortView();
    }

    private void setSortNotEnable() {
        imgSortName.setEnabled(false);
        imgSortTime.setEnabled(false);
        search.setEnabled(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String eventString) {
        if (eventString.equals(HSApplication.EJECT_SUCCESS_REFRESH)) {
            // The cast depends on h100IsNewVersion. The current page's browser must be an
            // HSH100AllBaseBrowser or an HSH100FileBrowser, or a ClassCastException is thrown.
            if (h100IsNewVersion){
                ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (eventString.equals(HSApplication.REFRESH_DATA)) {
            refresh();
        }else if (eventString.equals(HSApplication.REFRESH_DISK_LIST_DATA)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (eventString.equals(HSApplication.REFRESH_DISK_LIST_WITHOUT_DATA)) {
            if (h100IsNewVersion) {
                mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
            } else {
                mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
            }
        }
    }

    /**
     * Export mode leaves only the copy button visible, relabelled as export. Move, download and
     * more are hidden, and sorting and search are disabled.
     */
    private void exportData(){
        isSelectAll = false;
        selecAll();
        mH100IAllBrowser.showDiskData(diskListBean);
        isEdit = true;
        uploadMenu.show();
        HSApplication.isExport = true;
        setSortNotEnable();
        llNewVerticalOperation.setVisibility(View.VISIBLE);
        tvCopy3.setText(getString(R.string.export));
        tvMove3.setVisibility(View.GONE);
        tvDwonLoad3.setVisibility(View.GONE);
        tvMore3.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The list lookup runs only while both references are null. Once either is found, it is
        // reused for later touches.
        if (absListView == null && recyclerView == null) {
            findVisibleAbsListView();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void findVisibleAbsListView() {
        View parent = mFileBrowsers.get(mViewPager.getCurrentItem()).getView();
        findVisibleAbsListView((ViewGroup) parent);
    }

    private void findVisibleAbsListView(ViewGroup viewGroup) {
        int index = mViewPager.getCurrentItem();
        // Grid mode scrolls through the browser's RecyclerView. In any other mode that reference
        // is cleared.
        if (mFileBrowsers.get(index).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(index).getRecyclerView();
        } else {
            recyclerView = null;
        }
        // The scroll listener is removed from any previously found list before searching again.
        // Each recursive call repeats this step.
        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            // The search is depth-first and stops at the first match.
            if (absListView != null) {
                break;
            }
            View child = viewGroup.getChildAt(i);
            if (child instanceof AbsListView) {
                // A match must be visible, its direct parent must be visible, and it must have a
                // non-null adapter with at least one item.
                if ((child.getVisibility() == View.VISIBLE) && (viewGroup.getVisibility() == View.VISIBLE)) {
                    AbsListView view = (AbsListView) child;
                    if (view.getAdapter() != null && view
                            .getAdapter()
                            .getCount() != 0) {
                        absListView = (AbsListView) child;
                    }
                }
            } else if (child instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) child);
            }
        }
    }

    private void renameFileDialog(boolean isDir,String oldFileName) {
        final RenameDialog builder = new RenameDialog(HSFileActivity.this, isDir,oldFileName, 10002);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }

                // Checks run in order: empty, over 64 characters, pattern match, leading dot. The
                // first failure shows its tip and leaves the dialog open.
                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }

                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast((getString(R.string.name_tip)) + RegexUtil.rename);
                    return;
                }
                // substring(0, 1) cannot fail here because empty names were already rejected
                // above.
                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.h100:
                        // An unchanged name, compared with the old name without its extension, is
                        // refused before any request is made. Local and udisk renames skip this
                        // check.
                        if (FileUtil.getFileNameNoEx(oldFileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        // With no stored gateway the handler returns before dismissing, so the
                        // dialog stays open with no message.
                        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
                            return;
                        }

                        HSFileActivity.this.renameH100File(newName);
                        break;
                    case R.string.w100:
                        if (FileUtil.getFileNameNoEx(oldFileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        if (saveGateway == null || saveGateway.length() <= 0) {
                            return;
                        }
                        HSFileActivity.this.renameW100File(newName);
                        break;
                    case R.string.local:
                        HSFileActivity.this.fileHelper.rename(newName, false);
                        break;
                    case R.string.udisk:
                        // On Lollipop and later, a udisk rename goes through the stored disk URI.
                        // Without one, permission is requested with code 5004 and the dialog is
                        // still dismissed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (HikistorSharedPreference.getInstance().getDiskUri() != null) {
                                HSFileActivity.this.fileHelper.rename(newName, true);
                            } else {
                                HSApplication.showRequestPermission(HSFileActivity.this, 5004);
                            }
                        } else {
                            HSFileActivity.this.fileHelper.rename(newName, false);
                        }
                        break;
                    default:
                        break;
                }
                // The dialog closes only after a rename was started or handed off. Every
                // validation failure above returns first.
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

    private void renameW100File(String newFileName) {
        Map<String , String> map = new HashMap<String, String>();
        String encodePath = null;
        map.put("access_token", w100AccessToken);
        map.put("action", "rename");
        HSFileItem fileItem = fileItemsList.get(0).getFileItem();
        String oldPath = fileItem.getFilePath();
        String oldSuffix = fileItem.getExtraName();
        String newPath = null;
        if (fileItem.isDirectory()) {
            // The parent path is kept up to and including the last slash. For example,
            // "/a/b/old.txt" renamed to "new" gives "/a/b/new" for a directory.
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName;
        } else {
            // For files the old extension is always appended after a dot. For example,
            // "/a/b/old.txt" renamed to "new" gives "/a/b/new.txt".
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName + "." + oldSuffix;
        }
        try {
            // Both paths are sent percent-encoded as UTF-8. If encoding threw, new_name would stay
            // null and old_name would stay unencoded.
            encodePath = URLEncoder.encode(newPath, "UTF-8");
            oldPath = URLEncoder.encode(oldPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("old_name", oldPath);
        map.put("new_name", encodePath);
        KLog.d("HSFileActivity", "renameW100File " + oldPath +"====encodePath" +encodePath);
        HSOkHttp.getInstance().get(this, HSFileActivity.this.saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A success body that carries a "code" field is a server-side error. The rename
                // counts as done only when "code" is absent.
                if (response.has("code")) {
                    try {
                        int response_code = (Integer)response.get("code");
                        if (response_code == -2009){
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            HSFileActivity.this.refreshView();
                        } else {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), response_code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    HSFileActivity.this.refresh();
                }

                KLog.d("HSFileActivity", "onSuccess: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                ToastUtil.showShortToast(R.string.rename_file_fail);
                HSFileActivity.this.refreshView();
            }
        });
    }

    private void renameH100File(String newFileName) {
        Map<String , String> map = new HashMap<String, String>();
        String encodePath = null;
        map.put("access_token", h100AccessToken);
        map.put("action", "rename");
        // An empty selection shows the failure toast without sending a request.
        if (fileItemsList.size()>0){
            HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            String oldPath = fileItem.getFilePath();
            String oldSuffix = fileItem.getExtraName();
            String newPath = null;

            if (fileItem.isDirectory()) {
                newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName;
            } else {
                // A file with an empty extension gets no trailing dot. For example, "/a/b/old"
                // renamed to "new" gives "/a/b/new".
                if (!"".equals(oldSuffix)){
                    newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName + "." + oldSuffix;
                }else{
                    newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName;
                }
            }
            try {
                encodePath = URLEncoder.encode(newPath, "UTF-8");
                oldPath = URLEncoder.encode(oldPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("old_name", oldPath);
            map.put("new_name", encodePath);
            KLog.d("HSFileActivity", "renameH100File" + oldPath +"====encodePath" +encodePath);
            HSH100OKHttp.getInstance().get(this, HSFileActivity.this.h100saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int response_code = (Integer)response.get("code");
                            if (response_code == -2009){
                                Activity activity = HSFileActivity.this;
                                // The response can arrive after the activity is closing, so no
                                // toast or view refresh happens then. isDestroyed needs API 17,
                                // which is why NewApi is suppressed.
                                if(!activity.isFinishing() && !activity.isDestroyed()) {
                                    ToastUtil.showShortToast(R.string.rename_file_fail);
                                    HSFileActivity.this.refreshView();
                                }
                            } else if (response_code == -2041){
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                                HSFileActivity.this.refreshView();
                            } else {
                                HSH100Util.responseFailureProc(HSFileActivity.this, response_code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Message 10001 is sent once for a pending protected rename. The tag is
                        // then reset to 10000, so later successful renames do not send it again.
                        if (protect_rename_tag == 10001){

                            Message message = Message.obtain();
                            message.what = 10001;
                            mHandler.sendMessage(message);

                            protect_rename_tag = 10000;
                        }

                        Activity activity = HSFileActivity.this;
                        if(!activity.isFinishing() && !activity.isDestroyed()) {
                            ToastUtil.showShortToast(R.string.rename_file_success);
                            String newName="";
                            try {
                                newName = response.getString("path");
                                // The base name is recovered from the server's returned path. The
                                // last path segment is kept, then only the text after the final
                                // dot is dropped. For example, "/a/b/report.v2.txt" becomes
                                // "report.v2", and "/a/b/notes" stays "notes".
                                String[] str1 = newName.split("/");
                                newName = str1[str1.length-1];
                                if (newName.contains(".")){
                                    String[] str2 = newName.split("\\.");
                                    newName = str2[0];
                                    for (int i =1;i<str2.length-1;i++){
                                        newName += "."+str2[i];
                                    }

                                }
                                KLog.i("zyq", newName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the response has no "path" string, or the segment is empty, the
                            // name typed by the user is used instead.
                            if(newName.equals("")){
                                newName = newFileName;
                            }
                            // The current list is updated in place with the new base name instead
                            // of being reloaded from the device.
                            HSFileActivity.this.noRequestRefresh(fileItemsList,newName, HSFileManager.FileOperationType.RENAME);
                        }
                    }

                    KLog.d("HSFileActivity", "onSuccess: " + response.toString());
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                    // Status -1004 goes to the shared H100 failure handler instead of the generic
                    // rename-failed toast and refresh.
                    if (statusCode == -1004){
                        HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                    } else {
                        ToastUtil.showShortToast(R.string.rename_file_fail);
                        HSFileActivity.this.refreshView();
                    }

                }
            });
        }else{
            ToastUtil.showShortToast(R.string.rename_file_fail);
        }

    }

}
