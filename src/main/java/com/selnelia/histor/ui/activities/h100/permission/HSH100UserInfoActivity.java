/*
 * onCreate fixes the account name and role once, from the current device and the intent. onResume
 * reloads nickname, phone and avatar from persistent preferences every time the screen comes back.
 * The nickname screen is started plainly, not for a result, so an edit made there reaches this
 * screen only through the stored "nickName" value read in onResume.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

/**
 * The signed-in user's own information: avatar, nickname (tap to edit in HSH100NickNameActivity),
 * phone number, the account on the current device and its role ("isAdmin").
 */
public class HSH100UserInfoActivity extends BaseActivity {

    private ImageView ivHead;
    private TextView tvNickName;
    private TextView tvPhone;
    private TextView tvUserName;
    private TextView tvRole;
    /**
     * Set once in onCreate and used only to choose the role text.
     */
    private boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_user_info);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.user_info);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvRole = (TextView) findViewById(R.id.tv_role);
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        // With no current device the name is empty, which also makes the default role member.
        String userName = device == null ? "" : device.getUserName();
        // An explicit "isAdmin" extra wins; otherwise the account name decides: exactly "admin"
        // means administrator, anything else member.
        isAdmin = getIntent().getBooleanExtra("isAdmin", "admin".equals(userName));
        tvUserName.setText(userName);
        tvRole.setText(isAdmin ? R.string.administrator : R.string.member);
        findViewById(R.id.rl_nick_name).setOnClickListener(v -> {
            Intent intent = new Intent(this, HSH100NickNameActivity.class);
            // Passes the nickname as currently shown, which onResume filled from preferences.
            intent.putExtra("nickName", tvNickName.getText().toString());
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each value defaults to an empty string when nothing is stored.
        String nickName = SharedPreferencesUtil.getPersistentData(this, "nickName", "");
        String phone = SharedPreferencesUtil.getPersistentData(this, "phone", "");
        String headShot = SharedPreferencesUtil.getPersistentData(this, "headShot", "");
        tvNickName.setText(nickName);
        tvPhone.setText(phone);
        // The account name set in onCreate is passed together with the stored headShot value and
        // the default head image.
        UserInfoManager.getInstance().showCircleUserIcon(this, headShot, "user_name", tvUserName.getText().toString(),
                R.mipmap.head_def, ivHead);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
