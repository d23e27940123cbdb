/*
 * Robolectric tests of family features kept by the cloud: the admin's user list and removing a
 * member, a member unbinding the device with an SMS code, an invited number signing in and
 * accepting, and the shared-content screen. Most tests start their own CloudStandIn from a state
 * built by Family, sign this phone in through Family.signedIn, drive the screens, then check both
 * the UI and the cloud's record through Family.device. tearDown closes the cloud only if one was
 * started. loadedList waits for the user list to fill and lays it out by hand so its rows exist as
 * child views.
 */
package com.selnelia.histor.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.intel.activity.IntelUserManagerActivity;

import android.content.Intent;
import android.widget.ListView;

import com.selnelia.histor.account.SignInTest;
import com.selnelia.histor.login.INAddDevActivity;
import com.selnelia.histor.login.INInviteDevListActivity;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.usershare.HSUserShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The family of the current device as the cloud keeps it. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * Stays null in sharedContentOpensOnAllShares, which starts no cloud, so tearDown checks it
     * first.
     */
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    /**
     * Casts and reads without a null check, so a missing view fails the test with an exception.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 10 seconds for the adapter to hold exactly rows items, then measures and lays
     * the list out at 1080 by 1920 pixels. RecyclerView creates row views during layout, so
     * getChildAt has rows to return only after this step.
     */
    static RecyclerView loadedList(IntelUserManagerActivity screen, int rows) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_user_list);
        assertTrue("the cloud's users are listed", AppFixture.waitFor(() -> list.getAdapter().getItemCount() == rows, 10000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void adminSeesFamilyAndRemovesMember() throws Exception {
        cloud = Family.cloud();
        Family.signedIn(Family.ADMIN, 1);
        IntelUserManagerActivity screen = Robolectric.buildActivity(IntelUserManagerActivity.class).setup().get();
        RecyclerView list = loadedList(screen, 4); // admin, "shared with" header, member, invitation
        // The admin's number is shown in groups of 3, 4 and 4 digits: "13800000001" shows as "138
        // 0000 0001".
        assertEquals("138 0000 0001", text(list.getChildAt(0), R.id.tv_admin));
        assertEquals("Grandma", text(list.getChildAt(2), R.id.user_name));
        // Only the form of the join date is checked (four-digit year, month, day, then "joined"),
        // not which day it is.
        assertTrue("the day the member joined", text(list.getChildAt(2), R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d joined"));
        assertEquals("Uncle", text(list.getChildAt(3), R.id.user_name));
        // The pending invitation shows its address-book name "Uncle" and the not-added status in
        // place of a join date.
        assertEquals(screen.getString(R.string.guest_not_added_status), text(list.getChildAt(3), R.id.tv_time));

        // Row 2 is the member; its delete button opens a confirmation dialog.
        list.getChildAt(2).findViewById(R.id.delete_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // Four rows drop to three once the cloud confirms the removal.
        assertTrue("the member's row goes", AppFixture.waitFor(() -> list.getAdapter().getItemCount() == 3, 10000));
        // The cloud now keeps only the admin as a user of the device.
        assertEquals(1, Family.device(cloud).getJSONArray("users").length());
    }

    @Test
    public void memberUnbindsDeviceWithSmsCode() throws Exception {
        // The cloud has the member's session signed in, and the device has the admin, the member
        // and no invitations.
        cloud = CloudStandIn.start(Family.state(Family.MEMBER,
                new JSONArray().put(Family.user(Family.ADMIN, 1)).put(Family.user(Family.MEMBER, 2)), new JSONArray()));
        // Role 2, so Family.signedIn stores the user name "guest".
        Family.signedIn(Family.MEMBER, 2);
        HSHardwareAndDeviceActivity settings = Robolectric.buildActivity(HSHardwareAndDeviceActivity.class).setup().get();
        // Unbinding first asks for confirmation.
        settings.findViewById(R.id.logout_current_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        Intent next = AppFixture.nextStarted(settings, 5000);
        assertNotNull("the code screen opened", next);
        INSMSVerificationActivity verify = Robolectric.buildActivity(INSMSVerificationActivity.class, next).setup().get();
        // The cloud logs the code it sends. The line for the member's number shows that opening
        // the screen requested it.
        assertTrue("opening it sent the code", AppFixture.waitFor(
                () -> cloud.log().contains("SMS code for " + Family.MEMBER + ": " + CloudStandIn.CODE), 10000));
        ((TextView) verify.findViewById(R.id.et_vn)).setText(CloudStandIn.CODE);

        // Typing the code is enough: no submit button is clicked before the next screen starts.
        Intent after = AppFixture.nextStarted(verify, 10000);
        assertNotNull(after);
        assertEquals(INAddDevActivity.class.getName(), after.getComponent().getClassName());
        // The cloud drops the member and keeps one user, and this phone forgets the device.
        assertEquals(1, Family.device(cloud).getJSONArray("users").length());
        assertNull("the device is gone from this phone", HSDeviceInfo.getDevice(Family.SN));
    }

    @Test
    public void invitedNumberSignsInAndAcceptsInvitation() throws Exception {
        cloud = CloudStandIn.start(Family.state(Family.ADMIN, new JSONArray().put(Family.user(Family.ADMIN, 1)),
                new JSONArray().put(new JSONObject().put("account", Family.INVITED).put("addressBookName", "Uncle")
                        .put("inviter", Family.ADMIN).put("createTime", 1700000000000L))));
        // Called before CURRENT_SN is cleared; its return value is not used.
        AppFixture.app();
        // With an empty CURRENT_SN this phone has no current device at sign-in.
        HSDeviceInfo.CURRENT_SN = "";
        // Uses SignInTest's helpers to request the code for the invited number and type it in.
        INSMSVerificationActivity verify = SignInTest.enterCode(SignInTest.requestCode(Family.INVITED), CloudStandIn.CODE);
        Intent next = AppFixture.nextStarted(verify, 10000);
        assertNotNull(next);
        assertEquals(INInviteDevListActivity.class.getName(), next.getComponent().getClassName());

        INInviteDevListActivity invites = Robolectric.buildActivity(INInviteDevListActivity.class, next).setup().get();
        ListView list = invites.findViewById(R.id.lv_invite_list);
        // Exactly one invitation is listed, and its text names the admin who sent it.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains(Family.ADMIN));
        // Taps row 0; the view and id arguments are not needed for the click to reach the list's
        // handler.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();

        Intent main = AppFixture.nextStarted(invites, 10000);
        assertNotNull(main);
        assertEquals(MainActivitySecondVer.class.getName(), main.getComponent().getClassName());
        // After accepting, this phone holds the device in the guest role and the cloud lists two
        // users.
        assertEquals(HSDeviceBean.GUEST, HSDeviceInfo.getDevice(Family.SN).getRole());
        assertEquals(2, Family.device(cloud).getJSONArray("users").length());
    }

    /** The shared-content screen opens on its list of all shares, its loading overlay gone. */
    @Test
    public void sharedContentOpensOnAllShares() throws Exception {
        // No cloud is started; the test checks only the state of the screen right after setup.
        HSUserShareActivity shares = Robolectric.buildActivity(HSUserShareActivity.class).setup().get();
        assertEquals(View.GONE, shares.findViewById(R.id.load_layout).getVisibility());
        assertEquals(View.VISIBLE, shares.findViewById(R.id.recycler_view).getVisibility());
    }
}
