/*
 * Robolectric tests for the device hub's network page, the wired-network editor and the Samba
 * sharing switch. Each test runs against a fresh DeviceStandIn that setUp registers with
 * AppFixture.useDevice before it builds DeviceManageActivity; tearDown closes it. Tests click
 * through the hub, let follow build whichever screen was started, then check the device's own
 * state with ask, which queries the config module using the app's current token. setStatic puts
 * the device on a static address by posting to it directly, which gives choosingDhcpIsSent a
 * starting state the UI did not create. Loads that finish in the background are awaited by polling
 * with waitFor.
 */
package com.selnelia.histor.device;

import static com.selnelia.histor.support.AppFixture.nextStarted;
import static com.selnelia.histor.support.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.h100.DeviceManageActivity;
import com.selnelia.histor.ui.activities.h100.HSWiredNetworkConfigActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The device hub's network settings (read, wired static address) and LAN (Samba) sharing. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndSharingTest {
    /**
     * Device for the current test, started in setUp and closed in tearDown.
     */
    private DeviceStandIn device;
    /**
     * Hub screen. Its netSetting and rlSamba rows open the network and sharing screens.
     */
    private DeviceManageActivity hub;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
        hub = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * Waits up to 5 seconds for the activity that from starts next, asserts its class by name and
     * builds it from that Intent. A missing or wrong screen fails here.
     */
    private <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = nextStarted(from, 5000);
        assertNotNull(screen.getSimpleName() + " opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Only the config module is queried. The action is appended without escaping, and the whole
     * UTF-8 body is parsed as one JSON object.
     */
    private JSONObject ask(String action) throws Exception {
        URL url = new URL(device.http() + "/rest/1.1/config?action=" + action + "&access_token=" + ToolUtils.getH100Token());
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void setStatic() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(device.http()
                + "/rest/1.1/config?action=set_eth_info&access_token=" + ToolUtils.getH100Token()).openConnection();
        // setDoOutput lets the connection send a body, which switches HttpURLConnection to POST.
        c.setDoOutput(true);
        c.getOutputStream().write("{\"method\":\"0\",\"ip\":\"10.0.0.5\",\"mask\":\"255.0.0.0\",\"gw\":\"10.0.0.1\",\"dns1\":\"10.0.0.1\",\"dns2\":\"\"}".getBytes());
        // getResponseCode sends the request and waits for the reply. Anything other than 200 fails
        // the test before the UI is touched.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Returns null when the view is missing instead of throwing, so it can be polled while a
     * screen is still inflating.
     */
    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Network settings show how the wired port gets its address (DHCP here) and the address. */
    @Test
    public void networkSettingsShowTheWiredAddress() throws Exception {
        hub.findViewById(R.id.netSetting).performClick();
        HSSettingBaseActivity net = follow(hub, HSSettingBaseActivity.class);
        View root = net.getWindow().getDecorView();
        assertTrue("the address shows", waitFor(() -> "127.0.0.1".equals(text(root, R.id.tv_ip)), 10000));
        // The method label must be the DHCP string, as the device starts on DHCP.
        assertEquals(net.getString(R.string.dhcp), text(root, R.id.tv_method));
    }

    /** Choosing a static address and confirming it sets the device's wired settings. */
    @Test
    public void staticWiredAddressIsSent() throws Exception {
        hub.findViewById(R.id.netSetting).performClick();
        HSSettingBaseActivity net = follow(hub, HSSettingBaseActivity.class);
        View root = net.getWindow().getDecorView();
        // The wired row may not exist until the page has loaded, so the test waits for it before
        // clicking.
        assertTrue(waitFor(() -> root.findViewById(R.id.rl_wired) != null, 5000));
        root.findViewById(R.id.rl_wired).performClick();
        HSWiredNetworkConfigActivity wired = follow(net, HSWiredNetworkConfigActivity.class);
        // The condition never holds, so this call only pauses for the full second; its result is
        // ignored.
        waitFor(() -> false, 1000); // the page's own read of the settings
        wired.findViewById(R.id.rbStaticNetwork).performClick();
        ((EditText) wired.findViewById(R.id.etIP)).setText("192.168.1.20");
        ((EditText) wired.findViewById(R.id.etSubnetMask)).setText("255.255.255.0");
        ((EditText) wired.findViewById(R.id.etGetway)).setText("192.168.1.1");
        ((EditText) wired.findViewById(R.id.etDNS1)).setText("192.168.1.1");
        // Submits through the title bar's right-hand text, which opens a confirmation dialog.
        wired.findViewById(R.id.base_act_right_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // The editor finishing is the sign that the settings were sent and accepted.
        assertTrue("the settings were sent", waitFor(wired::isFinishing, 10000));
        JSONObject eth = ask("get_eth_info");
        // Method 0 is the static setting, against 1 for DHCP in the other tests.
        assertEquals(0, eth.getInt("method"));
        assertEquals("192.168.1.20", eth.getString("ip"));
        assertEquals("192.168.1.1", eth.getString("gw"));
    }

    /** A static address that is not IPv4 is refused by the device, with the page's own message. */
    @Test
    public void aStaticAddressThatIsNotIpv4IsRefused() throws Exception {
        // Builds the wired editor directly, without passing through the hub.
        HSWiredNetworkConfigActivity wired = Robolectric.buildActivity(HSWiredNetworkConfigActivity.class).setup().get();
        // Again a fixed one-second pause, since the condition is false.
        waitFor(() -> false, 1000); // the page's own read of the settings
        wired.findViewById(R.id.rbStaticNetwork).performClick();
        ((EditText) wired.findViewById(R.id.etIP)).setText("192.168.1.300");
        ((EditText) wired.findViewById(R.id.etSubnetMask)).setText("255.255.255.0");
        ((EditText) wired.findViewById(R.id.etGetway)).setText("192.168.1.1");
        ((EditText) wired.findViewById(R.id.etDNS1)).setText("192.168.1.1");
        wired.findViewById(R.id.base_act_right_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue("refused", waitFor(() -> wired.getString(R.string.input_format_error)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The device keeps method 1, so the refused address changed nothing.
        assertEquals("still DHCP", 1, ask("get_eth_info").getInt("method"));
    }

    /** On a device with a static address, choosing DHCP and confirming sets the device back to DHCP. */
    @Test
    public void choosingDhcpIsSent() throws Exception {
        // The device is made static before the editor is built, so the editor reads a static
        // address when it opens.
        setStatic();
        HSWiredNetworkConfigActivity wired = Robolectric.buildActivity(HSWiredNetworkConfigActivity.class).setup().get();
        EditText ip = wired.findViewById(R.id.etIP);
        assertTrue("the static address was read", waitFor(() -> "10.0.0.5".equals(ip.getText().toString()), 10000));
        wired.findViewById(R.id.rbDHCP).performClick();
        // Choosing DHCP opens the confirmation dialog straight away, without the title-bar button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // The editor finishing is the sign that DHCP was sent.
        assertTrue("DHCP was sent", waitFor(wired::isFinishing, 10000));
        assertEquals(1, ask("get_eth_info").getInt("method"));
    }

    /** LAN sharing reads the device's Samba state and switching it on turns it on and shows the address. */
    @Test
    public void sambaSwitchTurnsSharingOn() throws Exception {
        hub.findViewById(R.id.rlSamba).performClick();
        HSSettingBaseActivity samba = follow(hub, HSSettingBaseActivity.class);
        View root = samba.getWindow().getDecorView();
        // The switch may not be inflated at first, so the test waits for it.
        assertTrue(waitFor(() -> root.findViewById(R.id.sw_samba) != null, 5000));
        CompoundButton sw = root.findViewById(R.id.sw_samba);
        // The address line is hidden once the device reports sharing off. That is the sign the
        // state was loaded before the switch is touched.
        assertTrue("the state was read", waitFor(() -> root.findViewById(R.id.tv_address).getVisibility() == View.GONE, 10000));
        sw.performClick();
        assertTrue("sharing is on", waitFor(() -> root.findViewById(R.id.tv_address).getVisibility() == View.VISIBLE, 10000));
        // The address shows as a network path: two backslashes followed by the device's address.
        assertEquals("\\\\127.0.0.1", text(root, R.id.tv_address));
        // The device itself now reports sharing on, and the next line checks that the switch
        // stayed checked.
        assertEquals(1, ask("get_samba").getInt("samba_status"));
        assertTrue(sw.isChecked());
    }
}
