package com.selnelia.histor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.selnelia.histor.R;

import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.h100.permission.AccountManagerActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A8: the device refuses the access code the app holds: the app drops the session and asks to sign in again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {

    @Test
    public void tokenTheDeviceRefusesLeadsToSignInAgain() throws Exception {
        try (CloudStandIn cloud = CloudStandIn.start(); DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
            SharedPreferencesUtil.setPersistentData(AppFixture.app(), "phone", SignInTest.PHONE);
            SharedPreferencesUtil.setH100Param(AppFixture.app(), "h100AccessToken", "0123456789abcdef0123456789abcdef");

            AccountManagerActivity users = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
            Intent next = AppFixture.nextStarted(users, 10000);
            assertNotNull("a sign-in screen opened", next);
            assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(INSMSPhoneNumActivity.RELOGIN, next.getIntExtra("action", -1));
            assertEquals("", SharedPreferencesUtil.getPersistentData(users, "token", ""));

            INSMSPhoneNumActivity signIn = Robolectric.buildActivity(INSMSPhoneNumActivity.class, next).setup().get();
            assertEquals(SignInTest.PHONE, ((TextView) signIn.findViewById(R.id.et_phone)).getText().toString());
        }
    }
}
