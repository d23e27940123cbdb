/*
 * Lets the user pick the admin or guest account, then opens HSWDeviceUserLoginActivity with that
 * choice in the "user" extra; the top bar's right button abandons the guide and returns to
 * MainActivity.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

public class HSWDeviceSelectUserLoginActivity extends HSHDeviceGuideBaseActivity implements View.OnClickListener {
    private LinearLayout llAdmin;
    private LinearLayout llGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_select_user_login);
        setCenterTitle(getString(R.string.connect_w100));
        initView();
        initData();
    }

    private void initView() {
        llAdmin = (LinearLayout) findViewById(R.id.ll_admin);
        llGuest = (LinearLayout) findViewById(R.id.ll_guest);

        // The activity itself handles both clicks and tells the rows apart by view id in onClick.
        llAdmin.setOnClickListener(this);
        llGuest.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(HSWDeviceSelectUserLoginActivity.this, MainActivity.class);
        // Clearing the task makes MainActivity the only activity left, closing this screen and any
        // guide screens below it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onClick(View v) {
        // Stays null if the click comes from a view other than the two rows, and the login screen
        // is then started with a null user.
        String user = null;
        switch (v.getId()){
            case R.id.ll_admin:
                user = "admin";
                break;
            case R.id.ll_guest:
                user = "guest";
                break;
        }
        Intent intent = new Intent(HSWDeviceSelectUserLoginActivity.this, HSWDeviceUserLoginActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
