/*
 * Shows one user's share list: the top bar title comes from the nick_name intent extra, and
 * container1 is filled with a list fragment. The left top-bar button and back both close the
 * activity.
 */
package com.selnelia.histor.usershare;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.h100.ConnectLoadingFragment;

public class HSUserShareListActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_share_list);
        initBaseActivity();
        if (getIntent() != null) {
            setCenterTitle(getIntent().getStringExtra("nick_name"));
        }
        replaceFragment(new HSUserShareListFragment());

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

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @SuppressLint("CommitTransaction")
    private void replaceFragment(Fragment fm) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container1, fm);
        // ConnectLoadingFragment is kept off the back stack; any other fragment is added, so back
        // first pops it.
        if (!(fm instanceof ConnectLoadingFragment)) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish after super closes the activity on the first back press, even when super
        // only popped the fragment added by replaceFragment.
        finish();
    }

}
