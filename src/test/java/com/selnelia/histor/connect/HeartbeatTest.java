package com.selnelia.histor.connect;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B8: the heartbeat job keeps the LAN-connected device marked online, renewing an expired token, and marks it offline when it stops answering. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private HeartBeatJob job;

    @Before
    public void noCloud() {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
    }

    @After
    public void stopJob() {
        if (job != null) {
            job.onStopJob(null);
        }
    }

    private HeartBeatJob startJob() {
        HSApplication.CONNECT_MODE = "sadp";
        HSApplication.isForeground = false;
        job = Robolectric.setupService(HeartBeatJob.class);
        job.onStartJob(null);
        return job;
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheDeviceStaysOnline() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            Application app = AppFixture.app();
            AppFixture.useDevice(device, "secret1");
            SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "expired");
            SharedPreferencesUtil.setH100Param(app, "isOnline", false);
            HSApplication.isNeedRefreshToken = true; // as the home screen sets it when it shows

            startJob();

            assertTrue("online again", AppFixture.waitFor(
                    () -> (boolean) SharedPreferencesUtil.getH100Param(app, "isOnline", false), 5000));
            // the link's event connection, refused for the expired token, signs in again with the saved password
            assertTrue("a new token was fetched", AppFixture.waitFor(
                    () -> !"expired".equals(SharedPreferencesUtil.getH100Param(app, "h100AccessToken", "")), 5000));
        }
    }

    @Test
    public void aDeviceThatStopsAnsweringIsMarkedOffline() throws Exception {
        Application app = AppFixture.app();
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
        }
        startJob();

        assertTrue("marked offline", AppFixture.waitFor(
                () -> !(boolean) SharedPreferencesUtil.getH100Param(app, "isOnline", true), 8000));
        assertTrue(job.suspendFlag);
    }
}
