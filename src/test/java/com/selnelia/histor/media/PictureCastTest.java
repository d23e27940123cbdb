/*
 * Casts b.jpg from the image viewer to the device's HDMI screen, then steps to the next picture
 * from HSScreencastHdmiPicActivity. Three pictures are written to disk_a so that b.jpg has a next
 * one, c.jpg. The device's state text is checked for the picture it shows, first right after the
 * remote screen's intent arrives and then polled for up to 5000 ms after the next tap.
 */
package com.selnelia.histor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.activities.HSScreencastHdmiPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** A picture of the image viewer cast to the TV on the device's HDMI port, then the next one from the cast remote. */
@RunWith(RobolectricTestRunner.class)
public class PictureCastTest {

    @Test
    public void castPictureThenStepToTheNext() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("Admin123")) {
            for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
                Files.write(new File(device.disk("disk_a"), name).toPath(), new byte[]{1, 2, 3});
            }
            AppFixture.useDevice(device, "Admin123");
            VideoPlayerTest.onWifi();
            Intent open = VideoPlayerTest.tapInFileList("b.jpg");
            HSImageDetailActivity viewer = Robolectric.buildActivity(HSImageDetailActivity.class, open).setup().get();
            // The cast button opens a dialog, and its HDMI entry starts the cast.
            viewer.findViewById(R.id.imgCast).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cast_hdmi).performClick();
            // Waits up to 5000 ms for the remote's intent, which is then built into the remote
            // screen.
            Intent remote = AppFixture.nextStarted(viewer, 5000);
            assertEquals(HSScreencastHdmiPicActivity.class.getName(), remote.getComponent().getClassName());
            assertTrue(device.stateText().contains("\"showing\": \"/drives/disk_a/b.jpg\""));

            HSScreencastHdmiPicActivity cast = Robolectric.buildActivity(HSScreencastHdmiPicActivity.class, remote).setup().get();
            cast.findViewById(R.id.iv_next).performClick();
            // Runs the work the tap posted, then the device state is polled for c.jpg.
            ShadowLooper.idleMainLooper();
            assertTrue(device.stateText(), AppFixture.waitFor(() -> device.stateText().contains("\"showing\": \"/drives/disk_a/c.jpg\""), 5000));
        }
    }
}
