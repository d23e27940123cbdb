/*
 * Shows the devices a selected set of files can be copied, moved or downloaded to, and opens the
 * next screen for the device the user taps. onCreate reads the operation type, source device and
 * device list from the intent, then puts the local and h100 entries at the front of the list.
 * initData counts the selected items and totals their size: local folders and files are measured
 * at once, while h100 folders are sized by HTTP calls whose replies reach mHandler. The counters,
 * totalSize and getDirSizeError are shared by initData, the HTTP callback and the handler. The
 * size label is set only once every item has been counted. initData then trims the list by source
 * device and operation before binding DeviceAdapter.
 */
package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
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

public class HSDeviceListActivity extends BaseActivity {

    /**
     * The what code for the messages that carry one h100 folder's size to mHandler.
     */
    public static final int GET_DIRSIZE =0;//计算多个文件总大小
    /**
     * Set in onCreate and cleared in onDestroy, so it holds this screen only while it exists.
     */
    public static Activity DEVICELIST_ACTIVITY;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private ListView mListView;
    private TextView tvFileCountSize;
    /**
     * totalNum is the number of selected items. totalSize, dirCount and fileCount build up in
     * initData and in mHandler. The size label is shown when fileCount + dirCount reaches
     * totalNum.
     */
    private int totalNum;
    private long totalSize;
    private long dirSize;
    private int dirCount;
    private int fileCount;
    /**
     * Entries are string resource ids, and each one names a device row. onCreate replaces this
     * list with the intent's list.
     */
    private ArrayList<Integer> mDeiviceList = new ArrayList<Integer>();
    /**
     * onItemClick passes this on as the "mDeviceList" extra. This class adds no entries to it.
     */
    private ArrayList<Integer> mDevices = new ArrayList<Integer>();
    private HSFileManager.FileOperationType opreateType;
    private boolean isRefresh = false;
    private DeviceAdapter deviceAdapter;
    private ImageView mBack;
    private View no_data;
    private Intent intent;
    /**
     * preItemId is the resource id of the source device, and preItemIndex is its position in
     * mDeiviceList. The position is updated each time that list is trimmed.
     */
    private int preItemId;
    private int preItemIndex;
    private String w100AccessToken;
    private String saveGateway;
    private String h100AccessToken;
    private String h100saveGateway;
    /**
     * Set by a failed or code -1 h100 size request. Once set, no more folders are requested and
     * the size label is not filled in.
     */
    private boolean getDirSizeError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        DEVICELIST_ACTIVITY = this;
        initBaseActivity();
        setCenterTitle(getString(R.string.select_device));
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        // The h100 token and gateway are the ones getH100DirSize uses. The w100 values are only
        // read here.
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The previous screen must supply "type", "mDeviceList" and optionally "currentItem" and
        // "isRefresh".
        opreateType = (HSFileManager.FileOperationType)bundle.get("type");
        preItemId = bundle.getInt("currentItem",0);
        mDeiviceList = bundle.getIntegerArrayList("mDeviceList");

