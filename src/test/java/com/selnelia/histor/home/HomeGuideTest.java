/*
 * Checks the first-run guide that covers the home screen. On the first start of the main activity
 * the guide sits over home, and three taps take it off. After that the "guidePage" preference
 * reads false, and a second start shows no guide. The whole check runs inside one DeviceStandIn
 * session, which MainScreen.useDevice makes the current device.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The first-run guide over home shows once; going through its pages marks it seen. */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideTest {

    /**
     * The guide is a direct child of the window's content view, not of a fragment, so it is found
     * by the simple class name of each child. It returns null when no child matches, and the test
     * relies on that null to show the guide is gone.
     */
    private static View guide(MainActivitySecondVer main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getClass().getSimpleName().equals("GuideLayout")) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void guideShowsOnFirstHomeOnly() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer first = MainScreen.start();
            View guide = guide(first);
            assertNotNull("the guide covers home", guide);
            // Each ACTION_UP at (5,5) is a single event with zero down and event times and no meta
            // state. Idling the main looper after each tap lets the guide move to its next page
            // before the following tap.
            for (int page = 0; page < 3; page++) { // upload, transfers, more: a tap away from the highlight goes on
                guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
                ShadowLooper.idleMainLooper();
            }
            assertNull(guide(first));
            // getParam is given true as its default, so false here can only come from a value the
            // guide stored when it closed.
            assertEquals(false, SharedPreferencesUtil.getParam(HSApplication.mContext, "guidePage", true));

            // A new activity instance in the same process must read the stored flag and skip the
            // guide.
            MainActivitySecondVer again = MainScreen.start();
            assertNull(guide(again));
        }
    }
}
