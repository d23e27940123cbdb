/*
 * Runs the wired search step. On create it starts a SADP device search through the SadpConnect
 * singleton, with this screen's handler receiving the results. It also posts SADP_SEARCH_FAIL to
 * the same handler 3 seconds later as a timeout. A success message records the device build
 * version and enables Next. If the timeout arrives with no success yet, the search stops and
 * HSWiredConfigureFailActivity replaces this screen. Next opens HSSetPwdV4Activity and finishes
 * this screen, and onDestroy drops the pending timeout and stops the search.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.utils.DotLoadingTextView;
import com.selnelia.histor.utils.HSH100Util;

public class HSWiredConfigureActivity extends HSHDeviceGuideBaseActivity {
    private TextView tvConnect;
    private DotLoadingTextView tvDot;
    private ImageView iv;
    /**
     * Search timeout: 3 * 1000 = 3000 ms after initData posts the message.
     */
    private static final long delayMillis = 3 * 1000;
    private Button btnNext;
    private String version;
    /**
     * Set by the success message and read by the timeout case; a success within 3 s keeps the fail
     * screen from opening.
     */
    private Boolean isSadpSearched = false;
    private Boolean isConnectSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_connect);
        setCenterTitle(getString(R.string.search_device));
        initView();
        initData();
    }

    private void initData() {
        tvDot.startLoading();
        // The search reports through handler, so its results and the timeout pass through one
        // message queue and never run at the same time.
        SadpConnect.getInstance().searchDeviceBySadp(this, handler);
        handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, delayMillis);
    }

    /**
     * Built with no looper argument while the activity is created, so it runs on the main thread
     * and handleMessage may change views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // device found via SADP
                case FileConstants.SADP_SEARCH_SUCCESS:
                    isSadpSearched = true;
                    // msg.obj may be null; then version stays null and that null goes to the
                    // version check when Next is tapped.
                    SadpInfoBean mSadpInfoBean=(SadpInfoBean)msg.obj;
                    if (mSadpInfoBean!=null){
                        version=mSadpInfoBean.getBuildVersion();
                    }
                    tvConnect.setText(R.string.search_success);
                    tvGetIP.setText("");
                    // Next becomes usable only once a device has been found, and its text turns
                    // white here.
                    btnNext.setEnabled(true);
                    btnNext.setTextColor(getResources().getColor(R.color.white));
                    tvDot.stopLoading();
                    break;
                // search timed out
                case FileConstants.SADP_SEARCH_FAIL:
                    // The timeout acts only when no success has arrived; after a success the
                    // message is ignored and the screen stays.
                    if (!isSadpSearched) {
                        isSadpSearched = false;
                        tvDot.stopLoading();
                        // Stops the search before leaving so it no longer posts results to this
                        // handler.
                        SadpConnect.getInstance().stopSadp();
                        startActivity(new Intent(HSWiredConfigureActivity.this, HSWiredConfigureFailActivity.class));
                        // Finishing here means Back from the fail screen does not return to this
                        // search screen.
                        finish();
                    }
                    break;
            }
        }
    };

    private TextView tvGetIP;

    private void initView() {
        tvConnect = (TextView) findViewById(R.id.tv_connecting);
        tvGetIP = (TextView) findViewById(R.id.tv_get_ip);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        btnNext = (Button) findViewById(R.id.btn_next);

        iv = (ImageView) findViewById(R.id.imageView);
        // The frame animation of the wired picture starts at once and keeps running while the
        // screen is shown.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.h100_wired);
        iv.setImageDrawable(mAnimationDrawable);
        mAnimationDrawable.start();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHSH100SetPasswordActivity();
            }
        });
    }

    private void gotoHSH100SetPasswordActivity() {
        Intent intent = new Intent(this, HSSetPwdV4Activity.class);
        // supportDeviceName holds what HSH100Util.isSupportVersion returns for the found build
        // version against the fixed version string, and is passed on to the password screen.
        intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(version,"V1.7.5_Build_180807"));
        startActivity(intent);
        // Finishing here means Back from the password screen skips the search step.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps it from opening the fail screen after this screen is
        // gone, for example when Next was tapped within the 3 s.
        handler.removeMessages(FileConstants.SADP_SEARCH_FAIL);
        tvDot.stopLoading();
        SadpConnect.getInstance().stopSadp();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
