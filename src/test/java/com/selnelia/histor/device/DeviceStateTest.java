/*
 * Covers how the app reacts when the current device reports an unusable system. Each test starts a
 * DeviceStandIn, either with no password for a device never set up or with a --system-status
 * option, opens AccountManagerActivity so the app queries the device, waits for the system
 * abnormal dialog and presses one of its buttons. The follow helper then builds each screen from
 * the intent the previous one started, so a test can walk a whole flow. Outcomes checked are the
 * install, disk check, recovery and login screens, the device's removal, and a file on the disk
 * either formatted away or kept. The last test reads the status page's memory and temperature
 * values.
 */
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
import com.selnelia.histor.login.HSH90InstallStep2Activity;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.selnelia.histor.ui.activities.h101.HSRecoverySystemActivity;
import com.selnelia.histor.ui.activities.h100.HSH100DeviceStatusActivity;
import com.selnelia.histor.ui.activities.h100.permission.AccountManagerActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The device answers that its system is not usable; the app offers what the device's state calls for (set-up, disk check) or drops it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    /** A screen that asks the current device for its users. */
    static AccountManagerActivity openDeviceScreen() {
        // Only builds the screen; its reply from the device arrives later, so callers wait for the
        // dialog separately.
        return Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
    }

    /** The app's "system abnormal" dialog, once it is up. */
    static Dialog systemAbnormal(AccountManagerActivity screen) throws Exception {
        // The dialog is recognised by its title, so a different dialog that happens to be the
        // latest does not count.
        String title = screen.getString(R.string.system_abnormal);
        // Polls for up to ten seconds: the latest dialog must be showing, have the
        // tv_new_dialog_title view and carry that title; a dialog without the view fails the check
        // instead of throwing.
        assertTrue("the app reports the device's system as abnormal", AppFixture.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_new_dialog_title) != null
                    && title.equals(((TextView) d.findViewById(R.id.tv_new_dialog_title)).getText().toString());
        }, 10000));
        // Fetched again after the wait, so the caller gets whatever dialog is latest when this
        // returns.
        return ShadowDialog.getLatestDialog();
    }

    /** This phone signed in with {@code device} (never set up, so it issued no access code) as the current device. */
    static void notSetUp(DeviceStandIn device) {
        // Writes the signed-in state directly instead of signing in: a saved session token and
        // currentSN in persistent data, CURRENT_SN in memory, and an admin bean marked logged in.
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
        // Both gateway kinds get the device's plain HTTP address, so requests over either reach
        // the same server.
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, device.http());
        // A fixed 32-character hex token is stored although the device never issued one.
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "0123456789abcdef0123456789abcdef");
    }

    @Test
    public void deviceNotSetUpLeadsToInstall() throws Exception {
        // A null password starts the device in the never-set-up state that notSetUp describes.
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            notSetUp(device);
            AccountManagerActivity screen = openDeviceScreen();
            // The positive button leads on to installation; nextStarted waits for the intent it
            // starts.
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
            // The bean from useDevice gets a firmware version and is stored again before the
            // screen opens and queries the device.
            bean.setFirmwareVersion("V1.28.0_Build_200601");
            HSDeviceInfo.replaceDevice(bean);
            // File.delete removes a directory only when it is empty, so the assertion confirms
            // disk_a really went and the device has no disk.
            assertTrue(device.disk("disk_a").delete());

            AccountManagerActivity screen = openDeviceScreen();
            // The no-disk prompt is read straight after the click with no wait, so the click must
            // show it at once.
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
            // The negative button declines; removal from this phone and the toast are checked
            // right after the click, with no wait.
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_negative).performClick();
            assertNull("the device is gone from this phone", HSDeviceInfo.getDevice(device.serial));
            assertEquals(screen.getString(R.string.device_already_delete_success), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The screen {@code from} opens next, started. */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen, long ms) throws Exception {
        // Waits for the intent from starts, checks its target class, then builds and sets up that
        // class with the same intent so its extras reach the new screen, and returns it for the
        // next step.
        Intent next = AppFixture.nextStarted(from, ms);
        assertNotNull(screen.getSimpleName() + " opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A device without its system installs it (its disk formatted) and then asks for the admin's password. */
    @Test
    public void aDeviceWithoutSystemInstallsItAndAsksForAPassword() throws Exception {
        // startWith passes extra options to the device; this status is the one the description
        // calls a device without its system.
        try (DeviceStandIn device = DeviceStandIn.startWith("secret1", "--system-status", "3")) {
            AppFixture.useDevice(device, "secret1");
            // A file placed on the disk beforehand lets the last assertion tell whether the
            // install formatted it.
            java.io.File old = new java.io.File(device.disk("disk_a"), "old.txt");
            assertTrue(old.createNewFile());
            AccountManagerActivity screen = openDeviceScreen();
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_positive).performClick();
            HSH90InstallStep1Activity step1 = follow(screen, HSH90InstallStep1Activity.class, 5000);
            step1.findViewById(R.id.btnInstall).performClick();
            // After the install click the latest dialog is confirmed with its positive button
            // before step 2 is awaited.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_dialog_positive).performClick();
            HSH90InstallStep2Activity step2 = follow(step1, HSH90InstallStep2Activity.class, 5000);
            assertTrue("it downloads and installs", AppFixture.waitFor(() -> step2.findViewById(R.id.tvInstall).isSelected(), 10000));
            // The password screen gets 25 seconds, far more than the other steps, since the
            // download and install must finish first.
            follow(step2, HSSetPwdV4Activity.class, 25000);
            assertTrue("the disk was formatted", !old.exists());
        }
    }

    /** A damaged system is recovered, files kept, and the app signs in again with the password. */
    @Test
    public void aDamagedSystemIsRecoveredAndSignsInAgain() throws Exception {
        // This status is the one the description calls a damaged system.
        try (DeviceStandIn device = DeviceStandIn.startWith("secret1", "--system-status", "4")) {
            AppFixture.useDevice(device, "secret1");
            // kept.txt must survive recovery, where old.txt in the install test must not survive
            // the install.
            java.io.File kept = new java.io.File(device.disk("disk_a"), "kept.txt");
            assertTrue(kept.createNewFile());
            AccountManagerActivity screen = openDeviceScreen();
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_positive).performClick();
            HSRecoveryOrReuseSystemActivity choice = follow(screen, HSRecoveryOrReuseSystemActivity.class, 5000);
            choice.findViewById(R.id.btn_recovery_system).performClick();
            HSRecoverySystemActivity recovery = follow(choice, HSRecoverySystemActivity.class, 5000);
            recovery.findViewById(R.id.startRecovery).performClick();
            HSLoginV3Activity login = follow(recovery, HSLoginV3Activity.class, 10000);
            // The login screen must open in INPUT_PASSWORD mode, passed as its type extra.
            assertEquals(HSLoginV3Activity.ShareState.INPUT_PASSWORD, login.getIntent().getSerializableExtra("type"));
            assertTrue(kept.exists());
        }
    }

    /** A recovery that could not reach the device is started by Retry once it answers again. */
    @Test
    public void retryStartsTheRecoveryTheDeviceStillWaitsFor() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.startWith("secret1", "--system-status", "4")) {
            AppFixture.useDevice(device, "secret1");
            AccountManagerActivity screen = openDeviceScreen();
            systemAbnormal(screen).findViewById(R.id.tv_new_dialog_positive).performClick();
            HSRecoveryOrReuseSystemActivity choice = follow(screen, HSRecoveryOrReuseSystemActivity.class, 5000);
            choice.findViewById(R.id.btn_recovery_system).performClick();
            HSRecoverySystemActivity recovery = follow(choice, HSRecoverySystemActivity.class, 5000);
            // Moving the HTTP gateway off the device before Start makes the recovery request miss
            // it, so the error view shows.
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://127.0.0.1:9");
            recovery.findViewById(R.id.startRecovery).performClick();
            assertTrue("the network error shown", AppFixture.waitFor(() -> recovery.findViewById(R.id.recovery_error).isShown(), 10000));
            // The device's address is restored before Retry; the retry must then reach the device,
            // still in the same status, and go on to login.
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
            recovery.findViewById(R.id.retry).performClick();
            follow(recovery, HSLoginV3Activity.class, 10000);
        }
    }

    /** The status page's memory ring shows the reading under it, and a temperature the device can't read leaves its label. */
    @Test
    public void deviceStatusPageShowsReadings() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
            HSH100DeviceStatusActivity page = Robolectric.buildActivity(HSH100DeviceStatusActivity.class).setup().get();
            TextView memory = page.findViewById(R.id.tv_memory);
            TextView temperature = page.findViewById(R.id.tv_temperature);
            // The temperature label's first text is kept; the last check expects it unchanged
            // after the readings arrive.
            String label = temperature.getText().toString();
            assertTrue("a reading", AppFixture.waitFor(() -> memory.getText().toString().endsWith("%"), 10000));
            // A text such as 42% becomes 42 once the percent sign is dropped, and the ring's field
            // named value, read by reflection, must hold the same number.
            int shown = Integer.parseInt(memory.getText().toString().replace("%", ""));
            assertEquals(shown, (int) org.robolectric.util.ReflectionHelpers.getField(page.findViewById(R.id.progress_memory), "value"));
            assertEquals(label, temperature.getText().toString());
        }
    }
}
