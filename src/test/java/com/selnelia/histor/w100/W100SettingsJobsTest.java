/*
 * Walks the W100 first-setup, settings hub, work-mode, Wi-Fi and guest-sharing screens under
 * Robolectric against a DeviceStandIn, checking results in the device's state file. setUp writes a
 * wifi.json so the device reports two networks in range, and most tests then sign in with
 * W100Session. Multi-screen flows take the intent a screen starts from AppFixture.nextStarted and
 * build the next screen from it by hand. The last two tests leave a gateway key empty and check
 * that the screen hands its controls back rather than leaving a loading overlay up.
 */
package com.selnelia.histor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSWifiData;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.w100.HSModeSettingActivity;
import com.selnelia.histor.ui.activities.w100.HSNewWifiSettingActivity;
import com.selnelia.histor.ui.activities.w100.HSRouterWifiActivity;
import com.selnelia.histor.ui.activities.w100.HSW100NewConnectWifiActivity;
import com.selnelia.histor.ui.activities.w100.HSW100QrCodeActivity;
import com.selnelia.histor.ui.activities.w100.HSWDeviceSettingActivity;
import com.selnelia.histor.ui.activities.w100new.HSSTAWiFiConfigActivity;
import com.selnelia.histor.ui.activities.w100new.HSWDeviceConnectWiFiActivity;
import com.selnelia.histor.ui.activities.w100new.HSWDeviceModifyWiFiPwdActivity;
import com.selnelia.histor.ui.activities.w100new.HSWDeviceSetAdminPwdActivity;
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

/** W100 setup, settings, Wi-Fi and sharing screens started directly, the device stand-in answering as the W100. */
@RunWith(RobolectricTestRunner.class)
public class W100SettingsJobsTest {
    private static final String PASSWORD = "secret99";
    /** The networks in the device's range: a home network with a password and an open one. */
    static final String NETWORKS = "[{\"ssid\":\"Home\",\"mac\":\"aa:00:00:00:00:01\",\"auth_type\":\"WPA2\",\"channel\":6,"
            + "\"signal\":-40,\"password\":\"homepass1\"},{\"ssid\":\"Cafe\",\"mac\":\"aa:00:00:00:00:02\",\"auth_type\":\"OPEN\","
            + "\"channel\":1,\"signal\":-70}]";
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start(PASSWORD, "disk_a");
        // Written before any screen is built, so the first scan already finds both networks;
        // W100WifiAndShareRulesTest reuses the same list.
        Files.write(new File(device.root.getParentFile(), "wifi.json").toPath(), NETWORKS.getBytes());
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * The dialog last confirmed by clickPositive, kept so the next call waits for a different one;
     * being static, it is shared by every test in this class.
     */
    private static Dialog clicked;

