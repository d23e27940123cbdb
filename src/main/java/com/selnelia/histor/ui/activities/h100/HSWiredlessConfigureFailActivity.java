/*
 * Shown after wireless setup fails, offering three ways forward: retry the wireless setup, switch
 * to wired setup, or enter the device IP by hand. Each choice starts its own activity. Only the
 * retry also finishes this screen; the other two leave it on the back stack, so returning from
 * them lands here again.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;

public class HSWiredlessConfigureFailActivity extends HSHDeviceGuideBaseActivity {
    private Button btnReconnect;
    private TextView tvWiredConnect;
    private TextView tvIP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_connect_fail);
        setCenterTitle(getString(R.string.search_device));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Marks this screen as step 1 in the guide's bottom progress each time it becomes visible.
        setBottomProgress(1);
    }

    @Override
    protected  void  onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        btnReconnect = (Button) findViewById(R.id.btn_reconnect);
        tvWiredConnect = (TextView) findViewById(R.id.tv_wired_connect);
        tvIP = (TextView) findViewById(R.id.tv_ip);

        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReconnect();
            }
        });

        tvWiredConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHSWiredConfigureActivity();
            }
        });

        tvIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoIPActivity();
            }
        });
    }

    private void gotoIPActivity() {
        // Opens the wireless IP entry screen, not the wired HSWiredConfigureIPActivity.
        startActivity(new Intent(HSWiredlessConfigureFailActivity.this, HSWirelessConfigureIPActivity.class));
    }

    private void gotoHSWiredConfigureActivity() {
        Intent intent = new Intent(HSWiredlessConfigureFailActivity.this, HSWiredConfigureActivity.class);
        startActivity(intent);
    }

    private void gotoReconnect() {
        Intent intent = new Intent(HSWiredlessConfigureFailActivity.this, HSWirelessConfigureActivity.class);
        startActivity(intent);
        // Closing this screen means back from the new wireless attempt skips the failure page.
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }
}
