/*
 * Lists the device's internal disks and lets the user rename or format one. Each onResume calls
 * load, which asks RequestApi for the disk list, keeps only disk_a and disk_b, and rebuilds the
 * disks list and the row texts from describe in the same order. Because of that shared order, a
 * tapped row position indexes straight into disks. showDisk opens a two-item menu: rename starts
 * HSModifyDiskNameActivity, and the reload on return shows the new name. Format goes through
 * confirmFormat and then format, which reloads once the request succeeds.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hard-disk management: the device's internal disks (disk_a / disk_b) with state and usage.
 * Tapping one offers rename (HSModifyDiskNameActivity) and format (1.0/config:format). The
 * "showDetail" extra names the disk (type) whose details open at once.
 */
public class HSHardDiskManagementActivity extends BaseActivity {

    private static final String TAG = "HSHardDiskManagement";

    private ListView lvDisks;
    private TextView tvNoData;
    /**
     * Filtered disk beans, in the same order as the adapter rows; it is cleared and refilled on
     * each successful load.
     */
    private final List<HSH100DiskList.DiskListBean> disks = new ArrayList<>();
    /**
     * Disk type taken from the launching intent; it is consumed by the first successful load, so
     * later resumes do not reopen the menu.
     */
    private String showDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_disk_management);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.disk_manage);
        lvDisks = (ListView) findViewById(R.id.lv_disks);
        tvNoData = (TextView) findViewById(R.id.tv_nodata);
        showDetail = getIntent().getStringExtra("showDetail");
        // Relies on the rows having been built from disks in the same order, so position N is
        // disks.get(N).
        lvDisks.setOnItemClickListener((parent, view, position, id) -> showDisk(disks.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, picks up a nickname changed in
        // HSModifyDiskNameActivity.
        load();
    }

    private void load() {
        RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList result) {
                // A reply arriving while the activity closes is dropped, so no views are touched
                // then.
                if (isFinishing()) {
                    return;
                }
                // Clearing first keeps repeated loads from stacking duplicate entries.
                disks.clear();
                if (result != null && result.getDisk_list() != null) {
                    for (HSH100DiskList.DiskListBean bean : result.getDisk_list()) {
                        // Only the two internal disk types are listed; a reply with other types,
                        // or none at all, leaves the list empty and shows the no-data text.
                        if ("disk_a".equals(bean.getDisk_type()) || "disk_b".equals(bean.getDisk_type())) {
                            disks.add(bean);
                        }
                    }
                }
                List<String> rows = new ArrayList<>();
                for (HSH100DiskList.DiskListBean bean : disks) {
                    rows.add(describe(bean));
                }
                lvDisks.setAdapter(new ArrayAdapter<>(HSHardDiskManagementActivity.this, android.R.layout.simple_list_item_1, rows));
                tvNoData.setVisibility(disks.isEmpty() ? View.VISIBLE : View.GONE);
                if (showDetail != null) {
                    for (HSH100DiskList.DiskListBean bean : disks) {
                        if (showDetail.equals(bean.getDisk_type())) {
                            showDisk(bean);
                            break;
                        }
                    }
                    // Cleared even when no disk matched, so the automatic menu opens at most once
                    // per launch.
                    showDetail = null;
                }
            }

            @Override
            public void onFail(int statusCode, String responseString) {
                KLog.e(TAG, statusCode + " " + responseString);
                // A failed load shows the no-data text but leaves any earlier adapter in place.
                tvNoData.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a row text from the nickname, or a StringUtil fallback when that is empty. A mounted
     * disk gets "name  used/total" and any other status gets "name  " plus the abnormal text. For
     * example, a nickname "Photos" with status "mounted" yields "Photos  " followed by the two
     * formatted sizes.
     */
    private String describe(HSH100DiskList.DiskListBean bean) {
        String name = ToolUtils.isEmpty(bean.getDisk_nickname())
                ? StringUtil.getAllDiskName(bean, StringUtil.DISK_NAME_TYPE.CUSTOM) : bean.getDisk_nickname();
        if (!"mounted".equals(bean.getStatus())) {
            return name + "  " + getString(R.string.abnormal);
        }
        return name + "  " + ToolUtils.formatSize(this, bean.getUsed()) + "/" + ToolUtils.formatSize(this, bean.getTotal_space());
    }

    /**
     * Item 0 renames the disk, and any other item starts the format confirmation. The dialog title
     * repeats the row text.
     */
    private void showDisk(final HSH100DiskList.DiskListBean bean) {
        String[] items = {getString(R.string.modify_disk_name), getString(R.string.format)};
        new android.app.AlertDialog.Builder(this)
                .setTitle(describe(bean))
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        Intent intent = new Intent(this, HSModifyDiskNameActivity.class);
                        // The uuid identifies the disk to rename, and the current nickname is
                        // passed along with it.
                        intent.putExtra("uuid", bean.getDisk_uuid());
                        intent.putExtra("nickName", bean.getDisk_nickname());
                        startActivity(intent);
                    } else {
                        confirmFormat(bean);
                    }
                })
                .show();
    }

    /**
     * Formatting starts only from the positive button; cancel just dismisses the dialog.
     */
    private void confirmFormat(final HSH100DiskList.DiskListBean bean) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.format_disk_tip));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                format(bean);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends action=format with the disk's uuid to the saved HTTP gateway. A reply code of 0 is
     * success, and a missing code counts as -1, which is shown as failure.
     */
    private void format(HSH100DiskList.DiskListBean bean) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // No saved gateway means the device is treated as offline and nothing is sent.
        if (ToolUtils.isEmpty(gateway)) {
            ToastUtil.showShortToast(R.string.device_offline);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "format");
        params.put("disk_uuid", bean.getDisk_uuid());
        HSH100OKHttp.getInstance().get(this, gateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ToastUtil.showShortToast(response.optInt("code", -1) == 0 ? R.string.format_success : R.string.format_fail);
                // Reloads after any HTTP success, even when the code reports failure, so the shown
                // state follows the device.
                load();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "format " + statusCode + " " + errorMsg);
                ToastUtil.showShortToast(R.string.format_fail);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
