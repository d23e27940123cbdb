/*
 * Writes a 4096-byte file into the device's disk_a folder, queues it through
 * HSH100DBTransferDownloadManager.saveData and checks that the phone's copy matches byte for byte.
 * setUp starts a device with password Admin123 and signs the app in to it through
 * AppFixture.useDevice. tearDown closes the device process.
 */
package com.selnelia.histor.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** A binary device file comes down through the app's download queue unchanged. */
@RunWith(RobolectricTestRunner.class)
public class BinaryDownloadTest {
    private DeviceStandIn device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
        app = AppFixture.app();
        // Registers external storage with 1 << 20 = 1,048,576 blocks, 524,288 of them free and
        // available, so a free-space check sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    @Test
    public void photoBytesArriveUnchanged() throws Exception {
        // Byte i is i cast to byte, so 0..127 then -128..-1 repeat 16 times over 4096 bytes, and
        // every byte value appears.
        byte[] photo = new byte[4096];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        Files.write(new File(device.disk("disk_a"), "photo.jpg").toPath(), photo);
        File saveDir = new File(app.getExternalFilesDir(null), "Download");
        saveDir.mkdirs();

        // The device path /drives/disk_a/photo.jpg names the file just written into disk_a; the
        // save folder is passed with a trailing slash.
        new HSH100DBTransferDownloadManager().saveData(app, TransferTest.items("/drives/disk_a/photo.jpg", photo.length), saveDir.getPath() + "/");
        File onPhone = new File(saveDir, "photo.jpg");
        // Waits up to 15 s for the file to appear, then reads it in full for the comparison.
        assertTrue("downloaded", AppFixture.waitFor(onPhone::exists, 15000));
        assertArrayEquals(photo, Files.readAllBytes(onPhone.toPath()));
    }
}
