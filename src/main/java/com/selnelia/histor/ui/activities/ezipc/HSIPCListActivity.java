package com.selnelia.histor.ui.activities.ezipc;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.videogo.openapi.EZOpenSDK;

/**
 * Camera list of the camera cloud account. The cloud SDK here lists no cameras, so the screen
 * shows its empty state (or "not logged in" without an access token).
 */
public class HSIPCListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_list);
        initBaseActivity();
        setCenterTitle(R.string.ipc_camera);
        ListView lvCamera = (ListView) findViewById(R.id.lv_camera);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        lvCamera.setEmptyView(tvEmpty);
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        boolean loggedIn = sdk != null && sdk.getEZAccessToken() != null
                && sdk.getEZAccessToken().getAccessToken() != null;
        tvEmpty.setText(loggedIn ? R.string.ipc_no_camera : R.string.ipc_not_login);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