    /** Confirms the next dialog the screen shows (once its reply has come). */
    static void clickPositive() throws InterruptedException {
        // A dialog counts only if it is showing and is not the one pressed last time, so two
        // confirmations in a row wait for a second dialog.
        assertTrue("a dialog", AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != clicked && ShadowDialog.getLatestDialog().isShowing(), 5000));
        clicked = ShadowDialog.getLatestDialog();
        clicked.findViewById(R.id.tv_dialog_positive).performClick();
    }

    /**
     * Like a predicate over the state JSON, but allowed to throw, so checks can chain
     * getJSONObject freely.
     */
    interface Check {
        boolean test(JSONObject state) throws Exception;
    }

    /**
     * Re-reads state.json on each poll and applies the check, for up to 5 s. Any exception, such
     * as a section the device has not written yet, counts as not yet true.
     */
    static boolean deviceState(DeviceStandIn device, Check test) throws InterruptedException {
        return AppFixture.waitFor(() -> {
            try {
                return test.test(W100Session.state(device));
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    /**
     * The Wi-Fi section of settings; throws while the device has not written one, which
     * deviceState treats as false.
     */
    private static JSONObject wifi(JSONObject state) throws Exception {
        return state.getJSONObject("settings").getJSONObject("wifi");
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A new hotspot password, then the admin password; the device keeps both and the app signs in. */
    @Test
    public void firstSetupSetsHotspotAndAdminPasswords() throws Exception {
        // A separate device started with a null admin password is used for the first-setup flow;
        // try-with-resources closes it, and setUp's device goes unused here.
        try (DeviceStandIn fresh = DeviceStandIn.start(null, "disk_a")) {
            Application app = AppFixture.app();
            // Only the gateway keys are set, so the access code checked at the end must come from
            // this setup flow.
            SharedPreferencesUtil.setParam(app, "saveGatewayHttps", fresh.http());
            SharedPreferencesUtil.setParam(app, "saveGateway", fresh.http());
            HSWDeviceModifyWiFiPwdActivity wifiPwd = Robolectric.buildActivity(HSWDeviceModifyWiFiPwdActivity.class).setup().get();
            type(wifiPwd, R.id.et_password, "hotspot88");
            type(wifiPwd, R.id.et_repassword, "hotspot88");
            wifiPwd.findViewById(R.id.btn_confirm).performClick();
            Intent next = AppFixture.nextStarted(wifiPwd, 2000);
            assertEquals(HSWDeviceSetAdminPwdActivity.class.getName(), next.getComponent().getClassName());

            // The intent the hotspot screen started is passed unchanged, so the admin-password
            // screen gets whatever extras it carries.
            HSWDeviceSetAdminPwdActivity admin = Robolectric.buildActivity(HSWDeviceSetAdminPwdActivity.class, next).setup().get();
            type(admin, R.id.et_password, "adminpw12");
            type(admin, R.id.et_repassword, "adminpw12");
            admin.findViewById(R.id.btn_confirm).performClick();

            // 10 s covers setting the admin password on the device and then signing in with it.
            Intent after = AppFixture.nextStarted(admin, 10000);
            assertNotNull("signed in, on to the Wi-Fi setup", after);
            assertEquals(HSSTAWiFiConfigActivity.class.getName(), after.getComponent().getClassName());
            // All three outcomes are checked on the device: the admin password, the hotspot
            // password, and that the kept access code is one it issued.
            JSONObject state = W100Session.state(fresh);
            assertEquals("adminpw12", state.getJSONObject("users").getJSONObject("admin").getString("password"));
            assertEquals("hotspot88", state.getJSONObject("settings").getString("wifi_password"));
            assertTrue(state.getJSONObject("codes").has(SharedPreferencesUtil.getParam(app, "w100AccessToken", "")));
        }
    }

    /** The settings hub shows what the device reports and opens the work-mode screen with its modes. */
    @Test
    public void settingsHubShowsDeviceAndOpensWorkMode() throws Exception {
        W100Session.signIn(device, PASSWORD);
        SharedPreferencesUtil.setParam(AppFixture.app(), "isLongConnectionBuild", true);
        HSWDeviceSettingActivity hub = Robolectric.buildActivity(HSWDeviceSettingActivity.class,
                new Intent(AppFixture.app(), HSWDeviceSettingActivity.class).putExtra("battery", "")).setup().get();
        TextView users = hub.findViewById(R.id.external_device_num);
        // The user count is shown as the label text followed directly by 1, the signed-in admin.
        String oneUser = hub.getString(R.string.online_users) + "1";
        assertTrue("the signed-in users", AppFixture.waitFor(() -> oneUser.equals(users.getText().toString()), 5000));
        TextView mode = hub.findViewById(R.id.wifi_mode);
        // A fresh device reports point-to-point mode, shown before the user does anything.
        assertTrue(AppFixture.waitFor(() -> hub.getString(R.string.point_to_point_mode).equals(mode.getText().toString()), 5000));

        hub.findViewById(R.id.work_mode).performClick();
        Intent next = AppFixture.nextStarted(hub, 2000);
        assertEquals(HSModeSettingActivity.class.getName(), next.getComponent().getClassName());
        // The hub passes the modes and the current mode it read from the device on to the mode
        // screen as extras.
        assertEquals(Arrays.asList("local", "router"), next.getStringArrayListExtra("modeListStr"));
        assertEquals("local", next.getStringExtra("currentMode"));
    }

    /** Choosing router mode lists the networks in range; joining the open one, then connecting, puts the device in router mode. */
    @Test
    public void routerModeJoinsUpstreamNetwork() throws Exception {
        W100Session.signIn(device, PASSWORD);
        Intent intent = new Intent(AppFixture.app(), HSModeSettingActivity.class).putExtra("currentMode", "local")
                .putStringArrayListExtra("modeListStr", new ArrayList<>(Arrays.asList("local", "router")));
        HSModeSettingActivity modes = Robolectric.buildActivity(HSModeSettingActivity.class, intent).setup().get();
        ((ListView) modes.findViewById(R.id.mode_list)).performItemClick(null, 1, 1);
        Intent next = AppFixture.nextStarted(modes, 2000);
        assertEquals(HSRouterWifiActivity.class.getName(), next.getComponent().getClassName());

        HSRouterWifiActivity router = Robolectric.buildActivity(HSRouterWifiActivity.class, next).setup().get();
        ListView list = router.findViewById(R.id.lv_wifi_list);
        // Both networks from wifi.json must be listed.
        assertTrue("the networks in range", AppFixture.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        list.performItemClick(null, 1, 1);  // Cafe, open: joined at once
        // The device records the joined network by its MAC under settings.wifi.connected.
        assertTrue(deviceState(device, s -> wifi(s).optString("connected").equals("aa:00:00:00:00:02")));
        // A confirmation dialog follows the join and must be accepted before Connect is enabled.
        clickPositive();
        assertTrue("connect enabled", AppFixture.waitFor(() -> router.findViewById(R.id.tvConnect).isEnabled(), 5000));

        router.findViewById(R.id.tvConnect).performClick();
        // Connect switches the device into router mode, shown as settings.wifi.mode.
        assertTrue(deviceState(device, s -> "router".equals(wifi(s).optString("mode"))));
    }

    /** A network joined with its password is saved; forgetting it drops it from the device. */
    @Test
    public void savedNetworkJoinedThenForgotten() throws Exception {
        W100Session.signIn(device, PASSWORD);
        HSNewWifiSettingActivity screen = Robolectric.buildActivity(HSNewWifiSettingActivity.class,
                new Intent(AppFixture.app(), HSNewWifiSettingActivity.class).putExtra("currentWifiSsid", "")).setup().get();
        ListView near = screen.findViewById(R.id.wifi_list);
        // The adapter may not be attached yet, hence the null check before counting.
        assertTrue(AppFixture.waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() == 2, 5000));
        near.performItemClick(null, 0, 0);  // Home, with a password
        // Home needs a password, so tapping it opens the password screen instead of joining at
        // once.
        Intent pwd = AppFixture.nextStarted(screen, 2000);
        assertEquals(HSW100NewConnectWifiActivity.class.getName(), pwd.getComponent().getClassName());

        HSW100NewConnectWifiActivity connect = Robolectric.buildActivity(HSW100NewConnectWifiActivity.class, pwd).setup().get();
        type(connect, R.id.input_pwd, "homepass1");
        connect.findViewById(R.id.base_act_right_txt).performClick();
        // Joining with the right password saves exactly one network on the device.
        assertTrue(deviceState(device, s -> wifi(s).getJSONArray("saved").length() == 1));

        // A second screen is built with Home as the current network, to reach the saved-network
        // list.
        HSNewWifiSettingActivity again = Robolectric.buildActivity(HSNewWifiSettingActivity.class,
                new Intent(AppFixture.app(), HSNewWifiSettingActivity.class).putExtra("currentWifiSsid", "Home")).setup().get();
        ListView saved = again.findViewById(R.id.saved_wifi_list);
        assertTrue("the saved network", AppFixture.waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1, 5000));
        // The forget button is reached through a row view that the adapter builds for row 0.
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.tv_forget_wifi).performClick();
        clickPositive();
        // Forgetting removes the saved entry and also clears the connected network.
        assertTrue(deviceState(device, s -> wifi(s).getJSONArray("saved").length() == 0 && wifi(s).optString("connected").isEmpty()));
    }

    /** The share page shows guest mode off; switching it on opens guest mode on the device and shows the QR code. */
    @Test
    public void guestSharingSwitchedOn() throws Exception {
        W100Session.signIn(device, PASSWORD);
        SharedPreferencesUtil.setParam(AppFixture.app(), "serialNum", device.serial);
        HSW100QrCodeActivity share = Robolectric.buildActivity(HSW100QrCodeActivity.class).setup().get();
        View closed = share.findViewById(R.id.ll_w100_share_close);
        // A fresh device has guest mode off, shown by the closed layout becoming visible.
        assertTrue("guest mode off", AppFixture.waitFor(() -> closed.getVisibility() == View.VISIBLE, 5000));

        ((Switch) share.findViewById(R.id.share_switch_bar)).setChecked(true);
        // Turning the switch on sets settings.guest.mode to 1 on the device.
        assertTrue(deviceState(device, s -> "1".equals(s.getJSONObject("settings").getJSONObject("guest").optString("mode"))));
        View open = share.findViewById(R.id.ll_share);
        assertTrue("the QR code shown", AppFixture.waitFor(() -> open.getVisibility() == View.VISIBLE, 5000));
        // The QR image must actually be set, not only its layout shown.
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.iv_share)).getDrawable());
    }

    /** Over Wi-Fi Direct only the HTTP gateway is saved: switching guest mode then leaves no loading overlay up. */
    @Test
    public void guestSwitchWithoutAnHttpsGatewayIsFreedAgain() throws Exception {
        W100Session.signIn(device, PASSWORD);
        // Clears only the HTTPS gateway after signIn, leaving the HTTP one in place.
        SharedPreferencesUtil.setParam(AppFixture.app(), "saveGatewayHttps", "");
        HSW100QrCodeActivity share = Robolectric.buildActivity(HSW100QrCodeActivity.class).setup().get();
        Switch guest = share.findViewById(R.id.share_switch_bar);
        guest.setChecked(true);
        // Checked at once, without waiting: right after the switch changes, the overlay must
        // already be gone and the switch usable again.
        assertEquals(View.GONE, share.findViewById(R.id.load_layout).getVisibility());
        assertTrue(guest.isEnabled());
    }

    /** With no gateway saved, Connect sends nothing and leaves no loading overlay up. */
    @Test
    public void connectWithoutAGatewayIsFreedAgain() throws Exception {
        // There is no signIn here, and the gateway is cleared, so the screen has no address to
        // send to.
        SharedPreferencesUtil.setParam(AppFixture.app(), "saveGateway", "");
        // The chosen network goes in as the listBean extra, with only its SSID filled.
        HSWifiData.ListBean home = new HSWifiData.ListBean();
        home.setSsid("Home");
        HSWDeviceConnectWiFiActivity connect = Robolectric.buildActivity(HSWDeviceConnectWiFiActivity.class,
                new Intent(AppFixture.app(), HSWDeviceConnectWiFiActivity.class).putExtra("listBean", home)).setup().get();
        type(connect, R.id.input_pwd, "homepass1");
        connect.findViewById(R.id.base_act_right_txt).performClick();
        // Both checks are made at once: the overlay is gone and the password field is usable again
        // right after the click.
        assertEquals(View.GONE, connect.findViewById(R.id.load_layout).getVisibility());
        assertTrue(connect.findViewById(R.id.input_pwd).isEnabled());
    }
}
