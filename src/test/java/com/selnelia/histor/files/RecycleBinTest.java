/*
 * Runs HSRecycleBinActivity against DeviceStandIn. Files are written on disk_a and moved into the
 * device's bin through its REST delete with recycle=1, then the screen is opened and driven. The
 * tests check listing, restoring one file while another stays, emptying after a confirmation, and
 * emptying after a cancelled restore. open stores the activity and its list in fields the tests
 * read afterwards, and waits for a named row so the list has loaded before any action.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.recyclebin.HSRecycleBinActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/** The recycle bin screen lists what was deleted on the device, restores it and empties the bin. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    /** Deletes {@code path} on the device into its bin, as the file screen's delete does. */
    private static void deleteOnDevice(DeviceStandIn device, String path) throws Exception {
        // The path is URL-encoded because it carries slashes, and recycle=1 moves the file into
        // the bin. The access_token is read through ToolUtils.
        URL url = new URL(device.http() + "/rest/1.0/file?action=delete&recycle=1&path=" + URLEncoder.encode(path, "UTF-8")
                + "&access_token=" + ToolUtils.getH100Token());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // The test stops here unless the device answers 200, so a bin that was never filled does
        // not show up later as an empty-list failure.
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        // Only the status is needed; the body is not read, and closing the stream ends the
        // exchange.
        c.getInputStream().close();
    }

    private HSRecycleBinActivity act;
    private RecyclerView list;

    /**
     * The name passed in must be one that was deleted before; waiting for its row shows the bin's
     * listing has arrived.
     */
    private void open(String name) throws Exception {
        act = Robolectric.buildActivity(HSRecycleBinActivity.class).setup().get();
        list = act.findViewById(R.id.rlv_list); // the list the screen binds (ButterKnife)
        assertNotNull(name + " is listed in the bin", Files.waitRow(list, name));
    }

    @Test
    public void listsAndRestoresDeletedFile() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File a = Files.write(new File(device.disk("disk_a"), "docs/a.txt"), "hello");
            Files.write(new File(device.disk("disk_a"), "b.txt"), "bye");
            // Both files go into the bin, so the screen lists two rows.
            deleteOnDevice(device, "/drives/disk_a/docs/a.txt");
            deleteOnDevice(device, "/drives/disk_a/b.txt");
            open("a.txt");
            // The names are sorted, so only the set of rows is checked and not their order.
            assertEquals(Arrays.asList("a.txt", "b.txt"), Files.names(list).stream().sorted().collect(java.util.stream.Collectors.toList()));

            // The long click selects only a.txt, so the recover acts on it alone.
            Files.row(list, "a.txt").performLongClick();
            Files.click(act.findViewById(R.id.tv_recover));
            // Restoring puts the file back at docs/a.txt with its content, so the file itself is
            // checked on disk.
            assertTrue("restored to its folder", AppFixture.waitFor(a::exists, 10000));
            assertEquals("hello", Files.read(a));
            assertTrue("gone from the bin's list", AppFixture.waitFor(() -> Files.row(list, "a.txt") == null, 5000));
            // b.txt was not selected and stays in the bin.
            assertNotNull(Files.row(list, "b.txt"));
        }
    }

    @Test
    public void emptyBinAfterConfirmation() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "b.txt"), "bye");
            deleteOnDevice(device, "/drives/disk_a/b.txt");
            // The device keeps its bin as the .recycle folder on the disk; one delete leaves one
            // entry in it.
            File bin = new File(device.disk("disk_a"), ".recycle");
            assertEquals(1, bin.list().length);
            open("b.txt");
            Files.click(act.findViewById(R.id.clear));
            View confirm = Files.latestDialog();
            assertNotNull("emptying asks first", confirm);
            confirm.findViewById(R.id.tv_dialog_positive).performClick();
            // The bin counts as empty when the folder is gone or has no entries.
            assertTrue("the device's bin is empty", AppFixture.waitFor(() -> !bin.exists() || bin.list().length == 0, 10000));
            // Once the bin is empty the list is hidden and the screen shows the no-data text.
            assertTrue("the screen shows the bin empty", AppFixture.waitFor(() -> list.getVisibility() == View.GONE, 5000));
            assertEquals(act.getString(R.string.load_no_data), ((android.widget.TextView) act.findViewById(R.id.load_tip_text)).getText().toString());
            assertEquals(act.getString(R.string.clear_recycle_bin_suc), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** A recover cancelled at once does not make a later clear go unnoticed: the screen shows the bin empty. */
    @Test
    public void clearAfterCancelledRecoverEmptiesList() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "b.txt"), "bye");
            deleteOnDevice(device, "/drives/disk_a/b.txt");
            open("b.txt");
            Files.row(list, "b.txt").performLongClick();
            Files.click(act.findViewById(R.id.tv_recover));
            // Cancels the recover dialog right away, before the clear is started.
            Files.latestDialog().findViewById(R.id.btn_cancel).performClick();
            Files.click(act.findViewById(R.id.clear));
            Files.latestDialog().findViewById(R.id.tv_dialog_positive).performClick();
            // The list must still reach GONE, waiting up to 10 s, even though the recover was
            // cancelled just before.
            assertTrue("the screen shows the bin empty", AppFixture.waitFor(() -> list.getVisibility() == View.GONE, 10000));
            assertEquals(act.getString(R.string.clear_recycle_bin_suc), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}
