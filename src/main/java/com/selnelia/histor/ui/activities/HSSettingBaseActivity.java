/*
 * Hosts a single device-settings screen, chosen by a string-resource id passed in the "type" extra
 * that the two createIntent overloads set. onCreate reads the extras, the stored H100 token and
 * the HTTP gateway, inflates the layout and hands the type to changeFragment. changeFragment swaps
 * the matching fragment into the container and sets the title. An activity result carrying a new
 * "type" switches screens through the same path. The back key and the left top-bar button both
 * finish the activity.
 */
package com.selnelia.histor.ui.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.h100.HSAboutDeviceFragment;
import com.selnelia.histor.ui.fragments.h100.HSH100CheckforUpdatesFragment;
import com.selnelia.histor.ui.fragments.h100.HSH100LoginFragment;
import com.selnelia.histor.ui.fragments.h100.HSManualUpdateFragment;
import com.selnelia.histor.ui.fragments.h100.HSModifyPwdFragment;
import com.selnelia.histor.ui.fragments.h100.HSNetworkSettingFragment;
import com.selnelia.histor.ui.fragments.h100.HSRestartDeviceFragment;
import com.selnelia.histor.ui.fragments.h100.HSSambaFragment;
import com.selnelia.histor.ui.fragments.h100.HSStorageManagementFragment;
import com.selnelia.histor.ui.fragments.h100.HSWifiListFragment;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

public class HSSettingBaseActivity extends BaseActivity {

    /**
     * String-resource id of the screen on show; it also serves as the fragment tag and the title,
     * and -1 means the launching intent carried no type.
     */
    private int mType;
    /**
     * Static, so it keeps the device extra of the most recent onCreate; it is null when the
     * one-argument createIntent was used.
     */
    public static String mDevice;
    private boolean hasDisk;
    /**
     * Set only when a storage-management screen is built; onTopBarClickRight checks it to decide
     * whether the right button does anything.
     */
    private HSStorageManagementFragment storageManagementFragment;
    /**
     * Gateway base URL, read once in onCreate; isDiskExist sends no request when it is null or
     * empty.
     */
    private String saveGateway;
    private String h100AccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = getIntent().getStringExtra("device");
        mType = getIntent().getIntExtra("type", -1);
        // With no type there is no screen to build, so the activity closes before inflating its
        // layout, and the return stops the rest of onCreate.
        if (-1 == mType) {
            finish();
            return;
        }
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        hasDisk = true;
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        // Runs after setContentView because changeFragment looks up R.id.container and
        // R.id.llTitle.
        changeFragment(mType);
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

    /**
     * The type must be one of the string ids handled in changeFragment; any other id still sets
     * the title but adds no fragment.
     */
    public static Intent createIntent(Context fromContext, int type) {
        Intent intent = new Intent(fromContext, HSSettingBaseActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
    /**
     * changeFragment reads the device only in the update case, where it compares it against
     * "H100".
     */
    public static Intent createIntent(Context fromContext, int type, String device) {
        Intent intent = new Intent(fromContext, HSSettingBaseActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("device", device);
        return intent;
    }

    /**
     * Each call replaces whatever fragment the container holds. The title comes from the type
     * first, and some cases then override it. For example, R.string.file_service shows the Samba
     * fragment, but the title then reads lan_share.
     */
    public void changeFragment(int type) {
        mType = type;
        setCenterTitle(type);
        switch (type) {
            case R.string.about_device:
                addFragmentNoBackStack(type, new HSAboutDeviceFragment());
                break;
            case R.string.manual_update:
                addFragmentNoBackStack(type, new HSManualUpdateFragment());
                break;
            case R.string.file_service:
                addFragmentNoBackStack(type, new HSSambaFragment());
                setCenterTitle(getString(R.string.lan_share));
                break;
            case R.string.restart_device:
                addFragmentNoBackStack(type, new HSRestartDeviceFragment());
                break;
            case R.string.network_configuration:
                    addFragmentNoBackStack(type, new HSNetworkSettingFragment());
                break;
            case R.string.modify_login_password:
                addFragmentNoBackStack(type, new HSModifyPwdFragment());
                break;
            // The connect screen runs full screen with a white, untitled bar and a cancel icon on
            // the right.
            case R.string.to_connect:
                setCenterTitle("");
                findViewById(R.id.llTitle).setBackgroundColor(Color.WHITE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRightBtn(R.mipmap.cancel, 0);
                addFragmentNoBackStack(type, new HSWifiListFragment());
                break;
            case R.string.h100_login:
                    addFragmentNoBackStack(type, new HSH100LoginFragment());
                break;
            case R.string.storage_management:
                storageManagementFragment = new HSStorageManagementFragment();
                // The right button now leads to the task manager; see onTopBarClickRight.
                setRightBtn(R.mipmap.id_main_transfer, 0);
                addFragmentNoBackStack(type, storageManagementFragment);
                break;
            case R.string.update:
                // For any other device no fragment is added, so the container keeps its previous
                // content.
                if ("H100".equals(mDevice)){
                    addFragmentNoBackStack(type, new HSH100CheckforUpdatesFragment());
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reaching the activity while a view has focus only closes the keyboard, and the
        // event is consumed.
        if (getCurrentFocus() != null) {
            ToolUtils.closeKeyboard(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * replace with no back-stack entry, so Back never returns to the previous screen.
     * commitAllowingStateLoss lets it run from network and permission callbacks even after state
     * was saved. The tag is the title text, so getString(type) finds the fragment.
     */
    private void addFragmentNoBackStack(int tag, Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, getString(tag));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onTopBarClickLeft() {
        goBack();
    }

    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickRight() {
        // Opens the task manager with "backup", which makes it open on its second tab.
        if (storageManagementFragment != null) {
            Intent intent = new Intent(this, HSTaskManagerActivity.class);
            intent.putExtra("show_task_fragent", "backup");
            startActivity(intent);
        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    public void onBack() {
        // Pops and then restores the title from the name of the new top entry; with one entry or
        // none it finishes instead.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
            int index = getFragmentManager().getBackStackEntryCount() - 1;
            setCenterTitle(getFragmentManager().getBackStackEntryAt(index).getName());
        } else {
            finish();
        }
    }

    public void goBack() {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished child can switch this screen by returning RESULT_OK with a "type" extra.
        if (resultCode == RESULT_OK && data != null) {
            mType = data.getIntExtra("type", -1);
            changeFragment(mType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes outright rather than stepping through fragments.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The only permission request in this class is for storage, from isDiskExist. On grant,
        // the storage fragment it created is shown under the current type.
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            PermissionUtil.showMissingPermissionDialog(this);
        } else {
            addFragmentNoBackStack(mType, storageManagementFragment);
        }
    }
    /**
     * Sends a GET to /rest/1.0/quota with action get_space and the H100 token. A non-empty disk
     * list builds the storage fragment. On Android 6+ without write-storage permission, it
     * requests permission with code 1, and the fragment is added later in
     * onRequestPermissionsResult. An empty list shows a toast, and a failure shows nothing.
     */
    private void isDiskExist(final int type) {
        if (saveGateway!=null && saveGateway.length()>0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "get_space");

            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList res) {
                    if (res.getDisk_list().size() > 0) {
                        storageManagementFragment = new HSStorageManagementFragment();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtil.hasPermission(HSApplication.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                addFragmentNoBackStack(type, storageManagementFragment);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            addFragmentNoBackStack(type, storageManagementFragment);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_available_disk), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {

                }
            });
        }
    }
}
