package com.selnelia.histor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.HSH90DiskSucActivity;
import com.selnelia.histor.login.HSH90InstallStep1Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.h100.permission.AccountManagerActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** A9: the device answers that its system is not usable; the app offers what the device's state calls for (set-up, disk check) or drops it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    /** A screen that asks the current device for its users. */
    static AccountManagerActivity openDeviceScreen() {
        return Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
    }

    /** The app's "system abnormal" dialog, once it is up. */
    static Dialog systemAbnormal(AccountManagerActivity screen) throws Exception {
        String title = screen.getString(R.string.system_abnormal);
        assertTrue("the app reports the device's system as abnormal", AppFixture.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_new_dialog_title) != null
                    && title.equals(((TextView) d.findViewById(R.id.tv_new_dialog_title)).getText().toString());
        }, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** This phone signed in with {@code device} (never set up, so it issued no access code) as the current device. */
    static void notSetUp(DeviceStandIn device) {
        Application app = AppFixture.app();
        SharedPreferencesUtil.setPersistentData(app, "token", "saved-session");
        SharedPreferencesUtil.setPersistentData(app, "currentSN", device.serial);
        HSDeviceInfo.CURRENT_SN = device.serial;
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn(device.serial);
        bean.setModel(HSDeviceBean.KEY);
        bean.setUserName("admin");
        bean.setIsLogin(1);
        bean.setRole(HSDeviceBean.ADMIN);
        HSDeviceInfo.replaceDevice(bean);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, device.http());
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "0123456789abcdef0123456789abcdef");
    }

    @Test
    public void deviceNotSetUpLeadsToInstall() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            notSetUp(device);
            AccountManagerActivity screen = openDeviceScreen();
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_positive).performClick();
            Intent next = AppFixture.nextStarted(screen, 5000);
            assertNotNull("the install screen opened", next);
            assertEquals(HSH90InstallStep1Activity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void deviceWithoutDiskOffersDiskCheck() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            HSDeviceBean bean = AppFixture.useDevice(device, "secret1");
            bean.setFirmwareVersion("V1.28.0_Build_200601");
            HSDeviceInfo.replaceDevice(bean);
            assertTrue(device.disk("disk_a").delete());

            AccountManagerActivity screen = openDeviceScreen();
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_positive).performClick();
            Dialog noDisk = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.not_detect_disk), ((TextView) noDisk.findViewById(R.id.title)).getText().toString());
            noDisk.findViewById(R.id.confirm).performClick();
            Intent next = AppFixture.nextStarted(screen, 5000);
            assertNotNull(next);
            assertEquals(HSH90DiskSucActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void declinedReactivationRemovesTheDevice() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            notSetUp(device);
            AccountManagerActivity screen = openDeviceScreen();
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_negative).performClick();
            assertNull("the device is gone from this phone", HSDeviceInfo.getDevice(device.serial));
            assertEquals(screen.getString(R.string.device_already_delete_success), ShadowToast.getTextOfLatestToast());
        }
    }
}
