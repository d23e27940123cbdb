/*
 * Robolectric tests of HSAllActivity's files tab against the device run by DeviceStandIn, whose
 * disk folders are host directories. Each test writes files there, opens the tab through open()
 * and checks the RecyclerView and the files. The path given to open chooses the start: an empty
 * HSH100DiskList lets the tab pick the disk, a "/drives/..." string opens that folder. Results
 * arrive from the device asynchronously, so checks poll with AppFixture.waitFor, and the last test
 * calls AllRepository directly with two overlapping loads.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.h100.FileCache.HSFileCacheManager;
import com.selnelia.histor.mvvm.all.FileItemsViewModel;
import com.selnelia.histor.mvvm.all.HSAllActivity;
import com.selnelia.histor.mvvm.repository.AllRepository;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSFileSelectLocationActivity;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The files tab (HSFileItemsFragment in HSAllActivity): disks, folders, opening files. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    /** The tab as the main screen opens it, after it has read the disks. */
    private static HSAllActivity open(java.io.Serializable path) throws InterruptedException {
        // The tab reads the disk list the main screen fetched; loadDisks waits for the device's
        // answer first.
        Files.loadDisks();
        // PATH takes a Serializable: an empty disk list makes the tab choose the device's disk,
        // seen below as disk_a, and a string opens that folder.
        Intent i = new Intent(AppFixture.app(), HSAllActivity.class).putExtra(HSAllActivity.PATH, path);
        return Robolectric.buildActivity(HSAllActivity.class, i).setup().get();
    }

    /** The tab picks the device's disk, lists its top folder, opens a tapped folder and goes back up. */
    @Test
    public void browsesDiskFolderAndBack() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "photos/beach.txt"), "sand");
            Files.write(new File(device.disk("disk_a"), "a.txt"), "hello");
            HSAllActivity act = open(new HSH100DiskList());
            RecyclerView list = act.findViewById(R.id.recyclerView);
            View photos = Files.waitRow(list, "photos");
            assertNotNull("the disk's top folder is listed", photos);
            assertNotNull(Files.row(list, "a.txt"));
            // tvDiskName shows the disk the tab picked.
            assertEquals("disk_a", ((TextView) act.findViewById(R.id.tvDiskName)).getText().toString());

            // Tapping a folder row opens it rather than selecting it.
            Files.tap(list, photos);
            assertNotNull("the folder's file is listed", Files.waitRow(list, "beach.txt"));
            // Only beach.txt: the folder's listing replaces the parent's instead of adding to it.
            assertEquals(Arrays.asList("beach.txt"), Files.names(list));
            assertEquals("photos", ((TextView) act.findViewById(R.id.title)).getText().toString());

            // Back goes up one level; at the disk's top back is hidden and the disk name row shows
            // instead.
            act.findViewById(R.id.back).performClick();
            assertNotNull("back shows the parent again", Files.waitRow(list, "a.txt"));
            assertEquals("back at the disk top", View.GONE, act.findViewById(R.id.back).getVisibility());
            assertEquals(View.VISIBLE, act.findViewById(R.id.rlDiskName).getVisibility());

            Files.tap(list, Files.row(list, "photos"));
            Files.waitRow(list, "beach.txt");
            // The breadcrumb's llDiskRootPath holds the disk item as its first child.
            ViewGroup diskItem = act.findViewById(R.id.naviBar).findViewById(R.id.llDiskRootPath);
            diskItem.getChildAt(0).performClick();
            assertNotNull("the breadcrumb's disk item opens the disk's top", Files.waitRow(list, "a.txt"));
        }
    }

    /** A long press selects a row and a tap a second one; the operation bar deletes both. */
    @Test
    public void selectedRowsAreDeletedFromOperationBar() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File a = Files.write(new File(device.disk("disk_a"), "a.txt"), "1");
            File b = Files.write(new File(device.disk("disk_a"), "b.txt"), "2");
            Files.write(new File(device.disk("disk_a"), "keep.txt"), "3");
            HSAllActivity act = open(new HSH100DiskList());
            RecyclerView list = act.findViewById(R.id.recyclerView);
            // A long press starts selection with a.txt, so the tap that follows adds b.txt instead
            // of opening it.
            Files.waitRow(list, "a.txt").performLongClick();
            Files.tap(list, Files.row(list, "b.txt"));
            // The vertical operation bar appears once rows are selected.
            assertEquals(View.VISIBLE, act.findViewById(R.id.ll_new_vertical_operation).getVisibility());
            act.findViewById(R.id.tv_delete3).performClick();
            Files.latestDialog().findViewById(R.id.tv_dialog_positive).performClick();
            assertTrue("deleted on the device", AppFixture.waitFor(() -> !a.exists() && !b.exists(), 10000));
            // The list drops the rows only after the device answers, so this is polled.
            assertTrue(AppFixture.waitFor(() -> Files.row(list, "a.txt") == null && Files.row(list, "b.txt") == null, 5000));
            assertNotNull(Files.row(list, "keep.txt"));
        }
    }

    /** A row's "more" icon selects it; the bar's "more" renames it, then shows a folder's details. */
    @Test
    public void moreMenuRenamesAndShowsDetails() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "hello");
            Files.write(new File(device.disk("disk_a"), "dir/x.txt"), "12345");
            HSAllActivity act = open(new HSH100DiskList());
            RecyclerView list = act.findViewById(R.id.recyclerView);
            more(act, Files.waitRow(list, "a.txt"), R.string.rename);
            View dialog = Files.latestDialog();
            android.widget.EditText name = dialog.findViewById(R.id.et_rename_name);
            // For a.txt the field holds only "a"; the extension is added back on confirm.
            assertEquals("the name is edited without its extension", "a", name.getText().toString());
            name.setText("report");
            dialog.findViewById(R.id.tv_rename_confirm).performClick();
            File renamed = new File(device.disk("disk_a"), "report.txt");
            assertTrue("renamed on the device", AppFixture.waitFor(renamed::exists, 10000));
            assertTrue("the row shows the new name", AppFixture.waitFor(() -> Files.row(list, "report.txt") != null, 5000));

            more(act, Files.row(list, "report.txt"), R.string.view_details);
            View details = Files.latestDialog();
            // tv_size ends in "B" once the device has sent the size.
            assertTrue("the device's size shows", AppFixture.waitFor(() -> ((TextView) details.findViewById(R.id.tv_size)).getText().toString().endsWith("B"), 10000));
            assertFalse("a healthy file's details show no error line", details.findViewById(R.id.tv_error).isShown());

            more(act, Files.row(list, "dir"), R.string.view_details);
            // dir holds only x.txt, so the expected text is the prefix followed by file_total
            // formatted with 1.
            String counts = act.getString(R.string.dir_contain_count) + act.getString(R.string.file_total, 1);
            assertTrue("the device's counts show", AppFixture.waitFor(() -> Files.latestDialog() != null
                    && Files.texts(Files.latestDialog()).contains(counts), 10000));
        }
    }

    /** In the destination picker back from a subfolder goes up (its breadcrumb too); a moved file leaves the list when the device answers. */
    @Test
    public void movedFileLeavesListWhenDeviceAnswers() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "a.txt"), "move me");
            new File(device.disk("disk_a"), "dest").mkdirs();
            HSAllActivity act = open(new HSH100DiskList());
            RecyclerView list = act.findViewById(R.id.recyclerView);
            // The long press selects a.txt for the bar's move button.
            Files.waitRow(list, "a.txt").performLongClick();
            act.findViewById(R.id.tv_move3).performClick();
            Intent next = AppFixture.nextStarted(act, 5000);
            // Robolectric does not launch the started picker, so the test builds it from the
            // captured intent.
            HSFileSelectLocationActivity picker = Robolectric.buildActivity(HSFileSelectLocationActivity.class, next).setup().get();
            RecyclerView folders = picker.findViewById(R.id.file_list);
            Files.tap(folders, Files.waitRow(folders, "dest"));
            // dest's row disappearing means the picker now lists dest's empty contents.
            assertTrue("in the empty folder", AppFixture.waitFor(() -> Files.row(folders, "dest") == null, 10000));
            AppFixture.waitFor(() -> false, 1000); // the rest of the device's streamed answer
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            picker.onKeyDown(KeyEvent.KEYCODE_BACK, back); // closes the disk list the picker opens with
            AppFixture.waitFor(() -> false, 1000); // its closing animation
            // The second back goes up from dest to the disk's top.
            picker.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            folders.getViewTreeObserver().dispatchOnPreDraw(); // the row that was opened flashes
            assertNotNull("back shows the parent folder", Files.row(folders, "dest"));
            ViewGroup crumbs = picker.findViewById(R.id.navi_bar).findViewById(R.id.mLinearTopNavi);
            // At the disk's top the breadcrumb has no children.
            assertEquals("the breadcrumb is back at the disk", 0, crumbs.getChildCount());

            // Opens dest again, which makes it the folder that btn_upload confirms.
            Files.tap(folders, Files.row(folders, "dest"));
            picker.findViewById(R.id.btn_upload).performClick();
            // operate_jump answers the name dialog; dest holds no a.txt, so nothing is skipped.
            Files.findText(Files.latestDialog(), picker.getString(R.string.operate_jump)).performClick();
            assertTrue("moved on the device", AppFixture.waitFor(() -> new File(device.disk("disk_a"), "dest/a.txt").exists(), 10000));
            // The tab's list drops a.txt only once the device answers the move.
            assertTrue("the list drops it", AppFixture.waitFor(() -> Files.row(list, "a.txt") == null, 5000));
        }
    }

    /**
     * The row's imgMoreOperate icon selects that row, tv_more3 opens the menu, and the entry is
     * clicked by its text; findText returns null when the menu lacks that text.
     */
    private static void more(HSAllActivity act, View row, int entry) {
        row.findViewById(R.id.imgMoreOperate).performClick();
        act.findViewById(R.id.tv_more3).performClick();
        Files.findText(Files.latestDialog(), act.getString(entry)).performClick();
    }

    /** A tapped document is downloaded into the document cache and opened with a viewer app; an empty one too. */
    @Test
    public void tappedDocumentIsDownloadedAndOpened() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "notes.txt"), "meeting at nine");
            Files.write(new File(device.disk("disk_a"), "blank.txt"), "");
            // A string path opens the disk's top folder directly, with no disk choice.
            HSAllActivity act = open("/drives/disk_a");
            RecyclerView list = act.findViewById(R.id.recyclerView);
            Files.tap(list, Files.waitRow(list, "notes.txt"));
            // The viewer is another app, so only the started ACTION_VIEW intent is checked.
            Intent viewer = AppFixture.nextStarted(act, 10000);
            assertNotNull("a viewer was asked to open the document", viewer);
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            // The file is fetched into HSFileCacheManager's cache directory under its own name
            // before the viewer is asked.
            File cached = new File(HSFileCacheManager.getInstance().getCacheDir(), "notes.txt");
            assertEquals("meeting at nine", Files.read(cached));

            // blank.txt has zero bytes and must still open.
            Files.tap(list, Files.row(list, "blank.txt"));
            Intent empty = AppFixture.nextStarted(act, 10000);
            assertNotNull("a viewer was asked to open the empty document", empty);
            assertEquals(Intent.ACTION_VIEW, empty.getAction());
        }
    }

    /** A tapped picture opens the image viewer on that picture; swiped onto a picture that can't be
     *  loaded (these are no pictures), the viewer shows that page's tip. */
    @Test
    public void tappedPictureOpensImageViewer() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            // Four ASCII bytes are no image data, so the viewer cannot decode either picture.
            Files.write(new File(device.disk("disk_a"), "a.jpg"), "jpeg");
            Files.write(new File(device.disk("disk_a"), "b.jpg"), "jpeg");
            HSAllActivity act = open("/drives/disk_a");
            RecyclerView list = act.findViewById(R.id.recyclerView);
            View b = Files.waitRow(list, "b.jpg");
            AppFixture.waitFor(() -> false, 500); // the tab sorts out its picture list in the background
            Files.tap(list, b);
            Intent next = AppFixture.nextStarted(act, 5000);
            assertNotNull(next);
            assertEquals(HSImageDetailActivity.class.getName(), next.getComponent().getClassName());
            // Position 1: b.jpg is the second picture, after a.jpg.
            assertEquals(1, next.getIntExtra("position", -1));

            HSImageDetailActivity viewer = Robolectric.buildActivity(HSImageDetailActivity.class, next).setup().get();
            assertEquals("recover is the recycle bin's", View.GONE, viewer.findViewById(R.id.tvRecover).getVisibility());
            assertEquals("no Cut: the viewer handles no tap on it (More moves)", View.GONE, viewer.findViewById(R.id.tvCut).getVisibility());
            ViewPager pager = viewer.findViewById(R.id.image_pager);
            // Swiping to page 0 shows a.jpg, whose load fails.
            pager.setCurrentItem(0);
            assertTrue("the broken picture's tip shows", AppFixture.waitFor(() -> {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    // Each page's tag string contains its file name; only pages the pager has
                    // created are searched.
                    if (String.valueOf(page.getTag()).contains("a.jpg")) {
                        return page.findViewById(R.id.tv_delete_tip).isShown();
                    }
                }
                // False keeps the poll running until a.jpg's page exists or 8 s pass.
                return false;
            }, 8000));
        }
    }

    /** An empty folder shows the empty tip, not a list. */
    @Test
    public void emptyFolderShowsEmptyTip() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            new File(device.disk("disk_a"), "empty").mkdirs();
            HSAllActivity act = open("/drives/disk_a/empty");
            View tips = act.findViewById(R.id.load_data_tips_layout);
            assertTrue("the empty tip shows", AppFixture.waitFor(() -> tips.getVisibility() == View.VISIBLE, 10000));
            // The list is hidden while the empty tip shows.
            assertEquals(View.GONE, act.findViewById(R.id.recyclerView).getVisibility());
        }
    }

    /** A tapped archive offers online decompression; the device unpacks it into a folder beside it. */
    @Test
    public void tappedArchiveIsDecompressedOnDevice() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File zip = new File(device.disk("disk_a"), "pack.zip");
            // The archive holds one entry, inner/readme.txt, with the 8 bytes of "unpacked".
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
                out.putNextEntry(new java.util.zip.ZipEntry("inner/readme.txt"));
                out.write("unpacked".getBytes(java.nio.charset.StandardCharsets.UTF_8));
                out.closeEntry();
            }
            HSAllActivity act = open("/drives/disk_a");
            RecyclerView list = act.findViewById(R.id.recyclerView);
            // Tapping an archive opens its operations menu instead of downloading it.
            Files.tap(list, Files.waitRow(list, "pack.zip"));
            View menu = Files.latestDialog();
            assertNotNull("the archive's operations show", menu);
            Files.findText(menu, act.getString(R.string.online_decompress)).performClick();
            // The device unpacks into a folder named after the archive without ".zip".
            File unpacked = new File(device.disk("disk_a"), "pack/inner/readme.txt");
            // Waiting for length 8 as well keeps the read below from seeing a partly written file.
            assertTrue("unpacked on the device", AppFixture.waitFor(() -> unpacked.exists() && unpacked.length() == 8, 10000));
            assertEquals("unpacked", Files.read(unpacked));
        }
    }

    /** A folder listed while another listing is still loading: the replaced listing reports no failure. */
    @Test
    public void replacedListingReportsNoFailure() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "photos/beach.txt"), "sand");
            Files.write(new File(device.disk("disk_a"), "a.txt"), "hello");
            Files.loadDisks();
            List<Integer> fails = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // The first load lists the disk's top; its listener records only failures.
            AllRepository.INSTANCE.loadPath("/drives/disk_a", new FileItemsViewModel.ReceiveListener("/drives/disk_a") {
                @Override
                public void onReceiveCount(int count) {
                }

                @Override
                public void onFail(int code) {
                    fails.add(code);
                }
            });
            // The second load starts before the first has finished and replaces it; its listener
            // records the names it receives.
            AllRepository.INSTANCE.loadPath("/drives/disk_a/photos", new FileItemsViewModel.ReceiveListener("/drives/disk_a/photos") {
                @Override
                public void onReceive(ArrayList<HSFileItemForOperation> piece) {
                    // super.onReceive keeps the base listener's handling of each piece.
                    super.onReceive(piece);
                    for (HSFileItemForOperation item : piece) {
                        names.add(item.getFileItem().getFileName());
                    }
                }

                @Override
                public void onReceiveCount(int count) {
                }

                @Override
                public void onFail(int code) {
                    fails.add(code);
                }
            });
            assertTrue("the second folder is listed", AppFixture.waitFor(() -> names.contains("beach.txt"), 10000));
            // A 1 s pause lets a late failure from the replaced load arrive.
            AppFixture.waitFor(() -> false, 1000);
            // An empty list: neither load reported a failure code.
            assertEquals("no failure reported", new ArrayList<Integer>(), fails);
        }
    }
}
