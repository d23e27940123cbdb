/*
 * Lets the user pick a storage source from a list of string-resource ids passed in the launching
 * intent, browse that source's backup folder, and restore phone contacts from a chosen .txt file.
 * W100, H100 and U disk folders are listed through HSFileManager, which fills the shared
 * HSFileItemSet and calls back queryMatched so the file adapters refresh. The cloud source is
 * fetched on background threads, and the JSON replies are posted to a main-thread Handler that
 * builds map rows. After the user confirms, a remote txt file is downloaded to a temp folder and
 * its name is handed to HSContactManager, while U disk files are restored straight from their
 * path. The fields currentDevice, currentPath, rootPath and current_menuId hold the navigation
 * state that isRoot and goBack read for both the hardware back key and the title back button.
 */
package com.selnelia.histor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSContactManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.ui.activities.w100.HSWDeviceSettingBaseActivity;
import com.selnelia.histor.ui.adapters.ezcloud.HSCloudFileAdapter;
import com.selnelia.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.selnelia.histor.ui.adapters.udisk.HSUDiskFileListAdapter;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceFileListAdapter;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSApiUtil;
import com.selnelia.histor.utils.HSBackupUtil;
import com.selnelia.histor.utils.HSEZCloudUtil;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with two stacked lists: the device list shows first, and picking a device hides it and
 * shows the restore-file list for that source.
 */
public class HSContactRestoreActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener, HSFileManager.OnFileSetUpdated {
    private ListView mListView;// 设备列表
    private ListView mRestoreFileListView;// 我的设备联系人备份文件列表
    private HSUDiskFileListAdapter mHsuDiskFileListAdapter;// U盘文件列表适配器
    private HSFileManager mFileManager;// 文件管理
    private HSFileItemSet mData;// 文件项
    private RelativeLayout mLoadLayout;//加载逻辑
    private TextView mLoadTv;//加载逻辑
    private ImageView mLoadImg;//加载逻辑
    /**
     * The message code that SearchCloudMenu posts and the handler switches on; a Message's default
     * what is 0, which also equals this value.
     */
    private static final int SEARCH_CLOUD_MENU = 0;
    /**
     * The cloud folder id being browsed; -1 means not inside the cloud tree, and isRoot treats
     * only -1 as the cloud root.
     */
    private long current_menuId = -1;
    /**
     * Static and filled asynchronously by RootMenuInfo; it stays -1 until a reply succeeds, and
     * while it is -1 choosing the cloud only shows the restore_folder_tip dialog.
     */
    private static long EZCloudBackUpId = -1;
    /**
     * Read once when the activity object is built, before onCreate, and used by every
     * SearchCloudMenu request; RootMenuInfo instead reads the token afresh.
     */
    private String accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    private String url = "";
    private String param = "";
    private JSONArray data = null;
    private JSONObject jsonObject = null;
    private AnimationDrawable animaition;
    int crypt = 1;
    private String error_code;
    private String error_msg;
    /**
     * Rows for the cloud list; the handler clears and refills this list on each successful reply
     * and gives it to a new HSCloudFileAdapter.
     */
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    /**
     * The cloud folder row last opened; its "path" value is the chain of menu ids that goBack
     * trims to find the parent folder.
     */
    Map<String, Object> current_map = new HashMap<String, Object>();
    private HSCloudFileAdapter EZCloudAdapter;
    private Context context;

    /**
     * String resource id of the chosen source, compared against R.string.w100, h100, ezcloud and
     * udisk to pick the branch in every method.
     */
    private int currentDevice;
    private Boolean load = false;
    private String contactBackupPath;
    private String diskPath;
    /**
     * Both paths start as "/" and keep their previous values when a branch finds no configured
     * location.
     */
    private String rootPath = "/";
    private String currentPath = "/";
    private String w100AccessToken;
    private String saveGateway;
    private String identity;
    private HSWDeviceFileListAdapter mWDeviceFileListAdapter;
    private HSContactManager contactManager;
    private HSH100FileListAdapter mH100FileListAdapter;
    private String h100AccessToken;
    private String h100SaveGateway;

