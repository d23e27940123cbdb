/*
 * Each test gets a fresh DeviceStandIn with the password Admin123 and one disk_a, made current in
 * @Before and closed in @After. The disk screen is opened either from the DeviceManageActivity hub
 * or directly, and its list is polled until the device's reply fills it. The disk's menu is
 * reached by clicking row 0 and then an item of the latest AlertDialog: item 0 leads to the rename
 * screen, item 1 to a format confirmation. Results are read back from a freshly loaded list or
 * from disk_a's directory on this machine.
 */
package com.selnelia.histor.device;

import static com.selnelia.histor.support.AppFixture.nextStarted;
import static com.selnelia.histor.support.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.h100.DeviceManageActivity;
import com.selnelia.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.selnelia.histor.ui.activities.h100.HSModifyDiskNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Device management hub and its disk management: list, rename a disk's nickname, format. */
@RunWith(RobolectricTestRunner.class)
public class DiskManagementTest {
    /**
     * Set in setUp for each test; the tests use it to reach disk_a's directory.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123", "disk_a");
        AppFixture.useDevice(device, "Admin123");
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when an assertion fails, so the device is always closed here.
        device.close();
    }

    /**
     * A row is read through its adapter item's toString, so checks depend on what that text
     * contains.
     */
    private static String row(ListView list, int i) {
        return String.valueOf(list.getAdapter().getItem(i));
    }

    /**
     * Waits for an adapter with at least one row, since the list fills only after the device
     * answers, and returns the screen with its list loaded.
     */
    private HSHardDiskManagementActivity openDisks() throws Exception {
        HSHardDiskManagementActivity disks = Robolectric.buildActivity(HSHardDiskManagementActivity.class).setup().get();
        ListView list = disks.findViewById(R.id.lv_disks);
        assertTrue("the disk list loaded", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return disks;
    }

    /** The hub's disk entry asks the device for its disks and opens disk management, which lists them. */
    @Test
    public void hubOpensDiskManagementListingTheDisks() throws Exception {
        DeviceManageActivity hub = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        hub.findViewById(R.id.llDisk).performClick();
        Intent next = nextStarted(hub, 10000);
        assertNotNull("disk management opened", next);
        assertEquals(HSHardDiskManagementActivity.class.getName(), next.getComponent().getClassName());

        // Built with the hub's intent so any extras it passed reach the screen.
        HSHardDiskManagementActivity disks = Robolectric.buildActivity(HSHardDiskManagementActivity.class, next).setup().get();
        ListView list = disks.findViewById(R.id.lv_disks);
        // Exactly one row is expected, for the single disk_a, and its text must contain a slash.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        assertTrue(row(list, 0), row(list, 0).contains("/"));
    }

    /** Rename from the disk's menu sends the nickname; the list then shows it. */
    @Test
    public void renameDiskShowsTheNewNickname() throws Exception {
        HSHardDiskManagementActivity disks = openDisks();
        ListView list = disks.findViewById(R.id.lv_disks);
        // A null view is enough for the click; row 0 opens the disk's menu dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 0 is rename; clickOnItem calls the dialog's item listener as a tap would.
        org.robolectric.Shadows.shadowOf(menu).clickOnItem(0);
        Intent next = nextStarted(disks, 2000);
        assertEquals(HSModifyDiskNameActivity.class.getName(), next.getComponent().getClassName());

        HSModifyDiskNameActivity rename = Robolectric.buildActivity(HSModifyDiskNameActivity.class, next).setup().get();
        ((EditText) rename.findViewById(R.id.name_edit)).setText("Photos");
        // The title bar's right text saves the name; the screen finishes only after that, hence
        // the wait.
        rename.findViewById(R.id.base_act_right_txt).performClick();
        assertTrue("the rename finished", waitFor(rename::isFinishing, 10000));

        // A new screen is opened so the list comes freshly from the device rather than from the
        // first screen's adapter.
        HSHardDiskManagementActivity again = openDisks();
        assertTrue(row(again.findViewById(R.id.lv_disks), 0), row(again.findViewById(R.id.lv_disks), 0).startsWith("Photos"));
    }

    /** Format from the disk's menu, once confirmed, empties the disk. */
    @Test
    public void formatAfterConfirmEmptiesTheDisk() throws Exception {
        File old = new File(device.disk("disk_a"), "old.txt");
        // A one-byte file gives the format something to remove.
        Files.write(old.toPath(), "x".getBytes());
        HSHardDiskManagementActivity disks = openDisks();
        ((ListView) disks.findViewById(R.id.lv_disks)).performItemClick(null, 0, 0);
        // Menu item 1 is format, and it opens a confirmation dialog rather than formatting at
        // once.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue("the disk was emptied", waitFor(() -> !old.exists(), 10000));
        // The confirmation must be dismissed by the time the disk is empty.
        assertFalse(confirm.isShowing());
    }
}
