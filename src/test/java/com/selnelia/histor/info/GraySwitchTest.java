/*
 * Puts the app on Wi-Fi whose gateway has no device, with a saved token, a current SN, a device
 * with a MAC, and open_baseone_server set to true. ConnectDevice.startConnect(true) then fails to
 * find the device on the LAN and asks the CloudStandIn's gray switch, which is logged as msgType
 * 107. The answer must turn open_baseone_server off, and no proxy server request, msgType 111, may
 * follow.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** When the device is not found on the LAN, the cloud's gray switch decides whether the proxy path is open. */
@RunWith(RobolectricTestRunner.class)
public class GraySwitchTest {
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    @Test
    public void deviceNotOnTheLanAsksTheGraySwitchWhichKeepsTheProxyClosed() throws Exception {
        cloud = CloudStandIn.start();
        Application app = AppFixture.app();
        // A connected Wi-Fi network makes the connect logic search the LAN before anything else.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.gateway = 0x0100007F; // the phone's Wi-Fi router: 127.0.0.1, where no device answers
        // The LAN search starts from the DHCP gateway, so setting it controls where the device is
        // looked for.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        SharedPreferencesUtil.setPersistentData(app, "token", "saved-session");
        SharedPreferencesUtil.setPersistentData(app, "currentSN", "H1000001");
        SharedPreferencesUtil.setPersistentData(app, "open_baseone_server", true); // what an earlier answer opened
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("H1000001");
        bean.setModel("H100");
        bean.setMac("AA:BB:CC:00:00:01");
        HSDeviceInfo.replaceDevice(bean);

        ConnectDevice.getInstance().startConnect(true); // as the splash screen starts it
        // On failure the message shows the cloud's whole log.
        assertTrue(cloud.log().toString(), AppFixture.waitFor(() -> cloud.log().stream().anyMatch(l -> l.startsWith("msgType 107 ")), 15000));
        // The default of true means a missing key also counts as open; the wait passes only once
        // false is stored.
        assertTrue(AppFixture.waitFor(() -> !(boolean) SharedPreferencesUtil.getPersistentData(app, "open_baseone_server", true), 5000));
        // Checked after the flag flips, so a proxy request made before the answer would still be
        // caught.
        assertEquals("no proxy server asked for", false, cloud.log().stream().anyMatch(l -> l.startsWith("msgType 111 ")));
    }
}
