/*
 * Robolectric tests and shared helpers for signing in by phone number and SMS code against
 * CloudStandIn. requestCode drives the number screen and returns the Intent it starts; enterCode
 * feeds that Intent to the code screen and types the code. DeviceSessionTest and SignInRulesTest
 * chain the two helpers the same way. ONE_DEVICE seeds the cloud with one account for PHONE and
 * one device that account administers. The second test checks that the token, phone, current
 * serial and device row saved on the phone match that seed.
 */
package com.selnelia.histor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phone number, SMS code, then the cloud's device list decides the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Eleven digits; the code screen shows them grouped 3-4-4, as 138 0000 0001.
     */
    public static final String PHONE = "13800000001";
    /** One H100 on the cloud whose admin is {@link #PHONE}. */
    static final String ONE_DEVICE = "{\"accounts\":{\"" + PHONE + "\":{\"accountId\":1,\"nickName\":\"\",\"headShot\":\"\"}},"
            + "\"nextId\":2,\"devices\":{\"AA:BB:CC:00:00:01\":{\"serial\":\"H1000001\",\"deviceModel\":\"H100\",\"number\":\"\","
            + "\"rconntype\":\"\",\"rcode\":\"\",\"remoteSwitch\":0,\"remoteFileLimit\":10,\"invites\":[],"
            + "\"users\":[{\"account\":\"" + PHONE + "\",\"role\":1,\"createTime\":1,\"addressBookName\":\"\"}]}}}";

    /**
     * Set by each test and closed in tearDown.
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

    /** Types {@code phone} on the sign-in screen, taps next and returns the screen it opens (null if none). */
    public static Intent requestCode(String phone) throws Exception {
        // The LOGIN action extra opens the number screen for sign-in; every caller of this helper
        // goes through it.
        Intent start = new Intent(AppFixture.app(), INSMSPhoneNumActivity.class).putExtra("action", INSMSPhoneNumActivity.LOGIN);
        INSMSPhoneNumActivity signIn = Robolectric.buildActivity(INSMSPhoneNumActivity.class, start).setup().get();
        ((TextView) signIn.findViewById(R.id.et_phone)).setText(phone);
        signIn.findViewById(R.id.btn_next).performClick();
        // Waits up to 10 s for the screen opened after the cloud answers the code request; null if
        // none opened.
        return AppFixture.nextStarted(signIn, 10000);
    }

    /** Opens the code screen {@code next} and types {@code code}, which submits it. */
    public static INSMSVerificationActivity enterCode(Intent next, String code) {
        // Building from next keeps its extras, such as the phone number the code screen shows.
        INSMSVerificationActivity verify = Robolectric.buildActivity(INSMSVerificationActivity.class, next).setup().get();
        ((TextView) verify.findViewById(R.id.et_vn)).setText(code);
        // Returns at once; callers wait for whatever screen the submitted code opens.
        return verify;
    }

    @Test
    public void phoneNumberRequestsCodeAndOpensCodeScreen() throws Exception {
        cloud = CloudStandIn.start();
        Intent next = requestCode(PHONE);
        assertNotNull("the code screen opened", next);
        assertEquals(INSMSVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra(INSMSVerificationActivity.PHONE_NUM));
        // The cloud logs each code it sends, so this shows the request carried PHONE and got the
        // fixed CODE.
        assertTrue(cloud.log().toString(), cloud.log().contains("SMS code for " + PHONE + ": " + CloudStandIn.CODE));
        INSMSVerificationActivity verify = Robolectric.buildActivity(INSMSVerificationActivity.class, next).setup().get();
        // Checks for the grouped form of PHONE, not the raw digits.
        assertTrue(((TextView) verify.findViewById(R.id.tv_phone)).getText().toString().contains("138 0000 0001"));
    }

    @Test
    public void codeSignsInSavesSessionAndCloudDevicesThenOpensMain() throws Exception {
        cloud = CloudStandIn.start(ONE_DEVICE);
        INSMSVerificationActivity verify = enterCode(requestCode(PHONE), CloudStandIn.CODE);
        Intent next = AppFixture.nextStarted(verify, 10000);
        assertNotNull("a screen opened after sign-in", next);
        assertEquals(MainActivitySecondVer.class.getName(), next.getComponent().getClassName());

        // The token is whatever the cloud issued; the cloud's tokens map must link it back to
        // PHONE.
        String token = SharedPreferencesUtil.getPersistentData(verify, "token", "");
        assertTrue(new JSONObject(cloud.stateText()).getJSONObject("tokens").getString(token).equals(PHONE));
        assertEquals(PHONE, SharedPreferencesUtil.getPersistentData(verify, "phone", ""));
        // currentSN holds the seed's only serial.
        assertEquals("H1000001", SharedPreferencesUtil.getPersistentData(verify, "currentSN", ""));
        HSDeviceBean device = HSDeviceInfo.getDevice("H1000001");
        assertNotNull("the cloud's device is in the device table", device);
        // The MAC comes from the key the device has in the seed.
        assertEquals("AA:BB:CC:00:00:01", device.getMac());
        // The seed's user entry for PHONE must come back as the admin role.
        assertEquals(HSDeviceBean.ADMIN, device.getRole());
    }
}
