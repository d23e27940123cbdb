/*
 * Drives the W100 admin screens under Robolectric against a DeviceStandIn started with a known
 * admin password and three disks. Each test checks the app's saved preferences, the device's state
 * file, or both. Most tests first call W100Session.signIn, so each screen finds the gateway,
 * access code and current-device keys already written. The login test instead sets only the
 * gateway keys and goes through the login screen itself. Each test builds a screen with
 * Robolectric.buildActivity, acts on its views, then polls with AppFixture.waitFor, since the
 * device's answers come back asynchronously. setUp and tearDown give every test its own device and
 * close it afterwards.
 */
package com.selnelia.histor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.w100.HSFormatSettingActivity;
import com.selnelia.histor.ui.activities.w100.HSSafeEjectDiskSettingActivity;
import com.selnelia.histor.ui.activities.w100.HSTypeCSettingActivity;
import com.selnelia.histor.ui.activities.w100.W100StorageManageActivity;
import com.selnelia.histor.ui.activities.w100new.HSWDeviceUserLoginActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** W100 screens started directly (nothing in the repo starts them), the device stand-in answering as the W100. */
@RunWith(RobolectricTestRunner.class)
public class W100JobsTest {
    /**
     * Admin password the device is started with; signIn and the login screen both send it, and the
     * password-change test replaces it on the device.
     */
    private static final String PASSWORD = "secret99";
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        // Three disks are given so the screens can be told apart: the format list shows all three,
        // while the safe-eject list shows only one.
        device = DeviceStandIn.start(PASSWORD, "disk_a", "disk_b", "usb");  // the third is an external USB disk
    }

    @After
    public void tearDown() throws Exception {
        // Closed after every test so the next setUp starts a new device with its own state.
        device.close();
    }

    /**
     * Presses the positive button of the most recent dialog and fails the test if none was shown.
     * It does not wait, so it must follow the click that opens the dialog directly, unlike
     * W100SettingsJobsTest.clickPositive.
     */
    private static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation dialog", dialog);
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
    }

    /**
     * True when the list's adapter holds exactly n rows; it is used inside waitFor because the
     * list fills only once the device answers, and it assumes the adapter is already attached,
     * since a null adapter would throw.
     */
    private static boolean rows(ListView list, int n) {
        return list.getAdapter().getCount() == n;
    }

    /** The admin signs in with the device password; the app keeps the access code and opens the main screen. */
    @Test
    public void adminLogsInAndKeepsAccessCode() throws Exception {
        Application app = AppFixture.app();
        // Only the gateway keys are set, not a full signIn, so the access code checked below can
        // only have come from this login.
        SharedPreferencesUtil.setParam(app, "saveGatewayHttps", device.http());
        SharedPreferencesUtil.setParam(app, "saveGateway", device.http());
        HSWDeviceUserLoginActivity login = Robolectric.buildActivity(HSWDeviceUserLoginActivity.class,
                new Intent(app, HSWDeviceUserLoginActivity.class).putExtra("user", "admin")).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_confirm).performClick();

        // Waits up to 10 s for the next activity the login screen starts; null means none was
        // started in that time.
        Intent next = AppFixture.nextStarted(login, 10000);
        assertNotNull("login opened the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The kept code must be one the device issued: state.json lists issued codes as keys of
        // its codes object, so a made-up value fails has().
        String code = SharedPreferencesUtil.getParam(app, "w100AccessToken", "");
        assertTrue("the device issued this code", W100Session.state(device).getJSONObject("codes").has(code));
        // The same identity value that signIn writes for the admin.
        assertEquals("0", SharedPreferencesUtil.getParam(app, "identity", ""));
    }

    /** The disk list comes from the device; confirming a format empties that disk. */
    @Test
    public void formatEmptiesChosenDisk() throws Exception {
        W100Session.signIn(device, PASSWORD);
        // A file is written straight into disk_a's folder so the format's effect can be seen on
        // the filesystem.
        File file = new File(device.disk("disk_a"), "old.txt");
        Files.write(file.toPath(), "x".getBytes());
        HSFormatSettingActivity screen = Robolectric.buildActivity(HSFormatSettingActivity.class,
                new Intent(AppFixture.app(), HSFormatSettingActivity.class).putExtra("isW100Device", true)).setup().get();
        ListView list = screen.findViewById(R.id.external_device_list);
        // Three rows, one per disk given to the device.
        assertTrue("the disks listed", AppFixture.waitFor(() -> rows(list, 3), 5000));

        // Position 0 and id 0 pick the first row, expected to be disk_a, the first disk passed to
        // start.
        list.performItemClick(null, 0, 0);
        clickPositive();
        assertTrue("disk_a emptied", AppFixture.waitFor(() -> !file.exists(), 5000));
        // Formatting must empty the disk without removing the disk folder itself.
        assertTrue("the disk itself stays", device.disk("disk_a").isDirectory());
    }

    /** The user leaves the app and comes back with the format question open; confirming formats the disk it named. */
    @Test
    public void formatConfirmedAfterComingBackFormatsTheNamedDisk() throws Exception {
        W100Session.signIn(device, PASSWORD);
        // Both disks get a file so the test can tell which one the format reached.
        File kept = new File(device.disk("disk_a"), "keep.txt");
        Files.write(kept.toPath(), "x".getBytes());
        File old = new File(device.disk("disk_b"), "old.txt");
        Files.write(old.toPath(), "x".getBytes());
        org.robolectric.android.controller.ActivityController<HSFormatSettingActivity> controller = Robolectric.buildActivity(HSFormatSettingActivity.class,
                new Intent(AppFixture.app(), HSFormatSettingActivity.class).putExtra("isW100Device", true)).setup();
        ListView list = controller.get().findViewById(R.id.external_device_list);
        assertTrue("the disks listed", AppFixture.waitFor(() -> rows(list, 3), 5000));

        // Picks the second row, disk_b, which opens the format confirmation.
        list.performItemClick(null, 1, 1);
        // Runs the screen through a full leave-and-return cycle while the question is open; the
        // confirm that follows must still act on the disk chosen before.
        controller.pause().stop().restart().start().resume();
        clickPositive();
        assertTrue("disk_b emptied", AppFixture.waitFor(() -> !old.exists(), 5000));
        // disk_a's file must survive, showing the format did not fall back to the first disk.
        assertTrue("disk_a untouched", kept.exists());
    }

    /** Confirming a safe eject tells the device to eject that disk. */
    @Test
    public void safeEjectEjectsDisk() throws Exception {
        W100Session.signIn(device, PASSWORD);
        HSSafeEjectDiskSettingActivity screen = Robolectric.buildActivity(HSSafeEjectDiskSettingActivity.class,
                new Intent(AppFixture.app(), HSSafeEjectDiskSettingActivity.class).putExtra("isW100Device", true)).setup().get();
        ListView list = screen.findViewById(R.id.external_device_list);
        // One row only: of the three disks, the safe-eject screen lists just the external one.
        assertTrue("the external disk listed", AppFixture.waitFor(() -> rows(list, 1), 5000));

        // Here a real row view is passed, built from the adapter for position 0, rather than null
        // as in the format tests.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        clickPositive();
        assertTrue("the device ejected a disk", AppFixture.waitFor(() -> {
            try {
                // The device records ejects in settings.ejected, so exactly one entry means one
                // eject was sent. While that key is missing, optJSONArray returns null and
                // length() throws, and the catch turns this into false so polling goes on.
                return W100Session.state(device).getJSONObject("settings").optJSONArray("ejected").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    /** Tapping a Type-C mode sets it on the device. */
    @Test
    public void typeCModeIsSet() throws Exception {
        W100Session.signIn(device, PASSWORD);
        // The modes and the current mode come from the intent, not the device, which is why the
        // row count can be asserted at once without waiting.
        Intent intent = new Intent(AppFixture.app(), HSTypeCSettingActivity.class).putExtra("currentMode", "storage")
                .putStringArrayListExtra("modeListStr", new ArrayList<>(Arrays.asList("storage", "charge")));
        HSTypeCSettingActivity screen = Robolectric.buildActivity(HSTypeCSettingActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.typec_link_list);
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is charge, the mode that differs from the current storage mode.
        list.performItemClick(null, 1, 1);
        assertTrue("the device keeps the mode", AppFixture.waitFor(() -> {
            try {
                // settings.kept.typec_mode.mode holds the mode the device accepted; kept stays
                // absent until a setting arrives, hence the null check.
                JSONObject kept = W100Session.state(device).getJSONObject("settings").optJSONObject("kept");
                return kept != null && "charge".equals(kept.getJSONObject("typec_mode").optString("mode"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    /** Switching SD auto-import on sets it on the device and keeps the switch's state. */
    @Test
    public void sdAutoImportSwitchIsSentToDevice() throws Exception {
        W100Session.signIn(device, PASSWORD);
        Application app = AppFixture.app();
        W100StorageManageActivity screen = Robolectric.buildActivity(W100StorageManageActivity.class).setup().get();
        // Gives the screen a second to load its state from the device before the switch is read;
        // the condition never holds, so the call only spends its time limit.
        AppFixture.waitFor(() -> false, 1000);
        android.widget.Switch sd = screen.findViewById(R.id.sd_import_switch_bar);
        // On a fresh device, SD import starts off.
        assertFalse(sd.isChecked());

        sd.performClick();
        assertTrue("the device keeps SD import on", AppFixture.waitFor(() -> {
            try {
                // The device stores the switch as the string 1 under settings.auto_backup_sd.
                return "1".equals(W100Session.state(device).getJSONObject("settings").optString("auto_backup_sd"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // The app also mirrors the switch into the isSdImportChecked preference, which is polled
        // because it is written after the device's reply.
        assertTrue(AppFixture.waitFor(() -> SharedPreferencesUtil.getParam(app, "isSdImportChecked", false), 3000));
    }

    /** The admin changes the device password; the device takes the new one and the app returns to the main screen. */
    @Test
    public void adminPasswordChange() throws Exception {
        W100Session.signIn(device, PASSWORD);
        com.selnelia.histor.ui.activities.w100.HSW100ModifyPwdActivity screen =
                Robolectric.buildActivity(com.selnelia.histor.ui.activities.w100.HSW100ModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText("newpass77");
        ((EditText) screen.findViewById(R.id.etAgainNewPwd)).setText("newpass77");
        screen.findViewById(R.id.tvComplete).performClick();

        Intent next = AppFixture.nextStarted(screen, 10000);
        assertNotNull("back to the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The device's stored admin password must now be the new one, so the change really reached
        // the device rather than only passing the screen's checks.
        assertEquals("newpass77", W100Session.state(device).getJSONObject("users").getJSONObject("admin").getString("password"));
    }
}
