/*
 * Drives the device password page and the first-admin-password page under Robolectric against a
 * DeviceStandIn process, then checks what each page leaves in the saved device record. Each test
 * starts a device with a password, or with none for an unactivated device, and calls addedDevice
 * to save it as the current, signed-out device. It then builds the page, types into its fields and
 * clicks. Results come from background work, so the checks wait through AppFixture.waitFor or
 * nextStarted, which run the main looper for up to 5000 ms. try-with-resources closes the device
 * process after each test.
 */
package com.selnelia.histor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.h100.HSH100ConnectSuccessActivity;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in to the device with its password, and setting the first admin password of an unactivated one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignInTest {

    /** The device as the add flow leaves it: current, its address saved, not signed in yet. */
    static HSDeviceBean addedDevice(DeviceStandIn device) {
        // AppFixture.app() grants the start-up permissions and, when this test's Application is
        // new, joins a fresh activity tracker to it, so it runs before any state is saved.
        Application app = AppFixture.app();
        // The saved session token and current serial are the state a finished cloud sign-in and
        // add flow leave; the serial is written both to preferences and to the static
        // HSDeviceInfo.CURRENT_SN.
        SharedPreferencesUtil.setPersistentData(app, "token", "saved-session");
        SharedPreferencesUtil.setPersistentData(app, "currentSN", device.serial);
        HSDeviceInfo.CURRENT_SN = device.serial;
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn(device.serial);
        bean.setModel("FamilyCloudH100");
        bean.setDeviceName(device.serial);
        bean.setUserName("admin");
        bean.setRole(1);
        // isLogin 0 is the signed-out starting point the tests compare against: 1 after a good
        // sign-in, still 0 after a wrong password.
        bean.setIsLogin(0);
        HSDeviceInfo.replaceDevice(bean);
        // ADDING_DEVICE is reset to an empty bean so no add-flow state from an earlier test
        // carries into this one.
        HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, device.http());
        return bean;
    }

    /**
     * Opens the sign-in page in password-entry mode through the type extra, and setup() takes it
     * through create, start and resume.
     */
    static HSLoginV3Activity passwordPage() {
        Intent intent = new Intent(AppFixture.app(), HSLoginV3Activity.class);
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
        return Robolectric.buildActivity(HSLoginV3Activity.class, intent).setup().get();
    }

    @Test
    public void theRightPasswordSignsTheDeviceIn() throws Exception {
        // "secret1" becomes the device's admin password; the try block closes the device process
        // whether the test passes or fails.
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            addedDevice(device);
            HSLoginV3Activity page = passwordPage();
            ((EditText) page.findViewById(R.id.et_password)).setText("secret1");
            page.findViewById(R.id.btn_login).performClick();

            // isFinishing turns true once the page closes itself after the sign-in; waitFor keeps
            // running the main looper so replies posted from background threads are handled.
            assertTrue("the sign-in finished", AppFixture.waitFor(page::isFinishing, 5000));
            HSDeviceBean saved = HSDeviceInfo.getCurrentDevice();
            assertEquals(device.serial, saved.getSn());
            assertEquals(1, saved.getIsLogin());
            // The stored password is AES-encrypted under the same key string the app uses, so
            // decrypting it back to "secret1" shows the typed password was the one saved.
            assertEquals("secret1", AESEncryptor.decrypt("<AES_PASSWORD_SEED>", saved.getPassword()));
            assertTrue(!((String) SharedPreferencesUtil.getH100Param(page, "h100AccessToken", "")).isEmpty());
            // getNextStartedActivity gives the first activity the page started; its is_from_login
            // extra must be true.
            Intent home = shadowOf(page).getNextStartedActivity();
            assertTrue("home opens as after a sign-in", home.getBooleanExtra("is_from_login", false));
        }
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndLeavesTheDeviceSignedOut() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            addedDevice(device);
            HSLoginV3Activity page = passwordPage();
            ((EditText) page.findViewById(R.id.et_password)).setText("nope");
            page.findViewById(R.id.btn_login).performClick();

            // The error arrives as a toast, so the test first waits for any toast and only then
            // compares the text.
            assertTrue("an error is shown", AppFixture.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
            // The expected text is the wrong_password resource formatted with the argument "4".
            assertEquals(page.getString(R.string.wrong_password, "4"), ShadowToast.getTextOfLatestToast());
            // The failed sign-in must leave isLogin at the 0 that addedDevice set.
            assertEquals(0, HSDeviceInfo.getCurrentDevice().getIsLogin());
        }
    }

    /** An unactivated device: the admin password set on it, then signed in, and the set-up success page. */
    @Test
    public void settingTheFirstAdminPasswordActivatesAndSignsIn() throws Exception {
        // A null password starts the device with no admin password, the unactivated state the
        // set-password page handles.
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            addedDevice(device);
            HSSetPwdV4Activity page = Robolectric.buildActivity(HSSetPwdV4Activity.class).setup().get();
            ((EditText) page.findViewById(R.id.et_password)).setText("secret1");
            ((EditText) page.findViewById(R.id.et_password_again)).setText("secret1");
            page.findViewById(R.id.btn_next).performClick();

            // nextStarted polls for the first activity the page starts and returns null if none
            // starts within 5000 ms; the assertNotNull below reports that case.
            Intent next = AppFixture.nextStarted(page, 5000);
            assertNotNull("a screen follows", next);
            assertEquals(HSH100ConnectSuccessActivity.class.getName(), next.getComponent().getClassName());
            // The password-setting flow also signs the device in, turning isLogin from 0 to 1.
            assertEquals(1, HSDeviceInfo.getCurrentDevice().getIsLogin());
            // the device now takes the password
            assertNotNull(com.selnelia.histor.network.HSH100OKHttp.getInstance().getNewToken());
        }
    }

    @Test
    public void aPasswordTheDeviceFindsWeakIsShownAsWeak() throws Exception {
        // The device is unactivated, and both fields hold the same "123", so the error is not a
        // mismatch between them.
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            addedDevice(device);
            HSSetPwdV4Activity page = Robolectric.buildActivity(HSSetPwdV4Activity.class).setup().get();
            ((EditText) page.findViewById(R.id.et_password)).setText("123");
            ((EditText) page.findViewById(R.id.et_password_again)).setText("123");
            page.findViewById(R.id.btn_next).performClick();

            TextView error = page.findViewById(R.id.tv_error);
            // The error is written into tv_error, not shown as a toast; the wait ends as soon as
            // the view holds any text.
            assertTrue(AppFixture.waitFor(() -> error.getText().length() > 0, 5000));
            assertEquals(page.getString(R.string.weak_password), error.getText().toString());
            // No activity was started, so the page stays open after the error.
            assertEquals(null, shadowOf(page).getNextStartedActivity());
        }
    }
}
