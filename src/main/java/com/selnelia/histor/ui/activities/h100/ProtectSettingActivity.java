/*
 * Shows the data-protection state for a pair of disks. onCreate decodes the "disk_infor" JSON
 * extra with Gson and writes one line per mounted disk whose type starts with "disk_". It then
 * fills mPaths from get_pair_backup_task_list through loadProtectList. Tapping a path asks for
 * confirmation, sends pair_backup with remove_protect_file and reloads the list on code 0. All
 * requests go to the gateway read once in onCreate, and each uses a fresh map from params.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.dataprotect.HSTaskProtectItemBean;
import com.selnelia.histor.transferlist.dataprotect.HSTaskProtectListInfoBean;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data protection details (two mounted disks): the disk pair passed as "disk_infor" (the
 * quota:get_space reply as JSON) and the folders kept on both disks (task:get_pair_backup_task_list).
 * Tapping a folder offers to end its protection (config:pair_backup remove_protect_file).
 */
public class ProtectSettingActivity extends BaseActivity {

    /**
     * Backs the adapter directly, so every change must be followed by notifyDataSetChanged. The
     * list holds no nulls and no duplicates.
     */
    private final List<String> mPaths = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private String gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_setting);
        initBaseActivity();
        setCenterTitle(R.string.data_protection);
        gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        StringBuilder disks = new StringBuilder();
        String diskInfo = getIntent().getStringExtra("disk_infor");
        // An empty or absent extra leaves the disk text blank.
        HSH100DiskList diskList = TextUtils.isEmpty(diskInfo) ? null : new Gson().fromJson(diskInfo, HSH100DiskList.class);
        if (diskList != null && diskList.getDisk_list() != null) {
            for (HSH100DiskList.DiskListBean disk : diskList.getDisk_list()) {
                // A disk needs both a "disk_" type prefix and the "mounted" status to be listed.
                if (disk.getDisk_type() != null && disk.getDisk_type().startsWith("disk_") && "mounted".equals(disk.getStatus())) {
                    // The nickname is preferred, and the plain disk name is used when the nickname
                    // is empty.
                    String name = TextUtils.isEmpty(disk.getDisk_nickname()) ? disk.getDisk_name() : disk.getDisk_nickname();
                    disks.append(name).append("  ").append(ToolUtils.formatSize(this, (float) disk.getUsed())).append("/")
                            .append(ToolUtils.formatSize(this, (float) disk.getTotal_space())).append("\n");
                }
            }
        }
        ((TextView) findViewById(R.id.tv_disk_info)).setText(disks.toString().trim());
        ListView lvProtect = (ListView) findViewById(R.id.lv_protect_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPaths);
        lvProtect.setAdapter(mAdapter);
        lvProtect.setOnItemClickListener((parent, view, position, id) -> confirmRemove(mPaths.get(position)));
        loadProtectList();
    }

    /**
     * Builds a new map per request, with the token and the action, so callers can add keys without
     * affecting other requests.
     */
    private Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        return params;
    }

    private void loadProtectList() {
        // Without a gateway nothing is requested and the list stays empty without any message.
        if (ToolUtils.isEmpty(gateway)) return;
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/task", params("get_pair_backup_task_list"), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (isFinishing()) return;
                // The whole reply object is mapped onto the task-list bean, whose list_cm entries
                // carry the paths.
                HSTaskProtectListInfoBean info = new Gson().fromJson(response.toString(), HSTaskProtectListInfoBean.class);
                mPaths.clear();
                if (info != null && info.getList_cm() != null) {
                    for (HSTaskProtectItemBean item : info.getList_cm()) {
                        // Several tasks may carry the same path; each path is listed once and null
                        // paths are skipped.
                        if (item.getPath() != null && !mPaths.contains(item.getPath())) {
                            mPaths.add(item.getPath());
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showShortToast(R.string.get_info_error);
            }
        });
    }

    private void confirmRemove(final String path) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.remove_protect_tip) + "\n" + path);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
            Map<String, String> params = params("pair_backup");
            params.put("remove_protect_file", path);
            HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (isFinishing()) return;
                    // On success the list is fetched again instead of the entry being removed
                    // locally, so it reflects the device.
                    if (response.optInt("code", -1) == 0) {
                        loadProtectList();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    ToastUtil.showShortToast(R.string.operation_fail);
                }
            });
        });
        builder.create().show();
    }
}
