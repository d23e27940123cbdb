/*
 * Sends broadcasts through the Application or calls a receiver's onReceive directly, then checks
 * the state that results. That state is read from static HSApplication flags, shared preferences,
 * dialogs, recorded service and activity starts, and String events on the default EventBus, which
 * the class collects in onEvent. Tests that need a device start a DeviceStandIn, either directly
 * or through w100SignedIn, and keep it in the device field. tearDown then closes it, stops the
 * event manager's long connection and unregisters from the bus after each test.
 */
package com.selnelia.histor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSEventBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.activities.w100.HSSafeEjectDiskSettingActivity;
import com.selnelia.histor.ui.receivers.HSWifiDirectReceiver;
import com.selnelia.histor.ui.receivers.HSWifiStateReceiver;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.w100.HSEventManager;
import com.selnelia.histor.w100.HSEventNoticeReceiver;
import com.selnelia.histor.w100.HSEventService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Receivers, services and device-event handlers, reached as Android reaches them: a broadcast sent, a service started. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Set only by tests that need a device and null otherwise; the long-connection test nulls it
     * after closing it, so tearDown does not close it twice.
     */
    private DeviceStandIn device;
    /**
     * Copy-on-write because EventBus delivers on the posting thread, which may be an app thread,
     * while the test thread polls the list.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();

    /**
     * Receives every String event posted on the default bus, but only in tests that register this
     * instance first.
     */
    @Subscribe
    public void onEvent(String event) {
        posted.add(event);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never registered; greenrobot EventBus logs a
        // warning then rather than throwing.
        EventBus.getDefault().unregister(this);
        // Stops any connection a test built, so it cannot post events into the next test.
        HSEventManager.getInstance().stopDeviceLongConnection();
        if (device != null) {
            device.close();
        }
    }

    /**
     * Starts a device with the password secret99 and one disk, disk_a. It saves that device's HTTP
     * address as the gateway and a token for the same password as the W100 access token, so W100
     * code finds a signed-in device.
     */
    private void w100SignedIn() throws Exception {
        device = DeviceStandIn.start("secret99", "disk_a");
        Application app = AppFixture.app();
        SharedPreferencesUtil.setParam(app, "saveGateway", device.http());
        SharedPreferencesUtil.setParam(app, "w100AccessToken", com.selnelia.histor.w100.W100Session.accessCode(device, "secret99"));
    }

    /** A USB disk mounted is recorded; ejected, the image viewer showing a USB picture closes. */
    @Test
    public void usbEjectClosesViewerOfUsbImage() throws Exception {
        Application app = AppFixture.app();
        File pic = File.createTempFile("usb", ".jpg");
        // The single temporary file is the picture that position 0 in the intent below refers to.
        HSApplication.getInstance().setPathLists(Collections.singletonList(pic.getPath()));
        // The device extra R.string.udisk marks the shown picture as one from the USB disk.
        HSImageDetailActivity viewer = Robolectric.buildActivity(HSImageDetailActivity.class,
                new Intent(app, HSImageDetailActivity.class).putExtra("device", R.string.udisk).putExtra("position", 0)).setup().get();

        // The mount point travels as the intent's data URI; its path, /storage/usb0, is what is
        // saved as the USB path.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/usb0")));
        // The condition never holds, so the full 200 ms pass before the broadcast's effects are
        // checked.
        AppFixture.waitFor(() -> false, 200);
        assertTrue(HSApplication.isInsertUDisk);
        assertEquals("/storage/usb0", HikistorSharedPreference.getInstance().getUpath());
        // Mounting alone must leave the viewer open; only the eject below closes it.
        assertFalse(viewer.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/usb0")));
        // Polls for up to 2 s, since the viewer may close some time after the eject broadcast is
        // sent.
        AppFixture.waitFor(viewer::isFinishing, 2000);
        assertTrue("the viewer closed", viewer.isFinishing());
        assertFalse(HSApplication.isInsertUDisk);
    }

    /** The event service's long connection to the device: built, it tells the screens; a disk change arrives as an event. */
    @Test
    public void eventServiceLongConnectionReportsDeviceEvents() throws Exception {
        // Signs in first, so the event manager has a device and a token to connect with.
        w100SignedIn();
        // Registered so that events posted by the event manager land in posted.
        EventBus.getDefault().register(this);
        HSSafeEjectDiskSettingActivity screen = Robolectric.buildActivity(HSSafeEjectDiskSettingActivity.class,
                new Intent(AppFixture.app(), HSSafeEjectDiskSettingActivity.class).putExtra("isW100Device", true)).setup().get();

        // Robolectric only records the service start, so the next lines inspect the recorded
        // intent and the flag rather than a running service.
        HSEventService.getEventManager().buildLongConnection();
        Intent started = shadowOf(AppFixture.app()).getNextStartedService();
        assertNotNull("the event service started", started);
        assertEquals(HSEventService.class.getName(), started.getComponent().getClassName());
        assertTrue("the long connection is up", AppFixture.waitFor(() -> HSApplication.isW100NewLongConnectOnline, 5000));

        // A new folder under the device's root is a second disk; the wait looks for any posted
        // event whose text contains "changed".
        new File(device.root, "disk_b").mkdirs();
        assertTrue("the device's disk event arrived", AppFixture.waitFor(() -> posted.stream().anyMatch(e -> e.contains("changed")), 8000));

        // Closing the device drops the link; the field is nulled so tearDown does not close it
        // again.
        device.close();
        device = null;
        // The offline state is judged only by some dialog appearing, not by its text.
        assertTrue("the screen shows the device offline", AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertFalse(HSApplication.isW100NewLongConnectOnline);
    }

    /** A "new firmware on next reboot" notice (code 2008) shows its dialog. */
    @Test
    public void firmwareNoticeShowsDialog() throws Exception {
        Application app = AppFixture.app();
        // Gson fills the bean from JSON keys that match its fields, giving code 2008 in module
        // update.
        HSEventBean notice = new com.google.gson.Gson().fromJson("{\"code\":2008,\"module\":\"update\",\"brief\":\"new firmware\"}", HSEventBean.class);
        // onReceive is called directly, so the dialog must already exist when it returns, and no
        // wait is needed.
        new HSEventNoticeReceiver().onReceive(app, new Intent("com.histor.eventNoticeConnection").putExtra("eventBean", notice));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the notice dialog", dialog);
        assertTrue(dialog.isShowing());
    }

    /** A Wi-Fi Direct link to the W100 saves the group owner as the gateway and reports success. */
    @Test
    public void wifiDirectLinkSavesGatewayAndReportsSuccess() throws Exception {
        Application app = AppFixture.app();
        EventBus.getDefault().register(this);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        new HSWifiDirectReceiver().onReceive(app, new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));

        // The success event is posted within onReceive, so it is already in posted without
        // waiting.
        assertTrue(posted.contains("connect_succeed"));
        assertEquals("http://127.0.0.1:80", SharedPreferencesUtil.getParam(app, "saveGateway", ""));
        assertEquals(true, SharedPreferencesUtil.getParam(app, "is_p2p_connected", false));
    }

    /** The phone on the Wi-Fi network "home" at 192.168.1.5, its gateway 192.168.1.1. */
    private static void onHomeWifi(Application app) throws Exception {
        // Robolectric shadows set what WifiManager reports: connection info with the SSID and the
        // phone's address, and DHCP info holding the gateway.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID("home");
        shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi).setConnectionInfo(wi);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        // The gateway as the integer DhcpInfo stores; the receiver's text for it is asserted below
        // as 192.168.1.1.
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** On a connectivity change the Wi-Fi receiver reports the SSID and the gateway address. */
    @Test
    public void wifiStateReportsSsidAndGateway() throws Exception {
        Application app = AppFixture.app();
        onHomeWifi(app);
        // Array slots let the listener lambda hand both values back to the test.
        String[] got = new String[2];
        HSWifiStateReceiver receiver = new HSWifiStateReceiver();
        receiver.setOnWifiConnectListener((ssid, gateway) -> {
            got[0] = ssid;
            got[1] = gateway;
        });
        // Called directly: the listener runs inside onReceive, so got is filled when the call
        // returns.
        receiver.onReceive(app, new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // contains rather than equals, since WifiInfo may return the SSID in quotes.
        assertTrue(got[0].contains("home"));
        assertEquals("192.168.1.1", got[1]);
    }

    /**
     * The app's receivers get the broadcasts they handle: a connectivity change (the Wi-Fi
     * receiver reads the network and its gateway) and the camera SDK's sign-in (signed in, back to the main screen).
     */
    @Test
    public void receiversGetTheirBroadcasts() throws Exception {
        Application app = AppFixture.app();
        onHomeWifi(app);
        // This time the broadcast goes through the app's registered receivers, and idling the main
        // looper delivers it before the log is read.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver's log line, matched exactly, is the only trace checked for the gateway.
        assertTrue("the Wi-Fi receiver read the gateway", org.robolectric.shadows.ShadowLog.getLogsForTag("jwfHSWifiStateReceiver")
                .stream().anyMatch(l -> l.msg.equals("gateway1: 192.168.1.1")));

        com.videogo.openapi.EZOpenSDK.initLib(app, "YOUR_EZVIZ_APP_KEY"); // as the app's start does
        // After the sign-in broadcast is delivered, isEZLogin must be stored and the main screen
        // started.
        app.sendBroadcast(new Intent("com.videogo.action.OAUTH_SUCCESS_ACTION"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, HikistorSharedPreference.getParam(app, "isEZLogin", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivitySecondVer.class.getName(), next.getComponent().getClassName());
    }

    /** The app knows its top screen. */
    @Test
    public void lifecycleTracksTopActivity() throws Exception {
        // Called only for its side effect of setting up the application, whose lifecycle callbacks
        // track activities.
        AppFixture.app();
        HSSafeEjectDiskSettingActivity screen = Robolectric.buildActivity(HSSafeEjectDiskSettingActivity.class).setup().get();
        // The activity set up last, and so resumed last, is the one reported as the top activity.
        assertEquals(screen, HSApplication.getInstance().lifeCycle.getTopActivity());
    }

    /** The home tab shows the device disconnected when the link reports it offline, and hides it when online again. */
    @Test
    public void homeShowsOfflineAndOnlineEvents() throws Exception {
        device = DeviceStandIn.start("secret99", "disk_a");
        // useDevice signs in to the device; the MAC is then set and the stored entry replaced, so
        // the saved device carries a MAC.
        com.selnelia.histor.login.deviceinfo.HSDeviceBean bean = AppFixture.useDevice(device, "secret99");
        bean.setMac("aa-bb-cc-dd-ee-ff");
        com.selnelia.histor.login.deviceinfo.HSDeviceInfo.replaceDevice(bean);
        // The cloud URL points at a local port, so the main screen's cloud calls stay on this
        // machine.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
        // Gives the main screen a second for its start-up work before the warning view is looked
        // up.
        AppFixture.waitFor(() -> false, 1000);
        TextView warning = main.findViewById(R.id.disconnect_warning);
        assertNotNull(warning);

        // The events are posted straight on the bus, and each is followed by 200 ms for the home
        // tab to react.
        EventBus.getDefault().post("h100_offline");
        AppFixture.waitFor(() -> false, 200);
        assertEquals(View.VISIBLE, warning.getVisibility());
        EventBus.getDefault().post("h100_online");
        AppFixture.waitFor(() -> false, 200);
        assertEquals(View.GONE, warning.getVisibility());
    }
}
