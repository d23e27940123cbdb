/*
 * Reads the selected member from the application-wide holder rather than the intent, so the list
 * screen has to store it before starting this one; with nothing stored the screen closes at once.
 * The nickname shown falls back to the user name when it is null or empty. Both action rows start
 * child screens under one request code, and a result of 2 from either is relayed upward by setting
 * result 2 and finishing, so the list can reload after a reset or a deletion.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.AllUserBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

/**
 * One device member, chosen in AccountManagerActivity and handed over through
 * HSApplication.setUserBean: name, nickname, used space and creation date, with password reset
 * (HSH100ResetUserActivity) and deletion (HSH100EnsureAdminActivity). After either, the result
 * goes back to the account list.
 */
public class HSH100GuestInfoActivity extends BaseActivity {

    /**
     * Shared by both child screens, since onActivityResult handles them the same way.
     */
    private static final int REQUEST_USER = 1;
    private AllUserBean.UserListBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_guest_info);
        initBaseActivity();
        setCenterTitle(R.string.user_info);
        user = HSApplication.getInstance().getUserBean();
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_user_name)).setText(user.getUser_name());
        ((TextView) findViewById(R.id.tv_nick_name)).setText(TextUtils.isEmpty(user.getNickname()) ? user.getUser_name() : user.getNickname());
        TextView tvUsedSpace = (TextView) findViewById(R.id.tv_used_space);
        TextView tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        // used_space arrives as a string; a null or non-numeric value throws, the error is logged
        // and the field stays unset.
        try {
            tvUsedSpace.setText(ToolUtils.formatSize(this, Float.parseFloat(user.getUsed_space())));
        } catch (Exception e) {
            KLog.e("HSH100GuestInfoActivity", e.toString());
        }
        // Any exception from the date conversion is logged the same way and leaves the date empty.
        try {
            tvCreateTime.setText(ToolUtils.parseTimeToYMD(user.getCreate_time(), "yyyy-MM-dd"));
        } catch (Exception e) {
            KLog.e("HSH100GuestInfoActivity", e.toString());
        }
        findViewById(R.id.rl_reset_pwd).setOnClickListener(v -> {
            // Both the user name and the nickname are handed to the reset screen.
            Intent intent = new Intent(this, HSH100ResetUserActivity.class);
            intent.putExtra("userName", user.getUser_name());
            intent.putExtra("nickName", user.getNickname());
            startActivityForResult(intent, REQUEST_USER);
        });
        findViewById(R.id.tv_delete_user).setOnClickListener(v -> {
            Intent intent = new Intent(this, HSH100EnsureAdminActivity.class);
            intent.putExtra("userName", user.getUser_name());
            startActivityForResult(intent, REQUEST_USER);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 2 closes this screen; any other result, such as backing out of a child,
        // keeps it open.
        if (requestCode == REQUEST_USER && resultCode == 2) {
            setResult(2);
            finish();
        }
    }
}
