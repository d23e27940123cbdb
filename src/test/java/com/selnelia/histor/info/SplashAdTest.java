/*
 * Checks the welcome screen's splash advertisement on Robolectric, with the phone set to
 * Simplified Chinese. The first test lets one welcome screen fetch an ad list from the JSON passed
 * to CloudStandIn.start. It waits until the "LocalAdListBean" preference holds that ad as JSON
 * with a saved picture, then builds a second welcome screen that shows the ad, counts down and
 * opens the ad's target on tap. The other tests fill or check that preference directly: a cloud
 * answer with no ad must empty it, and an ad stored beforehand must show, with Skip leading to
 * INSMSPhoneNumActivity.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.LocaleList;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSAdBean;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** The splash screen's advertisement, asked from the cloud and shown from the cache on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * Captured when the test instance is built, before any test changes the locale, so tearDown
     * can put the default back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Both the Java default and the Android LocaleList default are reset, because
        // mainlandPhone changes both and they are process-wide.
        Locale.setDefault(locale);
        LocaleList.setDefault(new LocaleList(locale));
    }

    /** A phone set to mainland Chinese, where the splash shows an ad it has cached. */
    private void mainlandPhone() {
        // The application is set up first, and the locale is switched after it.
        AppFixture.app();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        LocaleList.setDefault(new LocaleList(Locale.SIMPLIFIED_CHINESE));
    }

    @Test
    public void theCloudsAdIsCachedThenShownWithItsCountdownAndOpensOnTap() throws Exception {
        mainlandPhone();
        // Four known bytes give the picture a known length, which is checked later against the
        // copy saved on the phone.
        File picture = File.createTempFile("splash", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        // The ad list names this temporary file as the picture and gives the target URL that the
        // tap must open later.
        try (CloudStandIn cloud = CloudStandIn.start("{\"ads\": [{\"file\": \"" + picture.getPath()
                + "\", \"targetUrl\": \"http://127.0.0.1:9/offer\"}]}")) {
            HSWelcomeActivity first = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
            // This first start finds no cache, so it hides the ad and only gets the list; the ad
            // shows from the cache on the next start.
            assertEquals("nothing cached yet: no ad", View.GONE, first.findViewById(R.id.rl_ad).getVisibility());
            // Polls for up to 10000 ms until the preference differs from its empty default,
            // because the cached value appears only after setup has returned.
            assertTrue("the ad is cached", AppFixture.waitFor(
                    () -> !"".equals(SharedPreferencesUtil.getParam(first, "LocalAdListBean", "")), 10000));
            HSAdBean.DataBean.AdvertListBean ad = new Gson().fromJson(
                    SharedPreferencesUtil.getParam(first, "LocalAdListBean", ""), HSAdBean.DataBean.AdvertListBean.class);
            // A length of 4 matches the four bytes written above, so the whole picture was saved.
            assertEquals("its picture is saved on the phone", 4, new File(ad.getLocalPath()).length());

            // A second start reads the cache that the first one filled, so this screen must show
            // the ad.
            HSWelcomeActivity splash = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_ad).getVisibility());
            assertCountsDown(splash, (TextView) splash.findViewById(R.id.tv_skip));
            splash.findViewById(R.id.img_ad).performClick();
            // Waits up to 5000 ms for the started activity; its data must be the ad's targetUrl.
            Intent opened = AppFixture.nextStarted(splash, 5000);
            assertNotNull(opened);
            assertEquals("http://127.0.0.1:9/offer", String.valueOf(opened.getData()));
        }
    }

    @Test
    public void withNoAdInTheCloudTheCachedOneIsDropped() throws Exception {
        mainlandPhone();
        // An old ad is stored beforehand; the cloud answer below, which carries no ad, must clear
        // it.
        SharedPreferencesUtil.setParam(AppFixture.app(), "LocalAdListBean", "{\"targetUrl\": \"http://127.0.0.1:9/old\"}");
        try (CloudStandIn cloud = CloudStandIn.start()) {
            HSWelcomeActivity splash = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
            // The "none" default tells a missing key apart from one emptied to "", so only the
            // emptied value passes.
            assertTrue(AppFixture.waitFor(() -> "".equals(SharedPreferencesUtil.getParam(splash, "LocalAdListBean", "none")), 10000));
        }
    }

    @Test
    public void anAdCachedBeforeIsShownOnceAndSkipGoesOn() throws Exception {
        mainlandPhone();
        // Only the target URL is set, and the bean is stored as Gson JSON, the same form the first
        // test reads back.
        HSAdBean.DataBean.AdvertListBean ad = new HSAdBean.DataBean.AdvertListBean();
        ad.setTargetUrl("http://127.0.0.1:9/ad");
        SharedPreferencesUtil.setParam(AppFixture.app(), "LocalAdListBean", new Gson().toJson(ad));
        HSWelcomeActivity splash = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_ad).getVisibility());
        TextView skip = splash.findViewById(R.id.tv_skip);
        assertCountsDown(splash, skip);
        // Skip leaves the splash before the countdown ends; the next screen must be the
        // phone-number sign-in screen.
        skip.performClick();
        Intent next = AppFixture.nextStarted(splash, 5000);
        assertNotNull(next);
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The countdown starts at 3 s on a real-time timer: a slow start may have ticked already. */
    private static void assertCountsDown(HSWelcomeActivity splash, TextView skip) {
        String text = skip.getText().toString();
        // Pattern.quote keeps the label literal, and one digit from 1 to 3 is accepted: with a
        // label L, "L 3s" or "L 1s" passes, while "L 0s" or "L 4s" fails.
        assertTrue(text, text.matches(java.util.regex.Pattern.quote(splash.getString(R.string.operation_jump)) + " [123]s"));
    }
}
