/*
 * Hosts one of three fragments in R.id.container and swaps them on request:
 * ConnectLoadingFragment, HSH100LoginFragment or HSHDeviceConnectionErrorFragment, chosen by
 * ShareState. Other code can call changeFragment later to move between them.
 */
package com.selnelia.histor.login;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.h100.ConnectLoadingFragment;
import com.selnelia.histor.ui.fragments.h100.HSH100LoginFragment;
import com.selnelia.histor.ui.fragments.h100.HSHDeviceConnectionErrorFragment;

/**
 * Signs in to the device (HSDeviceInfo.ADDING_DEVICE) with its password. The "type" extra picks
 * the first page: the connection search, the password page or the not-connected page.
 */
public class HSLoginV3Activity extends BaseActivity {

    public enum ShareState {
        CONNECT_LOADING, INPUT_PASSWORD, NOT_CONNECT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hslogin_v3);
        initBaseActivity();
        initOldTop();
        setCenterTitle(R.string.h100_login);
        ShareState type = (ShareState) getIntent().getSerializableExtra("type");
        // A missing type extra starts at the connection-loading page.
        changeFragment(type == null ? ShareState.CONNECT_LOADING : type);
    }

    public void changeFragment(ShareState state) {
        // Skipped once the activity is finishing, so late callbacks do not commit into a closing
        // activity.
        if (isFinishing()) {
            return;
        }
        Fragment fragment;
        switch (state) {
            case INPUT_PASSWORD:
                fragment = new HSH100LoginFragment();
                break;
            case NOT_CONNECT:
                fragment = new HSHDeviceConnectionErrorFragment();
                break;
            default:
                fragment = new ConnectLoadingFragment();
                break;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace keeps a single fragment in the container, tagged with the state name.
        // commitAllowingStateLoss lets the swap run even after state was saved, but such a swap is
        // not kept if the activity is restored.
        transaction.replace(R.id.container, fragment, state.name());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
