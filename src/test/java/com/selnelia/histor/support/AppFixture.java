package com.selnelia.histor.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selnelia.histor.filesmodel.BaseActivityLifeCycle;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app's saved state for a test: a cloud session and a current device at the device stand-in's address. */
public final class AppFixture {
    private AppFixture() {
    }

    private static Application tracked;

    /**
     * Grants the permissions the app asks for at start, as a user who accepts them. The app keeps one
     * activity tracker a process; each Robolectric test has a new Application, so a new tracker is
     * joined to it as the process's only Application would have it.
     */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        if (tracked != app) {
            tracked = app;
            BaseActivityLifeCycle.mBaseLifecycle = null;
            HSApplication.getInstance().lifeCycle = BaseActivityLifeCycle.init(app);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return app;
    }

    /**
     * Signed in to the cloud (a saved session token) with {@code device} as the current H100, its
     * admin password saved as the app saves it, the device's address saved as the gateway, and the
     * device's access code that the app's own sign-in (Http.getNewToken) gets and stores.
     */
    public static HSDeviceBean useDevice(DeviceStandIn device, String password) throws Exception {
        Application app = app();
        SharedPreferencesUtil.setPersistentData(app, "token", "saved-session");
        SharedPreferencesUtil.setPersistentData(app, "currentSN", device.serial);
        HSDeviceInfo.CURRENT_SN = device.serial;
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn(device.serial);
        bean.setModel("H100");
        bean.setDeviceName("H100");
        bean.setUserName("admin");
        bean.setPassword(AESEncryptor.encrypt("<AES_PASSWORD_SEED>", password));
        bean.setIsLogin(1);
        bean.setRole(HSDeviceBean.ADMIN);
        HSDeviceInfo.replaceDevice(bean);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, device.http());
        SharedPreferencesUtil.setH100Param(app, "isOnline", true);
        if (HSH100OKHttp.getInstance().getNewToken() == null) {
            throw new AssertionError("the device refused the sign-in");
        }
        return bean;
    }

    /** The phone's active network: {@code networkType}; on Wi-Fi, this machine (127.0.0.1) is its gateway. */
    public static void phoneOn(int networkType) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007f; // 127.0.0.1 as the Wi-Fi gateway
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        }
    }

    /** Runs the main looper (with the replies that background threads post to it) until {@code done} or the timeout. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    /** The next activity {@code from} starts, waiting for it as {@link #waitFor} does; null if none. */
    public static Intent nextStarted(Activity from, long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }
}
