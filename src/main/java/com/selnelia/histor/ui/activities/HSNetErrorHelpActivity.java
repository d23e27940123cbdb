/*
 * Help page for a network error whose title and tip depend on the isPhoneError intent extra.
 * Without it the page covers an unreachable device; with it the page covers a phone network
 * problem, and ToolUtils.isSupportEasyConnect() picks between two tips.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ToolUtils;

/**
 * Description: 网络错误帮助页面
 */

public class HSNetErrorHelpActivity extends BaseActivity {
    private TextView tvErrorTips;

    private boolean isPhoneError;   // 是否是手机网络错误


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_error_help);
        initBaseActivity();
        // initData must run before initView, because initView reads isPhoneError to pick the
        // texts.
        initData();
        initView();
    }

    private void initView(){
        tvErrorTips = findView(R.id.tv_error_tips);
        // A missing extra defaults to false, which gives the device texts.
        if (!isPhoneError){
            setCenterTitle(getString(R.string.help_problem_unconnect_device));
            tvErrorTips.setText(getString(R.string.help_tip_unconnect_device));
        } else {
            setCenterTitle(getString(R.string.help_network_problem_phone));
            if (ToolUtils.isSupportEasyConnect()) {
                tvErrorTips.setText(getString(R.string.help_tip_unconnect_phone));
            } else {
                tvErrorTips.setText(getString(R.string.help_tip_unconnect_phone_no_easy_connect));
            }
        }
    }

    private void initData() {
        isPhoneError = getIntent().getBooleanExtra("isPhoneError", false);
    }

    @Override
    public void onTopBarClickLeft() {
        // The top bar's left button closes the page.
        finish();
    }

}
