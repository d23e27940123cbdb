/*
 * Walks the ways of adding a device: a scanned QR code leading to the LAN search and then the list
 * of found cards, the manual search, a typed IP address, and the storage step that follows
 * binding. onWifiWith makes Wi-Fi active and sets the sadp.host and sadp.port system properties,
 * so the LAN search reaches the device's UDP port; noLan clears them after every test. The bind
 * and join tests start a CloudStandIn whose JSON state is keyed by the device MAC read from
 * state.json, save a matching session token, and afterwards read the cloud state and the current
 * device. The storage test stands up a bare ServerSocket as the gateway and answers it by hand
 * while the activity is stopped.
 */
package com.selnelia.histor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnelia.histor.R;
import com.selnelia.histor.login.HSBackupV3Activity;
import com.selnelia.histor.login.HSConfigureIPV3Activity;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.INCaptureActivity;
import com.selnelia.histor.login.INNetScanActivity;
import com.selnelia.histor.login.INScanDevListActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.fragments.h100.HSStorageManagementFragment;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Adding a device by its QR code and the LAN search, or by a typed IP address. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Clears the properties, so a later test's search does not go to a port left over from an
     * earlier device.
     */
    @After
    public void noLan() {
        System.clearProperty("sadp.host");
        System.clearProperty("sadp.port");
    }

    /** The phone on Wi-Fi whose LAN search reaches the device stand-in. */
    static void onWifiWith(DeviceStandIn device) {
        Application app = AppFixture.app();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A DHCP answer with a gateway set on the shadowed WifiManager; only the system properties
        // below decide where the search is sent.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        System.setProperty("sadp.host", "127.0.0.1");
        // The search port is the UDP port this particular device listens on, which differs for
        // each started device.
        System.setProperty("sadp.port", "" + device.udpPort);
    }

    static String macOf(DeviceStandIn device) throws Exception {
        File state = new File(device.root.getParentFile(), "state.json");
        // The MAC the device was started with; getString throws JSONException if state.json has
        // none.
        return new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8)).getString("mac");
    }

    /**
     * A new device's code is scanned; the LAN search finds it, its card's bind button binds it to the
     * account, and it is saved as the current device at the address it answered from.
     */
    @Test
    public void aScannedDeviceIsFoundBoundAndMadeCurrent() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            String mac = macOf(device);
            // The cloud maps the session token to one account and lists the device under its MAC
            // with no users and no invites, so it is unbound and the card offers binding.
            try (CloudStandIn cloud = CloudStandIn.start("{\"tokens\": {\"saved-session\": \"13800000000\"},"
                    + " \"devices\": {\"" + mac + "\": {\"serial\": \"" + device.serial + "\", \"deviceModel\": \"H100\","
                    + " \"number\": \"\", \"rconntype\": \"\", \"rcode\": \"\", \"remoteSwitch\": 0,"
                    + " \"remoteFileLimit\": 10, \"users\": [], \"invites\": []}}}")) {
                Application app = AppFixture.app();
                // The key saved here must match the token key in the cloud JSON, or the cloud
                // would not know the account.
                SharedPreferencesUtil.setPersistentData(app, "token", "saved-session");
                onWifiWith(device);

                INScanDevListActivity cards = scanAndFind(device, mac);
                View bind = cards.findViewById(R.id.btn_login);
                assertEquals(View.VISIBLE, bind.getVisibility());
                bind.performClick();
                // Binding talks to both the cloud and the device, so up to eight seconds are
                // allowed before the next screen must start.
                Intent next = AppFixture.nextStarted(cards, 8000);
                assertNotNull("binding went on", next);
                assertEquals(HSBackupV3Activity.class.getName(), next.getComponent().getClassName());

                HSDeviceBean current = HSDeviceInfo.getCurrentDevice();
                assertEquals(device.serial, current.getSn());
                assertEquals(mac, current.getMac());
                // The firmware string comes from the device's search answer, not from the cloud
                // state.
                assertEquals("the version the search reported", "V1.28.0_Build_200601", current.getFirmwareVersion());
                // The gateway is the address the search answer came from plus the device's HTTP
                // port.
                assertEquals("http://127.0.0.1:" + device.httpPort, SharedPreferencesUtil.getH100Param(app, "saveGateway", ""));
                // The account number appearing in the cloud state shows the binding reached the
                // cloud.
                assertTrue("the cloud holds the binding", cloud.stateText().contains("13800000000"));
            }
        }
    }

    /** The step after binding, left for the home screen before the device's disk space answers, shows storage management on return. */
    @Test
    public void storageStepAnsweredInTheBackgroundShowsOnReturn() throws Exception {
        // Port 0 lets the system pick a free port; the socket is bound to loopback with a backlog
        // of one, because a single request is expected.
        try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Points the app's gateway at this socket, so the step's disk-space request arrives
            // here.
            SharedPreferencesUtil.setH100Param(AppFixture.app(), "saveGateway", "http://127.0.0.1:" + gateway.getLocalPort());
            ActivityController<HSBackupV3Activity> step = Robolectric.buildActivity(HSBackupV3Activity.class).setup();
            // Pause, stop and saving state put the activity in the background before its request
            // is answered.
            step.pause().stop().saveInstanceState(new Bundle());
            // accept blocks until the activity connects; the request itself is never read.
            try (Socket s = gateway.accept()) {
                // A minimal reply: Content-Length 2 matches the two bytes of the empty JSON
                // object, and Connection close ends the exchange.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
                // The fragment is added while the activity is still stopped; the wait allows up to
                // eight seconds.
                assertTrue("the answer came", AppFixture.waitFor(() -> step.get().getFragmentManager().findFragmentById(R.id.container) != null, 8000));
            }
            // Coming back to the foreground must keep the fragment added in the background and
            // show its album switch.
            step.restart().resume();
            assertTrue(step.get().getFragmentManager().findFragmentById(R.id.container) instanceof HSStorageManagementFragment);
            assertTrue(step.get().findViewById(R.id.switchAlbum).isShown());
        }
    }

    /** The device's code is scanned and the LAN search finds it: its card. */
    static INScanDevListActivity scanAndFind(DeviceStandIn device, String mac) throws Exception {
        INCaptureActivity scanner = Robolectric.buildActivity(INCaptureActivity.class).setup().get();
        // Fed straight to the scanner as if read from a code: serial, MAC and model in JSON.
        scanner.handleResult("{\"sn\": \"" + device.serial + "\", \"mac\": \"" + mac + "\", \"model\": \"FamilyCloud\"}");
        Intent next = AppFixture.nextStarted(scanner, 2000);
        assertEquals(INNetScanActivity.class.getName(), next.getComponent().getClassName());

        INNetScanActivity search = Robolectric.buildActivity(INNetScanActivity.class, next).setup().get();
        // The search screen runs the LAN search and starts the card list only once it has found
        // something; eight seconds are allowed.
        next = AppFixture.nextStarted(search, 8000);
        assertNotNull("the search found the device", next);
        assertEquals(INScanDevListActivity.class.getName(), next.getComponent().getClassName());
        // The card list is built from the search's intent, so it shows exactly what the search
        // found.
        return Robolectric.buildActivity(INScanDevListActivity.class, next).setup().get();
    }

    /** A found device that the account is invited to shows its join button and its admin's phone, and the join accepts the invitation. */
    @Test
    public void anInvitedDeviceIsJoinedFromItsCard() throws Exception {
        // Started with an admin phone, which matches the account listed as users[0] with role 1 in
        // the cloud state below.
        try (DeviceStandIn device = DeviceStandIn.startWith("Admin123", "--admin-phone", "13900000000")) {
            String mac = macOf(device);
            // The signed-in account has a pending invite from the admin, so the card offers
            // joining instead of binding.
            try (CloudStandIn cloud = CloudStandIn.start("{\"tokens\": {\"saved-session\": \"13800000000\"},"
                    + " \"devices\": {\"" + mac + "\": {\"serial\": \"" + device.serial + "\", \"deviceModel\": \"H100\","
                    + " \"number\": \"\", \"rconntype\": \"\", \"rcode\": \"\", \"remoteSwitch\": 0, \"remoteFileLimit\": 10,"
                    + " \"users\": [{\"account\": \"13900000000\", \"role\": 1, \"createTime\": 1, \"addressBookName\": \"\"}],"
                    + " \"invites\": [{\"account\": \"13800000000\", \"inviter\": \"13900000000\", \"createTime\": 2,"
                    + " \"addressBookName\": \"Me\"}]}}}")) {
                SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
                onWifiWith(device);

                INScanDevListActivity cards = scanAndFind(device, mac);
                android.widget.Button join = cards.findViewById(R.id.btn_login);
                assertEquals(View.VISIBLE, join.getVisibility());
                assertEquals(cards.getString(R.string.join_now), join.getText().toString());
                // The admin's eleven-digit number is shown split 3-4-4 with spaces in the invite
                // line.
                assertEquals(cards.getString(R.string.invite_phone, "139 0000 0000"),
                        ((android.widget.TextView) cards.findViewById(R.id.tv_invite_phone)).getText().toString());
                join.performClick();
                Intent next = AppFixture.nextStarted(cards, 8000);
                assertNotNull("joining went on", next);
                assertEquals(MainActivitySecondVer.class.getName(), next.getComponent().getClassName());

                JSONObject joined = new JSONObject(cloud.stateText()).getJSONObject("devices").getJSONObject(mac);
                // Joining removes the invite from the cloud and appends the account after the
                // admin as users[1], with role 2.
                assertEquals("the invitation is used up", 0, joined.getJSONArray("invites").length());
                assertEquals("13800000000", joined.getJSONArray("users").getJSONObject(1).getString("account"));
                assertEquals(2, joined.getJSONArray("users").getJSONObject(1).getInt("role"));
                // The joined device becomes current with the user name guest.
                assertEquals("guest", HSDeviceInfo.getCurrentDevice().getUserName());
            }
        }
    }

    /** The scanner's manual search lists the device on the LAN (its discovery answer's model), ready to bind. */
    @Test
    public void theManualSearchListsTheDevice() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            onWifiWith(device);
            INCaptureActivity scanner = Robolectric.buildActivity(INCaptureActivity.class).setup().get();
            // The manual add skips the QR code and goes straight to the LAN search.
            scanner.findViewById(R.id.btnManualAdd).performClick();
            Intent next = AppFixture.nextStarted(scanner, 2000);
            assertEquals(INNetScanActivity.class.getName(), next.getComponent().getClassName());

            INNetScanActivity search = Robolectric.buildActivity(INNetScanActivity.class, next).setup().get();
            next = AppFixture.nextStarted(search, 8000);
            assertNotNull("the search found a device", next);
            INScanDevListActivity cards = Robolectric.buildActivity(INScanDevListActivity.class, next).setup().get();
            // The found devices travel in the DEVLIST extra as a serialized list; the first entry
            // must carry this device's serial.
            java.util.List<?> found = (java.util.List<?>) next.getSerializableExtra(INScanDevListActivity.DEVLIST);
            assertEquals(device.serial, ((com.selnelia.histor.bean.h100.SadpInfoBean) found.get(0)).getSerialNo());
            assertEquals(View.VISIBLE, cards.findViewById(R.id.btn_login).getVisibility());
        }
    }

    /** A typed address becomes the device's gateway (the device's own ports) and the password page opens. */
    @Test
    public void aTypedIpBecomesTheGatewayAndOpensThePasswordPage() throws Exception {
        Application app = AppFixture.app();
        HSConfigureIPV3Activity page = Robolectric.buildActivity(HSConfigureIPV3Activity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_ip)).setText("127.0.0.1");
        page.findViewById(R.id.btn_connect).performClick();

        // Read right away without waiting, so the connect button must start the login page before
        // the click returns.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(HSLoginV3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(HSLoginV3Activity.ShareState.INPUT_PASSWORD, next.getSerializableExtra("type"));
        // A typed address gets port 80 for HTTP in the saved gateway and port 20443 for HTTPS.
        assertEquals("http://127.0.0.1:80", SharedPreferencesUtil.getH100Param(app, "saveGateway", ""));
        assertEquals("https://127.0.0.1:20443", HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS));
    }

    @Test
    public void somethingThatIsNoIpIsRefused() {
        AppFixture.app();
        HSConfigureIPV3Activity page = Robolectric.buildActivity(HSConfigureIPV3Activity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_ip)).setText("192.168.1");
        page.findViewById(R.id.btn_connect).performClick();

        assertEquals(page.getString(R.string.ip_format_error), ShadowToast.getTextOfLatestToast());
        // A refused address shows the format toast and starts nothing.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
