/*
 * Robolectric tests that drive HSFileActivity's all-files page against the device run by
 * DeviceStandIn. Its disk folders are host directories, so each test writes files there, acts
 * through the screen, then checks both the files and the views. openDisk sets the fields act and
 * list, and select and the assertions read them, so openDisk must run first in every test. select
 * enters edit mode and taps rows, and renameTo drives the rename dialog for that selection. Device
 * work answers asynchronously, so checks poll with AppFixture.waitFor and a timeout in
 * milliseconds, and try-with-resources closes the device even when an assertion fails.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The "all files" page of the file screen (HSFileActivity index 0) and its edit operations. */
@RunWith(RobolectricTestRunner.class)
public class FileScreenTest {
    /**
     * Null until openDisk builds the activity; every helper and assertion after openDisk reads it.
     */
    private HSFileActivity act;
    /**
     * The all-files ListView that openDisk looks up after opening the disk; select, renameTo's
     * callers and the row checks search its laid-out children.
     */
    private ListView list;

    /** Opens the screen as the home page does, taps the first disk and waits for {@code name}. */
    private View openDisk(String name) throws Exception {
        // loadDisks sets the main screen's device list and blocks until the device answers the
        // disk list request, so the grid below has a disk to show.
        Files.loadDisks();
        // Index 0 picks the all-files page; currentItem names the H100 entry that loadDisks put in
        // the main screen's device list.
        Intent i = new Intent(AppFixture.app(), HSFileActivity.class).putExtra("index", 0)
                .putExtra("currentItem", R.string.h100);
        act = Robolectric.buildActivity(HSFileActivity.class, i).setup().get();
        GridView disks = act.findViewById(R.id.gv_h100i_disks);
        // An AdapterView creates its child views only when laid out, so without this measure at
        // 1080 by 4000 getChildAt(0) would be null.
        Files.layout(disks);
        // Position 0 with id 0 opens the first disk, whose listing then fills lv_h100i_all.
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        list = act.findViewById(R.id.lv_h100i_all);
        // waitRow polls for up to 10 s and returns null on timeout, which the next assertion turns
        // into a failure that names the file.
        View row = Files.waitRow(list, name);
        assertNotNull(name + " is listed", row);
        return row;
    }

    /** Enters edit mode and selects the rows named. */
    private void select(String... names) throws Exception {
        // Files.click re-enables ButterKnife's debounce flag before tapping, so the edit tap is
        // not dropped after an earlier tap.
        Files.click(act.findViewById(R.id.edit));
        for (String n : names) {
            // Files.row looks the name up without waiting, so every name passed must already be
            // listed; openDisk waited for one row of the same listing.
            Files.tap(list, Files.row(list, n));
        }
    }

    /**
     * Opens the rename dialog for the current single selection, types newName and confirms; the
     * screen adds the old extension, so "report" on a.txt gives report.txt.
     */
    private void renameTo(String newName) throws Exception {
        Files.click(act.findViewById(R.id.tvRename));
        // latestDialog returns null when no dialog is showing, so the assertion catches a rename
        // button that opened nothing.
        View dialog = Files.latestDialog();
        assertNotNull("the rename dialog shows", dialog);
        ((EditText) dialog.findViewById(R.id.et_rename_name)).setText(newName);
        // The outcome arrives later as a file change and a toast, so callers poll for it.
        dialog.findViewById(R.id.tv_rename_confirm).performClick();
    }

