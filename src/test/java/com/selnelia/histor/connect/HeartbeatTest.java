package com.selnelia.histor.connect;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSNetErrorHelpActivity;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The heartbeat job keeps the LAN-connected device marked online, renewing an expired token, and marks it offline when it stops answering. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private HeartBeatJob job;
    private final List<Object> posted = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        posted.add(event);
    }

    @Subscribe
    public void onDeviceEvent(H100AllEventDetector.EventJson event) {
        posted.add(event);
    }

    @Before
    public void noCloud() {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
    }

    @After
    public void stopJob() {
        EventBus.getDefault().unregister(this);
        H100AllEventDetector.disconnect();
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

    /** With a screen of the app in front, a device that stops answering is reported offline (home's warning, a new search). */
    @Test
    public void aDeviceThatStopsAnsweringWhileTheAppIsInFrontIsReportedOffline() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
        }
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(HSNetErrorHelpActivity.class).setup();
        HSApplication.CONNECT_MODE = "sadp";
        job = Robolectric.setupService(HeartBeatJob.class);
        job.onStartJob(null);

        assertTrue("reported offline", AppFixture.waitFor(() -> posted.contains("h100_offline"), 8000));
    }

    /** The link's event stream reaches the device at its https address and delivers a disk change. */
    @Test
    public void theEventStreamDeliversADiskChangeOverHttps() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
            // where the LAN search puts the device's https address
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://127.0.0.1:" + device.httpsPort);
            EventBus.getDefault().register(this);
            H100AllEventDetector.connect();
            AppFixture.waitFor(() -> false, 4000); // the stream is open
            new File(device.disk("disk_a").getParentFile(), "usb").mkdirs();

            assertTrue("the change arrived", AppFixture.waitFor(
                    () -> posted.stream().anyMatch(e -> e instanceof H100AllEventDetector.EventJson), 10000));
        }
    }
}
