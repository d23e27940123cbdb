package com.selnelia.histor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.thirdshare.ThirdShareManager;
import com.selnelia.histor.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Waits for the device connection while files shared from another app are pending in
 * ThirdShareManager. Connected: the main screen takes the pending share on. Failed: the share is
 * dropped with a tip. Device error codes show no dialog here (HSH100Util.responseFailureProc).
 */
public class HSH100ShareConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_share_connect);
        initBaseActivity();
        setCenterTitle(R.string.connecting);
        ((TextView) findViewById(R.id.tv_connect_tip)).setText(R.string.connecting);
        EventBus.getDefault().register(this);
        ConnectDevice.getInstance().startConnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        switch (message) {
            case "sadp_success":
            case "zenvivio_tutk_success":
            case "baseone_success":
                Intent intent = new Intent(this, MainActivitySecondVer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case "zenvivio_tutk_fail":
                ToastUtil.showShortToast(R.string.connect_and_try_again);
                ThirdShareManager.getInstance().clearFileItem();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
