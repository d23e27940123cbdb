/*
 * Covers the home tab's device card and what its controls open, with a DeviceStandIn as the
 * current device. Home's state comes from shared preferences, the saved device list and EventBus
 * posts; the tests set or post these and then read the card's views back. Screens that home or
 * settings start are checked through the intent they launch, and home is built again from that
 * intent where its next state matters. The rename test keeps one home activity across a stop and a
 * restart, so the name shown after resume comes from home's resume path, not from a new create.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSNetErrorHelpActivity;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.activities.h100.HSModifyDeviceNameActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The device card (name, online state, restart bar), the disconnection help and the task icon. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceCardTest {

    @Test
    public void cardShowsDeviceNameAndGoesOnlineWithItsDisks() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            // isOnline is forced to false first, so the wait below only passes once home has
            // marked the device online itself.
            SharedPreferencesUtil.setH100Param(RuntimeEnvironment.getApplication(), "isOnline", false);
            MainActivitySecondVer main = MainScreen.start();
            assertEquals("Study NAS", ((TextView) MainScreen.homeView(main, R.id.device_name)).getText().toString());
            // the device's disk list marks it online and is kept for the other tabs
            assertTrue(AppFixture.waitFor(() -> (boolean) SharedPreferencesUtil.getH100Param(main, "isOnline", false), 5000));
            // The first disk home keeps is expected to be disk_a's path, as reported by the
            // device.
            assertEquals("/drives/disk_a", HSApplication.getInstance().getDiskList().getDisk_list().get(0).getDisk_path());
            assertEquals(View.GONE, MainScreen.homeView(main, R.id.disconnect_warning).getVisibility());
        }
    }

    @Test
    public void renamedDeviceShowsItsNewNameOnHome() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            ActivityController<MainActivitySecondVer> home = Robolectric.buildActivity(MainActivitySecondVer.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivitySecondVer.class).putExtra("isLauncher", true)).setup();
            TextView name = (TextView) MainScreen.homeView(home.get(), R.id.device_name);
            assertEquals("Study NAS", name.getText().toString());
            // Home is paused and stopped rather than destroyed, so restart and resume later run on
            // the same instance and the same name view.
            home.pause().stop();

            // the hardware page's rename screen
            HSModifyDeviceNameActivity rename = Robolectric.buildActivity(HSModifyDeviceNameActivity.class).setup().get();
            ((TextView) rename.findViewById(R.id.name_edit)).setText("Attic_NAS");
            rename.findViewById(R.id.base_act_right_txt).performClick();
            // The rename screen finishing is taken as the sign that the new name was saved.
            assertTrue("renamed", AppFixture.waitFor(rename::isFinishing, 5000));

            // After resume the label is polled for up to 5 s, as the update may arrive after
            // resume returns.
            home.restart().resume();
            assertTrue(name.getText().toString(), AppFixture.waitFor(() -> "Attic_NAS".equals(name.getText().toString()), 5000));
            // and so does the device chooser's list
            assertEquals("Attic_NAS", HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getDeviceName());
        }
    }

    @Test
    public void deviceGoingOfflineShowsWarningThatOpensHelp() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            // The plain string event goes to EventBus subscribers; idling the main looper runs any
            // that were posted to the main thread before the warning is read.
            EventBus.getDefault().post("h100_offline");
            ShadowLooper.idleMainLooper();
            TextView warning = (TextView) MainScreen.homeView(main, R.id.disconnect_warning);
            assertEquals(View.VISIBLE, warning.getVisibility());
            assertEquals(main.getString(R.string.check_help_unconnect_device), warning.getText().toString());

            MainScreen.tap(warning);
            Intent help = AppFixture.nextStarted(main, 3000);
            assertEquals(HSNetErrorHelpActivity.class.getName(), help.getComponent().getClassName());
            // The default is true, so reading false shows the extra was set to false for a
            // device-side fault rather than a phone one.
            assertFalse(help.getBooleanExtra("isPhoneError", true));
        }
    }

    @Test
    public void taskIconOpensTransferList() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            MainScreen.tap(MainScreen.homeView(main, R.id.task_manager));
            assertEquals(HSTaskManagerActivity.class.getName(), MainScreen.nextScreen(main));
        }
    }

    @Test
    public void restartFromSettingsShowsRestartBarOnHome() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            // The settings screen is opened on its restart entry; the test expects it to start
            // home within 5 s.
            HSSettingBaseActivity restart = Robolectric.buildActivity(HSSettingBaseActivity.class,
                    HSSettingBaseActivity.createIntent(RuntimeEnvironment.getApplication(), R.string.restart_device)).setup().get();
            Intent back = AppFixture.nextStarted(restart, 5000);
            assertEquals(MainActivitySecondVer.class.getName(), back.getComponent().getClassName());

            // Home is built from the intent settings started, since the restart bar depends on the
            // state that flow leaves, and the looper is idled so posted UI updates run before the
            // bar is checked.
            MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class, back).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, MainScreen.homeView(main, R.id.restart_layout).getVisibility());
            assertEquals(main.getString(R.string.rebooting_device),
                    ((TextView) MainScreen.homeView(main, R.id.tv_restart)).getText().toString());
        }
    }
}