    /**
     * Maps a file extension to a list icon for cloud file rows.
     */
    private HSTypeResource mTypeResource;

    //EZCloud
    private long id;
    /**
     * Scratch values for one cloud entry, overwritten on each loop pass in the handler; name is
     * also written by FileItemClickListener when a cloud row is tapped.
     */
    private String name;
    private long parentMenuId;
    private int menuFileType;
    private int fileType;
    private String fileUrl; //若为文件, 其文件下载地址
    private String coverPicUrl; //缩略图地址
    private String extendsParams;
    private long createTime;   //创建时间
    private long updateTime;  //最后修改时间
    private int fileSize;
    /**
     * Static list of string resource ids, one per selectable source, taken from the intent;
     * DeviceAdapter and onItemClick both index it by position.
     */
    public static ArrayList<Integer> mDeiviceList = null;

    /**
     * initView must run before initData, because initData sets the adapter on mListView;
     * RootMenuInfo starts last so the cloud backup folder id can arrive while the user is still
     * choosing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(HSApplication.mContext.getString(R.string.revert_contacts));
        context = this;
        mTypeResource = HSApplication.getInstance().getTypeResource();
        // The stored backup and disk paths decide the W100 root in onItemClick; an empty value
        // falls through to the next option there.
        contactBackupPath = (String) HikistorSharedPreference.getParam(this, "contactBackupPath", "");
        diskPath = (String) HikistorSharedPreference.getParam(this, "diskPath", "");
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        identity = SharedPreferencesUtil.getParam(this, "identity", "");
        // The H100 token and HTTP gateway are read once here and used to build the download URL in
        // downloadFileToTemp.
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
        initData();
        RootMenuInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Mobclick analytics calls are paired, one in onResume and one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_contact_restore;
    }

    /**
     * The title back button uses the same goBack path as the hardware back key, so both leave
     * folders the same way.
     */
    @Override
    protected void setBackBtnClick() {
        goBack();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.device_list);
        mRestoreFileListView = (ListView) findViewById(R.id.restore_file_list);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        // The loading overlay stays hidden until a cloud query calls LoadStart.
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The caller must supply this extra; DeviceAdapter reads its size as soon as the list lays
        // out.
        mDeiviceList = getIntent().getIntegerArrayListExtra("mDeiviceList");
        mListView.setAdapter(new DeviceAdapter());
        mListView.setOnItemClickListener(this);
        mData = new HSFileItemSet();
        // Every file adapter wraps this same mData, so each query the manager runs refills
        // whichever adapter is on screen.
        mFileManager = new HSFileManager(this, mData);
    }

    /**
     * Posts the current token to rootmenu/info on a new thread, and when the code is "200" and
     * data is non-empty it stores data.id as the cloud backup folder id; the static is written
     * without synchronization and read later on the UI thread.
     */
    public static void RootMenuInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String load_url = HSApplication.Cloud + "rootmenu/info?";
                    String load_param = "accessToken=" + EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    // Any failure here, including a null reply or a missing "code" or "msg" key,
                    // is caught and printed, which leaves EZCloudBackUpId unchanged.
                    String result = HSApiUtil.Post(load_url, load_param).toString();
                    if (result.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String error_code = jsonObject.getString("code");
                            jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.length() > 0) {
                                    EZCloudBackUpId =data.getLong("id");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * 列表点击事件，选中设备
     *
     * @param parent   父列表
     * @param view     点击的View
     * @param position 位置
     * @param id       标识
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Swaps the device list for the file list, then sets rootPath and currentPath for the
        // chosen source and starts its listing; the W100 and cloud branches can undo the swap
        // through a dialog.
        mListView.setVisibility(View.GONE);
        mRestoreFileListView.setVisibility(View.VISIBLE);
        //当前选中的设备
        currentDevice = mDeiviceList.get(position);
        if (currentDevice == R.string.w100) {
            // Only identity "0" may browse the W100; any other identity gets the no_permission
            // dialog, whose confirm button shows the device list again.
            if (identity.equals("0")) {
                if (contactBackupPath.length() > 0) {
                    // Example: a contactBackupPath of /d/Backup/Contacts gives rootPath /d/Backup
                    // and currentPath /d/Backup/Contacts, so isRoot reports non-root and one back
                    // step returns to the device list.
                    rootPath = contactBackupPath.substring(0, contactBackupPath.lastIndexOf("/"));
                    currentPath = contactBackupPath;
                } else if (diskPath.length() > 0) {
                    rootPath = diskPath;
                    currentPath = rootPath + "/Backup";
                }
                // The first listing uses W_DOCUMENT, while later folder steps in getContactToPhone
                // and goBack use W_ALL.
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_DOCUMENT);
                // The adapter is set after the query starts, and the rows appear when queryMatched
                // notifies it.
                mWDeviceFileListAdapter = new HSWDeviceFileListAdapter(context, mData, false);
                mRestoreFileListView.setAdapter(mWDeviceFileListAdapter);
                mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListView.setVisibility(View.VISIBLE);
                        mRestoreFileListView.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (currentDevice == R.string.h100) {
            // If H100_MajorDisk_Path is empty, currentPath keeps whatever value it held before.
            rootPath = HSApplication.H100_MajorDisk_Path;
            if (!TextUtils.isEmpty(rootPath)) {
                currentPath = rootPath + "/Backup";
            }
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
            mH100FileListAdapter = new HSH100FileListAdapter(context, mData, false);
            mRestoreFileListView.setAdapter(mH100FileListAdapter);
            mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
        } else if (currentDevice ==  R.string.ezcloud) {
            // Cloud paths are built as parent path plus "/" plus id; at the root currentPath is
            // "", so a child folder 9 gets path "/9" and its child 12 gets "/9/12".
            if(EZCloudBackUpId != -1) {
                currentPath = "";
                current_menuId = EZCloudBackUpId;
                // current_map is seeded as the backup root row so that goBack has an id and a path
                // to start from.
                current_map.put("id", EZCloudBackUpId);
                current_map.put("parentMenuId", -1);
                current_map.put("path", currentPath);
                SearchCloudMenu(current_menuId);
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.restore_folder_tip));
                builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListView.setVisibility(View.VISIBLE);
                        mRestoreFileListView.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (currentDevice == R.string.udisk) {
            // Example: a U disk root of /u gives /u/Backup/[Contacts] followed by the phone name
            // from HSBackupUtil; an empty root keeps the previous currentPath.
            String UPathRoot = HikistorSharedPreference.getInstance().getUpath();
            if (UPathRoot.length() > 0) {
                currentPath = UPathRoot + "/" + "Backup" + "/" + "[" + "Contacts" + "]" + HSBackupUtil.GetPhonename();
            }
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_DOCUMENT);
            mHsuDiskFileListAdapter = new HSUDiskFileListAdapter(context, mData, false);
            mRestoreFileListView.setAdapter(mHsuDiskFileListAdapter);
            mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
        }
    }

    /**
     * Handles a tap on a W100, H100 or U disk row: a file must have the txt extension and goes
     * through a confirm dialog to downloadFileToTemp, and a folder is opened.
     */
    private void getContactToPhone(int position) {
        HSFileItemForOperation itemForOperation = mData.getFileItems().get(position);
        HSFileItem fileItem = itemForOperation.getFileItem();
        if (!fileItem.isDirectory()) {
            String extraName = fileItem.getExtraName();
            String filePath = itemForOperation.getFileItem().getFilePath();
            File file = new File(filePath);
            // The parent folder becomes currentPath, so isRoot and goBack measure depth from where
            // the file sits.
            currentPath = file.getParentFile().getAbsolutePath();
            if ("txt".equals(extraName)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.revert_contacts));
                builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFileToTemp(position);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                Toast.makeText(HSContactRestoreActivity.this, getString(R.string.restore_file_select_tip),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // The trailing "/" does no harm to goBack, because java.io.File drops it; new
            // File("/d/a/").getParentFile() is "/d".
            currentPath = mData.getFileItems().get(position).getFileItem().getFilePath() + "/";
            // Only W100 and H100 folders are reloaded, with the unfiltered ALL filter; for a U
            // disk folder only currentPath changes.
            if (currentDevice == R.string.w100) {
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
            } else if (currentDevice == R.string.h100) {
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
            }
        }
    }

    /**
     * Gets the confirmed file to the phone and starts the restore: W100 and H100 files are
     * downloaded through their REST gateway, cloud files from their fileUrl, and U disk files are
     * read in place.
     */
    private void downloadFileToTemp(int position) {
        if (currentDevice == R.string.w100) {
            // With no W100 gateway saved, nothing is started.
            if (saveGateway != null && saveGateway.length() > 0) {
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                String url_path = null;
                final String fileName = fileItem.getFileName();
                String path = fileItem.getFilePath();
                try {
                    // URLEncoder form-encodes the whole path, slashes included: "/Backup/a b.txt"
                    // becomes "%2FBackup%2Fa+b.txt".
                    url_path = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + url_path;
                // The file is saved under its own name in CONTACT_TEMP_PATH, and only onFinish
                // starts the restore; the progress and failure callbacks have empty bodies.
                HSOkHttp.getInstance().download(url, HSApplication.CONTACT_TEMP_PATH, fileName, new DownloadResponseHandler() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
                    }

                    @Override
                    public void onFinish(File download_file) {
                        beginRestoreContact(fileName);
                    }

                    @Override
                    public void onFailure(String error_msg) {

                    }
                });
            }
        } else if (currentDevice == R.string.h100) {
            if (h100SaveGateway != null && h100SaveGateway.length() > 0) {
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                String url_path = null;
                final String fileName = fileItem.getFileName();
                String path = fileItem.getFilePath();
                try {
                    url_path = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Same URL scheme as the W100 branch, but with the H100 gateway and token and the
                // H100 HTTP client.
                String url = h100SaveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + url_path;
                HSH100OKHttp.getInstance().download(url, HSApplication.CONTACT_TEMP_PATH, fileName, new DownloadResponseHandler() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
                    }

                    @Override
                    public void onFinish(File download_file) {
                        beginRestoreContact(fileName);
                    }

                    @Override
                    public void onFailure(String error_msg) {

                    }
                });
            }
        } else if (currentDevice == R.string.ezcloud) {
            // Cloud rows are maps from the handler; the item is read back from the list view at
            // the tapped position.
            Map<String, Object> map = (HashMap<String, Object>) mRestoreFileListView.getItemAtPosition(position);
            final String name = map.get("name").toString();
            // Example: "Contacts.TXT" gives "txt"; a name with no dot gives lastIndexOf -1, so the
            // whole lowercased name becomes the extension.
            String extraName = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            String url = map.get("fileUrl").toString();
            int type = Integer.valueOf(map.get("menuFileType").toString());
            // menuFileType 1 is a folder and only shows a tip, and type 2 with a txt extension is
            // downloaded; other types do nothing.
            if(type == 1){
                Toast.makeText(HSContactRestoreActivity.this, getString(R.string.restore_select_folder_tip), Toast.LENGTH_SHORT).show();
            } else if((type == 2)&&(extraName.equals("txt"))) {
                HSOkHttp.getInstance().download(url, HSApplication.CONTACT_TEMP_PATH, name, new DownloadResponseHandler() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
                    }

                    @Override
                    public void onFinish(File download_file) {
                        beginRestoreContact(name);
                    }

                    @Override
                    public void onFailure(String error_msg) {

                    }
                });
            }
        } else if(currentDevice == R.string.udisk) {
            // U disk files are already on the phone, so the row's path goes straight to the
            // restore with no download.
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            final String localPath = fileItem.getFilePath();
            beginRestoreContactFromUDisk(localPath);
        }
    }


    /**
     * Registers this activity as the listener before every query, so queryMatched and queryFailed
     * report the newest listing; a null file starts no query.
     */
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        mFileManager.setmOnFileSetUpdated(this);
        if (file != null) {
            mFileManager.query(file.getAbsolutePath(), fileTypeFilter);
        }
    }

    /**
     * One HSContactManager is created on first use and reused; this call passes only the file
     * name, not the temp folder.
     */
    private void beginRestoreContact(String fileName) {
        if (contactManager == null) {
            contactManager = new HSContactManager(this);
        }
        contactManager.restoreContact(fileName);
    }

    private void beginRestoreContactFromUDisk(String path) {
        if (contactManager == null) {
            contactManager = new HSContactManager(this);
        }
        contactManager.restoreContactFromUDisk(path);
    }

    @Override
    public void queryFailed(boolean isRestart) {

    }

    /**
     * All non-null file adapters are notified because they share mData; an adapter left over from
     * an earlier device choice is harmless since it wraps the same set.
     */
    @Override
    public void queryMatched() {
        if (mWDeviceFileListAdapter != null) {
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }
        if (mH100FileListAdapter != null) {
            mH100FileListAdapter.notifyDataSetChanged();
        }
        if (mHsuDiskFileListAdapter != null) {
            mHsuDiskFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes taps on the file list: W100, H100 and U disk rows go to getContactToPhone, and cloud
     * rows are handled here because they are maps rather than file items.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if(currentDevice == R.string.w100) {
                getContactToPhone(position);
            } else if(currentDevice == R.string.h100) {
                getContactToPhone(position);
            } else if(currentDevice ==  R.string.ezcloud) {
                // The tapped cloud row replaces current_map, so a later goBack trims this row's
                // path.
                current_map = (HashMap<String, Object>) mRestoreFileListView.getItemAtPosition(position);
                name = current_map.get("name").toString();
                String extraName = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                // A folder row opens by its id and takes its stored path as currentPath, one level
                // deeper in the id chain.
                if (Integer.valueOf(current_map.get("menuFileType").toString()) == 1) {
                    current_menuId = Long.valueOf(current_map.get("id").toString());
                    currentPath = current_map.get("path").toString();
                    SearchCloudMenu(current_menuId);
                } else if ("txt".equals(extraName)) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSContactRestoreActivity.this);
                    builder.setTitle(getString(R.string.revert_contacts));
                    builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadFileToTemp(position);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Toast.makeText(HSContactRestoreActivity.this, getString(R.string.restore_file_select_tip),
                            Toast.LENGTH_LONG).show();
                }
            } else if(currentDevice == R.string.udisk) {
                getContactToPhone(position);
            }
        }
    }

    /**
     * Shows the overlay with the frame animation from animation_list, stopping it first if it is
     * running so that start plays from the beginning.
     */
    public void LoadStart(){
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        // Clears any foreground image left by LoadNoData or CloudOffline, which would otherwise
        // cover the animated background.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.animation_list);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
        mLoadTv.setText(getString(R.string.loading));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_text_sel));
    }
    
    /**
     * animaition is set by LoadStart, and the handler only calls this after SearchCloudMenu has
     * run LoadStart.
     */
    public void LoadFinish(){
        load = false;
        mRestoreFileListView.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }
    /**
     * Replaces the animation with a static no-data image and hides the list; the background is
     * cleared so no animation frame stays behind the image.
     */
    public void LoadNoData(){
        load = false;
        mRestoreFileListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.no_data);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(getString(R.string.no_data));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_sub_text));
    }
    /**
     * Same layout as LoadNoData but with the offline image and text; used for null replies, parse
     * errors and unhandled codes.
     */
    public void CloudOffline(){
        load = false;
        mRestoreFileListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.offline);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(getString(R.string.ezcloud_offline));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_sub_text));
    }

    /**
     * Built on the main thread while the activity is constructed, so it is bound to that thread's
     * looper and handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_CLOUD_MENU:
                    // obj is null when the request threw, because SearchCloudMenu still sends the
                    // empty message, whose default what is 0.
                    if(msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            // "200" rebuilds the rows; the codes 10002 and 110018 call
                            // HSEZCloudUtil.doEZReLogin; any other code shows the offline view.
                            if (error_code.equals("200")) {
                                result.clear();
                                data = jsonObject.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        id = data.getJSONObject(i).getLong("id");
                                        name = data.getJSONObject(i).getString("name");
                                        parentMenuId = data.getJSONObject(i).getLong("parentMenuId");
                                        menuFileType = data.getJSONObject(i).getInt("menuFileType");
                                        fileType = data.getJSONObject(i).getInt("fileType");
                                        fileUrl = data.getJSONObject(i).getString("fileUrl");
                                        coverPicUrl = data.getJSONObject(i).getString("coverPicUrl");
                                        extendsParams = data.getJSONObject(i).getString("extendsParams");
                                        createTime = data.getJSONObject(i).getLong("createTime");
                                        updateTime = data.getJSONObject(i).getLong("updateTime");
                                        fileSize = data.getJSONObject(i).getInt("fileSize");
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("id", id);
                                        // An empty name is shown as a fixed placeholder label, and
                                        // the substring call below then reads that placeholder.
                                        if(TextUtils.isEmpty(name))
                                            map.put("name", "未知");
                                        else
                                            map.put("name", name);
                                        map.put("parentMenuId", parentMenuId);
                                        map.put("menuFileType", menuFileType);
                                        map.put("fileType", fileType);
                                        map.put("coverPicUrl", coverPicUrl);
                                        map.put("extendsParams", extendsParams);
                                        map.put("createTime", createTime);
                                        map.put("updateTime", updateTime);
                                        map.put("fileUrl", fileUrl);
                                        // Folders get the folder icon and an Integer size of 0,
                                        // and files get an icon by extension and a Long size;
                                        // other menuFileType values get neither key.
                                        if (menuFileType == 1) {
                                            map.put("image", R.mipmap.folder);
                                            map.put("size", 0);
                                        } else if (menuFileType == 2) {
                                            int fileType = HSContactRestoreActivity.this.fileType;
                                            String extraName = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                                            if (TextUtils.isEmpty(extraName)) {
                                                map.put("image", R.mipmap.unk);
                                            } else {
                                                map.put("image", mTypeResource.getBitMap(extraName));
                                            }
                                            map.put("size", (long) fileSize);
                                        }
                                        map.put("choice_box", R.drawable.unchoose_file_selector);
                                        map.put("isSelected", false);
                                        map.put("time", updateTime);
                                        // Example: at currentPath "/9", entry 12 gets path
                                        // "/9/12", which goBack later parses to find the parent
                                        // id.
                                        map.put("path", currentPath + "/" + id);
                                        result.add(map);
                                    }
                                    // A new adapter and click listener are set on each successful
                                    // reply, replacing the earlier rows.
                                    LoadFinish();
                                    EZCloudAdapter = new HSCloudFileAdapter(context, result, false);
                                    mRestoreFileListView.setAdapter(EZCloudAdapter);
                                    mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
                                } else {
                                    LoadNoData();
                                }
                            } else if (error_code.equals("10002")
                                    || error_code.equals("110018")) {
                                HSEZCloudUtil.doEZReLogin(HSContactRestoreActivity.this);
                            } else {
                                CloudOffline();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CloudOffline();
                        }
                    }else{
                        CloudOffline();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the loading overlay, then posts the token and menu id to menu/search on a new thread
     * and hands the raw reply to the handler for parsing on the main thread.
     */
    public void SearchCloudMenu(final long menuId) {
        LoadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    String load_url = HSApplication.Cloud + "menu/search?";
                    String load_param = "accessToken=" + accessToken+"&menuId="+menuId;
                    message.obj = HSApiUtil.Post(load_url,load_param);
                    message.what = SEARCH_CLOUD_MENU;
                    handler.sendMessage(message);
                } catch (Exception ex) {
                    // On an exception the message goes out with obj null, which the handler turns
                    // into the offline view.
                    handler.sendMessage(message);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back inside a folder steps up one level and consumes the key. Back at the root finishes
        // the activity before the default handling, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isRoot()) {
            goBack();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports true while the device list is visible. Inside a source, W100 and H100 compare the
     * path strings exactly, so a trailing "/" counts as a difference; the cloud is non-root
     * whenever a menu id is set, and a U disk is always non-root.
     */
    boolean isRoot() {
        boolean root = true;
        if (mListView.getVisibility() != View.VISIBLE) {
            if (currentDevice == R.string.w100) {
                if (!currentPath.equals(rootPath)) {
                    root = false;
                }
            } else if(currentDevice == R.string.h100) {
                if (!currentPath.equals(rootPath)) {
                    root = false;
                }
            } else if(currentDevice == R.string.ezcloud) {
                if (current_menuId != -1) {
                    root = false;
                }
            } else {
                root = false;
            }
        }
        return root;
    }

    /**
     * Steps back one level in the current source, or returns to the device list when the parent is
     * the root; when isRoot is true it finishes the activity.
     */
    private void goBack() {
        if(isRoot()){
            finish();
        }else if(currentDevice == R.string.w100){
            File file = new File(currentPath);
            File parentFile = file.getParentFile();
            // Example: with rootPath /d/Backup and currentPath /d/Backup/x/, the parent is
            // /d/Backup, so the device list returns and currentPath becomes rootPath.
            if (parentFile.getAbsolutePath().equals(rootPath)) {
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
            } else {
                loadData(parentFile, HSFileManager.FileTypeFilter.W_ALL);
                // Clearing after the query starts empties the visible rows until queryMatched
                // delivers the parent folder's listing.
                mData.getFileItems().clear();
                if(mWDeviceFileListAdapter!=null){
                    mWDeviceFileListAdapter.notifyDataSetChanged();
                }
            }
            currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath() + "/";
        } else if(currentDevice == R.string.h100){
            File file = new File(currentPath);
            File parentFile = file.getParentFile();
            // A path such as "/" has no parent; the device list is shown and, further down,
            // currentPath stays unchanged.
            if (parentFile == null || parentFile.getAbsolutePath().equals(rootPath)) {
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
            } else {
                loadData(parentFile, HSFileManager.FileTypeFilter.H_ALL);
                mData.getFileItems().clear();
                if(mH100FileListAdapter!=null){
                    mH100FileListAdapter.notifyDataSetChanged();
                }
            }
            currentPath = parentFile == null ? currentPath : parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath() + "/";
        } else if (currentDevice == R.string.ezcloud) {
            // Leaving the backup root resets current_menuId to -1, so isRoot is true again and the
            // next back press finishes the activity.
            if (current_menuId == EZCloudBackUpId) {
                current_menuId = -1;
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
                mLoadLayout.setVisibility(View.GONE);
            } else {
                // Example: "/9/12" trims to "/9", whose last part, 9, becomes the menu id; "/9"
                // trims to "", shorter than 2 characters, so the backup root id is used.
                currentPath = currentPath.substring(0,currentPath.lastIndexOf("/"));
                current_map.put("path",currentPath);
                if(currentPath.length()>1){
                    current_menuId = Long.valueOf(currentPath.substring(currentPath.lastIndexOf("/")+1,currentPath.length()));
                } else {
                    current_menuId = EZCloudBackUpId;
                }
                current_map.put("id",current_menuId);
                SearchCloudMenu(current_menuId);
            } 
        } else if (currentDevice == R.string.udisk) {
            finish();
        }
    }

    /**
     * Builds one row per resource id in mDeiviceList, with the label from that string and an icon
     * matched by id; an id with no match keeps the layout's default icon, and each call inflates a
     * new view.
     */
    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDeiviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeiviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, and onItemClick maps a position back through
            // mDeiviceList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
            LinearLayout mMessage = (LinearLayout) view.findViewById(R.id.extra_message);
            mMessage.setVisibility(View.GONE);
            ImageView deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
            TextView deviceName = (TextView) view.findViewById(R.id.device_name);
            deviceName.setText(getString(mDeiviceList.get(position)));
            if(mDeiviceList.get(position) == R.string.udisk) {
                deviceIcon.setImageResource(R.mipmap.usb_andro_def);
            } else if(mDeiviceList.get(position) == R.string.w100) {
                deviceIcon.setImageResource(R.mipmap.cp_w100);
            } else if(mDeiviceList.get(position) == R.string.ezcloud) {
                deviceIcon.setImageResource(R.mipmap.cp_cloud);
            } else if(mDeiviceList.get(position) == R.string.h100) {
                deviceIcon.setImageResource(R.mipmap.cp_h100);
            }
            return view;
        }
    }
}
