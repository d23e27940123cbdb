package com.selnelia.histor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.support.ProxyStandIn;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.ui.receivers.HSNetChangeReceiver;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** Connecting to the current device: found on the LAN, or reported offline when nothing reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceTest {

    @Before
    public void noCloud() {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
    }

    @After
    public void noLan() {
        System.clearProperty("sadp.host");
        System.clearProperty("sadp.port");
    }

    /** The current device as the cloud sync saves it: with its MAC (the cloud's device id). */
    public static HSDeviceBean useDevice(DeviceStandIn device) throws Exception {
        HSDeviceBean bean = AppFixture.useDevice(device, "secret1");
        bean.setMac("aa-bb-cc-dd-ee-ff");
        HSDeviceInfo.replaceDevice(bean);
        return bean;
    }

    static boolean online(Application app) {
        return (boolean) SharedPreferencesUtil.getH100Param(app, "isOnline", false);
    }

    /** On Wi-Fi the LAN search finds the current device, its answered ports become the gateways and it is online. */
    @Test
    public void onWifiTheLanSearchFindsTheDeviceAndMarksItOnline() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            Application app = AppFixture.app();
            useDevice(device);
            HSDeviceManager.getInstance().clearSaveGateway();
            SharedPreferencesUtil.setH100Param(app, "isOnline", false);
            System.setProperty("sadp.host", "127.0.0.1");
            System.setProperty("sadp.port", "" + device.udpPort);
            AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);

            ConnectDevice.getInstance().startConnect();

            assertTrue("the device is marked online", AppFixture.waitFor(() -> online(app), 5000));
            assertEquals("http://127.0.0.1:" + device.httpPort, SharedPreferencesUtil.getH100Param(app, "saveGateway", ""));
            assertEquals("https://127.0.0.1:" + device.httpsPort,
                    HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS));
            assertTrue(ConnectDevice.getInstance().isConnected);
        }
    }

    /** Whether the task-status long connection to {@code device} is open. */
    static boolean taskStatusConnectionOpen(DeviceStandIn device) {
        OkHttpClient client;
        try {
            Field field = HSLongConnectOKHttp.class.getDeclaredField("client");
            field.setAccessible(true);
            client = (OkHttpClient) field.get(HSLongConnectOKHttp.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Call call : client.dispatcher().runningCalls()) {
            HttpUrl url = call.request().url();
            if ((url.port() == device.httpPort || url.port() == device.httpsPort) && "get_all_task_status".equals(url.queryParameter("action"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A freshly signed-in device has no firmware version saved; the LAN search's answer gives
     * it, so the code gated on it runs: the task-status long connection opens.
     */
    @Test
    public void theFoundDevicesVersionIsKeptAndTheTaskStatusConnectionOpens() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            assertNull("no version before it is found", useDevice(device).getFirmwareVersion());
            TaskStatusConnect.INSTANCE.cancelCopyConnect();
            HSDeviceManager.getInstance().clearSaveGateway();
            System.setProperty("sadp.host", "127.0.0.1");
            System.setProperty("sadp.port", "" + device.udpPort);
            AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);

            ConnectDevice.getInstance().startConnect();

            assertTrue("the task-status connection opens", AppFixture.waitFor(() -> taskStatusConnectionOpen(device), 8000));
            assertTrue(HSDeviceInfo.getCurrentDevice().getFirmwareVersion().startsWith("V"));
        }
    }

    /** On the mobile network with no relay to reach the device through, the device is marked offline. */
    @Test
    public void onMobileWithoutRelayTheDeviceIsMarkedOffline() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            Application app = AppFixture.app();
            useDevice(device);
            AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);

            ConnectDevice.getInstance().startConnect();

            assertTrue("the device is marked offline", AppFixture.waitFor(() -> !online(app), 5000));
            assertFalse(ConnectDevice.getInstance().isConnected);
        }
    }

    /** Moving from the mobile network to Wi-Fi searches the LAN again and reaches the device there. */
    @Test
    public void movingToWifiReconnectsOverTheLan() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            Application app = AppFixture.app();
            useDevice(device);
            HSDeviceManager.getInstance().clearSaveGateway();
            SharedPreferencesUtil.setH100Param(app, "isOnline", false);
            HSApplication.isFirstChanged = true;
            HSNetChangeReceiver.currentNetWork = "mobile";
            System.setProperty("sadp.host", "127.0.0.1");
            System.setProperty("sadp.port", "" + device.udpPort);
            AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);

            new HSNetChangeReceiver().onReceive(app, new Intent(HSNetChangeReceiver.CONNECTIVITY_CHANGE_ACTION));

            assertTrue("the device is online again", AppFixture.waitFor(() -> online(app), 6000));
            assertEquals("http://127.0.0.1:" + device.httpPort, SharedPreferencesUtil.getH100Param(app, "saveGateway", ""));
        }
    }

    /** The cloud turns remote access on, but the relay reaches nothing: the device is marked offline. */
    @Test
    public void onMobileARelayThatReachesNothingLeavesTheDeviceOffline() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1");
             CloudStandIn cloud = CloudStandIn.start("{\"tokens\": {\"saved-session\": \"13800000000\"}, \"devices\":"
                     + " {\"aa-bb-cc-dd-ee-ff\": {\"serial\": \"" + device.serial + "\", \"deviceModel\": \"H100\","
                     + " \"number\": \"RELAY0001\", \"rconntype\": \"o\", \"rcode\": \"\", \"remoteSwitch\": 1,"
                     + " \"remoteFileLimit\": 10, \"users\": [], \"invites\": []}}}")) {
            Application app = AppFixture.app();
            // the installed app's version, as every build has (the failed relay sends a report with it)
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
            useDevice(device);
            AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);
            // The relay's status receiver is registered once a process, on the Application of the
            // first test that made the singleton; it is joined to this test's Application, as the
            // process's only app has it.
            Method register = ZenvivioConnect.class.getDeclaredMethod("RegisterReceiver");
            register.setAccessible(true);
            register.invoke(ZenvivioConnect.getInstance());

            ConnectDevice.getInstance().startConnect();

            assertTrue("the relay id was fetched", AppFixture.waitFor(
                    () -> "RELAY0001".equals(HSDeviceInfo.getCurrentDevice().getUuid()), 5000));
            assertTrue("the device is marked offline", AppFixture.waitFor(() -> !online(app), 15000));
            assertFalse(ConnectDevice.getInstance().isConnected);
        }
    }

    /** On the mobile network the cloud opens its proxy; the device calls go through it to the device. */
    @Test
    public void onMobileTheDeviceCallsGoThroughTheCloudProxy() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1");
             ProxyStandIn proxy = new ProxyStandIn(device);
             CloudStandIn cloud = CloudStandIn.start("{\"graySwitch\": 1, \"proxy\": \"127.0.0.1:" + proxy.port + "\","
                     + " \"tokens\": {\"saved-session\": \"13800000000\"},"
                     + " \"devices\": {\"aa-bb-cc-dd-ee-ff\": {\"serial\": \"" + device.serial + "\", \"deviceModel\": \"H100\","
                     + " \"number\": \"\", \"rconntype\": \"\", \"rcode\": \"\", \"remoteSwitch\": 1,"
                     + " \"remoteFileLimit\": 10, \"users\": [], \"invites\": []}}}")) {
            Application app = AppFixture.app();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
            useDevice(device);
            HSDeviceManager.getInstance().clearSaveGateway(); // as at launch: the saved gateway reaches nothing
            HSApplication.CONNECT_MODE = null; // nor is the device found on a LAN
            AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);

            ConnectDevice.getInstance().startConnect();

            assertTrue("the proxy is in use", AppFixture.waitFor(ToolUtils::isCanUseBaseOne, 10000));
            HSH100DiskList[] disks = new HSH100DiskList[1];
            RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList result) {
                    disks[0] = result;
                }

                @Override
                public void onFail(int statusCode, String responseString) {
                }
            });
            assertTrue("the device's disks came through the proxy", AppFixture.waitFor(() -> disks[0] != null, 10000));
            assertEquals("/drives/disk_a", disks[0].getDisk_list().get(0).getDisk_path());
            assertTrue(online(app));
        }
    }

    /** The speed test that follows the proxy connection, its upload to an unreachable cloud failing, leaves the app running. */
    @Test
    public void aSpeedTestWhoseUploadFailsLeavesTheAppRunning() throws Exception {
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            Application app = AppFixture.app();
            useDevice(device);
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e); // what would end the app's process
            HSApplication.CONNECT_MODE = null;
            SharedPreferencesUtil.setPersistentData(app, "open_baseone_server", true);
            FileConstants.deviceIp = "127.0.0.1"; // the proxy's address: here the device answers itself
            FileConstants.devicePort = device.httpsPort;
            ToolUtils.testSpeed(2);
            AppFixture.waitFor(() -> false, 4000);
            assertNull("no crash", crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            FileConstants.deviceIp = null;
        }
    }
}
