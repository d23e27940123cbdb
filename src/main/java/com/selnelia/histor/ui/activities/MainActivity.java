package com.selnelia.histor.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.fragments.HSH100NewFragment;
import com.selnelia.histor.ui.fragments.HSWDeviceFragment;

import java.util.ArrayList;

/**
 * The main screen that the setup and W100 flows return to. It hosts the home page of the current
 * device: HSWDeviceFragment for a W100, HSH100NewFragment for the H100 family.
 */
public class MainActivity extends AppCompatActivity {

    /** Device kinds shown, as their name string ids (R.string.h100 / R.string.w100). */
    public static ArrayList<Integer> mDeiviceList = new ArrayList<>();

    /** True when started right after a login or a finished setup (extra "is_from_login"). */
    public boolean isFromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        boolean w100 = device != null && device.getModel() != null && device.getModel().contains("W100");
        mDeiviceList = new ArrayList<>();
        mDeiviceList.add(w100 ? R.string.w100 : R.string.h100);
        if (savedInstanceState == null) {
            Fragment fragment = w100 ? new HSWDeviceFragment() : new HSH100NewFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        }
    }
}
