/*
 * Robolectric tests that start the splash activity and check which screen it launches next. The
 * outcome depends on whether a session token and a saved device exist. nextStarted polls the
 * splash's shadow for a started Intent while idling the main looper, so delayed tasks and replies
 * posted back to it get processed between checks. app() grants the phone-state and storage
 * permissions and must run before any activity is built, so the permission checks made at startup
 * pass.
 */
package com.selnelia.histor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** The launcher's routing: splash, then the phone sign-in or, with a saved token and device, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs the main looper (and background replies posted to it) until an activity is started from {@code from}. */
    static Intent nextStarted(Activity from, long timeoutMs) throws InterruptedException {
        // The deadline is in wall-clock time: after timeoutMs the loop stops even if nothing was
        // started, and null is returned.
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // Advances the main looper by up to 500 ms of its clock, running tasks due in that
            // span; the short sleep gives background threads time to post their results before the
            // next check.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return next;
    }

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    @Test
    public void withoutTokenSplashGoesToPhoneSignIn() throws Exception {
        app();
        HSWelcomeActivity welcome = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
        Intent next = nextStarted(welcome, 5000);
        assertNotNull("the splash opened a screen", next);
        // Comparing class names, not Intents, makes a failure name the screen that opened.
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        // Building the sign-in screen from the returned Intent proves that this Intent can start
        // it and that its layout holds the phone field.
        INSMSPhoneNumActivity signIn = Robolectric.buildActivity(INSMSPhoneNumActivity.class, next).setup().get();
        assertNotNull(signIn.findViewById(R.id.et_phone));
    }

    @Test
    public void withTokenAndDeviceSplashGoesToMainTabs() throws Exception {
        // the cloud sync fails (nothing listens there), so the saved device list decides
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        Application app = app();
        // The main route needs both a token and a saved device; the other test has neither.
        SharedPreferencesUtil.setPersistentData(app, "token", "saved-session");
        HSDeviceBean device = new HSDeviceBean();
        device.setSn("H1000001");
        device.setModel("H100");
        HSDeviceInfo.replaceDevice(device);

        HSWelcomeActivity welcome = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
        // A longer timeout than in the sign-in case, because the failed cloud sync has to finish
        // before the splash decides.
        Intent next = nextStarted(welcome, 15000);
        assertNotNull("the splash opened a screen", next);
        assertEquals(MainActivitySecondVer.class.getName(), next.getComponent().getClassName());
        MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class, next).setup().get();
        // Runs pending main-looper work so the fragment set up during creation is attached before
        // the lookup.
        ShadowLooper.idleMainLooper();
        // A fragment in id_container shows that the main screen got as far as its tabs.
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.id_container));
    }
}