    /** A read-only disk's row offers Format, which asks whether to export or format. */
    @Test
    public void readOnlyDiskOffersFormat() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "hello");
            File disk = device.disk("disk_a");
            // Clearing write permission for every user makes the disk read-only, and the assertion
            // catches a host that refuses the change.
            assertTrue(disk.setWritable(false, false)); // the stand-in reports it read-only
            // The finally block puts the write permission back even when an assertion fails,
            // leaving the folder as the test found it.
            try {
                openDisk("a.txt");
                View format = act.findViewById(R.id.tv_format);
                // isShown checks only visibility up the tree, so the decor view is laid out to
                // give Format a real height to test.
                Files.layout(act.getWindow().getDecorView());
                assertTrue("the read-only disk's row shows Format", format.isShown() && format.getHeight() > 0);
                Files.click(format);
                View dialog = Files.latestDialog();
                assertNotNull("the format dialog opened", dialog);
                // tvOther carries the format choice's text; comparing it tells the format dialog
                // apart from any other latest dialog.
                assertEquals(act.getString(R.string.format), ((TextView) dialog.findViewById(R.id.tvOther)).getText().toString());
            } finally {
                disk.setWritable(true, false);
            }
        }
    }

    /** A selected file is deleted after the confirmation, into the device's recycle bin. */
    @Test
    public void deleteMovesFileToRecycleBin() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File a = Files.write(new File(device.disk("disk_a"), "a.txt"), "hello");
            // keep.txt shows that the delete touches only the selected row.
            Files.write(new File(device.disk("disk_a"), "keep.txt"), "stay");
            openDisk("a.txt");
            select("a.txt");
            Files.click(act.findViewById(R.id.tv_delete3));
            View confirm = Files.latestDialog();
            assertNotNull("a confirmation is asked", confirm);
            // The positive button confirms; until then nothing is deleted.
            confirm.findViewById(R.id.tv_dialog_positive).performClick();
            assertTrue("the file left its folder", AppFixture.waitFor(() -> !a.exists(), 10000));
            // The deleted item lands in a .recycle folder at the disk's top; exactly one entry
            // there shows a.txt was moved, not erased.
            File bin = new File(device.disk("disk_a"), ".recycle");
            assertEquals(1, bin.list().length);
            // The list refreshes asynchronously after the device answers, so the row's absence is
            // polled too.
            assertTrue(AppFixture.waitFor(() -> Files.row(list, "a.txt") == null, 5000));
            assertNotNull(Files.row(list, "keep.txt"));
        }
    }

    /** A selected file is renamed; its extension stays. */
    @Test
    public void renameKeepsExtension() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File a = Files.write(new File(device.disk("disk_a"), "a.txt"), "hello");
            openDisk("a.txt");
            select("a.txt");
            renameTo("report");
            File renamed = new File(device.disk("disk_a"), "report.txt");
            assertTrue("renamed on the device", AppFixture.waitFor(renamed::exists, 10000));
            // The old file must be gone, so this was a rename and not a copy.
            assertFalse(a.exists());
            assertEquals("hello", Files.read(renamed));
            // getTextOfLatestToast reads the last toast shown; the success toast comes only after
            // the device answers.
            assertTrue("the rename shows as done", AppFixture.waitFor(() ->
                    act.getString(R.string.rename_file_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue("the list shows the new name", AppFixture.waitFor(() -> Files.row(list, "report.txt") != null, 5000));
        }
    }

    /** Rename onto a name already in the folder is refused by the device; both files stay as they were. */
    @Test
    public void renameToExistingNameIsRefused() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File a = Files.write(new File(device.disk("disk_a"), "a.txt"), "first");
            File b = Files.write(new File(device.disk("disk_a"), "b.txt"), "second");
            openDisk("a.txt");
            select("a.txt");
            // With the kept extension, "b" becomes b.txt, which already exists, so the device
            // refuses it.
            renameTo("b");
            assertTrue("the rename shows as failed", AppFixture.waitFor(() ->
                    act.getString(R.string.rename_file_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Both contents are unchanged: neither file was overwritten.
            assertEquals("first", Files.read(a));
            assertEquals("second", Files.read(b));
        }
    }

    /** Rename to the unchanged name is refused on the phone with its tip; nothing is sent. */
    @Test
    public void renameToSameNameShowsTip() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "first");
            openDisk("a.txt");
            select("a.txt");
            // "a" plus the kept extension is a.txt again; the phone rejects it at once, so its
            // toast needs no wait.
            renameTo("a");
            assertEquals(act.getString(R.string.rename_file_fail_tip), ShadowToast.getTextOfLatestToast());
            // The dialog stays open so another name can be typed.
            assertNotNull("the dialog stays open", Files.latestDialog());
        }
    }

    /** Rename is for one item: with two selected the screen asks for one. */
    @Test
    public void renameOfTwoItemsAsksForOne() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "1");
            Files.write(new File(device.disk("disk_a"), "b.txt"), "2");
            openDisk("a.txt");
            select("a.txt", "b.txt");
            Files.click(act.findViewById(R.id.tvRename));
            // The count is checked on the phone before any dialog, so the toast is read without
            // waiting.
            assertEquals(act.getString(R.string.rename_one_file_tip), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Select all selects every row and the title counts them. */
    @Test
    public void selectAllCountsEveryRow() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "1");
            Files.write(new File(device.disk("disk_a"), "b.txt"), "2");
            // The folder counts as a row as well: two files plus one folder make 3.
            new File(device.disk("disk_a"), "dir").mkdirs();
            openDisk("a.txt");
            Files.click(act.findViewById(R.id.edit));
            Files.click(act.findViewById(R.id.select_all));
            // The selection is held in HSApplication's shared operation data; its size equals the
            // selected rows.
            assertEquals(3, com.selnelia.histor.filesmodel.HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            // The title is the selected string followed by the count in parentheses, here "(3)".
            assertTrue(Files.texts(act.getWindow().getDecorView()).contains(act.getString(R.string.selected) + "(3)"));
        }
    }

    /** "more" on one folder offers its details, which show what the device counts in it. */
    @Test
    public void moreMenuDetailsCountsFolder() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            // dir holds x.txt (5 bytes) and sub/y.txt (3 bytes): one subfolder, two files and 8
            // bytes in all.
            Files.write(new File(device.disk("disk_a"), "dir/x.txt"), "12345");
            Files.write(new File(device.disk("disk_a"), "dir/sub/y.txt"), "123");
            openDisk("dir");
            select("dir");
            // The more button opens the operation menu as a dialog.
            Files.click(act.findViewById(R.id.tv_more3));
            View menu = Files.latestDialog();
            assertNotNull("the operation menu shows", menu);
            Files.findText(menu, act.getString(R.string.view_details)).performClick();
            // The expected text joins the prefix with formats for 1 folder and 2 files; y.txt
            // inside sub is counted, so the device counts nested files.
            String counts = act.getString(R.string.dir_contain_count) + act.getString(R.string.dir_has_dirs_count, 1)
                    + act.getString(R.string.and_files_count, 2);
            assertTrue("the device's counts show", AppFixture.waitFor(() -> Files.latestDialog() != null
                    && Files.texts(Files.latestDialog()).contains(counts), 10000));
            // Size 5 + 3 = 8 bytes shows as "8B".
            assertTrue(Files.texts(Files.latestDialog()).contains(act.getString(R.string.dir_size) + "8B"));
        }
    }

    /** The phone's active network: Wi-Fi or mobile data. */
    private static void network(int type) {
        // Robolectric's shadow of the connectivity service sets the active network the app reads.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppFixture.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type, subtype 0.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // a phone with free space
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** On Wi-Fi, download of a selected file puts a copy in the phone's offline space. */
    @Test
    public void downloadCopiesFileToOfflineSpace() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "hello phone");
            // Wi-Fi lets the download start without the mobile data prompt.
            network(android.net.ConnectivityManager.TYPE_WIFI);
            openDisk("a.txt");
            select("a.txt");
            Files.click(act.findViewById(R.id.tv_download3));
            // The download is expected under the file's own name in the offline space.
            File copy = new File(com.selnelia.histor.filesmodel.HSApplication.OFFLINE_SPACE, "a.txt");
            File folder = copy.getParentFile();
            // The poll needs at least one entry and no dot-named entry, so a folder that holds
            // only hidden files does not count as finished.
            assertTrue("the download finished", AppFixture.waitFor(() -> folder.list() != null
                    && Arrays.asList(folder.list()).stream().noneMatch(n -> n.startsWith(".")) && folder.list().length > 0, 15000));
            // A waitFor whose condition is never true only pauses for its full timeout, here 1 s.
            AppFixture.waitFor(() -> false, 1000); // the transfer list's finishing steps
            // Exactly one entry: no leftover hidden file and no renamed duplicate.
            assertEquals("saved under its own name", Arrays.asList("a.txt"), Arrays.asList(folder.list()));
            assertEquals("hello phone", Files.read(copy));
        }
    }

    /** With transfers kept to Wi-Fi (the default), a download on mobile data only offers the setting; nothing is fetched. */
    @Test
    public void downloadOnMobileDataOffersWifiSetting() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "hello phone");
            // Mobile data with the Wi-Fi-only default makes the download button show the prompt
            // instead.
            network(android.net.ConnectivityManager.TYPE_MOBILE);
            openDisk("a.txt");
            select("a.txt");
            Files.click(act.findViewById(R.id.tv_download3));
            View prompt = Files.latestDialog();
            assertNotNull("the Wi-Fi prompt shows", prompt);
            assertNotNull(Files.findText(prompt, act.getString(R.string.no_wifi_tip1)));
            // A 1 s pause gives a download time to write, had one started.
            AppFixture.waitFor(() -> false, 1000);
            assertFalse(new File(com.selnelia.histor.filesmodel.HSApplication.OFFLINE_SPACE, "a.txt").exists());
        }
    }

    /** "copy to" opens the destination picker on the device's disk; a folder chosen there receives the copy. */
    @Test
    public void copyIntoFolderChosenInPicker() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "copy me");
            // dest is the folder the picker will offer.
            new File(device.disk("disk_a"), "dest").mkdirs();
            openDisk("a.txt");
            select("a.txt");
            // The copy button starts the picker; Robolectric does not launch started activities,
            // so the test builds the picker from the captured intent.
            Files.click(act.findViewById(R.id.tv_copy3));
            Intent next = AppFixture.nextStarted(act, 5000);
            assertNotNull("a destination is asked for", next);
            assertEquals(com.selnelia.histor.ui.activities.HSFileSelectLocationActivity.class.getName(), next.getComponent().getClassName());
            android.app.Activity picker = Robolectric.buildActivity(com.selnelia.histor.ui.activities.HSFileSelectLocationActivity.class, next).setup().get();
            androidx.recyclerview.widget.RecyclerView folders = picker.findViewById(R.id.file_list);
            // The picker's rows use tv_select_name, which Files' name lookup checks for.
            View dest = Files.waitRow(folders, "dest");
            assertNotNull("the disk's folders are listed", dest);
            Files.tap(folders, dest);
            // btn_upload confirms the chosen folder, and then a dialog asks how to treat clashing
            // names.
            picker.findViewById(R.id.btn_upload).performClick();
            // the device (V1.25.0 on) is asked how to treat names already in the folder
            TextView keepBoth = Files.findText(Files.latestDialog(), picker.getString(R.string.operate_keep_both));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the dialog's window is laid out
            // More than half the window's width means the choice spans the dialog.
            assertTrue("the choice is shown across the dialog", keepBoth.isShown() && keepBoth.getWidth() * 2 > picker.getWindow().getDecorView().getWidth());
            keepBoth.performClick();
            File copied = new File(device.disk("disk_a"), "dest/a.txt");
            assertTrue("copied into the chosen folder", AppFixture.waitFor(copied::exists, 10000));
            // The source stays: a copy, not a move.
            assertTrue(new File(device.disk("disk_a"), "a.txt").exists());
        }
    }

    /** The edit footer's move row moves the selection: the picker opens on the device's disk, and a folder chosen there receives the file. */
    @Test
    public void moveRowMovesIntoFolderChosenInPicker() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            // names of its own: a task the app has not seen finish is sent again to the next test's device
            File m = Files.write(new File(device.disk("disk_a"), "tomove.txt"), "move me");
            new File(device.disk("disk_a"), "moveto").mkdirs();
            openDisk("tomove.txt");
            select("tomove.txt");
            // llMove1 is the move row of the edit footer.
            Files.click(act.findViewById(R.id.llMove1));
            Intent next = AppFixture.nextStarted(act, 5000);
            assertNotNull("a destination is asked for", next);
            assertEquals(com.selnelia.histor.ui.activities.HSFileSelectLocationActivity.class.getName(), next.getComponent().getClassName());
            android.app.Activity picker = Robolectric.buildActivity(com.selnelia.histor.ui.activities.HSFileSelectLocationActivity.class, next).setup().get();
            androidx.recyclerview.widget.RecyclerView folders = picker.findViewById(R.id.file_list);
            View into = Files.waitRow(folders, "moveto");
            assertNotNull("the disk's folders are listed", into);
            Files.tap(folders, into);
            picker.findViewById(R.id.btn_upload).performClick();
            // Keep-both answers the name dialog; moveto has no tomove.txt, so the file keeps its
            // name.
            Files.findText(Files.latestDialog(), picker.getString(R.string.operate_keep_both)).performClick();
            File moved = new File(device.disk("disk_a"), "moveto/tomove.txt");
            assertTrue("moved into the chosen folder", AppFixture.waitFor(moved::exists, 10000));
            // The source leaving its folder confirms a move, not a copy.
            assertTrue("gone from its folder", AppFixture.waitFor(() -> !m.exists(), 5000));
        }
    }

    /** The picker's disk name opens the disk list; the second disk chosen there receives the copy. */
    @Test
    public void copyToSecondDiskChosenByDiskName() throws Exception {
        // Two disks, so the picker's disk list has a second row.
        try (DeviceStandIn device = Files.device("disk_a", "disk_b")) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "copy me");
            new File(device.disk("disk_a"), "in_a").mkdirs();
            new File(device.disk("disk_b"), "in_b").mkdirs();
            openDisk("a.txt");
            select("a.txt");
            Files.click(act.findViewById(R.id.tv_copy3));
            Intent next = AppFixture.nextStarted(act, 5000);
            android.app.Activity picker = Robolectric.buildActivity(com.selnelia.histor.ui.activities.HSFileSelectLocationActivity.class, next).setup().get();
            androidx.recyclerview.widget.RecyclerView folders = picker.findViewById(R.id.file_list);
            assertNotNull("the picker opens on disk_a", Files.waitRow(folders, "in_a"));
            // The shadow application returns the last popup window shown, here the picker's disk
            // list, shown as it opens.
            android.widget.PopupWindow disks = org.robolectric.Shadows.shadowOf(AppFixture.app()).getLatestPopupWindow();
            assertTrue("the disk list shows as the picker opens", disks != null && disks.isShowing());
            View diskName = picker.findViewById(R.id.base_act_left_txt2);
            // The disk name toggles the list: this tap closes it, the next one reopens it.
            diskName.performClick();
            assertTrue("a tap on the disk's name closes the list", AppFixture.waitFor(() -> !disks.isShowing(), 5000));
            diskName.performClick();
            assertTrue("a second tap opens it", disks.isShowing());
            androidx.recyclerview.widget.RecyclerView rows = disks.getContentView().findViewById(R.id.listView);
            // The popup's RecyclerView has no child rows until laid out.
            Files.layout(rows);
            // Taps the second row; the following wait confirms it is disk_b by its in_b folder.
            rows.getChildAt(1).performClick();
            assertNotNull("disk_b is listed", Files.waitRow(folders, "in_b"));
            picker.findViewById(R.id.btn_upload).performClick();
            Files.findText(Files.latestDialog(), picker.getString(R.string.operate_keep_both)).performClick();
            // No folder was tapped on disk_b, so the copy lands at its top.
            assertTrue("copied into disk_b", AppFixture.waitFor(new File(device.disk("disk_b"), "a.txt")::exists, 10000));
        }
    }
}
