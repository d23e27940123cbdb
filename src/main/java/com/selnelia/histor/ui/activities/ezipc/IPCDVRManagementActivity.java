package com.selnelia.histor.ui.activities.ezipc;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.videogo.openapi.EZOpenSDK;

/**
 * Recorder (DVR) management for newer firmware, opened after the camera cloud login. The cloud SDK
 * here reports no recorders, so the screen shows its empty state.
 */
public class IPCDVRManagementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_dvr_management);
        initBaseActivity();
        setCenterTitle(R.string.ipc_dvr_management);
        ListView lvDvr = (ListView) findViewById(R.id.lv_dvr);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        lvDvr.setEmptyView(tvEmpty);
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        boolean loggedIn = sdk != null && sdk.getEZAccessToken() != null
                && sdk.getEZAccessToken().getAccessToken() != null;
        tvEmpty.setText(loggedIn ? R.string.ipc_no_dvr : R.string.ipc_not_login);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
