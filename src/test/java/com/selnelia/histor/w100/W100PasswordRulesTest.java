/*
 * Checks three refusals around the W100 admin password: a wrong login password, a new password
 * whose confirmation differs, and a new password the device rejects as weak. Each test starts from
 * a fresh device with a known admin password and reads the device's state file afterwards to show
 * the stored password did not change.
 */
package com.selnelia.histor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.w100.HSW100ModifyPwdActivity;
import com.selnelia.histor.ui.activities.w100new.HSWDeviceUserLoginActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password rules the W100 login and password change rest on: the device's refusals shown as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class W100PasswordRulesTest {
    private static final String PASSWORD = "secret99";
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start(PASSWORD, "disk_a");
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * Signs in, fills the old, new and repeated password fields, presses Complete, and returns the
     * screen so a test can read its error line. Signing in here gives each caller a valid session
     * before the form is sent.
     */
    private HSW100ModifyPwdActivity change(String old, String neu, String again) throws Exception {
        W100Session.signIn(device, PASSWORD);
        HSW100ModifyPwdActivity screen = Robolectric.buildActivity(HSW100ModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText(neu);
        ((EditText) screen.findViewById(R.id.etAgainNewPwd)).setText(again);
        screen.findViewById(R.id.tvComplete).performClick();
        return screen;
    }

    @Test
    public void wrongLoginPasswordShowsChancesLeftAndKeepsNoCode() throws Exception {
        Application app = AppFixture.app();
        // Only the HTTPS gateway is set and no access code is stored beforehand, so the last check
        // shows whether the failed login wrote one.
        SharedPreferencesUtil.setParam(app, "saveGatewayHttps", device.http());
        HSWDeviceUserLoginActivity login = Robolectric.buildActivity(HSWDeviceUserLoginActivity.class,
                new Intent(app, HSWDeviceUserLoginActivity.class).putExtra("user", "admin")).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong-one");
        login.findViewById(R.id.btn_confirm).performClick();

        // After this first wrong try, the toast must read the wrong-password text filled in with 4
        // chances left.
        String expected = String.format(app.getString(R.string.wrong_password), 4);
        assertTrue("the chances left shown", AppFixture.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", SharedPreferencesUtil.getParam(app, "w100AccessToken", ""));
    }

    @Test
    public void confirmationMismatchIsRefusedBeforeAsking() throws Exception {
        HSW100ModifyPwdActivity screen = change(PASSWORD, "newpass77", "newpass78");
        // The mismatch error is read at once, with no wait, because the screen refuses the form
        // before sending anything.
        assertEquals(screen.getString(R.string.pwd_disaccord), ((TextView) screen.findViewById(R.id.tvErrorMessage)).getText().toString());
        // A half-second pause gives any request that was sent time to reach the device before its
        // password is read.
        AppFixture.waitFor(() -> false, 500);
        assertEquals(PASSWORD, W100Session.state(device).getJSONObject("users").getJSONObject("admin").getString("password"));
    }

    @Test
    public void weakNewPasswordRefusedByDeviceIsShown() throws Exception {
        HSW100ModifyPwdActivity screen = change(PASSWORD, "abc", "abc");
        TextView error = screen.findViewById(R.id.tvErrorMessage);
        // Here the error must be waited for, because the refusal comes from the device's reply
        // rather than from the screen's own checks.
        assertTrue(AppFixture.waitFor(() -> screen.getString(R.string.weak_password).equals(error.getText().toString()), 5000));
        assertEquals(PASSWORD, W100Session.state(device).getJSONObject("users").getJSONObject("admin").getString("password"));
    }
}
