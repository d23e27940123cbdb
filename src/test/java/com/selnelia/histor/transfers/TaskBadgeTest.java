/*
 * Checks the home screen's TaskStatusView badge against a device started in setUp and closed in
 * tearDown. setUp gives the device bean a MAC and hands it back to HSDeviceInfo, sets the
 * histor.cloud.url system property, and registers storage figures for external storage. The test
 * queues a download of a device path that has no file behind it, waits for the badge dot to turn
 * visible with the red_circle drawable, then taps the badge and expects HSTaskManagerActivity to
 * start.
 */
package com.selnelia.histor.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.view.TaskStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The home screen's transfer badge follows the transfers and opens the task manager. */
@RunWith(RobolectricTestRunner.class)
public class TaskBadgeTest {
    /**
     * Shared by setUp and tearDown, so each test's device is closed after it.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        HSDeviceBean bean = AppFixture.useDevice(device, "Admin123");
        bean.setMac("aa-bb-cc-dd-ee-ff"); // as the cloud's device list gives it
        HSDeviceInfo.replaceDevice(bean);
        // A system property lasts for the whole JVM, so tearDown clears it to keep it out of later
        // tests.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        // Reports 1 << 20 (1048576) blocks for external storage, with 1 << 19 (524288) free and
        // available, so half the space counts as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("histor.cloud.url");
        device.close();
    }

    @Test
    public void failedDownloadTurnsBadgeRedAndBadgeOpensTasks() throws Exception {
        MainActivitySecondVer home = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
        // A condition that is never true makes this a fixed 1000 ms pause before the badge is
        // read.
        AppFixture.waitFor(() -> false, 1000);
        TaskStatusView badge = home.findViewById(R.id.task_manager);
        ImageView dot = badge.findViewById(R.id.circle);
        // INVISIBLE rather than GONE is the state expected while there are no transfers.
        assertEquals("no transfers: no dot", View.INVISIBLE, dot.getVisibility());

        File saveDir = new File(AppFixture.app().getExternalFilesDir(null), "Download");
        saveDir.mkdirs();
        // No gone.mp4 is written to disk_a, so this download is expected to fail. The size 100
        // only fills the item.
        new HSH100DBTransferDownloadManager().saveData(home, TransferTest.items("/drives/disk_a/gone.mp4", 100), saveDir.getPath() + "/");
        // getCreatedFromResId identifies the drawable by resource id, so any dot other than
        // red_circle fails the wait.
        assertTrue("the failed download shows", AppFixture.waitFor(() -> dot.getVisibility() == View.VISIBLE
                && shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.red_circle, 10000));

        // The click goes to the badge's inner task view, not to the badge itself.
        badge.getTaskView().performClick();
        Intent next = AppFixture.nextStarted(home, 2000);
        assertNotNull(next);
        assertEquals(HSTaskManagerActivity.class.getName(), next.getComponent().getClassName());
    }
}
