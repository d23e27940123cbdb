/*
 * Tests the VIP page and sign-in against a CloudStandIn whose state is JSON with accounts, tokens
 * and trades. The static helpers signedIn, loadedVipPage and trades are shared with VipRulesTest.
 * Callers must call signedIn before loadedVipPage, because the page reads the token and phone that
 * signedIn stores. The tests check three things: a purchase opens a trade that stays at status 0
 * when WeChat is unavailable, a redemption code is refused, and signing in fetches membership.
 */
package com.selnelia.histor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.account.SignInTest;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Membership as the cloud keeps it; the stand-in never confirms a payment. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * PHONE is the key of the only account that signedIn seeds and the phone number
     * signInRefreshesMembership signs in with.
     */
    static final String PHONE = "13800000001";
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        HSApplication.setVipInfo(null);
        // The device serial is static too, so it is reset here so no value from another test
        // carries over.
        HSDeviceInfo.CURRENT_SN = "";
    }

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    /** The cloud with {@link #PHONE} signed in on this phone under session "saved-session". */
    static CloudStandIn signedIn() throws Exception {
        // The seeded state holds one account under PHONE with accountId 1, sets nextId to 2 for
        // the next account created, and maps the token "saved-session" to PHONE, so the cloud
        // treats that token as signed in.
        CloudStandIn cloud = CloudStandIn.start(new JSONObject()
                .put("accounts", new JSONObject().put(PHONE, new JSONObject().put("accountId", 1).put("nickName", "").put("headShot", "")))
                .put("nextId", 2).put("tokens", new JSONObject().put("saved-session", PHONE)).toString());
        // The app stores the same token and phone the cloud was seeded with, so the app starts
        // signed in without the SMS flow.
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "phone", PHONE);
        return cloud;
    }

    /**
     * setup() takes the activity through create, start and resume. The non-empty valid_time text
     * is the signal that the membership reply has arrived and been shown.
     */
    static HSVipActivity loadedVipPage() throws Exception {
        HSVipActivity vip = Robolectric.buildActivity(HSVipActivity.class).setup().get();
        TextView valid = vip.findViewById(R.id.valid_time);
        assertTrue("the membership state is shown", AppFixture.waitFor(() -> valid.getText().length() > 0, 10000));
        return vip;
    }

    static JSONObject trades(CloudStandIn cloud) throws Exception {
        // The whole state text is parsed again on every call, so each read sees the latest trades;
        // getJSONObject throws if "trades" is absent.
        return new JSONObject(cloud.stateText()).getJSONObject("trades");
    }

    @Test
    public void vipPageShowsNotMemberAndCardsAndPaymentNeverConfirmed() throws Exception {
        cloud = signedIn();
        HSVipActivity vip = loadedVipPage();
        assertEquals(vip.getString(R.string.not_active), ((TextView) vip.findViewById(R.id.valid_time)).getText().toString());
        // The recycler is expected to show two membership cards.
        assertEquals(2, ((RecyclerView) vip.findViewById(R.id.vip_recycle)).getAdapter().getItemCount());
        assertEquals(vip.getString(R.string.active_immediately), ((TextView) vip.findViewById(R.id.buy_button)).getText().toString());

        vip.findViewById(R.id.buy_button).performClick();
        assertTrue("a trade was opened", AppFixture.waitFor(() -> {
            try {
                return trades(cloud).length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The pay sheet appears only after the trade round trip, so the test waits up to 5000 ms
        // for a dialog.
        assertTrue("the pay sheet opened", AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("¥15", ((TextView) sheet.findViewById(R.id.pay_price)).getText().toString());
        // No WeChat is installed under Robolectric, so this click shows a notice dialog, which
        // becomes the latest dialog read next.
        sheet.findViewById(R.id.wechat_pay).performClick();
        // no WeChat on this phone: the app says so and starts no payment
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(vip.getString(R.string.wechat_unsupport), ((TextView) notice.findViewById(R.id.title)).getText().toString());
        AppFixture.waitFor(() -> false, 500);

        JSONObject trade = trades(cloud).getJSONObject(trades(cloud).keys().next());
        assertEquals(0, trade.getInt("tradeStatus"));
        // getNextStartedActivity returns null when the page started no activity, such as a success
        // page.
        assertNull("no purchase-success page", shadowOf(vip).getNextStartedActivity());
        assertEquals(vip.getString(R.string.not_active), ((TextView) vip.findViewById(R.id.valid_time)).getText().toString());
    }

    @Test
    public void redemptionCodeIsRefused() throws Exception {
        cloud = signedIn();
        HSVipActivity vip = loadedVipPage();
        vip.findViewById(R.id.redeem_code).performClick();
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertNotNull(next);
        HSRedemptionCodeActivity redeem = Robolectric.buildActivity(HSRedemptionCodeActivity.class, next).setup().get();
        ViewGroup boxes = redeem.findViewById(R.id.redeem_code_input);
        // Each child box gets the i-th character of the 8-character code, so this works for at
        // most 8 boxes; a ninth would go past the end of the string.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText("AB12CD34".substring(i, i + 1));
        }
        assertTrue(redeem.findViewById(R.id.redeem_btn).isEnabled());
        redeem.findViewById(R.id.redeem_btn).performClick();
        String refused = redeem.getString(R.string.redemtion_code_invalid);
        assertTrue("the refusal is shown", AppFixture.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull("no success page", shadowOf(redeem).getNextStartedActivity());
        // The full cloud log is the failure message, so a mismatch shows which request and reply
        // were recorded.
        assertTrue(cloud.log().toString(), cloud.log().contains("msgType 235 -> 404 redemption code invalid"));
    }

    @Test
    public void signInRefreshesMembership() throws Exception {
        // start() without state gives a cloud with no seeded account or token, so membership can
        // only arrive through the sign-in below.
        cloud = CloudStandIn.start();
        AppFixture.app();
        INSMSVerificationActivity verify = SignInTest.enterCode(SignInTest.requestCode(PHONE), CloudStandIn.CODE);
        // A started activity after verification marks sign-in as complete.
        assertNotNull(AppFixture.nextStarted(verify, 10000));
        // setUp cleared the vip info, so a non-null value can only come from a fetch made after
        // this sign-in.
        assertTrue("membership was asked for", AppFixture.waitFor(() -> HSApplication.getVipInfo() != null, 10000));
        assertEquals(0, HSApplication.getVipInfo().getVipType());
        assertEquals(0, HSApplication.getVipInfo().getVipStatus());
    }
}
