package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.material.appbar.AppBarLayout;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.common.FileServiceManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.selnelia.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.OfflineSpaceUtil;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Hosts one file browser per device page, keeps a stack of breadcrumb views, and runs copy, move,
 * download, delete and baby-album actions on the current selection.
 */
public class HSFileActivity extends Activity implements IViewChange,AllIView, IDiskStatusChange, View.OnClickListener,  IDiskMoreOnClick,IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener{
   private LinearLayout llDiskRootPath;
   /**
    * Indexed by ViewPager position, in the same order as MainActivitySecondVer.mDeviceList.
    */
   public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList();
   private ImageView imgSortName;
   private ImageView imgSortTime;
   private int currentId;
   private Activity mContext;
   private int inx;
   private Stack<NaviInfo> mTopNaviInfoStack;
   private LinearLayout mLinearTopNavi;
   private SupportPopupWindow sortPop;
   private String currentPath;
   private String newName;
   /**
    * Static, so every instance of this activity and other classes share one value.
    */
   public static int currentItem;
   private Runnable reDownload;
   private TextView selectAll;
   private Boolean isSelectAll;
   private HSViewPager mViewPager;
   @BindView(R.id.ll_new_vertical_operation)
   LinearLayout llNewVerticalOperation;
   @BindView(R.id.tv_copy_3)
   TextView tvCopy3;
   private View llVerticalOperation;
   private TextView cancel;
   private List<HSFileItemForOperation> fileItemsList;
   HSFileItem fileItem;
   private boolean fromBaby;
   private String babyAblumId;
   private Handler mHandler;
   private int mirrorCount;
   private boolean h100IsNewVersion;
   private int modeType;


   public String getBroCurrentPath() {
      // The browser is asked only for H100 on tab 0; otherwise the last stored currentPath is
      // returned, which can still be null.
      if (inx ==0&&currentItem == R.string.h100){
         // The cast must match the browser type built for this firmware version, or it throws
         // ClassCastException.
         if (h100IsNewVersion){
            currentPath=((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
         }else {
            currentPath = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
         }
      }
      return currentPath;
   }
   public void reloadNaviViews(String path) {
      // Both containers are emptied before re-adding, because each NaviInfo view can have only one
      // parent; adding a view still attached elsewhere throws IllegalStateException.
      llDiskRootPath.removeAllViews();
      mLinearTopNavi.removeAllViews();
      if (mTopNaviInfoStack.size() > 0) {
         for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
            // Stack entry 0 is the root and always goes to llDiskRootPath; entries 1 and up form
            // the top breadcrumb row.
            if (i == 0) {
               llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
            } else {
               mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
         }
      }
      if (currentId==R.string.h100)
      ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).setCurrentPath(path);
      // Edit state is cancelled before the browser reloads, so the reload starts without a
      // selection.
      cancel();
      mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Refreshes only when the sender sets "isRefresh" to true; a missing extra counts as false.
      if (intent.getBooleanExtra("isRefresh",false)) {
         refresh();
      }
   }

   private void goBack() {
      if (inx ==0&&(currentId == R.string.h100 ||
              currentId == R.string.w100)) {
         mLinearTopNavi.removeAllViews();
         if (currentId == R.string.h100)
            ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).setCurrentPath(getCurrentPath());
         mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
         if (mTopNaviInfoStack.size() > 0) {
            mTopNaviInfoStack.pop();
         }
         // The top row is rebuilt from index 1 only; the root view in llDiskRootPath is not
         // touched here and keeps showing.
         if (mTopNaviInfoStack.size() > 1) {
            for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
               mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
         }
      } else {
         mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
      }
   }

   @OnClick({R.id.tv_copy_3, 2131297944, R.id.tv_download_3, R.id.tv_more_operation, R.id.tv_delete_from_disk, R.id.ll_new_vertical_operation, R.id.tv_add_baby_photo})
   public void onViewClicked(View view) {

      switch (view.getId()) {

         case R.id.tv_download_3:
            if (currentId == R.string.h100) {
               showDownloadDialog();

            } else if (currentId == R.string.w100) {


               copyTo(R.string.download);

            }
            break;
         case R.id.tv_copy_3:
            copyTo(R.string.copy_to);
            break;
         case R.id.tv_more_operation:
            moreFileOperateOnClick(fileItemsList);
            break;
         // This id literal must stay equal to the one listed in the @OnClick annotation, or
         // moveFile() is never reached.
         case 2131297944:
            moveFile();
            break;
         case R.id.tv_delete_from_disk:
            UmAppUtil.onEventDelete(inx);
            deleteFile();
            break;

         case R.id.tv_add_baby_photo:
            UmAppUtil.onEventAddtoBabyAblum(inx);
            ensureUploadPathAndCount();
            break;
         default:
            break;
      }
   }

