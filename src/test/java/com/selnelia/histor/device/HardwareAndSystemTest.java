/*
 * Robolectric tests that drive the H100 hardware-and-system page by clicking its views, then check
 * the result both on screen and by asking the device over its REST interface. Before each test,
 * setUp starts a fresh DeviceStandIn, and connect wires it into the app through
 * AppFixture.useDevice, stores a firmware version on the current device bean and builds the page;
 * tearDown closes that device. follow turns the next started Intent into a built activity of the
 * expected class. ask reads one JSON answer for a module and action using the app's current H100
 * token, so it only works once connect has run. Background work is awaited by polling with waitFor
 * rather than expected to finish at once.
 */
package com.selnelia.histor.device;

import static com.selnelia.histor.support.AppFixture.nextStarted;
import static com.selnelia.histor.support.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.ui.activities.h100.HSModifyDeviceNameActivity;
import com.selnelia.histor.ui.activities.h100.HSResetDefaultsActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UpdateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The hardware and system page of an H100: device name, factory reset, about, firmware check. */
@RunWith(RobolectricTestRunner.class)
public class HardwareAndSystemTest {
    /**
     * Device for the current test. connect replaces it and tearDown closes it, so a test that
     * reconnects must close the old one first.
     */
    private DeviceStandIn device;
    /**
     * Hardware page built by connect for the device in the device field. Tests click its rows to
     * open the sub-screens.
     */
    private HSHardwareAndDeviceActivity page;

    @Before
    public void setUp() throws Exception {
        // The same password starts the device and, through connect, is given to
        // AppFixture.useDevice, so the app signs in with the password the device expects.
        connect(DeviceStandIn.start("Admin123"));
    }

