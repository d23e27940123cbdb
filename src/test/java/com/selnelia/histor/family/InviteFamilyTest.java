/*
 * Robolectric tests for InviteFamilyUserActivity, which lists the phone's contacts and invites one
 * of them to the admin's device through the cloud. PhoneContacts serves the contact rows under the
 * contacts authority. inviteScreen installs it, signs in as admin through Family.signedIn, builds
 * the screen and waits until every row is listed; inviteFirst then taps invite on the first
 * contact. Each test starts a CloudStandIn with the invitations it needs and checks the cloud's
 * log and state, the dialogs and toasts, or the Intent that was started; tearDown closes the
 * cloud.
 */
package com.selnelia.histor.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.intel.activity.InviteFamilyUserActivity;
import com.selnelia.intel.helper.ContactsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin invites a family member picked from the phone's contacts; the SMS after it; numbers refused. */
@RunWith(RobolectricTestRunner.class)
public class InviteFamilyTest {
    /**
     * Same digits as "138 0000 0004" in adminInvitesContact, where the spaced form must reach the
     * cloud as this plain number.
     */
    static final String FRIEND = "13800000004";
    /**
     * Started by each test and closed in tearDown when set.
     */
    private CloudStandIn cloud;

    /** The phone's address book: one number a row (contact id, name, number). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so that inviteScreen can set it before Robolectric creates the provider. Each row
         * must have as many values as the projection the screen asks for, or MatrixCursor.addRow
         * throws.
         */
        static Object[][] rows = {};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; it holds no other state.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query returns every row, whatever the uri, selection or sort order, using the
            // caller's projection as the column names.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing and return empty values; the tests only read
            // contacts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    /** The invite screen of the admin's device, its contact list loaded from {@code rows}. */
    static InviteFamilyUserActivity inviteScreen(Object[][] rows) throws Exception {
        // Rows are set before the provider is registered and the screen is built, because the
        // screen loads contacts when it is created.
        PhoneContacts.rows = rows;
        // Registers PhoneContacts under ContactsContract.AUTHORITY so contact queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Family.signedIn(Family.ADMIN, 1);
        InviteFamilyUserActivity screen = Robolectric.buildActivity(InviteFamilyUserActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_contacts);
        // Waits up to 5 seconds until the adapter has one entry per row.
        assertTrue("the contacts are listed", AppFixture.waitFor(() -> list.getAdapter().getCount() == rows.length, 5000));
        return screen;
    }

    /** Taps "invite" on the first contact of the screen's list. */
    static void inviteFirst(InviteFamilyUserActivity screen) {
        ListView list = screen.findViewById(R.id.lv_contacts);
        // getView builds the first row directly from the adapter, so this works without laying the
        // list out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_contacts_invite).performClick();
    }

    static JSONArray onlyAdmin() throws Exception {
        // A user list holding only the admin, in role 1.
        return new JSONArray().put(Family.user(Family.ADMIN, 1));
    }

