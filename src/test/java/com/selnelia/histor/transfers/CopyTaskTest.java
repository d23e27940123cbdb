package com.selnelia.histor.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.HSTaskService;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A copy chosen in the file screens becomes a device task (1.1/task add_multi_task), listed with its state. */
@RunWith(RobolectricTestRunner.class)
public class CopyTaskTest {
    private DeviceStandIn device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
        app = AppFixture.app();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    @Test
    public void copyRunsOnDeviceAndShowsFinished() throws Exception {
        byte[] content = "quarterly report".getBytes();
        Files.write(new File(device.disk("disk_a"), "report.txt").toPath(), content);
        new File(device.disk("disk_a"), "Copies").mkdirs();

        HSTaskService.getH100InternalCopyManager().startCopy(device.serial, "h100", TransferTest.items("/drives/disk_a/report.txt", content.length),
                "/drives/disk_a/Copies", ToolUtils.getUUID(app), 100, "operate both");
        File copy = new File(device.disk("disk_a"), "Copies/report.txt");
        assertTrue("copied on the device", AppFixture.waitFor(() -> copy.length() == content.length, 10000));
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        AppFixture.waitFor(() -> false, 500);

        assertEquals(List.of("report.txt|" + app.getString(R.string.copy_or_move) + "  " + app.getString(R.string.finished)),
                TransferTest.taskRows());
    }
}
