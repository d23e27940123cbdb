/*
 * Runs the duplicate-file finder against files written straight into a disk folder of a
 * DeviceStandIn. setUp registers the device with a MAC and resets HSFileFinderManager, so no
 * result from an earlier device carries over. Each test builds HSDuplicateFileFinderActivity and
 * waits on finished(). It then reads the state label, the file list and the empty note. One test
 * reaches the page from the mine tab, ticks and deletes a copy, and then checks both the disk and
 * its .recycle folder.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The duplicate-file check lists the device's equal files and sends the ticked ones to its recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateFileFinderTest {
    private DeviceStandIn device;
    private HSDuplicateFileFinderActivity page;

    @Before
    public void setUp() throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        device = DeviceStandIn.start("Admin1234");
        HSDeviceBean bean = AppFixture.useDevice(device, "Admin1234");
        bean.setMac("AA:BB:CC:00:00:01"); // the cloud's id of the device
        HSDeviceInfo.replaceDevice(bean);
        HSFileFinderManager.getInstance().recoverDefault(); // a fresh device, as after a device switch
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * Writes UTF-8 content under disk_a and creates parent folders, so nested paths such as
     * Backup/ work; files with equal content are the duplicates the finder must find.
     */
    private void put(String path, String content) throws Exception {
        File f = new File(device.disk("disk_a"), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private String state() {
        return ((TextView) page.findViewById(R.id.tv_find_state)).getText().toString();
    }

    /**
     * Requires both an idle manager and a label past its checking text, so the state read
     * afterwards is a final result.
     */
    private boolean finished() {
        return !HSFileFinderManager.getInstance().isFinding() && !page.getString(R.string.checking).equals(state());
    }

    @Test
    public void duplicatesAreListedAndTheTickedOneGoesToTheRecycleBin() throws Exception {
        // Two files share content across folders and the third differs, so exactly one group of
        // two rows is expected.
        put("holiday.jpg", "the same picture");
        put("Backup/holiday (copy).jpg", "the same picture");
        put("notes.txt", "something else");
        MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
        AppFixture.waitFor(() -> false, 500);
        main.findViewById(R.id.mine).performClick();
        AppFixture.waitFor(() -> false, 500);
        // Clearing earlier starts makes nextStarted return the activity the file_find click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.file_find).performClick();
        Intent next = AppFixture.nextStarted(main, 3000);
        assertEquals(HSDuplicateFileFinderActivity.class.getName(), next.getComponent().getClassName());

        page = Robolectric.buildActivity(HSDuplicateFileFinderActivity.class, next).setup().get();
        assertTrue("the check ends", AppFixture.waitFor(this::finished, 15000));
        assertEquals(page.getString(R.string.duplicate_group_count, 1), state());
        ListView files = page.findViewById(R.id.lv_duplicate_files);
        assertEquals(2, files.getAdapter().getCount());
        // Row order is not fixed, so the copy's index is found first: 0 if row 0 holds the copy,
        // otherwise 1; the original is then at 1 - copy. Both rows begin with "1. " because they
        // form group 1.
        int copy = "1. /drives/disk_a/Backup/holiday (copy).jpg".equals(files.getAdapter().getItem(0)) ? 0 : 1;
        assertEquals("1. /drives/disk_a/Backup/holiday (copy).jpg", files.getAdapter().getItem(copy));
        assertEquals("1. /drives/disk_a/holiday.jpg", files.getAdapter().getItem(1 - copy));
        View delete = page.findViewById(R.id.btn_delete);
        // The delete button stays disabled until some row is ticked.
        assertFalse("nothing ticked, nothing to delete", delete.isEnabled());

        // With a null view, performItemClick still ticks the row at position copy; the id argument
        // repeats the position.
        files.performItemClick(null, copy, copy);
        assertTrue(delete.isEnabled());
        delete.performClick();
        // The row leaves the list only after the device has handled the file, so the test waits up
        // to 10 s for the count to fall to 1.
        assertTrue("the row goes once the device took the file",
                AppFixture.waitFor(() -> files.getAdapter().getCount() == 1, 10000));
        assertFalse(new File(device.disk("disk_a"), "Backup/holiday (copy).jpg").exists());
        assertTrue(new File(device.disk("disk_a"), "holiday.jpg").exists());
        // The copy is moved into the disk's .recycle folder rather than removed outright; only the
        // end of its name there is checked, so something may be added to its front.
        String[] bin = new File(device.disk("disk_a"), ".recycle").list();
        assertEquals(1, bin.length);
        assertTrue(bin[0], bin[0].endsWith("holiday (copy).jpg"));
    }

    @Test
    public void noDuplicatesShowsTheEmptyNote() throws Exception {
        put("a.txt", "one");
        // "one" and "two" are both 3 bytes, so a size match alone must not make them duplicates;
        // the count is 0 and the empty note shows.
        put("b.txt", "two"); // the same size, other content
        put("c.txt", "three");
        page = Robolectric.buildActivity(HSDuplicateFileFinderActivity.class).setup().get();
        assertTrue(AppFixture.waitFor(this::finished, 15000));
        assertEquals(page.getString(R.string.duplicate_group_count, 0), state());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void unreachableDeviceShowsTheCheckFailed() throws Exception {
        // With the device closed, the label must reach check_fail and the empty note stays GONE,
        // so a failed check is not shown as "no duplicates".
        device.close();
        page = Robolectric.buildActivity(HSDuplicateFileFinderActivity.class).setup().get();
        assertTrue(AppFixture.waitFor(() -> page.getString(R.string.check_fail).equals(state()), 15000));
        assertEquals(View.GONE, page.findViewById(R.id.tv_empty).getVisibility());
    }
}
