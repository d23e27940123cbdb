/*
 * Shows the storage-management step of a device setup flow after first asking the device for its
 * disk space. onCreate starts the quota request, and whether it succeeds or fails the reply
 * switches the screen to the BACKUP state, which puts HSStorageManagementFragment into the
 * container. System back is ignored; the top bar's left button pops the fragment back stack or
 * closes the screen, and the right button opens MainActivitySecondVer in a fresh task.
 */
package com.selnelia.histor.login;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.ui.fragments.h100.HSStorageManagementFragment;
import com.selnelia.histor.ui.view.BottomProgressRect;
import com.selnelia.histor.utils.ToolUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HSBackupV3Activity extends HSHDeviceGuideBaseActivity {

    /**
     * In changeFragment only BACKUP swaps in a fragment; GUIDE and CONNECT just set a title, and
     * LOADING does nothing.
     */
    public enum GuideState implements Serializable {
        GUIDE, CONNECT, BACKUP, LOADING;
    }

    BottomProgressRect bottomProgressRect;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_container);

        setLeftBtn(0, 0);

        bottomProgressRect = (BottomProgressRect) findViewById(R.id.bottom_progress);
        intent = getIntent();

        getSpace();

    }

    private void getSpace() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", accessToken);
        parameters.put("action", "get_space");

        // Both branches end in changeFragment(BACKUP), so a failed quota request still moves the
        // flow on, only without a stored disk list.
        HSOkHttp.getInstance().get(gateway + "/rest/1.0/quota", parameters, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                KLog.d("jwfgetspace", "onSuccess:" + "statusCode " + statusCode + "response" + response);
                // A null disk list leaves the application's stored list untouched; an exception
                // while the upload manager builds its disk map is printed and does not stop the
                // screen change.
                if (response.getDisk_list() != null) {
                    HSApplication.getInstance().setDiskList(response);
                    try {
                        HSUploadFileManager.getInstance().initDiskListMap(HSBackupV3Activity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                changeFragment(GuideState.BACKUP);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.d("jwfgetspace", "onFailure:" + "statusCode " + statusCode + "response" + content);
                changeFragment(GuideState.BACKUP);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // no back
    }

    @Override
    public void onTopBarClickLeft() {
        // More than one entry means an earlier fragment is left to show; the BACKUP fragment is
        // added without a back stack entry, so when it is alone the screen finishes.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(HSBackupV3Activity.this, MainActivitySecondVer.class);
        // Clearing the task removes this activity and everything below it, so going back from the
        // main screen cannot return to setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("is_from_login", true);
        startActivity(intent);
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    public void changeFragment(GuideState state) {
        switch (state) {
            case GUIDE:
                setCenterTitle(R.string.add_device);
                break;
            case CONNECT:
                setCenterTitle(getString(R.string.network_configuration));
                break;
            case BACKUP:
                setCenterTitle(R.string.storage_management);

                HSStorageManagementFragment hsStorageManagementFragment = new HSStorageManagementFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("from", HSStorageManagementFragment.GUIDE);
                hsStorageManagementFragment.setArguments(bundle);

                // false keeps this replacement off the back stack, so it adds no entry for the
                // left button to pop.
                replaceFragment(hsStorageManagementFragment, false);
                bottomProgressRect.setVisibility(View.GONE);
                bottomProgressRect.setStatus(4);

                break;
            default:
                break;
        }
    }

    @SuppressLint("CommitTransaction")
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @SuppressLint("CommitTransaction")
    private void replaceFragment(Fragment fragment, boolean needBack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        if (needBack) {
            fragmentTransaction.addToBackStack(null);
        }
        // The quota reply can come after the user left the screen and its state was saved.
        fragmentTransaction.commitAllowingStateLoss();
    }


}
