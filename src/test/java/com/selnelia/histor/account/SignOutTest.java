/*
 * Robolectric test of signing out. It saves a token, phone, current serial and one admin device,
 * as a signed-in phone would hold them. It then taps sign-out on the IntelUserManagerActivity
 * screen and confirms the dialog. Finally it expects the number screen to open and the token,
 * phone and device to be gone.
 */
package com.selnelia.histor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.selnelia.histor.R;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.intel.activity.IntelUserManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing out of the cloud account on this phone. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    /**
     * Closed in tearDown, which also runs when the test fails.
     */
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    @Test
    public void signOutForgetsSessionPhoneAndDeviceThenOpensSignIn() throws Exception {
        cloud = CloudStandIn.start();
        // Stored in the same preferences that sign-in writes, so sign-out has something to clear.
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "phone", SignInTest.PHONE);
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "currentSN", "H1000001");
        // The static current serial is set to match the saved one.
        HSDeviceInfo.CURRENT_SN = "H1000001";
        HSDeviceBean device = new HSDeviceBean();
        device.setSn("H1000001");
        device.setMac("AA:BB:CC:00:00:01");
        device.setModel("FamilyCloudH100");
        device.setRole(HSDeviceBean.ADMIN);
        device.setIsLogin(1);
        HSDeviceInfo.replaceDevice(device);

        IntelUserManagerActivity account = Robolectric.buildActivity(IntelUserManagerActivity.class).setup().get();
        account.findViewById(R.id.logout_current_device).performClick();
        // The confirm dialog is the latest one shown; tapping its positive button starts the
        // sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();

        // Polls up to 5 s; null would mean sign-out opened no screen.
        Intent next = AppFixture.nextStarted(account, 5000);
        assertNotNull(next);
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPreferencesUtil.getPersistentData(account, "token", ""));
        assertEquals("", SharedPreferencesUtil.getPersistentData(account, "phone", ""));
        // The device row is removed from the table, not just deselected.
        assertNull(HSDeviceInfo.getDevice("H1000001"));
    }
}
