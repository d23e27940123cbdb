package com.selnelia.histor.ui.activities.w100;

import android.os.Bundle;

import com.selnelia.histor.ui.core.base.BaseActivity;

/**
 * Base of the W100 setting screens: sets the subclass's layout under the top bar, shows the
 * title given to setTitle, and routes the back button to setBackBtnClick().
 */
public abstract class HSWDeviceSettingBaseActivity extends BaseActivity {

    protected abstract int getContentView();

    protected abstract void setBackBtnClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initBaseActivity();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setCenterTitle(title == null ? "" : title.toString());
    }

    @Override
    public void onTopBarClickLeft() {
        setBackBtnClick();
    }
}
