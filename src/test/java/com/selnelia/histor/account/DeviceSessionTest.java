/*
 * Robolectric tests of the app's session with a local DeviceStandIn started with a password. In
 * the SMS case a CloudStandIn is also started, seeded with SignInTest.ONE_DEVICE rewritten to the
 * device's serial. The sadp.host and sadp.port properties point discovery at the device's UDP port
 * and are cleared after each test. histor.cloud.url aims cloud calls at a port where nothing
 * answers, so the device alone decides the result. The first test walks through SMS sign-in, the
 * re-login bar and the device password page; the other two give the device an access token it does
 * not know.
 */
package com.selnelia.histor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.connect.ConnectDeviceTest;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The phone keeps a working session with the device: its password asked for once, then renewed from the saved one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {

    /**
     * Runs after each test so the discovery address set by one test does not carry into later
     * tests in the same JVM.
     */
    @After
    public void noLan() {
        System.clearProperty("sadp.host");
        System.clearProperty("sadp.port");
    }

    /** No screen other than {@code screen} was opened since the last look. */
    private static void nothingOpened(android.app.Activity screen) {
        // getNextStartedActivity consumes the queued Intent, so each call only sees starts made
        // since the previous look.
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Compares class names so a failure message names the screen that did open.
        assertEquals("no screen opened", null, next == null ? null : next.getComponent().getClassName());
    }

    /** Signed in by SMS to an account with a bound device: the re-login bar asks for its password once, then its disk shows. */
    @Test
    public void smsSignInAsksTheDevicePasswordOnceThenShowsTheDisk() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1");
             CloudStandIn cloud = CloudStandIn.start(SignInTest.ONE_DEVICE.replace("H1000001", device.serial))) {
            AppFixture.app();
            // Resets the static current serial, so a device chosen by an earlier test does not
            // carry over.
            HSDeviceInfo.CURRENT_SN = "";
            AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);
            System.setProperty("sadp.host", "127.0.0.1");
            System.setProperty("sadp.port", "" + device.udpPort);
            // Runs the real flow: request a code for PHONE, then type the code the cloud accepts.
            INSMSVerificationActivity verify = SignInTest.enterCode(SignInTest.requestCode(SignInTest.PHONE), CloudStandIn.CODE);
            ActivityController<MainActivitySecondVer> controller =
                    Robolectric.buildActivity(MainActivitySecondVer.class, AppFixture.nextStarted(verify, 10000)).setup();
            MainActivitySecondVer main = controller.get();

            View bar = main.findViewById(R.id.login_layout);
            // No device password is saved yet, so the app is expected to show the bar rather than
            // open a screen; waitFor polls for up to 10 s.
            assertTrue("the re-login bar shows", AppFixture.waitFor(() -> bar.getVisibility() == View.VISIBLE, 10000));
            nothingOpened(main);
            assertNotEquals("the cloud session is kept", "", SharedPreferencesUtil.getPersistentData(main, "token", ""));
            // The device's state text records failed logins; their absence shows no device login
            // was attempted before a password existed.
            assertTrue("no login without a saved password", !device.stateText().contains("login_fails"));

            main.findViewById(R.id.tv_login).performClick();
            // Tapping the bar's login control is expected to open the device password page within
            // 3 s.
            Intent toPassword = AppFixture.nextStarted(main, 3000);
            assertEquals(HSLoginV3Activity.class.getName(), toPassword.getComponent().getClassName());
            HSLoginV3Activity page = Robolectric.buildActivity(HSLoginV3Activity.class, toPassword).setup().get();
            ((EditText) page.findViewById(R.id.et_password)).setText("secret1");
            page.findViewById(R.id.btn_login).performClick();
            // The password page finishes itself once the device accepts the password.
            assertTrue("signed in to the device", AppFixture.waitFor(page::isFinishing, 5000));
            // getRct only holds the expected value after the probe that follows device sign-in, so
            // this shows the probe ran with the fresh token.
            assertTrue("the capability probe ran with the new token: the relay kind the share QR carries",
                    AppFixture.waitFor(() -> "o".equals(HSDeviceInfo.getCurrentDevice().getRct()), 5000));

            // Going through pause and resume gives the main screen the chance to pick up the new
            // device session, after which the bar must hide.
            controller.pause().resume();
            assertTrue("the bar goes", AppFixture.waitFor(() -> bar.getVisibility() != View.VISIBLE, 5000));
            // Switches to the files tab; idling the looper lets the tab change run before the disk
            // name is read.
            main.findViewById(R.id.doc).performClick();
            ShadowLooper.idleMainLooper();
            TextView disk = main.findViewById(R.id.tvDiskName);
            // disk is looked up once; the null guard makes a missing view fail the wait instead of
            // throwing.
            assertTrue("the files tab shows the device's disk",
                    AppFixture.waitFor(() -> disk != null && "disk_a".equals(disk.getText().toString()), 10000));
            // Signing in to the device must leave the cloud token in place.
            assertNotEquals("still signed in to the cloud", "", SharedPreferencesUtil.getPersistentData(main, "token", ""));
        }
    }

    /** The device no longer knows the phone's access code: the next call signs in again with the saved password, showing nothing. */
    @Test
    public void aTokenTheDeviceForgotIsRenewedFromTheSavedPassword() throws Exception {
        // No cloud is started, so cloud calls fail and only the device's answers matter.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            ConnectDeviceTest.useDevice(device);
            // An access token this freshly started device never issued, so its first call with it
            // is refused.
            SharedPreferencesUtil.setH100Param(AppFixture.app(), "h100AccessToken", "0123456789abcdef0123456789abcdef");
            // Clearing the list means a non-null list later shows that a disk call got through
            // with a renewed token.
            HSApplication.getInstance().setDiskList(null);

            MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
            assertTrue("the disks are read", AppFixture.waitFor(() -> HSApplication.getInstance().getDiskList() != null, 10000));
            // A different stored token shows the app got a new one from the device.
            assertNotEquals("0123456789abcdef0123456789abcdef", SharedPreferencesUtil.getH100Param(main, "h100AccessToken", ""));
            // Renewal is silent: the re-login bar stays hidden and no screen opens.
            assertNotEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
            nothingOpened(main);
        }
    }

    /** The device no longer knows the phone's access code while no screen is open (the app started in the background, before home): the call still gets the device's answer. */
    @Test
    public void aForgottenTokenWithNoScreenOpenStillGetsItsAnswer() throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            ConnectDeviceTest.useDevice(device);
            HSApplication.isNeedRefreshToken = false; // as the process starts: no home screen has run
            // An array so the anonymous handler can write into it; 0 means no reply yet, and -1
            // marks onFailure.
            int[] code = {0};
            // Calls the device directly with a token it does not know, bypassing any screen.
            HSOkHttp.getInstance().get(device.http() + "/rest/1.0/quota", java.util.Map.of("action", "get_space",
                    "access_token", "0123456789abcdef0123456789abcdef"), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.json.JSONObject response) {
                    code[0] = response.optInt("code");
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    code[0] = -1;
                }
            });
            // The wait's result is not asserted; on timeout the code stays 0 and the assertEquals
            // below fails instead.
            AppFixture.waitFor(() -> code[0] != 0, 10000);
            // The device's own code must arrive through onSuccess; -1 would mean the call ended in
            // onFailure.
            assertEquals("the device's answer reaches the caller", -1004, code[0]);
        }
    }
}