        // Both inserts shift the received ids to the right. The list then has at least two
        // entries, so the size check below always passes.
        mDeiviceList.add(0, R.string.local);
        mDeiviceList.add(1, R.string.h100);
        isRefresh = bundle.getBoolean("isRefresh");
        deviceAdapter = new DeviceAdapter();
        initView();
        if(mDeiviceList.size() > 0){
            initData();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onTopBarClickLeft() {
        HSApplication.isSelectBtFromOfflineDownload = false;
        intent.setAction("back");
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * When the screen was opened for offline download, the title asks for a file and the
     * count/size row is hidden.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.device_list);
        no_data = findViewById(R.id.no_data);
        tvFileCountSize = (TextView) findViewById(R.id.tv_file_count_size);
        if(HSApplication.isSelectBtFromOfflineDownload) {
            setCenterTitle(getString(R.string.select_file));
            findViewById(R.id.rl_file_count_size).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for offline download except set the list visibility and the click handling.
     * Otherwise it sizes the selection and then narrows the device list in three passes: drop
     * local for CUT, drop devices by source, and restrict for DOWNLOAD or COPY.
     */
    private void initData() {
      if(mDeiviceList.size() > 0) {
        if(!HSApplication.isSelectBtFromOfflineDownload){
            // indexOf boxes the int and matches by equals. If the source is not found,
            // preItemIndex keeps its default 0, which is the local entry.
            int sourceIndex = mDeiviceList.indexOf(preItemId);
            if (sourceIndex >= 0) {
                preItemIndex = sourceIndex;
            }
            List<HSFileItemForOperation> mDataForOperations = HSApplication.getInstance().getmDataForOperation().getFileItems();
            totalNum = mDataForOperations.size();
            tvFileCountSize.setText(getString(R.string.select_file_count,totalNum));
            for (int i = 0; i < mDataForOperations.size(); i++) {
                HSFileItem item = mDataForOperations.get(i).getFileItem();
                // A null item is part of totalNum but neither counter counts it. In that case the
                // total stays short and only the count label is shown.
                if (item == null)
                    continue;
                if (item.isDirectory()) {
                    // preItemIndex points at the source entry here, found from preItemId.
                    int deviceString = mDeiviceList.get(preItemIndex);
                    // Folders from a source other than h100 or local are not counted, which also
                    // keeps the size label from appearing.
                    switch (deviceString) {
                        case R.string.h100:
                            // An h100 folder is counted later, in mHandler, when its size reply
                            // arrives.
                            if(!getDirSizeError)
                                getH100DirSize(item.getFilePath());
                            break;
                        case R.string.local:
                            // A local folder is counted even if sizing it throws. In that case
                            // nothing is added to totalSize.
                            dirCount++;
                            try {
                                File tempFile = new File(item.getFilePath());
                                totalSize += HSFileUtil.getDirSize(tempFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }else {
                    fileCount++;
                    totalSize += item.getFileSize();
                }
            }
            // Example: two local files and one local folder give fileCount 2 and dirCount 1, which
            // equals totalNum 3, so the label shows the count and size. With any h100 folder still
            // pending, the check fails here and mHandler sets the label later.
            if(fileCount + dirCount == totalNum && !getDirSizeError){
                tvFileCountSize.setText(getString(R.string.select_file_count_size,totalNum,HSFileUtil.formatFromSizeByByte(totalSize)));
            }

            // Example: [local, h100, w100] with source h100 (index 1) becomes [h100, w100]. The
            // scan then moves preItemIndex to 0 so it still points at h100.
            if(opreateType == HSFileManager.FileOperationType.CUT){
                int deviceString = mDeiviceList.get(preItemIndex);
                mDeiviceList.remove(Integer.valueOf(R.string.local));
                for(int i=0;i<mDeiviceList.size();i++){
                    if(deviceString == mDeiviceList.get(i)){
                        preItemIndex = i;
                    }
                }
            }
            int deviceString = mDeiviceList.get(preItemIndex);
            // An h100 source hides the ezcloud and w100 targets. A local source hides itself. The
            // loops find the source's new position.
            switch (deviceString) {
                case R.string.h100:
                    mDeiviceList.remove(Integer.valueOf(R.string.ezcloud));
                    mDeiviceList.remove(Integer.valueOf(R.string.w100));
                    for(int i=0;i<mDeiviceList.size();i++){
                        if(R.string.h100 == mDeiviceList.get(i)){
                            preItemIndex = i;
                        }
                    }
                    break;
                case R.string.local:
                    mDeiviceList.remove(Integer.valueOf(R.string.local));
                    for(int i=0;i<mDevices.size();i++){
                        if(R.string.local == mDevices.get(i)){
                            preItemIndex = i;
                        }
                    }
                    break;
            }

            // DOWNLOAD is changed to COPY here, so the next screen receives COPY with the phone
            // itself as the only target.
            if (opreateType == HSFileManager.FileOperationType.DOWNLOAD) {
                opreateType = HSFileManager.FileOperationType.COPY;
                mDeiviceList.clear();
                mDeiviceList.add(0, R.string.local);
            }else if(opreateType == HSFileManager.FileOperationType.COPY){
                // COPY keeps only the entries equal to the source id. The i-- makes up for the
                // shift after each removal, so no entry is skipped.
                for(int i=0;i<mDeiviceList.size();i++){
                    if(mDeiviceList.get(i)!= preItemId){
                        mDeiviceList.remove(i);
                        i--;
                    }
                }
            }
        }}
        // An empty list shows the "no devices" placeholder instead of the list.
        if(mDeiviceList.size() == 0){
            no_data.setVisibility(View.VISIBLE);
            TextView tvNodata = (TextView) findViewById(R.id.tv_nodata);
            tvNodata.setText(getString(R.string.no_devices));
            mListView.setVisibility(View.GONE);
        }else {
            no_data.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(deviceAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Intent intent;
                // The offline download flag chooses the next screen. For offline download it also
                // sets the static BT_HOME marker on HSOfflineDownloadActivity.
                if(HSApplication.isSelectBtFromOfflineDownload){
                    intent = new Intent(HSDeviceListActivity.this, HSUploadChoosePathActivity.class);
                    HSOfflineDownloadActivity.BT_HOME = "BT_HOME";
                }else {
                    intent = new Intent(HSDeviceListActivity.this, HSFileSelectLocationActivity.class);
                }
                bundle.putIntegerArrayList("mDeviceList",mDevices);
                // currentItem is the tapped device's resource id, and preItem is the original
                // source id.
                bundle.putInt("currentItem",mDeiviceList.get(position));
                bundle.putInt("preItem",preItemId);
                bundle.putBoolean("isRefresh", isRefresh);
                bundle.putSerializable("type", opreateType);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Like the top-bar back button, it clears the offline download flag and returns the launching
     * intent with action "back" as the result.
     */
    @Override
    public void onBackPressed() {
        HSApplication.isSelectBtFromOfflineDownload = false;
        intent.setAction("back");
        setResult(RESULT_OK,intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DEVICELIST_ACTIVITY = null;
        super.onDestroy();
    }

    /**
     * Each row stands for one resource id in mDeiviceList. getItem returns that id.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. The extra message
            // line is always hidden.
            View v = LayoutInflater.from(HSDeviceListActivity.this).inflate(R.layout.device_list_item, null);
            v.findViewById(R.id.extra_message).setVisibility(View.GONE);
            ImageView icon = (ImageView) v.findViewById(R.id.device_icon);
            TextView name = (TextView) v.findViewById(R.id.device_name);
            name.setText(getString(mDeiviceList.get(position)));
            if (mDeiviceList.get(position) == R.string.local) {
                icon.setImageResource(R.mipmap.cp_iphone);
            } else if (mDeiviceList.get(position) == R.string.udisk) {
                icon.setImageResource(R.mipmap.usb_andro_def);
            } else if (mDeiviceList.get(position) == R.string.w100){
                icon.setImageResource(R.mipmap.cp_w100);
            } else if (mDeiviceList.get(position) == R.string.h100){
                if(StringDeviceUitl.isH90Device()){
                    name.setText(getString(R.string.device_h90));
                    icon.setImageResource(R.mipmap.device_h90);
                }else if(StringDeviceUitl.isH101Device()){
                    name.setText(getString(R.string.device_h101));
                    icon.setImageResource(R.mipmap.cp_h101);
                }else {
                    name.setText(getString(R.string.device_h100));
                    icon.setImageResource(R.mipmap.cp_h100);
                }
            }
            return v;
        }
    }

    /**
     * Asks the h100 gateway for a folder's total size and does nothing when no gateway is stored.
     * A good reply posts one GET_DIRSIZE message. A failure or code -1 sets getDirSizeError.
     */
    private void getH100DirSize(String dirPath) {
            if(h100saveGateway != null && h100saveGateway.length() > 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", h100AccessToken);
                map.put("action", "count_dir");
                String dirP = null;
                try {
                    // The path is sent URL-encoded as UTF-8. If encoding threw, the "path" value
                    // would be null.
                    dirP = URLEncoder.encode(dirPath, "UTF-8");
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("path", dirP);
                HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The size arrives through mHandler, so the counters and the label change
                        // on the handler's thread. A reply without total_size never raises
                        // dirCount.
                        if (response.has("total_size")) {
                            try {
                                long ts = Long.valueOf(response.get("total_size").toString());

                                Message msg = new Message();
                                msg.what = GET_DIRSIZE;
                                Bundle bundle = new Bundle();
                                bundle.putLong("dirSize", ts);
                                msg.obj = bundle;
                                mHandler.sendMessage(msg);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Code -2029 is only logged. Code -1 marks the whole sizing as failed.
                        if (response.has("code")){
                            try {
                                int code = (int) response.get("code");
                                if ( code == -2029){
                                    KLog.e("onSuccess: " +code);
                                } else if ( code == -1){
                                    getDirSizeError = true;
                                    KLog.e("onSuccess: " +code);      //获取当前目录文件总大小失败处理
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        getDirSizeError = true;
                        KLog.e("getH100DirSize onFailure: " +statusCode + " "+ errorResponse); //获取当前属性失败处理
                    }
                });
            }
    }

    /**
     * Built when the activity is created, so it runs on the thread that created this activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_DIRSIZE:
                    // Each reply counts one folder. The label is filled when this is the last item
                    // still missing and no request has failed.
                    dirCount ++;
                    Bundle data = (Bundle) msg.obj;
                    dirSize = data.getLong("dirSize", 0);
                    totalSize += dirSize;
                    if(fileCount + dirCount == totalNum && !getDirSizeError){
                        tvFileCountSize.setText(getString(R.string.select_file_count_size,totalNum,HSFileUtil.formatFromSizeByByte(totalSize)));
                    }
                    break;
            }
        }
    };

}
