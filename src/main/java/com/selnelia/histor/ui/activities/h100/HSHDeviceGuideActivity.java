/*
 * Starts the add-device guide by having the user tap the red or the white lantern picture that
 * matches the device's light. Either choice first needs the phone on Wi-Fi; otherwise a dialog
 * offers the system Wi-Fi settings. After the check passes, the choice is saved in shared
 * preferences under light_status as RED_LIGHT or WHITE_LIGHT, and the flow goes on. White always
 * opens HSHDeviceConnectActivity. Red opens HSHDeviceConnectActivity when VERSION is 1 and
 * HSConnectChoiceActivity2 when it is 2.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;

public class HSHDeviceGuideActivity extends HSHDeviceGuideBaseActivity {

    private LinearLayout llRedLantern,llWhiteLantern;
    private ImageView ivRedLantern, ivWhiteLantern;
    /**
     * Picks which red-light flow the click handler runs; only 1 and 2 are handled, and any other
     * value makes a tap on the red picture do nothing. With the value 2 set here, red leads to
     * HSConnectChoiceActivity2.
     */
    private static int VERSION = 2;//添加设备新老版本

    /**
     * Values that setLightStatus saves under the light_status preference key, one for each
     * lantern.
     */
    public static final int RED_LIGHT = 10000;
    public static final int WHITE_LIGHT = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdevice_guide);
        setCenterTitle(getString(R.string.add_device));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        llRedLantern = (LinearLayout) findViewById(R.id.ll_red_lantern);
        llWhiteLantern = (LinearLayout) findViewById(R.id.ll_white_lantern);
        ivRedLantern = (ImageView) findViewById(R.id.iv_red_lantern);
        // Only the red picture is animated: Glide plays the GIF resource and keeps its source data
        // in the disk cache, while the white picture shows whatever the layout gives it.
        Glide.with(this).load(R.mipmap.h100_guide_red_lantern).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivRedLantern);
        ivWhiteLantern = (ImageView) findViewById(R.id.iv_white_lantern);

        // Listeners sit on the pictures, not on the surrounding LinearLayouts, so a tap beside an
        // image does nothing.
        ivRedLantern.setOnClickListener(onClickListener);
        ivWhiteLantern.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_red_lantern: {
                    // Both versions run the same Wi-Fi check and differ only in the screen opened
                    // next.
                    if (VERSION == 1) {//老版本wifi配置
                        HSWIFIUtil mHSWIFIUtil = new HSWIFIUtil(getBaseContext());
                        if (!mHSWIFIUtil.isConnectWifi()) {
                            showOpenWifiDialog();
                        } else {
                            // The light choice is saved before the next screen starts, so it is
                            // already in preferences when that screen opens.
                            setLightStatus(RED_LIGHT);
                            gotoHSHDeviceConnectActivity();
                        }
                    } else if (VERSION == 2) {
                        HSWIFIUtil mHSWIFIUtil = new HSWIFIUtil(getBaseContext());
                        if (!mHSWIFIUtil.isConnectWifi()) {
                            showOpenWifiDialog();
                        } else {
                            setLightStatus(RED_LIGHT);
                            goToConnectChoiceActivity2();
                        }
                    }
                }
                break;
                case R.id.iv_white_lantern:
                    HSWIFIUtil mHSWIFIUtil = new HSWIFIUtil(getBaseContext());
                    if (!mHSWIFIUtil.isConnectWifi()) {
                        showOpenWifiDialog();
                    } else {
                        setLightStatus(WHITE_LIGHT);
                        whiteLightClick();
                    }
                    break;
            }
        }
    };

    /**
     * The dialog does not wait for Wi-Fi; after coming back from settings the user must tap the
     * lantern again, and that tap runs the check anew.
     */
    private void showOpenWifiDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.h100_open_wifi_tip);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.go_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings, then closes the dialog so it is gone
                        // when the user returns.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void setLightStatus(int lightStatus) {
        SharedPreferencesUtil.setH100Param(this, "light_status", lightStatus);
    }

    private void gotoHSHDeviceConnectActivity() {
        final Intent intent = new Intent(this, HSHDeviceConnectActivity.class);
        startActivity(intent);
    }

    private void goToConnectChoiceActivity2() {
        Intent intent = new Intent(this, HSConnectChoiceActivity2.class);
        startActivity(intent);
    }

    /**
     * Opens the same screen as gotoHSHDeviceConnectActivity; the white path only has its own
     * method name.
     */
    private void whiteLightClick() {
        Intent intent = new Intent(this, HSHDeviceConnectActivity.class);
        startActivity(intent);
    }

    /**
     * The right top-bar button closes this entry screen and leaves the guide.
     */
    @Override
    public void onTopBarClickRight() {
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