    @Test
    public void adminInvitesContact() throws Exception {
        cloud = CloudStandIn.start(Family.state(Family.ADMIN, onlyAdmin(), new JSONArray()));
        // The contact's number is stored with spaces, as an address book may hold it.
        inviteFirst(inviteScreen(new Object[][]{{7, "Aunt May", "138 0000 0004"}}));
        assertTrue("the number is checked and the invite dialog opens",
                AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // The status text inside the invite dialog sends the invitation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite_status).performClick();

        // The cloud logs a line starting with the plain number, which shows the spaces were
        // removed before sending.
        assertTrue("the cloud records the invitation", AppFixture.waitFor(
                () -> cloud.log().stream().anyMatch(l -> l.startsWith("invitation to " + FRIEND)), 10000));
        JSONObject invite = Family.device(cloud).getJSONArray("invites").getJSONObject(0);
        assertEquals(FRIEND, invite.getString("account"));
        // The invitation keeps the contact's address-book name.
        assertEquals("Aunt May", invite.getString("addressBookName"));
    }

    @Test
    public void afterInvitingSmsTellsTheContact() throws Exception {
        cloud = CloudStandIn.start(Family.state(Family.ADMIN, onlyAdmin(), new JSONArray()));
        InviteFamilyUserActivity screen = inviteScreen(new Object[][]{{7, "Aunt May", FRIEND}});
        inviteFirst(screen);
        assertTrue(AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite_status);
        status.performClick();
        // The status text changes to invite_family_status3 once the cloud has replied.
        assertTrue("the invitation is sent", AppFixture.waitFor(
                () -> status.getText().toString().equals(screen.getString(R.string.invite_family_status3)), 10000));

        // A second tap on the status opens a popup window, whose llsms entry starts the SMS app.
        status.performClick();
        shadowOf(AppFixture.app()).getLatestPopupWindow().getContentView().findViewById(R.id.llsms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The SMS Intent is a SENDTO to the friend's number, with a body that contains the number.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + FRIEND, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(FRIEND));
    }

    @Test
    public void closingTheDialogBeforeTheReplyKeepsTheScreen() throws Exception {
        cloud = CloudStandIn.start(Family.state(Family.ADMIN, onlyAdmin(), new JSONArray()));
        InviteFamilyUserActivity screen = inviteScreen(new Object[][]{{7, "Aunt May", FRIEND}});
        inviteFirst(screen);
        assertTrue(AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // The helper's list size before sending; its growth later is the sign that the reply was
        // handled.
        int invited = ContactsHelper.getInstance().getUserList().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite_status).performClick();
        // Closes the dialog right after sending, before the cloud's reply can arrive.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_invite).performClick();
        assertTrue("the reply is handled", AppFixture.waitFor(
                () -> ContactsHelper.getInstance().getUserList().size() > invited, 10000));
        // A fixed half-second pause, since the condition is false, so that work following the
        // reply can run before the crash check.
        AppFixture.waitFor(() -> false, 500);
        // Crash reports are files starting with "CRASH_" in FileUtil.LOG_PATH. A null list, which
        // means the directory is missing, or an empty list means no crash was recorded.
        String[] crashes = new File(FileUtil.LOG_PATH).list((d, n) -> n.startsWith("CRASH_"));
        assertTrue("the app did not crash", crashes == null || crashes.length == 0);
    }

    @Test
    public void numberAlreadyInvitedIsRefused() throws Exception {
        // The cloud already holds an invitation to FRIEND from the admin.
        cloud = CloudStandIn.start(Family.state(Family.ADMIN, onlyAdmin(), new JSONArray().put(new JSONObject()
                .put("account", FRIEND).put("addressBookName", "").put("inviter", Family.ADMIN).put("createTime", 1700000000000L))));
        InviteFamilyUserActivity screen = inviteScreen(new Object[][]{{7, "Aunt May", FRIEND}});
        inviteFirst(screen);
        assertTrue("the refusal is shown", AppFixture.waitFor(
                () -> screen.getString(R.string.invite_tip3).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refusal comes before any dialog opens.
        assertNull("no invite dialog", ShadowDialog.getLatestDialog());
        // The cloud still has just the one existing invitation, so nothing was added.
        assertEquals(1, Family.device(cloud).getJSONArray("invites").length());
    }

    @Test
    public void landlineIsNotSentToTheCloud() throws Exception {
        cloud = CloudStandIn.start(Family.state(Family.ADMIN, onlyAdmin(), new JSONArray()));
        // The contact's number is a landline, not a mobile number.
        InviteFamilyUserActivity screen = inviteScreen(new Object[][]{{8, "Office", "010 6000 0000"}});
        inviteFirst(screen);
        // The toast is checked right after the tap, with no wait, so it is shown before any
        // network call.
        assertEquals(screen.getString(R.string.invite_tip2), ShadowToast.getTextOfLatestToast());
        // Gives any request that was wrongly sent half a second to reach the cloud before its log
        // is checked.
        Thread.sleep(500);
        // No log line starting with "msgType 211" means the number was never sent to the cloud.
        assertTrue(cloud.log().stream().noneMatch(l -> l.startsWith("msgType 211")));
    }
}
