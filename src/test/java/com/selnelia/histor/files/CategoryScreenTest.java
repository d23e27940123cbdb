/*
 * Robolectric tests that open HSFileActivity on a category page chosen by its index extra, then
 * check what the grid lists and what edit mode does on the device. Because open() loads the disks
 * before building the screen, every test writes its files first. shown() polls until the grid
 * names at least the expected count, and cell() finds a row by name after laying the grid out.
 * Results are checked in the grid's text and in the device's disk folders, where delete and rename
 * must take effect. The music test reuses AlbumTest's dayLabel and names helpers.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The category pages of the file screen (HSFileActivity by index: 3 music, 4 documents). */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

    /**
     * currentItem carries R.string.h100, a resource id passed as an int extra.
     */
    private static HSFileActivity open(int index) throws Exception {
        Files.loadDisks();
        Intent i = new Intent(AppFixture.app(), HSFileActivity.class).putExtra("index", index)
                .putExtra("currentItem", R.string.h100);
        return Robolectric.buildActivity(HSFileActivity.class, i).setup().get();
    }

    /**
     * Waits for at least count names, then reads them again; the wait's result is ignored, so a
     * short list surfaces as the caller's failed assertEquals.
     */
    private static List<String> shown(HSFileActivity act, int count) throws InterruptedException {
        RecyclerView grid = act.findViewById(R.id.rv_h100i_grid);
        AppFixture.waitFor(() -> Files.names(grid, R.id.tv_grid_name).size() >= count, 10000);
        return Files.names(grid, R.id.tv_grid_name);
    }

    /** The documents page lists the device's documents from every folder, newest first, and nothing else. */
    @Test
    public void documentsPageListsDocumentsOnly() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            // Modified at 3,000,000,000 ms versus 2,000,000,000 ms, notes.txt is newer than b.pdf,
            // which fixes the order notes.txt then b.pdf; pic.jpg and song.mp3 must be left out.
            Files.write(new File(device.disk("disk_a"), "notes.txt"), "n").setLastModified(3_000_000_000L);
            // b.pdf sits in the work subfolder, so the page must reach nested folders.
            Files.write(new File(device.disk("disk_a"), "work/b.pdf"), "b").setLastModified(2_000_000_000L);
            Files.write(new File(device.disk("disk_a"), "pic.jpg"), "p");
            Files.write(new File(device.disk("disk_a"), "song.mp3"), "s");
            HSFileActivity act = open(4);
            assertEquals(Arrays.asList("notes.txt", "b.pdf"), shown(act, 2));
        }
    }

    /** On old firmware (the category read in one answer from the H100's gateway) a tapped document is downloaded and opened. */
    @Test
    public void oldFirmwareDocumentOpensInViewer() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "notes.txt"), "meeting at nine");
            HSDeviceBean bean = HSDeviceInfo.getCurrentDevice();
            bean.setFirmwareVersion("V1.0.9_Build_170801");
            // The edited bean is written back through replaceDevice before open(), so the screen
            // sees the old version when it loads.
            HSDeviceInfo.replaceDevice(bean);
            HSFileActivity act = open(4);
            assertEquals(Arrays.asList("notes.txt"), shown(act, 1));
            Files.cell(act.findViewById(R.id.rv_h100i_grid), "notes.txt").performClick();
            // A longer wait than elsewhere, since the viewer's intent comes only after the
            // document is fetched.
            Intent viewer = AppFixture.nextStarted(act, 10000);
            assertEquals("a viewer opens the document", Intent.ACTION_VIEW, viewer.getAction());
        }
    }

    /** Every file of a day shows, under that day's date. */
    @Test
    public void filesOfOneDayShowUnderTheirDate() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            long noon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-15 12:00").getTime();
            Files.write(new File(device.disk("disk_a"), "notes.txt"), "n").setLastModified(noon);
            Files.write(new File(device.disk("disk_a"), "work/b.pdf"), "b").setLastModified(noon + 60_000);
            HSFileActivity act = open(4);
            // Both files fall on one day: b.pdf, one minute newer, comes first, and a single
            // 2024/03/15 header covers both.
            assertEquals(Arrays.asList("b.pdf", "notes.txt"), shown(act, 2));
            assertEquals(Arrays.asList("2024/03/15"), Files.names(act.findViewById(R.id.rv_h100i_grid), R.id.tv_header_date));
        }
    }

    /** A long press selects a file and opens edit mode; with a second tapped, the bar deletes both. */
    @Test
    public void longPressSelectsAndBarDeletes() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File a = Files.write(new File(device.disk("disk_a"), "a.txt"), "1");
            File b = Files.write(new File(device.disk("disk_a"), "b.txt"), "2");
            HSFileActivity act = open(4);
            shown(act, 2);
            RecyclerView grid = act.findViewById(R.id.rv_h100i_grid);
            // cell throws with the missing name, so an unlisted row fails here rather than with a
            // NullPointerException.
            cell(grid, "a.txt").performLongClick();
            cell(grid, "b.txt").performClick();
            // tv_delete3 is the edit bar's delete; its confirm dialog is accepted next.
            Files.click(act.findViewById(R.id.tv_delete3));
            Files.latestDialog().findViewById(R.id.tv_dialog_positive).performClick();
            // Deletion is checked on the disk, not in the grid.
            assertTrue("deleted on the device", AppFixture.waitFor(() -> !a.exists() && !b.exists(), 10000));
        }
    }

    /** In edit mode a day header's label on the music page selects that day's two songs; a second tap unselects them. */
    @Test
    public void musicDayLabelSelectsThatDay() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            long noon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-15 12:00").getTime();
            Files.write(new File(device.disk("disk_a"), "one.mp3"), "1").setLastModified(noon);
            Files.write(new File(device.disk("disk_a"), "two.mp3"), "2").setLastModified(noon + 60_000);
            Files.write(new File(device.disk("disk_a"), "three.mp3"), "3").setLastModified(noon + 86_400_000);
            HSFileActivity act = open(3);
            shown(act, 3);
            RecyclerView grid = act.findViewById(R.id.rv_h100i_grid);
            // The long press on three.mp3, from the other day, enters edit mode with it selected
            // first.
            cell(grid, "three.mp3").performLongClick();
            // Selecting 2024/03/15 adds one.mp3 and two.mp3 to three.mp3, so the count is 1 + 2 =
            // 3.
            AlbumTest.dayLabel(grid, "2024/03/15").performClick();
            View screen = act.getWindow().getDecorView();
            // The count text is searched across the whole window's views.
            assertTrue("three selected", Files.findText(screen, act.getString(R.string.selected) + "(3)") != null);
            AlbumTest.dayLabel(grid, "2024/03/15").performClick();
            // Unselecting the day leaves only the long-pressed song in the shared operation list.
            assertEquals(java.util.Collections.singleton("three.mp3"), AlbumTest.names(HSApplication.getInstance().getmDataForOperation().getFileItems()));
            assertTrue("one selected", Files.findText(screen, act.getString(R.string.selected) + "(1)") != null);
        }
    }

    /** The documents page of a disk holding a.txt alone, long-pressed on it. */
    private static HSFileActivity longPressedOnlyFile(DeviceStandIn device) throws Exception {
        // a.txt is the disk's only file, so the page lists exactly one.
        Files.write(new File(device.disk("disk_a"), "a.txt"), "1");
        HSFileActivity act = open(4);
        shown(act, 1);
        cell(act.findViewById(R.id.rv_h100i_grid), "a.txt").performLongClick();
        return act;
    }

    /** "more" on a long-pressed file offers rename, which renames it on the device. */
    @Test
    public void longPressThenMoreRenames() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            HSFileActivity act = longPressedOnlyFile(device);
            Files.click(act.findViewById(R.id.tv_more3));
            Files.findText(Files.latestDialog(), act.getString(R.string.rename)).performClick();
            View dialog = Files.latestDialog();
            ((android.widget.EditText) dialog.findViewById(R.id.et_rename_name)).setText("report");
            // Only the base name is typed; the .txt extension is expected to stay, so report
            // becomes report.txt.
            dialog.findViewById(R.id.tv_rename_confirm).performClick();
            // The File::exists reference polls the disk for the renamed file.
            assertTrue("renamed on the device", AppFixture.waitFor(new File(device.disk("disk_a"), "report.txt")::exists, 10000));
            RecyclerView grid = act.findViewById(R.id.rv_h100i_grid);
            assertTrue("the grid shows the new name", AppFixture.waitFor(() -> Files.names(grid, R.id.tv_grid_name).equals(Arrays.asList("report.txt")), 5000));
        }
    }

    /** Cancel on the top bar of a long-pressed page leaves edit mode. */
    @Test
    public void longPressThenCancelLeavesEditMode() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            HSFileActivity act = longPressedOnlyFile(device);
            View cancel = act.findViewById(R.id.tv_cancel);
            // isShown is true only if the view and all its ancestors are visible, so these checks
            // follow the whole bar and not just the view's own flag.
            assertTrue("edit mode shows Cancel", cancel.isShown());
            Files.click(cancel);
            assertFalse("Cancel is gone", cancel.isShown());
            assertFalse("the edit bar is gone", act.findViewById(R.id.tv_delete3).isShown());
        }
    }

    /**
     * Unlike AlbumTest.gridRow, this lays the grid out first and throws an AssertionError naming
     * the file instead of returning null.
     */
    private static View cell(RecyclerView grid, String name) {
        Files.layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView t = grid.getChildAt(i).findViewById(R.id.tv_grid_name);
            if (t != null && name.contentEquals(t.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Sort by name lists the page alphabetically, grouped by initial; sort by time goes back to newest first. */
    @Test
    public void sortByNameThenTime() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            // The times give the order b, c, a by time, while by name the order is a, b, c.
            Files.write(new File(device.disk("disk_a"), "b.txt"), "1").setLastModified(3_000_000_000L);
            Files.write(new File(device.disk("disk_a"), "a.txt"), "2").setLastModified(1_000_000_000L);
            Files.write(new File(device.disk("disk_a"), "c.txt"), "3").setLastModified(2_000_000_000L);
            HSFileActivity act = open(4);
            assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), shown(act, 3));
            Files.click(act.findViewById(R.id.sort_name));
            RecyclerView grid = act.findViewById(R.id.rv_h100i_grid);
            List<String> byName = Arrays.asList("a.txt", "b.txt", "c.txt");
            assertTrue("sorted by name", AppFixture.waitFor(() -> byName.equals(Files.names(grid, R.id.tv_grid_name)), 10000));
            // Under name sort the headers are initials, in uppercase for lowercase names.
            assertEquals("grouped by initial", Arrays.asList("A", "B", "C"), Files.names(grid, R.id.tv_header_date));
            Files.click(act.findViewById(R.id.sort_time));
            // Switching back to time sort restores the newest-first order seen at the start.
            List<String> byTime = Arrays.asList("b.txt", "c.txt", "a.txt");
            assertTrue("sorted by time", AppFixture.waitFor(() -> byTime.equals(Files.names(grid, R.id.tv_grid_name)), 10000));
        }
    }
}
