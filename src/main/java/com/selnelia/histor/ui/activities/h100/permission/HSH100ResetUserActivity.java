/*
 * Runs a two-step password reset for a user. HSEnsureAdminFragment is shown first. Pressing
 * confirm asks it whether the entered password is correct, and only then swaps in
 * HSResetUserFragment with a slide animation and moves the step indicator on. Once that fragment
 * exists, every later confirm press calls its resetPassword. The userName and nickName intent
 * extras are kept and exposed through getters.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.h100.Permission.HSEnsureAdminFragment;
import com.selnelia.histor.ui.fragments.h100.Permission.HSResetUserFragment;
import com.selnelia.histor.ui.view.IndexIndicator;

public class HSH100ResetUserActivity extends BaseActivity {
    private HSEnsureAdminFragment ensureAdminFragment;
    private HSResetUserFragment resetUserFragment;
    private FragmentManager fm;
    /**
     * Written only by onTopBarClickRight, from the first fragment's check.
     */
    private boolean isPassWordCorrect = false;
    private IndexIndicator indexIndicator;
    private String userName;
    private String nickeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user);
        initBaseActivity();
        setCenterTitle(R.string.reset_user_password);  //设置标题栏标题
        setLeftBtn(R.mipmap.back, 0);   //设置标题栏左侧按钮
        setRightEnabled(false);
        userName = getIntent().getStringExtra("userName");
        nickeName = getIntent().getStringExtra("nickName");
        initView();
        setDeafultFragment();
    }

    /**
     * replace on the empty container simply adds the admin check fragment as the first step.
     */
    private void setDeafultFragment() {
        ensureAdminFragment = new HSEnsureAdminFragment();
        fm = getFragmentManager();
        // 开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 添加一个fragment
        transaction.replace(R.id.fl_content, ensureAdminFragment);
        // 提交事务
        transaction.commit();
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

    private void initView() {
        setRightBtn(0, R.string.confirm);
        indexIndicator = (IndexIndicator) findView(R.id.index_indicator);
        indexIndicator.init(getString(R.string.reset_user_password));

    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

        // A non-null resetUserFragment marks the second step. Nothing sets it back to null, so the
        // first step is never shown again.
        if (resetUserFragment != null) {
            resetUserFragment.resetPassword();
        } else {
            // ensureAdminFragment is set in onCreate, so this assumes the first step was created
            // there.
            isPassWordCorrect = ensureAdminFragment.isPasswordCorrect();
            if (isPassWordCorrect) {
                // Fragment 判断是否密码正确
                FragmentTransaction transaction = fm.beginTransaction();
                // 设置切换动画
                transaction.setCustomAnimations(R.animator.translate_in, R.animator.translate_out);
                if (resetUserFragment == null) {
                    resetUserFragment = new HSResetUserFragment();
                }
                transaction.replace(R.id.fl_content, resetUserFragment);
                transaction.commit();
                // 切换到重置密码阶段
                indexIndicator.next(getString(R.string.reset_user_password));
            }
        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * Returns the intent extra, which is null if the launching intent did not supply it.
     */
    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickeName;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
