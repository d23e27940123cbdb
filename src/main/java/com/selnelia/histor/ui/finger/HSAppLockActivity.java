package com.selnelia.histor.ui.finger;

import android.os.Bundle;
import android.widget.Switch;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * App lock setting (from the mine tab): one switch, kept in the persistent preferences.
 */
public class HSAppLockActivity extends BaseActivity {

    public static final String KEY_APP_LOCK = "appLock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        initBaseActivity();
        setCenterTitle(R.string.app_lock);
        setLeftBtn(R.mipmap.back, 0);
        Switch switchLock = (Switch) findView(R.id.switch_app_lock);
        switchLock.setChecked((boolean) SharedPreferencesUtil.getPersistentData(this, KEY_APP_LOCK, false));
        switchLock.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharedPreferencesUtil.setPersistentData(this, KEY_APP_LOCK, isChecked));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