   private void ensureUploadPathAndCount() {

            fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
            if (fileItemsList.size() > 0 ) {
               // When fromBaby is false and files are selected, nothing happens here.
               if (fromBaby) {
                  int currentBabyAlbumIndex = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                  // The stored album index must be in range for the album list, or get() throws.
                  babyAblumId = ((BabyAlbumBean) HSApplication.getInstance().getBabyAlbumBeanList().get(currentBabyAlbumIndex)).getAlbumId();
                  ArrayList<HSFrameListBean> list = HSApplication.getInstance().getmFrameList();
                  HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(mContext, HSFileManager.FileTypeFilter.H_VIDEO,modeType);
                  // If the listed data is not fully loaded yet, loading is started with this
                  // activity as OnDataUpdate listener and the method returns without uploading.
                  if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
                     DialogUtil.showCancelDialog(mContext,getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           unloadDataManager.cancelUpdateData();
                           cancel();
                           DialogUtil.dialog.dismiss();
                        }
                     });
                     unloadDataManager.setOnDataUpdate(this);
                     List<HSFileItemForOperation> allDirItemForOperation = HSApplication.getInstance().getAllItemForOperations();
                     unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, allDirItemForOperation, list);
                     return;
                  }
                  BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext,fileItemsList, babyAblumId);
                  finish();
               }
            } else {
               ToastUtil.showShortToast(R.string.select_no_file_tip);
            }

         }

   private void showDownloadDialog() {
      // Stops when remoteRestrictionTip reports a restriction.
      if (ToolUtils.remoteRestrictionTip(fileItemsList)) return;
      if (judgeFileType(fileItemsList)) {
         DialogUtil.showOperateDialog(HSFileActivity.this, new String[]{getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel)}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogUtil.dialog.dismiss();
               String downType = ((TextView) v).getText().toString();
               // Sum of selected sizes, checked against free space only for the local album path;
               // for example 3 files of 100 MB each check for 300 MB.
               long total = 0;
               for (HSFileItemForOperation file : HSFileActivity.this.fileItemsList) {
                  total += file.getFileItem().getFileSize();
               }
               // The chosen action is found by comparing the button's text with these strings, so
               // the labels passed to the dialog must stay identical to them.
               if (getString(R.string.download_to_loacal_album).equals(downType)) {
                  UmAppUtil.onEventDownload(inx,"album");
                  boolean hasSpace = OfflineSpaceUtil.isHasSpace(HSFileActivity.this, total);
                  if (hasSpace) {
                     File file = new File(HSApplication.HIKBOX_PHOTO);
                     if (file.exists()) {
                        OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);
                        // The retry reads the fileItemsList field when it runs, not a copy, so a
                        // later change to the selection also changes what a retry downloads.
                        reDownload = new Runnable() {
                           @Override
                           public void run() {
                              OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);
                           }
                        };
                     } else {
                        // mkdir() creates only the last directory level; if the parent is missing
                        // it returns false and the toast is shown.
                        boolean mkdir = file.mkdir();
                        if (mkdir) {
                           OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);

                           reDownload = new Runnable() {
                              @Override
                              public void run() {
                                 OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);
                              }
                           };
                        } else {
                           ToastUtil.showShortToast(R.string.operation_fail);
                        }
                     }
                  }
               } else if (getString(R.string.add_to_downloaded).equals(downType)) {
                  UmAppUtil.onEventDownload(inx,"offline_space");
                  OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList,mHandler);

                  reDownload = new Runnable() {
                     @Override
                     public void run() {
                        OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList,mHandler);
                     }
                  };
               }
            }
         });

      } else {
         UmAppUtil.onEventDownload(inx,"offline_space");
         OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList,mHandler);
         reDownload = new Runnable() {
            @Override
            public void run() {
               OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this,fileItemsList,mHandler);
            }
         };
      }

   }

   private void sortNameAndTime() {
      if (sortPop == null) {
         showSortPop();
      }
      // The sort popup toggles: a second tap closes it instead of refreshing the icons.
      if (sortPop.isShowing()) {
         sortPop.dismiss();
      } else {
         HSFileManager.SortMode mode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
         if (mode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {//按名字升序排序
            // Sort icons are highlighted only when the device supports "V1.10.0"; the time icons
            // additionally need H100 on tab 0.
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0"))
               imgSortName.setImageResource(R.mipmap.name_up_high);
         } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {//按名字降序排序
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
               imgSortName.setImageResource(R.mipmap.name_down_high);
            }
         } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {//按时间降序排序
            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
               imgSortTime.setImageResource(R.mipmap.time_down_high);
            }
         } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {//按时间升序排序
            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
               imgSortTime.setImageResource(R.mipmap.time_up_high);
            }
         }
      }
   }

   private void edit() {
      llNewVerticalOperation.setVisibility(View.VISIBLE);
      if (HSApplication.isExport) {
         tvCopy3.setText(getString(R.string.export));
      }else {
         tvCopy3.setText(getString(R.string.copy_to));
      }
      // Tab 1 swaps the new operation bar for the older vertical one; other non-zero tabs keep the
      // new bar.
      if (inx != 0) {
         if (inx == 1) {
            llVerticalOperation.setVisibility(View.VISIBLE);
            llNewVerticalOperation.setVisibility(View.GONE);
          }
      }
   }

   private void selecAll() {
      // isSelectAll is unboxed here, so it must be set before the first call.
      if (!isSelectAll) {
         mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
         mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, true);
         selectAll.setText(getString(R.string.clear_all));
         isSelectAll = true;
      } else {
         // From the baby album, clearing keeps edit mode and empties the app-wide selection;
         // otherwise cancel() leaves selection entirely.
         if (fromBaby){
            if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0){
               HSApplication.getInstance().clearFileItem();
            }
            mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, false);
            isSelectAll = false;
            selectAll.setText(getString(R.string.select_all));
         }else {
            cancel();
         }
      }
   }

   private void filtrateProtectData(List<HSFileItemForOperation> fileItemsList) {
      // mirrorCount is reset on every call and only counts removals, so it stays 0 whenever inx is
      // not 0 and the list is left untouched.
      mirrorCount = 0;
      if (inx != 0) {
         return;
      }
      for (int i = 0; i < fileItemsList.size(); i++) {

         HSFileItem fileItem = fileItemsList.get(i).getFileItem();
         if (fileItem.getDouble_backup_status()==2||fileItem.getDouble_backup_status()==3
                 ||fileItem.getDouble_backup_status()==7 ||fileItem.getDouble_backup_status()==6) {
            // Removing shifts the next element into slot i, so i is stepped back to re-check that
            // slot; without it, two adjacent matches would leave the second one in. The list
            // passed in is edited in place.
            fileItemsList.remove(i);
            mirrorCount++;
            i--;
         }
      }

   }

   private void createFolder(final String path) {
      final RenameDialog nameDialog = new RenameDialog(this, 10003);
      nameDialog.show();
      nameDialog.setConfirmBtnListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            newName = nameDialog.getFilename();
            if (TextUtils.isEmpty(newName)) {
               ToastUtil.showShortToast(R.string.name_not_null);
               return;
            }
            // Names longer than 64 characters are refused; a 65-character name shows the tip and
            // the dialog stays open.
            if (newName.length() > 64) {
               ToastUtil.showShortToast(R.string.tip_create_folder);
               return;
            }
            if (RegexUtil.isReName(newName)) {
               ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
               return;
            }
            // Safe to take the first character because empty names were rejected above.
            if(newName.substring(0,1).equals(".")){
               ToastUtil.showShortToast(R.string.rename_no_point);
               return;
            }
            // The static currentItem is overwritten with the device at the current pager position,
            // which also changes what getBroCurrentPath() and sortNameAndTime() see.
            currentItem = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            // Only H100 creates a folder; on other devices the dialog just closes.
            if (currentItem == R.string.h100) {
               FileServiceManager.getInstance(HSFileActivity.this).mkdirByH100(path, newName, new FileServiceManager.CreateFolderCallBack() {
                  @Override
                  public void createFolderSuccess(Object object) {
                     ToastUtil.showShortToast(getString(R.string.create_folder_success));
                     if (h100IsNewVersion){
                        ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(object);
                     }else {
                        ((HSH100FileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(object);
                     }
                  }

                  @Override
                  public void createFolderFail(int flag) {
                     ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                     HSH100Util.responseFailureProc(HSFileActivity.this, flag);
                  }
               });
            }
            // The dialog closes as soon as the request is sent; the result arrives later through
            // the callback.
            nameDialog.closeSoftInput();
            nameDialog.dismiss();
         }
      });
      nameDialog.setCancelBtnListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            nameDialog.closeSoftInput();
            nameDialog.dismiss();
         }
      });

   }

   private void copyTo(int type) {
      int position = mViewPager.getCurrentItem();
      int currentDeviceType = MainActivitySecondVer.mDeviceList.get(position);
      HSFileManager.FileOperationType operationType = null;
       if ((currentDeviceType == R.string.h100 || currentDeviceType == R.string.local ||currentDeviceType == R.string.udisk) ) {
          if (fileItemsList.size() == 0) {
            ToolUtils.showToast(HSFileActivity.this, getString(R.string.select_no_file_tip), 500L);
            return;
         }
         if (h100IsNewVersion){
            ArrayList<HSFrameListBean> list = HSApplication.getInstance().getmFrameList();
            HSFileManager.FileTypeFilter typeFilter=null;
            // Each inx from 1 to 4 maps to one type filter; any other value leaves the filter
            // null.
            if (inx==1){
               typeFilter=HSFileManager.FileTypeFilter.H_PICTURE;
            }else  if (inx==2){
               typeFilter=HSFileManager.FileTypeFilter.H_VIDEO;
            }else  if (inx==3){
               typeFilter=HSFileManager.FileTypeFilter.H_MUSIC;
            }else  if (inx==4){
               typeFilter=HSFileManager.FileTypeFilter.H_DOCUMENT;
            }
            HSUnloadDataManager unloadDataManager=new HSUnloadDataManager(HSFileActivity.this, typeFilter,modeType);
            // Same deferral as the baby upload: while data is still loading, only COPY and CUT
            // start an update; the method returns before the location picker opens.
            if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
               DialogUtil.showCancelDialog(HSFileActivity.this, getString(R.string.data_loading), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     unloadDataManager.cancelUpdateData();
                     DialogUtil.dialog.dismiss();
                     cancel();
                  }
               });
               unloadDataManager.setOnDataUpdate(this);
               List<HSFileItemForOperation> allDirItemForOperation = HSApplication.getInstance().getAllItemForOperations();
               HSFileManager.FileOperationType operation = null;
               switch (type) {
                  case R.string.copy_to:
                     operation = HSFileManager.FileOperationType.COPY;
                     unloadDataManager.updateUnloadData(operation, allDirItemForOperation, list);
                     break;
                  case R.string.move_to:
                     operation = HSFileManager.FileOperationType.CUT;
                     unloadDataManager.updateUnloadData(operation, allDirItemForOperation, list);
                     break;
               }
               return;
            }
         }
      }
            switch (type) {
               case R.string.copy_to:
                  operationType = HSFileManager.FileOperationType.COPY;
                  break;
               case R.string.move_to:
                  operationType = HSFileManager.FileOperationType.CUT;
                  break;
               case R.string.download:
                  operationType = HSFileManager.FileOperationType.DOWNLOAD;
                  break;
            }
            ToolUtils.gotoFileSelectLocation(HSFileActivity.this, MainActivitySecondVer.mDeviceList, currentDeviceType, currentDeviceType, false, operationType, 1);



   }


   private void cutTo() {
      int position = mViewPager.getCurrentItem();
      int currentDeviceType = MainActivitySecondVer.mDeviceList.get(position);
      if (fileItemsList.size() > 0) {
         boolean isProtect = false;
         for (int i = 0; i < fileItemsList.size(); i++) {
            if (!fileItemsList.get(i).getFileItem().isCanWrite()) {
               // One non-writable file in these backup states blocks the whole cut, but only while
               // the "H100ProtectIsDoubleDisk" setting is true, which it is by default; the loop
               // stops at the first hit so the toast shows once.
               if ((fileItemsList.get(i).getFileItem().getDouble_backup_status() == 3
                       || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 2
                       || fileItemsList.get(i).getFileItem().getDouble_backup_status()==6
                       || fileItemsList.get(i).getFileItem().getDouble_backup_status()==6)
                       && (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true)) {
                  isProtect = true;
                  ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                  break;
               }
            }
         }
         if (!isProtect) {
            ToolUtils.gotoFileSelectLocation(HSFileActivity.this, MainActivitySecondVer.mDeviceList, mViewPager.getCurrentItem(), mViewPager.getCurrentItem(), false, HSFileManager.FileOperationType.CUT, 1);
         }
      } else {
         ToastUtil.showShortToast(R.string.select_no_file_tip);
      }
   }
}
