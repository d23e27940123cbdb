/*
 * Drives the app lock end to end under Robolectric. The main screen is started with a saved token
 * and device, and the mine tab's lock entry opens HSAppLockActivity. There the switch is turned
 * on, first with a mismatched password and then with a matching one. The main activity is then
 * cycled through stop and restart, which must start the lock screen again. That screen stays open
 * on a wrong password and on back, and finishes only on the password set earlier; the two phases
 * share state only through the persistent settings the first screen writes.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.finger.HSAppLockActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app lock, turned on from the mine tab with a password typed twice, asks for it when the app comes back. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Sets the text of the EditText found by id in the given lock screen; the cast throws
     * ClassCastException if the id names another kind of view.
     */
    private static void type(HSAppLockActivity lock, int id, String text) {
        ((EditText) lock.findViewById(id)).setText(text);
    }

    @Test
    public void theLockAsksOnReturnAndLetsInOnlyOnTheRightPassword() throws Exception {
        // Set before any activity is built, so every cloud call made while the main screen starts
        // goes to this local port rather than a configured server.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        // A saved token and a replaced current device put the main activity in the signed-in state
        // the mine tab needs.
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("H1000001");
        bean.setModel("H100");
        HSDeviceInfo.replaceDevice(bean);
        ActivityController<MainActivitySecondVer> app = Robolectric.buildActivity(MainActivitySecondVer.class).setup();
        MainActivitySecondVer main = app.get();
        // A condition that never holds makes waitFor simply let 500 ms pass so startup work can
        // settle; its result is ignored.
        AppFixture.waitFor(() -> false, 500);
        // With the lock off, startup must not have started any activity.
        assertNull("no lock while it is off", shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.mine).performClick();
        AppFixture.waitFor(() -> false, 500);

        main.findViewById(R.id.lock).performClick();
        // nextStarted waits up to 3000 ms for the click to start an activity.
        Intent next = AppFixture.nextStarted(main, 3000);
        assertEquals(HSAppLockActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HSAppLockActivity> settings = Robolectric.buildActivity(HSAppLockActivity.class, next).setup();
        HSAppLockActivity lock = settings.get();
        CompoundButton lockSwitch = lock.findViewById(R.id.switch_app_lock);
        assertFalse("off until the user turns it on", lockSwitch.isChecked());
        lockSwitch.performClick();
        // The two entries differ by one digit, so OK must toast password_not_the_same and leave
        // KEY_APP_LOCK false.
        type(lock, R.id.et_lock_pwd, "2580");
        type(lock, R.id.et_lock_pwd_again, "2581");
        lock.findViewById(R.id.btn_lock_ok).performClick();
        assertEquals(lock.getString(R.string.password_not_the_same), ShadowToast.getTextOfLatestToast());
        assertEquals("not on without its password", false, SharedPreferencesUtil.getPersistentData(lock, HSAppLockActivity.KEY_APP_LOCK, false));
        // Correcting only the second field to match the first is enough for OK to store
        // KEY_APP_LOCK as true.
        type(lock, R.id.et_lock_pwd_again, "2580");
        lock.findViewById(R.id.btn_lock_ok).performClick();
        assertEquals(true, SharedPreferencesUtil.getPersistentData(lock, HSAppLockActivity.KEY_APP_LOCK, false));
        // The settings screen is destroyed first, so the only lock screen checked below is the one
        // the main activity starts on return.
        settings.pause().stop().destroy();

        // the app goes to the background and comes back
        app.pause().stop();
        // Restart followed by resume is how a return from the background reaches the activity; the
        // lock must be started on this path.
        app.restart().resume();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals("the lock asks", HSAppLockActivity.class.getName(), next.getComponent().getClassName());
        HSAppLockActivity gate = Robolectric.buildActivity(HSAppLockActivity.class, next).setup().get();
        type(gate, R.id.et_lock_pwd, "1234");
        gate.findViewById(R.id.btn_lock_ok).performClick();
        assertEquals(gate.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse("a wrong password does not let in", gate.isFinishing());
        // Back must not finish the gate either, or the lock could be left without a password.
        gate.onBackPressed();
        assertFalse("nor does back", gate.isFinishing());
        type(gate, R.id.et_lock_pwd, "2580");
        gate.findViewById(R.id.btn_lock_ok).performClick();
        // Finishing is the only way the gate lets the user through to the main screen.
        assertTrue("the right one lets in", gate.isFinishing());
    }
}
