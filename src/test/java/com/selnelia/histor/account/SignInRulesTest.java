/*
 * Robolectric tests of sign-in edge cases, each against a fresh CloudStandIn whose log and state
 * show what reached the cloud. setUp prepares the application and clears HSDeviceInfo.CURRENT_SN
 * so no device chosen by another test carries over. tearDown closes the cloud whenever a test
 * started one. The code-entry steps reuse SignInTest.requestCode and enterCode, so these cases
 * take the same screens as a normal sign-in and differ only in their input or stored state.
 */
package com.selnelia.histor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.INAddDevActivity;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules sign-in rests on: the number's form, the code the cloud checks, a session the cloud no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    /**
     * Set by each test; still null if a test failed before starting it, which tearDown allows for.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        AppFixture.app();
        HSDeviceInfo.CURRENT_SN = "";
    }

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    @Test
    public void numberThatIsNoMobileNumberIsShownAndNotSent() throws Exception {
        // Started although nothing should reach it, so its empty log proves no request was sent.
        cloud = CloudStandIn.start();
        INSMSPhoneNumActivity signIn = Robolectric.buildActivity(INSMSPhoneNumActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.et_phone)).setText("23800000001");
        signIn.findViewById(R.id.btn_next).performClick();
        // Waits 1 s and expects no screen to open.
        assertNull(AppFixture.nextStarted(signIn, 1000));
        assertEquals(signIn.getString(R.string.input_phone_number_tip), ((TextView) signIn.findViewById(R.id.tv_error)).getText().toString());
        // Passes the log as the message, so a failure shows what was sent.
        assertTrue(cloud.log().toString(), cloud.log().isEmpty());
    }

    @Test
    public void wrongCodeIsRefusedAndShownAndNoSessionSaved() throws Exception {
        cloud = CloudStandIn.start();
        // 654321 is not CloudStandIn.CODE, so the cloud is expected to refuse it.
        INSMSVerificationActivity verify = SignInTest.enterCode(SignInTest.requestCode(SignInTest.PHONE), "654321");
        TextView error = verify.findViewById(R.id.tv_error);
        // The error appears only after the cloud's reply, so it is polled for rather than read at
        // once.
        assertTrue(AppFixture.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals(verify.getString(R.string.vn_error), error.getText().toString());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // A refused code must save neither the token nor the phone.
        assertEquals("", SharedPreferencesUtil.getPersistentData(verify, "token", ""));
        assertEquals("", SharedPreferencesUtil.getPersistentData(verify, "phone", ""));
    }

    @Test
    public void accountWithoutDevicesGoesToAddDevice() throws Exception {
        cloud = CloudStandIn.start();
        // A device saved before sign-in that the cloud account does not list.
        HSDeviceBean old = new HSDeviceBean();
        old.setSn("H1000009");
        old.setModel("H100");
        HSDeviceInfo.replaceDevice(old);
        // The cloud is started with no seed, so the account signing in has no devices.
        INSMSVerificationActivity verify = SignInTest.enterCode(SignInTest.requestCode(SignInTest.PHONE), CloudStandIn.CODE);
        Intent next = AppFixture.nextStarted(verify, 10000);
        assertNotNull(next);
        assertEquals(INAddDevActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("devices the cloud does not list are dropped", HSDeviceInfo.getDevicesList().isEmpty());
        // The session is saved even though the account has no device.
        assertFalse(SharedPreferencesUtil.getPersistentData(verify, "token", "").isEmpty());
    }

    @Test
    public void sessionTheCloudNoLongerKnowsSendsToSignIn() throws Exception {
        cloud = CloudStandIn.start();
        // A token the cloud has not issued, so the cloud does not recognize the session.
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "expired-session");
        HSDeviceBean device = new HSDeviceBean();
        device.setSn("H1000001");
        device.setModel("H100");
        // A device is saved too, so only the cloud's refusal of the token can keep the splash from
        // the main screen.
        HSDeviceInfo.replaceDevice(device);

        HSWelcomeActivity welcome = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
        Intent next = AppFixture.nextStarted(welcome, 15000);
        assertNotNull(next);
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        // A refused session clears both the token and the device table.
        assertEquals("", SharedPreferencesUtil.getPersistentData(welcome, "token", ""));
        assertTrue(HSDeviceInfo.getDevicesList().isEmpty());
    }
}
