package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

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

/** M13: the app lock entry of the mine tab keeps its switch in the app's saved settings. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void appLockSwitchIsKeptAndShownAgain() throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("H1000001");
        bean.setModel("H100");
        HSDeviceInfo.replaceDevice(bean);
        MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
        AppFixture.waitFor(() -> false, 500);
        main.findViewById(R.id.mine).performClick();
        AppFixture.waitFor(() -> false, 500);
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.lock).performClick();
        Intent next = AppFixture.nextStarted(main, 3000);
        assertEquals(HSAppLockActivity.class.getName(), next.getComponent().getClassName());
        HSAppLockActivity lock = Robolectric.buildActivity(HSAppLockActivity.class, next).setup().get();
        CompoundButton lockSwitch = lock.findViewById(R.id.switch_app_lock);
        assertFalse("off until the user turns it on", lockSwitch.isChecked());
        lockSwitch.performClick();
        assertEquals(true, SharedPreferencesUtil.getPersistentData(lock, HSAppLockActivity.KEY_APP_LOCK, false));

        HSAppLockActivity again = Robolectric.buildActivity(HSAppLockActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_app_lock)).isChecked());
    }
}
