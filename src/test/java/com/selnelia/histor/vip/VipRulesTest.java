/*
 * Runs two membership rules against a CloudStandIn that VipTest.signedIn starts with one signed-in
 * account. The free-claim test opens the member-benefits prompt on a loaded VIP page and clicks
 * claim. It then checks that the one trade the cloud opened stays at status 0, the prompt stays up
 * and the vip type is still 0. The session test swaps the saved token for one the cloud does not
 * know, then checks that buying opens INSMSPhoneNumActivity and opens no trade.
 */
package com.selnelia.histor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.ui.view.HSGetMemberBenefitsDialog;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The free claim and the session rule of buying: an unconfirmed free claim stays unclaimed; a session the cloud dropped sends to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {
    /**
     * Each test assigns this cloud and tearDown closes it. It stays null if a test fails before
     * starting the cloud, hence the null check.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        // The vip info lives in static HSApplication state across tests, so it is cleared here so
        // each test sees only the membership its own page load fetched.
        HSApplication.setVipInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    @Test
    public void freeClaimTheCloudDoesNotConfirmLeavesPromptOpen() throws Exception {
        cloud = VipTest.signedIn();
        HSVipActivity host = VipTest.loadedVipPage();
        HSGetMemberBenefitsDialog prompt = new HSGetMemberBenefitsDialog(host, true);
        prompt.show();
        prompt.findViewById(R.id.get).performClick();
        // The trades read throws while the cloud state is not readable yet; returning false keeps
        // waitFor polling for up to 10000 ms instead of failing.
        assertTrue("a trade was opened", AppFixture.waitFor(() -> {
            try {
                return VipTest.trades(cloud).length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // A condition that is never true makes waitFor a plain 500 ms pause, giving any late grant
        // time to land before the asserts.
        AppFixture.waitFor(() -> false, 500);
        JSONObject trades = VipTest.trades(cloud);
        // Exactly one trade exists at this point, so the first key is that trade.
        assertEquals(0, trades.getJSONObject(trades.keys().next()).getInt("tradeStatus"));
        assertTrue("nothing was granted, the prompt stays", prompt.isShowing());
        assertEquals(0, HSApplication.getVipInfo().getVipType());
    }

    @Test
    public void buyingWithSessionTheCloudDroppedSendsToSignIn() throws Exception {
        cloud = VipTest.signedIn();
        HSVipActivity vip = VipTest.loadedVipPage();
        // The page has already loaded under "saved-session"; signedIn maps only that token in the
        // cloud, so the buy click now carries a session the cloud rejects.
        SharedPreferencesUtil.setPersistentData(vip, "token", "expired-session");
        vip.findViewById(R.id.buy_button).performClick();
        Intent next = AppFixture.nextStarted(vip, 10000);
        assertNotNull(next);
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        // A count of zero shows the rejection happens before any trade is opened.
        assertEquals(0, VipTest.trades(cloud).length());
    }
}
