/*
 * Starts a SADP search with a handler and, at the same moment, queues a timeout message, and the
 * first to arrive decides the step. A found device stores its build version and enables Next. Next
 * opens HSSetPwdV4Activity and tells it whether that version supports device names. If the timeout
 * fires with nothing found, the search stops and the fail screen replaces this one.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.utils.HSH100Util;

/**
 * White-light step of the add-device guide: the device is already on the network, so it is
 * searched for on the LAN (SADP). Found: Next goes to the password step. Not found within the
 * wait: HSGuideWhiteLightConnectFailActivity, whose retry comes back here.
 */
public class HSHDeviceConnectActivity extends HSHDeviceGuideBaseActivity {
    private static final int MSG_FOUND = 1000;
    private static final int MSG_TIMEOUT = 1001;
    /**
     * Five seconds, counted from onCreate, before the timeout message is handled.
     */
    private static final long SEARCH_MILLIS = 5 * 1000;

    private TextView tvConnect;
    private Button btnNext;
    private boolean isFound;
    private String version;

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FOUND) {
                isFound = true;
                if (msg.obj instanceof SadpInfoBean) {
                    // Only a SadpInfoBean payload sets the version; otherwise it stays null, and
                    // null is what the version check later receives.
                    version = ((SadpInfoBean) msg.obj).getBuildVersion();
                }
                tvConnect.setText(R.string.search_success);
                btnNext.setEnabled(true);
            } else if (msg.what == MSG_TIMEOUT && !isFound) {
                SadpConnect.getInstance().stopSadp();
                startActivity(new Intent(HSHDeviceConnectActivity.this, HSGuideWhiteLightConnectFailActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdevice_connect);
        setCenterTitle(getString(R.string.search_device));
        tvConnect = (TextView) findViewById(R.id.tv_connecting);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Disabled until a found message arrives, so Next can never run with no device found.
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(v -> {
            Intent intent = new Intent(this, HSSetPwdV4Activity.class);
            intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(version, "V1.7.5_Build_180807"));
            startActivity(intent);
            finish();
        });
        tvConnect.setText(R.string.searching_device);
        SadpConnect.getInstance().searchDeviceBySadp(this, handler);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, SEARCH_MILLIS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks step 1 on the guide's step bar, set again on every resume.
        setBottomProgress(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending timeout, so it cannot open the fail screen after this screen is gone;
        // the search is stopped as well.
        handler.removeCallbacksAndMessages(null);
        SadpConnect.getInstance().stopSadp();
    }
}
