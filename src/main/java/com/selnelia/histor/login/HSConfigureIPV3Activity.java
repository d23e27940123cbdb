/*
 * Validates the typed address, then writes two gateway URLs from it: plain HTTP on port 80 and
 * HTTPS on port 20443. Only then does it start the login screen, so that screen reads the new
 * gateway. This activity is not finished after the start, so pressing back returns to it with the
 * typed text.
 */
package com.selnelia.histor.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.ToastUtil;

/**
 * Manual IP entry of the set-up guide ("whiteLight" true when the white-light search failed): the
 * typed address becomes the device gateway and the password page of HSLoginV3Activity opens.
 */
public class HSConfigureIPV3Activity extends HSHDeviceGuideBaseActivity {

    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 20443;

    private EditText etIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_ip_v3);
        setCenterTitle(R.string.input_ip);
        // The bottom progress shows step 1 after a failed white-light search and step 2 otherwise;
        // the extra defaults to false.
        setBottomProgress(getIntent().getBooleanExtra("whiteLight", false) ? 1 : 2);
        etIp = (EditText) findViewById(R.id.et_ip);
        Button btnConnect = (Button) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before matching. An empty or malformed entry only
                // shows a toast and stores nothing.
                String ip = etIp.getText().toString().trim();
                if (!Patterns.IP_ADDRESS.matcher(ip).matches()) {
                    ToastUtil.showShortToast(R.string.ip_format_error);
                    return;
                }
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ip + ":" + HTTP_PORT);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ip + ":" + HTTPS_PORT);
                Intent intent = new Intent(HSConfigureIPV3Activity.this, HSLoginV3Activity.class);
                // The enum travels as a Serializable extra, which HSLoginV3Activity reads back to
                // pick its password fragment.
                intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
