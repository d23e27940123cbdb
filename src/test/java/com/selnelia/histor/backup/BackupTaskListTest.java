/*
 * Checks that a backup the device ran by itself is listed in the app's task manager. setUp starts
 * a device with the disks disk_a, disk_b and usb and signs in with the same password. The test
 * switches on the device's USB auto-backup through its REST config call and waits for the copy. It
 * then opens the task manager on its backup tab and reads the header and the single row's title,
 * state and date.
 */
package com.selnelia.histor.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** The device's disk backup tasks in the task manager's backup tab. */
@RunWith(RobolectricTestRunner.class)
public class BackupTaskListTest {
    private DeviceStandIn device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123", "disk_a", "disk_b", "usb");
        // The same password as the device was started with, so the sign-in and the token it yields
        // are valid.
        AppFixture.useDevice(device, "Admin123");
        app = AppFixture.app();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /** The device's own auto-backup of its USB disk (switched on at the device) runs to the end. */
    private void usbBackedUpOnDevice() throws Exception {
        // A 300-byte file on the usb disk; its copy is recognised by that exact length.
        Files.write(new File(device.disk("usb"), "trip.jpg").toPath(), new byte[300]);
        // Switches on the device's auto-backup for udisk_a, its usb disk, with status 1; the token
        // is URL-encoded because it goes in the query string.
        try (InputStream in = new URL(device.http() + "/rest/1.1/config?action=set_auto_backup&disk_type=udisk_a&status=1&access_token="
                + URLEncoder.encode(ToolUtils.getH100Token(), "UTF-8")).openStream()) {
            // Reading the whole body ensures the device has answered the request before the wait
            // begins.
            in.readAllBytes();
        }
        File copy = new File(device.disk("disk_a"), "Backup/[Backup]usb/trip.jpg");
        assertTrue("the device backed up", AppFixture.waitFor(() -> copy.length() == 300, 10000));
        // Allows a further 500 ms after the copy appears, before the app asks for the task list.
        AppFixture.waitFor(() -> false, 500);
    }

    @Test
    public void finishedDiskBackupIsListed() throws Exception {
        usbBackedUpOnDevice();

        // The show_task_fragent extra with the value backup opens the task manager on its backup
        // tab.
        HSTaskManagerActivity tasks = Robolectric.buildActivity(HSTaskManagerActivity.class,
                new Intent().putExtra("show_task_fragent", "backup")).setup().get();
        TextView header = tasks.findViewById(R.id.tv_header_name);
        RecyclerView rv = tasks.findViewById(R.id.rv_list);
        // Exactly one item is expected: the USB backup task.
        assertTrue(AppFixture.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1, 5000));
        // Measured with spec 0 and laid out in a 1000 by 2000 box, so the row's views exist to be
        // read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // The header is the backup label followed by the task count in brackets, here (1).
        assertEquals(app.getString(R.string.backup) + "(1)", header.getText().toString());
        TextView title = rv.getChildAt(0).findViewById(R.id.tv_from_to);
        TextView state = rv.getChildAt(0).findViewById(R.id.tv_task_process);
        TextView date = rv.getChildAt(0).findViewById(R.id.tv_date);
        // The title is the USB label followed by backup_to filled with the target folder name,
        // [Backup]usb.
        assertEquals(app.getString(R.string.usb_2) + app.getString(R.string.backup_to, "[Backup]usb"), title.getText().toString());
        // The state text is the backed_up string preceded by four spaces.
        assertEquals("    " + app.getString(R.string.backed_up), state.getText().toString());
        // The date must start with the task_recently_sys prefix followed by a year beginning 20;
        // the failure message shows the actual text.
        assertTrue(date.getText().toString(), date.getText().toString().startsWith(app.getString(R.string.task_recently_sys) + "20"));
    }
}
