package com.selnelia.histor.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.main2.MainFragment;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import com.selnelia.histor.utils.ToolUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** The main screen as the launcher opens it for a signed-in user whose current device is the stand-in. */
final class MainScreen {
    static final String PASSWORD = "Secret123";

    private MainScreen() {
    }

    /**
     * The stand-in as current device named {@code name} (on the device too), with the MAC the cloud's device list gives
     * every device; the cloud itself is a closed port. The saved device list and the device manager
     * start empty, as on a fresh install.
     */
    static HSDeviceBean useDevice(DeviceStandIn device, String name) throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        HSDeviceInfo.clearDevices();
        HSDeviceManager.getInstance().clear();
        HSApplication.restartingType = -1;
        HSDeviceBean bean = AppFixture.useDevice(device, PASSWORD);
        bean.setMac("aa-bb-cc-dd-ee-ff");
        bean.setDeviceName(name);
        HSDeviceInfo.updateDevice(bean);
        ask(device, "/rest/1.1/login", "set_dev_name", "dev_name", name);
        return bean;
    }

    /** Sets up the device's own state through its API: {@code action} with the given name/value pairs, signed in. */
    static void ask(DeviceStandIn device, String api, String action, String... pairs) throws Exception {
        StringBuilder url = new StringBuilder(device.http()).append(api).append("?action=").append(action)
                .append("&access_token=").append(URLEncoder.encode(ToolUtils.getH100Token(), "UTF-8"));
        for (int i = 0; i < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        try (java.io.InputStream in = new URL(url.toString()).openConnection().getInputStream()) {
            String reply = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            if (!reply.contains("\"code\": 0")) {
                throw new AssertionError("the device refused " + action + ": " + reply);
            }
        }
    }

    /** MainActivitySecondVer started as LoginBean's routing starts it from the splash (extra isLauncher). */
    static MainActivitySecondVer start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivitySecondVer.class)
                .putExtra("isLauncher", true);
        MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static MainFragment home(MainActivitySecondVer main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** A view of the home tab by its id (the home tab and the tab bar share some ids). */
    static View homeView(MainActivitySecondVer main, int id) {
        return home(main).requireView().findViewById(id);
    }

    /**
     * Taps {@code v} and runs the main looper, so that ButterKnife's click debouncer (one click a
     * looper turn, across all views) is ready for the next tap.
     */
    static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** After a frame of the main looper, {@code v} is on screen with a height. */
    static void shownWithHeight(String what, View v) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(what + " is shown", v.isShown());
        assertTrue(what + " has a height", v.getHeight() > 0);
    }

    /** The class name of the next screen {@code from} opens within a few seconds, or null. */
    static String nextScreen(Activity from) throws InterruptedException {
        Intent next = AppFixture.nextStarted(from, 3000);
        return next == null ? null : next.getComponent().getClassName();
    }
}