    /**
     * Order matters here. The bean is filled and passed to HSDeviceInfo.updateDevice before the
     * page is built, because the page is set up last and the about and update screens reached from
     * it show the current device's firmware.
     */
    private void connect(DeviceStandIn standIn) throws Exception {
        device = standIn;
        HSDeviceBean bean = AppFixture.useDevice(device, "Admin123");
        // what the home screen keeps of the device it connected to (get_sys_info)
        bean.setFirmwareVersion("V1.28.0_Build_200601");
        // The version code is kept alongside the firmware string. The firmware tests take these
        // two values as the version the app believes the device runs.
        bean.setVersionCode("0x01280000");
        // Publishes the filled bean as the current device.
        HSDeviceInfo.updateDevice(bean);
        // setup() runs create, start and resume, so the page is on screen and clickable when
        // connect returns.
        page = Robolectric.buildActivity(HSHardwareAndDeviceActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * Waits up to 5 seconds for the activity that from starts next and checks that it targets
     * screen by class name. It then builds that activity from the same Intent so any extras reach
     * it. A missing or wrong screen fails the test here.
     */
    private <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = nextStarted(from, 5000);
        assertNotNull(screen.getSimpleName() + " opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private JSONObject ask(String module, String action) throws Exception {
        // The action is appended without escaping, so a caller can add query parameters to it, as
        // resetToDefaults does with "set_samba&samba_mode=1". The token is read from
        // ToolUtils.getH100Token at call time.
        URL url = new URL(device.http() + "/rest/1.1/" + module + "?action=" + action + "&access_token=" + ToolUtils.getH100Token());
        try (InputStream in = url.openStream()) {
            // The whole body is read as UTF-8 and parsed as one JSON object. An answer that is not
            // JSON throws and fails the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * True only when the view exists and shows exactly text. A missing view gives false instead of
     * throwing, so this can be polled with waitFor while a screen is still loading.
     */
    private static boolean shows(View root, int id, String text) {
        TextView v = root.findViewById(id);
        return v != null && text.equals(v.getText().toString());
    }

    /** Rename the device from the hardware page; the device and the device list keep the new name. */
    @Test
    public void renameDevice() throws Exception {
        // Opens the rename screen; follow asserts that it was the screen started.
        page.findViewById(R.id.rlModifyDeviceName).performClick();
        HSModifyDeviceNameActivity rename = follow(page, HSModifyDeviceNameActivity.class);
        ((EditText) rename.findViewById(R.id.name_edit)).setText("Living_room");
        // The right-hand text of the title bar submits the new name.
        rename.findViewById(R.id.base_act_right_txt).performClick();
        // The rename screen finishing is the sign that the rename call came back. The test waits
        // up to 10 seconds.
        assertTrue("the rename finished", waitFor(rename::isFinishing, 10000));
        // The name is read back from the device here and from the app's own record on the next
        // line, so both sides are checked.
        assertEquals("Living_room", ask("login", "get_dev_name").getString("dev_name"));
        assertEquals("Living_room", HSDeviceInfo.getCurrentDevice().getDeviceName());
    }

    /** A name over 32 characters shows the too-long tip, and the device keeps its name. */
    @Test
    public void tooLongDeviceNameIsRefused() throws Exception {
        page.findViewById(R.id.rlModifyDeviceName).performClick();
        HSModifyDeviceNameActivity rename = follow(page, HSModifyDeviceNameActivity.class);
        ((EditText) rename.findViewById(R.id.name_edit)).setText("abcdefghijklmnopqrstuvwxyz0123456789");
        rename.findViewById(R.id.base_act_right_txt).performClick();
        TextView tip = rename.findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(rename.getString(R.string.name_tip_large), tip.getText().toString());
        // The device still reports "H100", its name before the attempt, so no rename reached it.
        assertEquals("H100", ask("login", "get_dev_name").getString("dev_name"));
    }

    /** Reset to defaults, once confirmed, resets the device and the home screen shows it restarting. */
    @Test
    public void resetToDefaults() throws Exception {
        // Turns Samba on first so the reset has something visible to undo: afterwards get_samba
        // must report status 0.
        ask("config", "set_samba&samba_mode=1");
        page.findViewById(R.id.rlResetDefaults).performClick();
        HSResetDefaultsActivity reset = follow(page, HSResetDefaultsActivity.class);
        reset.findViewById(R.id.btn_reset).performClick();
        // Confirms the reset in the dialog that btn_reset opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // After the reset the app starts the home screen. The test waits up to 10 seconds for it.
        Intent home = nextStarted(reset, 10000);
        assertNotNull("the home screen opened", home);
        assertEquals(MainActivitySecondVer.class.getName(), home.getComponent().getClassName());
        // The app sets restartingType as it goes home. This test expects 1, and the firmware
        // install test expects 2.
        assertEquals(1, HSApplication.restartingType);
        assertEquals(0, ask("config", "get_samba").getInt("samba_status"));
    }

    /** Transfers over mobile data, turned on and confirmed, stay on: the switch shows it again and Wi-Fi-only is off. */
    @Test
    public void mobileTransfersSwitchIsKept() throws Exception {
        // Clicking the switch opens a confirmation dialog rather than only toggling.
        page.findViewById(R.id.switchWifiMessage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // Confirming finishes the page.
        assertTrue(page.isFinishing());
        // The stored Wi-Fi-only flag is now false.
        assertFalse(SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload());
        // A second, new page reads the saved setting when it is created. Its checked switch shows
        // that the choice outlived the first page.
        HSHardwareAndDeviceActivity again = Robolectric.buildActivity(HSHardwareAndDeviceActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switchWifiMessage)).isChecked());
    }

    /** Turning transfers over mobile data on, then answering No, leaves them off and tells the asking screen so. */
    @Test
    public void mobileTransfersRefusedReturnsCanceled() throws Exception {
        page.findViewById(R.id.switchWifiMessage).performClick();
        // Answers No in the same confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_negative).performClick();
        assertTrue(page.isFinishing());
        // The Wi-Fi-only flag stays true.
        assertTrue(SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload());
        // shadowOf exposes the result code the page set before it finished.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(page).getResultCode());
    }

    /** About device shows the model, serial number and firmware the device reports. */
    @Test
    public void aboutDevice() throws Exception {
        page.findViewById(R.id.rlAboutDevice).performClick();
        // About opens in the shared HSSettingBaseActivity host, so follow checks only that class.
        HSSettingBaseActivity about = follow(page, HSSettingBaseActivity.class);
        View root = about.getWindow().getDecorView();
        // The serial number arrives from the device after the screen opens, so it is polled for.
        // The model and firmware are then checked directly; the firmware matches what connect
        // stored on the bean.
        assertTrue("the serial number shows", waitFor(() -> shows(root, R.id.tvSerialNumber, device.serial), 10000));
        assertTrue(shows(root, R.id.tvProductName, "H100"));
        assertTrue(shows(root, R.id.tvFirmwareVersion, "V1.28.0_Build_200601"));
    }

    /** Check update on a device already on the newest firmware shows "no update". */
    @Test
    public void firmwareCheckFindsNoUpdate() throws Exception {
        page.findViewById(R.id.rlCheckUpdate).performClick();
        HSSettingBaseActivity update = follow(page, HSSettingBaseActivity.class);
        View root = update.getWindow().getDecorView();
        // The no-new-version block may not be inflated until the check answers, so it is tested
        // for null before its visibility. The test waits up to 15 seconds.
        assertTrue("the check ended", waitFor(() -> root.findViewById(R.id.ll_no_new_version) != null
                && root.findViewById(R.id.ll_no_new_version).getVisibility() == View.VISIBLE, 15000));
        assertTrue(shows(root, R.id.tv_already_new, update.getString(R.string.no_update_txt)));
        // isShown is false when the button or any of its parents is not visible.
        assertFalse("no update to start", root.findViewById(R.id.btn_start_update).isShown());
    }

    /** A newer firmware the device offers is downloaded with its progress, then installed by the restart it asks for. */
    @Test
    public void offeredFirmwareDownloadsAndInstalls() throws Exception {
        // Closes the device from setUp so that one started with "--offer" and a newer version can
        // replace it. tearDown then closes the replacement.
        device.close();
        connect(DeviceStandIn.startWith("Admin123", "--offer", "V1.29.0_Build_210101"));
        page.findViewById(R.id.rlCheckUpdate).performClick();
        HSSettingBaseActivity update = follow(page, HSSettingBaseActivity.class);
        View root = update.getWindow().getDecorView();
        assertTrue("the new version is offered", waitFor(() -> root.findViewById(R.id.ll_start_update).getVisibility() == View.VISIBLE, 15000));
        // The offer shows the version without its build suffix.
        assertTrue(shows(root, R.id.tv_ver, "V1.29.0"));
        root.findViewById(R.id.btn_start_update).performClick();
        // The progress text must reach "100%".
        assertTrue("the download went to its end", waitFor(() -> shows(root, R.id.tv_update_rate, "100%"), 15000));
        // The progress block is then hidden.
        assertTrue("the download finished", waitFor(() -> root.findViewById(R.id.ll_doing_update).getVisibility() == View.GONE, 5000));
        assertTrue("download complete offers its tap", root.findViewById(R.id.rl_start_update).isShown());

        // In the second pass, reopening the check from the same hardware page must now offer the
        // downloaded version for install.
        page.findViewById(R.id.rlCheckUpdate).performClick();
        HSSettingBaseActivity install = follow(page, HSSettingBaseActivity.class);
        View again = install.getWindow().getDecorView();
        assertTrue("the downloaded version is offered", waitFor(() -> again.findViewById(R.id.ll_start_update).getVisibility() == View.VISIBLE, 15000));
        again.findViewById(R.id.btn_start_update).performClick();
        // Polls get_sys_info until the device reports the new version. An error while the device
        // is restarting counts as "not yet" instead of failing the test.
        assertTrue("the device restarted into it", waitFor(() -> {
            try {
                return "V1.29.0_Build_210101".equals(ask("config", "get_sys_info").getString("version"));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The app must then start the home screen within 8 seconds.
        Intent home = nextStarted(install, 8000);
        assertNotNull("the app goes home to follow the restart", home);
        assertEquals(MainActivitySecondVer.class.getName(), home.getComponent().getClassName());
        assertEquals(2, HSApplication.restartingType);
    }

    /** A firmware download whose stream ends without its closing code frees its thread. */
    @Test
    public void cutFirmwareStreamReleasesTheConnection() throws Exception {
        // A plain server socket on a free loopback port, with a backlog of 1, lets the test write
        // a hand-made HTTP reply.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept waits at most 5 seconds, so a request that never arrives fails with a timeout
            // instead of hanging the test.
            server.setSoTimeout(5000);
            // Points the app's saved H100 gateway at this server so the download started by
            // UpdateUtil connects here.
            SharedPreferencesUtil.setH100Param(AppFixture.app(), "saveGateway", "http://127.0.0.1:" + server.getLocalPort());
            UpdateUtil.startH100Update(AppFixture.app(), null);
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                // Reads the request line and headers up to the blank line that ends them, and
                // discards them.
                while (!in.readLine().isEmpty()) {
                }
                // Sends a 200 reply with one part that opens with "--myboundary" and a progress
                // object of 1 out of 2. The closing boundary is never sent.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n"
                        + "--myboundary\r\n{\"nowdl\": 1, \"totaldl\": 2}").getBytes(StandardCharsets.UTF_8));
                // Half-closes the socket so the app meets the end of the stream in the middle of
                // the download.
                s.shutdownOutput();
            }
            // The download thread's name is expected to contain this host and port. The test
            // passes once no live thread's name contains it, within 5 seconds.
            String call = "127.0.0.1:" + server.getLocalPort();
            assertTrue("the download's thread is free again", waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().contains(call)), 5000));
        }
    }
}
