/*
 * Checks two rules under Robolectric against a signed-in DeviceStandIn that reports the same two
 * networks as W100SettingsJobsTest. First, a wrong Wi-Fi password is refused with a dialog and
 * nothing is saved. Second, switching guest sharing on and then off creates and then clears a
 * guest code that the app and the device agree on. setUp signs in before every test, so each test
 * can build its screen at once.
 */
package com.selnelia.histor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSNewWifiData;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.w100.HSShareDeviceActivity;
import com.selnelia.histor.ui.activities.w100.HSW100NewConnectWifiActivity;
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

/** Rules the W100 Wi-Fi and guest-sharing jobs rest on: a refused network password, the guest's code kept and dropped. */
@RunWith(RobolectricTestRunner.class)
public class W100WifiAndShareRulesTest {
    private static final String PASSWORD = "secret99";
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start(PASSWORD, "disk_a");
        Files.write(new File(device.root.getParentFile(), "wifi.json").toPath(), W100SettingsJobsTest.NETWORKS.getBytes());
        W100Session.signIn(device, PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    @Test
    public void wrongNetworkPasswordShowsIncorrectPasswordAndSavesNothing() throws Exception {
        // The network bean is filled by hand to match the Home entry in NETWORKS, so the screen
        // starts as though Home had been tapped.
        HSNewWifiData.ListBean home = new HSNewWifiData.ListBean();
        home.setSsid("Home");
        home.setMac("aa:00:00:00:00:01");
        home.setAuth_type("WPA2");
        home.setChannel(6);
        HSW100NewConnectWifiActivity connect = Robolectric.buildActivity(HSW100NewConnectWifiActivity.class,
                new Intent(AppFixture.app(), HSW100NewConnectWifiActivity.class).putExtra("listBean", home)).setup().get();
        ((EditText) connect.findViewById(R.id.input_pwd)).setText("notright1");
        connect.findViewById(R.id.base_act_right_txt).performClick();

        String expected = connect.getString(R.string.incorrect_password);
        // The refusal appears as the message line of a dialog, polled because it follows the
        // device's reply.
        assertTrue(AppFixture.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && expected.equals(((TextView) d.findViewById(R.id.tv_dialog_message)).getText().toString());
        }, 5000));
        JSONObject wifi = W100Session.state(device).getJSONObject("settings").optJSONObject("wifi");
        // A missing wifi section also counts as nothing saved, since the device may never have
        // written one.
        assertTrue(wifi == null || wifi.getJSONArray("saved").length() == 0);
    }

    @Test
    public void guestCodeIsCreatedOnDeviceThenDropped() throws Exception {
        SharedPreferencesUtil.setParam(AppFixture.app(), "serialNum", device.serial);
        HSShareDeviceActivity share = Robolectric.buildActivity(HSShareDeviceActivity.class).setup().get();
        ((Switch) share.findViewById(R.id.share_switch_bar)).setChecked(true);
        // Polled until the app fills the guestRandomCode preference.
        assertTrue("the code kept", AppFixture.waitFor(() -> !"".equals(SharedPreferencesUtil.getParam(share, "guestRandomCode", "")), 5000));
        JSONObject guest = W100Session.state(device).getJSONObject("settings").getJSONObject("guest");
        assertEquals("1", guest.getString("mode"));
        // The code the app keeps must be the same one the device stores as settings.guest.rcode.
        assertEquals(SharedPreferencesUtil.getParam(share, "guestRandomCode", ""), guest.getString("rcode"));

        ((Switch) share.findViewById(R.id.share_switch_bar)).setChecked(false);
        // Switching off clears the kept code, and the device's guest mode goes back to 0.
        assertTrue("the code dropped", AppFixture.waitFor(() -> "".equals(SharedPreferencesUtil.getParam(share, "guestRandomCode", "")), 5000));
        assertEquals("0", W100Session.state(device).getJSONObject("settings").getJSONObject("guest").getString("mode"));
    }
}
