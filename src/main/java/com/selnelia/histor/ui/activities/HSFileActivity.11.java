package com.selnelia.histor.ui.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {

    private Activity mContext;
    private HSViewPager mViewPager;
    private TextView cancel;
    private String downloadDir;

    private int totalNum;
    private long totalSize;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private ArrayList<String> mDownloadFileNames;
    private String h100AccessToken;
    private String w100AccessToken;
    private Boolean isShare;
    private String saveGateway;
    private String h100saveGateway;
    private int cloudCount;
    private int failCount;
    private Boolean isCancelPicShare;
    private long fileCompleteSize;
    private long currentByte;
    private long filetmpSize;
    private ShareImageUtil shareImageUtil;
    HSFileItem fileItem;
    private CustomDialog.Builder restoreDiaog;
    private String protect_restore_file_path;
    private String protect_restore_rename_file_path;
    private int protect_rename_tag;
    private List<HSFileItemForOperation> fileItemsList;
    private Handler mHandler;
    private HSSharePicDialog sharePicDialog;


    private void getShareFile() {
        String url;
        // isShare blocks a second share while one is in progress. It must be set back to false on
        // every path that ends the share, or every later tap only shows share_cloud_file_tip.
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;

            // mDeviceList maps the current pager page to a string resource id. The id decides how
            // files are shared: local and USB paths are shared directly, h100 files are passed to
            // ShareImageUtil as URLs, and w100 files are downloaded here first.
            switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
                case R.string.local:
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < (fileItemsList.size()); i++) {
                            mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                        }
                        if (mShareFilePaths.size() > 0) {
                            ShareFileToOther(mShareFilePaths);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.h100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        List<HSFileItem> list = new ArrayList<>();
                        for (int i = 0; i < (fileItemsList.size()); i++) {
                            try {
                                String path = fileItemsList.get(i).getFileItem().getFilePath();
                                String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                String newFileName = FileUtil.createNewFileName(downloadDir, fileName);
                                // A do/while is used so the name is always passed through
                                // createNewFileName at least once more. It keeps regenerating
                                // while the name is already taken in this batch, so two selected
                                // files with the same name never get the same local name.
                                do {
                                    newFileName = FileUtil.createNewFileName(newFileName);
                                } while (mShareFileNames.contains(newFileName));
                                mShareFileNames.add(newFileName);

                                String path2 = null;
                                try {
                                    // The device path goes into the query string, so it has to be
                                    // URL-encoded. URLEncoder also turns spaces into "+".
                                    path2 = URLEncoder.encode(path, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // URL: /rest/1.0/file?access_token=xxx&action=download&path=path;
                                if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                    url = h100saveGateway + "/rest/1.0/file" + "?access_token=" + h100AccessToken + "&action=download&" + "path=" + path2;
                                } else {
                                    return;
                                }

                                mShareFilePaths.add(url);
                                // ShareImageUtil works from the items themselves, so each item has
                                // to carry its download URL.
                                fileItemsList.get(i).getFileItem().setFileUrl(url);
                                list.add(fileItemsList.get(i).getFileItem());
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            // The limit is 100 * 1024 * 1024 = 104,857,600 bytes, and it is
                            // checked against the sum of every selected file's size, not each file
                            // alone. Five files of 30 MB each are refused even though no single
                            // one is over the limit.
                            if (totalSize > 100 * 1024 * 1024) {
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                shareImageUtil = new ShareImageUtil(this);
                                shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                                    @Override
                                    public void onShare() {
                                        isShare = true;
                                    }

                                    @Override
                                    public void onFinish() {
                                        // ShareImageUtil reports when it is done, and this is what
                                        // clears isShare for the h100 path.
                                        isShare = false;
                                    }
                                });
                                shareImageUtil.checkAll(list);
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < (fileItemsList.size()); i++) {
                            try {
                                String path = fileItemsList.get(i).getFileItem().getFilePath();
                                String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                String newFileName = FileUtil.createNewFileName(downloadDir, fileName);
                                do {
                                    newFileName = FileUtil.createNewFileName(newFileName);
                                } while (mShareFileNames.contains(newFileName));
                                mShareFileNames.add(newFileName);

                                String path2 = null;
                                try {
                                    path2 = URLEncoder.encode(path, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // URL: /rest/1.0/file?access_token=xxx&action=download&path=path;
                                if (saveGateway != null && saveGateway.length() > 0) {
                                    url = saveGateway + "/rest/1.0/file" + "?access_token=" + w100AccessToken + "&action=download&" + "path=" + path2;
                                } else {
                                    return;
                                }
                                mShareFilePaths.add(url);
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            if (totalSize > 100 * 1024 * 1024) {
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                // The dialog has to exist before downloadFile(), because progress
                                // messages start going out right away.
                                showDownloadDialog(mShareFilePaths.size());
                                downloadFile();
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_file_tip);
        }
    }

    private void ShareFileToOther(ArrayList<String> mShareFilePathsList) {
        // This does nothing unless a share is in progress. After the chooser is launched, isShare
        // is cleared, because handing off to the chooser ends this share.
        if (isShare) {
            Intent shareIntent = ShareImageUtil.makeShareIntent(mShareFilePathsList);
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share));
            startActivity(chooser);
            isShare = false;
        }
    }

    private void showDownloadDialog(int num) {
        sharePicDialog = new HSSharePicDialog(this, num);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShare = false;
                // isCancelPicShare is what stops the chain of downloads: a callback already in
                // flight sees it and cancels instead of starting the next file.
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(HSFileActivity.this);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicDialog.showReDownload();
                // A retry starts over from the first URL, because downloadFile() resets all
                // counters and lists.
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    /**
     * mShareFilePaths must be non-empty, and mShareFileNames must hold a name at the same index as
     * each URL. Index 0 is read without a check, and the callers only get here after checking that
     * the size is greater than 0.
     */
    private void downloadFile() {
        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();
        mDownloadFilePaths = new ArrayList<>();
        // Sends 0% first, so the dialog shows a starting state before any bytes arrive.
        sendProgress(cloudCount, fileCompleteSize);
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));
    }

    private void doDownload(String url, String name) {
        KLog.e("cym doDownload: ", url + " " + name);
        HSOkHttp.getInstance().download(mContext, url, downloadDir, name, new DownloadResponseHandler() {

            @Override
            public void onFinish(File file) {
                if (file != null) {
                    KLog.e("cymdownload", "onFinish: " + file.getPath() + "size：" + file.length());
                    cloudCount++;//下载成功个数
                    currentByte = 0;
                    fileCompleteSize += file.length();//下载成功大小
                    mDownloadFileNames.add(file.getName());
                    mDownloadFilePaths.add(file.getAbsolutePath());
                    // The file is registered with the gallery whether or not the share later gets
                    // cancelled.
                    FileUtil.updateGallery(file.getAbsolutePath());
                    // A download that finishes after a cancel is still counted, but it starts no
                    // further downloads.
                    if (isCancelPicShare == false) {
                        sendProgress(cloudCount, fileCompleteSize);
                        // Downloads run one at a time, and each one is started from the previous
                        // one's callback. Every finish or failure adds exactly one to cloudCount
                        // or failCount, so their sum is always the index of the next URL and name
                        // to fetch.
                        if (cloudCount + failCount < totalNum) {
                            doDownload(mShareFilePaths.get(cloudCount + failCount), mShareFileNames.get(cloudCount + failCount));
                        }
                    } else {
                        HSOkHttp.getInstance().cancel(mContext);
                    }
                }

            }

            @Override
            public void onProgress(long currentByte, long totalByte) {
                if (isCancelPicShare == false) {
                    // currentByte is reset to 0 whenever a file finishes or fails, so this check
                    // only keeps progress from going backwards within one file. The shown total is
                    // the bytes of finished files plus the current file's progress. For example,
                    // 20 MB finished plus 3 MB of the current file gives 23 MB.
                    if (HSFileActivity.this.currentByte < currentByte) {
                        HSFileActivity.this.currentByte = currentByte;
                        filetmpSize = fileCompleteSize;
                        filetmpSize += currentByte;
                    }
                    sendProgress(cloudCount, filetmpSize);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentByte, long totalByte, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e("cymdownload", "onFailure: " + error_msg);
                failCount++;
                currentByte = 0;

                if (isCancelPicShare == false) {
                    sendProgress(cloudCount, fileCompleteSize);
                    if (cloudCount + failCount < totalNum) {
                        doDownload(mShareFilePaths.get(cloudCount + failCount), mShareFileNames.get(cloudCount + failCount));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }
        });
    }

    private void sendProgress(int progress) {
        Message message = Message.obtain();
        message.what = 44;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    private void sendProgress(int progress, long fileCompleteSize) {
        if (totalSize != 0) {
            // The float cast is needed because dividing two longs would give 0 for anything under
            // 100%. For example, 23 MB of a 46 MB total rounds to 50. When totalSize is 0, no
            // message is sent, which avoids dividing by zero.
            int i = Math.round((float) fileCompleteSize / totalSize * 100);
            // Completed bytes come from the actual length of each downloaded file, while totalSize
            // is the sum of the sizes reported for the items. The two can differ, so the
            // percentage is capped at 100.
            if (i > 100) {
                i = 100;
            }
            Message msg = new Message();
            msg.what = 22222;
            msg.arg1 = i;
            // arg1 carries the byte percentage and arg2 the number of files downloaded
            // successfully.
            msg.arg2 = progress;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Only the first selected item is used. Its double_backup_status selects the request: 0 calls
     * sendProtectOneFileReq, 1 and 5 call sendProtectCloseOneFileReq after the user confirms, 3
     * and 7 call sendProtectRestroeOneFileReq, and 2 and any other value do nothing.
     */
    private void operateProtectFile() {
        if (fileItemsList.size() > 1 && fileItemsList.size() == 0) {
            return;
        } else {
            if (fileItemsList.size() > 0) {
                final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                int double_backup_status = fileItem.getDouble_backup_status();
                switch (double_backup_status) {
                    case 0:
                        sendProtectOneFileReq(fileItem.getFilePath());
                        break;
                    case 1:
                    case 5:
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        // The message below is built from mContext, so the dialog is skipped when
                        // mContext is null.
                        if (mContext == null) {
                            return;
                        }
                        builder.setTitle("");
                        builder.setMessage(String.format(mContext.getString(R.string.close_one_protect_tip), fileItem.getFileName()));
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendProtectCloseOneFileReq(fileItem.getFilePath());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case 2:
                        break;
                    case 3:
                    case 7:
                        sendProtectRestroeOneFileReq(fileItem.getFilePath());
                        break;
                }
            }
        }
    }

    private void sendProtectRestroeOneFileReq(String filePath) {
        String accessToken = ToolUtils.getH100Token();
        // Unlike the close request, this one reads the token and gateway fresh. It also stores the
        // gateway in h100saveGateway for later requests. With no gateway it returns without any
        // message.
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        // /rest/1.1/config?access_token=XXX&action=pair_backup&recover_protect_file=file
        String recover_protect_file = null;
        try {
            recover_protect_file = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();//添加参数
        params.put("access_token", accessToken);
        params.put("action", "pair_backup");
        params.put("recover_protect_file", recover_protect_file);

        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                try {
                    int code_online = response.getInt("code");
                    if (code_online == 0) {
                        if (fileItemsList != null) {
                            refresh();
                            // On success, the selection is cleared after refresh().
                            fileItemsList.clear();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);

                    } else if (code_online == 1) {
                        if (response.getString("path") != null) {
                            protect_restore_rename_file_path = response.getString("path");
                        }
                        // This takes the text after the last "/": "/a/b/c.jpg" gives "c.jpg". A
                        // path with no "/" is used whole, because lastIndexOf returns -1 and -1 +
                        // 1 is 0.
                        String oldName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                        // Only one conflict dialog is shown at a time. Every way of closing it
                        // sets restoreDiaog back to null so the next conflict can open a new one.
                        if (restoreDiaog == null) {
                            restoreDiaog = new CustomDialog.Builder(mContext);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", oldName));
                            restoreDiaog.setCancleAble(true);
                            restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The merge uses the first selected item, so the
                                            // selection has to still hold that item when the
                                            // button is tapped.
                                            sendProtectMergeFileReq(fileItemsList.get(0).getFileItem().getFilePath());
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
                                    // Before rename(), the original path is saved and the first
                                    // item is rewritten with the server's path and name and with
                                    // status 0.
                                    protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();
                                    if (fileItemsList.size() > 0) {
                                        int indexA = protect_restore_rename_file_path.lastIndexOf("/");
                                        String fileName = protect_restore_rename_file_path.substring(indexA + 1);
                                        fileItemsList.get(0).getFileItem().setFileName(fileName);
                                        fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                        fileItemsList.get(0).getFileItem().setFilePath(protect_restore_rename_file_path);
                                    }
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                        }


                    } else {
                        // Any other code, like a parse error or a request failure, clears the
                        // selection, so the next action starts from nothing selected.
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }

                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures are handled only while mContext is set.
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, code);
                    fileItemsList.clear();
                }
            }
        });
    }


    private void sendProtectCloseOneFileReq(String filePath) {
        // This uses the h100saveGateway and h100AccessToken values already stored on the activity
        // and does not fetch new ones. With no gateway it returns without any message.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }

        String remove_protect_file = null;
        try {
            remove_protect_file = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();//添加参数
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("remove_protect_file", remove_protect_file);

        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                try {
                    int code_online = response.getInt("code");
                    if (code_online == 0) {
                        if (fileItemsList.size() > 0) {
                            // change the local protect status
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                            noRequestRefresh(fileItemsList, "CloseProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                        }
                    } else {
                        // refresh current data
                        refreshView();
                        ToastUtil.showShortToast(R.string.protect_file_close_fail);
                    }
                } catch (JSONException e) {
                    // A response without a "code" field clears the selection.
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // refresh current data
                if (mContext != null) {
                    refreshView();
                    HSH100Util.responseFailureProc(mContext, code);
                }
            }
        });
    }



}
