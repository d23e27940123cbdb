/*
 * Builds a JSON object from the current device's fields, encodes it as a square QR bitmap and
 * shows it with the device name. With no current device, the screen closes at once.
 */
package com.selnelia.histor.ui.activities.h100;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DensityUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * Shares the current device: shows the QR code that INCaptureActivity reads to add it
 * ({sn, mac, model, info, rct}, as printed on the device).
 */
public class HSH100QrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_qr_code);
        initBaseActivity();
        setCenterTitle(R.string.share_device);
        ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        TextView tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device == null) {
            finish();
            // The return is needed, because finish alone would let the rest of onCreate run with a
            // null device.
            return;
        }
        tvDeviceName.setText(device.getDeviceName());
        JsonObject json = new JsonObject();
        json.addProperty("sn", device.getSn());
        json.addProperty("mac", device.getMac());
        // The model is the fixed HSDeviceBean.FILTER value and is not read from the device.
        json.addProperty("model", HSDeviceBean.FILTER);
        json.addProperty("info", device.getInfo());
        json.addProperty("rct", device.getRct());
        // 220 dp converted to pixels for this screen's density and used for both sides, so the
        // code is square at any density.
        int width = DensityUtil.dip2px(this, 220);
        // The JSON text is encoded as given, so its key names must match what the scanning side
        // reads.
        Bitmap bitmap = CodeUtils.createImage(json.toString(), width, width, null);
        ivQrCode.setImageBitmap(bitmap);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
