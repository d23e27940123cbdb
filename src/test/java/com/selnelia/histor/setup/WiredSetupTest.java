/*
 * Checks that the wired set-up search, run with nothing answering on the LAN, ends on
 * HSWiredConfigureFailActivity. The test saves the device as current, sets up the phone's Wi-Fi
 * with AddDeviceTest.onWifiWith, and then clears the sadp.host property. noLan clears sadp.host
 * and sadp.port after each test so no LAN address carries into the next test.
 */
package com.selnelia.histor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.h100.HSWiredConfigureActivity;
import com.selnelia.histor.ui.activities.h100.HSWiredConfigureFailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wired set-up step searches the LAN for the device, then opens the admin-password page or the failure page. */
@RunWith(RobolectricTestRunner.class)
public class WiredSetupTest {

    @After
    public void noLan() {
        System.clearProperty("sadp.host");
        System.clearProperty("sadp.port");
    }

    @Test
    public void noAnswerLeadsToTheFailurePage() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(null)) {
            DeviceSignInTest.addedDevice(device);
            AddDeviceTest.onWifiWith(device);
            // Cleared after onWifiWith, so the search runs with no host to reach whatever that
            // call set.
            System.clearProperty("sadp.host"); // the LAN search reaches nothing
            HSWiredConfigureActivity search = Robolectric.buildActivity(HSWiredConfigureActivity.class).setup().get();

            // The search page starts the next screen itself once set up; nextStarted waits up to
            // 5000 ms for it.
            Intent next = AppFixture.nextStarted(search, 5000);
            assertNotNull(next);
            assertEquals(HSWiredConfigureFailActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
