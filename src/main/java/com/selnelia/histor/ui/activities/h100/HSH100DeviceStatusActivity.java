/*
 * While the screen is in the foreground, it holds open a long-lived HTTP request for hardware info
 * at the saved gateway. Each received chunk goes to one HSDeviceInfoParseJsonManager, and a
 * non-null result is posted to the main thread. There it fills the CPU and memory gauges and the
 * speed, temperature, fan and disk lines. onPause cancels the request by its tag and drops pending
 * posts, and onResume opens the request again, so updates run only while the screen is visible.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSDeviceInfo;
import com.selnelia.histor.filesmodel.h100.HSDeviceInfoParseJsonManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.progress.CircleProgress;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.nio.charset.Charset;

import okio.Buffer;

/**
 * Live device status (device icon on the home and device pages): CPU, memory, transfer speeds,
 * temperature, fan and disk states from the 1.1/config:get_hw_resource_info stream. Tapping the
 * disk line opens disk management.
 */
public class HSH100DeviceStatusActivity extends BaseActivity {

    /**
     * Also the tag under which the request is started and later cancelled.
     */
    private static final String TAG = "HSH100DeviceStatus";

    private TextView tvCpu;
    private TextView tvMemory;
    private CircleProgress progressCpu;
    private CircleProgress progressMemory;
    private TextView tvUpload;
    private TextView tvDownload;
    private TextView tvTemperature;
    private TextView tvFan;
    private TextView tvDisks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single parser is fed every chunk in arrival order; a null result from appendString means
     * there is nothing to show yet.
     */
    private final HSDeviceInfoParseJsonManager parser = new HSDeviceInfoParseJsonManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_device_status);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.device_status);
        tvCpu = (TextView) findViewById(R.id.tv_cpu);
        tvMemory = (TextView) findViewById(R.id.tv_memory);
        progressCpu = (CircleProgress) findViewById(R.id.progress_cpu);
        progressMemory = (CircleProgress) findViewById(R.id.progress_memory);
        tvUpload = (TextView) findViewById(R.id.tv_upload_speed);
        tvDownload = (TextView) findViewById(R.id.tv_download_speed);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvFan = (TextView) findViewById(R.id.tv_fan_speed);
        tvDisks = (TextView) findViewById(R.id.tv_disk_status);
        tvDisks.setOnClickListener(v -> startActivity(new Intent(this, HSHardDiskManagementActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String server = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // Without a saved gateway or token no request is made, and the fields keep their layout
        // text.
        if (ToolUtils.isEmpty(server) || ToolUtils.isEmpty(token)) {
            return;
        }
        String url = server + "/rest/1.1/config?access_token=" + token + "&action=get_hw_resource_info";
        HSLongConnectOKHttp.getInstance().load(TAG, url, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                if (buffer == null || buffer.size() == 0) {
                    return;
                }
                // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes.
                // readString also empties the buffer, so no chunk is fed twice.
                final HSDeviceInfo info = parser.appendString(buffer.readString(Charset.forName("iso-8859-1")));
                if (info != null) {
                    // The handler is bound to the main looper, so show always runs on the main
                    // thread, whichever thread delivers the chunk.
                    handler.post(() -> show(info));
                }
            }

            @Override
            public void onFailure(String errMsg) {
                KLog.e(TAG, errMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void show(HSDeviceInfo info) {
        // CPU and memory are shown as percentages, and the same values drive the round gauges.
        tvCpu.setText(info.getCpu() + "%");
        tvMemory.setText(info.getMemory() + "%");
        progressCpu.setValue(info.getCpu());
        progressMemory.setValue(info.getMemory());
        // The reported rates go through ToolUtils.formatSize, and "/s" is appended.
        tvUpload.setText(ToolUtils.formatSize(this, (float) info.getUpload()) + "/s");
        tvDownload.setText(ToolUtils.formatSize(this, (float) info.getDownload()) + "/s");
        // as on the home's status header, -2018 (no reading) leaves the temperature and -2 the fan as they are
        if (info.getTemperature() != -2018) {
            // -2017 shows the abnormal label; any other value is shown with a degree sign, so 45
            // becomes "45℃".
            tvTemperature.setText(info.getTemperature() == -2017 ? getString(R.string.abnormal) : info.getTemperature() + "℃");
        }
        if (info.getFanspeed() != -2) {
            tvFan.setText(String.valueOf(info.getFanspeed()));
        }
        StringBuilder disks = new StringBuilder();
        if (info.getDisk_manage() != null) {
            for (HSDeviceInfo.DiskManager disk : info.getDisk_manage()) {
                if (disks.length() > 0) {
                    disks.append('\n');
                }
                // A disk without a nickname is shown by its type.
                String name = ToolUtils.isEmpty(disk.getDisk_nickname()) ? disk.getDisk_type() : disk.getDisk_nickname();
                // A disk is abnormal when either its SMART status or its disk status is exactly
                // "error". Any other value, including null, counts as normal. So a disk with an
                // empty nickname, type "HDD" and both statuses "ok" prints "HDD: " followed by the
                // normal label.
                boolean normal = !"error".equals(disk.getSmart_status()) && !"error".equals(disk.getDisk_status());
                disks.append(name).append(": ").append(getString(normal ? R.string.normal : R.string.abnormal));
            }
        }
        // With no disk list, the line is set to empty text.
        tvDisks.setText(disks);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HSLongConnectOKHttp.getInstance().cancel(TAG);
        // Also removes posts already queued, so a record parsed just before pausing is not drawn
        // afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
