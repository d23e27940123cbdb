/*
 * Exercises the transfer queues through their managers and the task manager's transfer tab,
 * against a device started in setUp and closed in tearDown. Downloads are queued with
 * HSH100DBTransferDownloadManager and then controlled with the row buttons, the more menu and edit
 * mode. Uploads go through the burst or W100 managers and are judged by file lengths under
 * device.disk, by the tasks HSTransferTaskDao lists for the device serial, and by
 * HSApplication.isUploadRunning returning to false. While registered on EventBus, the test object
 * collects the names of TransferInfo events in state 4. The row and state helpers read the
 * RecyclerView stored in rv, which only waitingRowsPauseDeleteAndResume sets.
 */
package com.selnelia.histor.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.transferlist.transferPart.HSH100TransferBurstUploadManager;
import com.selnelia.histor.transferlist.transferPart.HSW100DBTransferUploadManager;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.w100.W100Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** The transfer tab's per-row controls on a queue of waiting downloads: pause, delete, resume; the burst uploader's queue. */
@RunWith(RobolectricTestRunner.class)
public class TransferQueueTest {
    /**
     * Started in setUp and closed in tearDown, so every test gets a device of its own.
     */
    private DeviceStandIn device;
    private Application app;
    /**
     * Set only by waitingRowsPauseDeleteAndResume. Until then row and state have no list to read.
     */
    private RecyclerView rv;
    /**
     * Filled by onTransfer. JUnit builds a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
        app = AppFixture.app();
    }

    @After
    public void tearDown() throws Exception {
        // Ends this instance's subscription, so no events reach it after its test.
        EventBus.getDefault().unregister(this);
        device.close();
    }

    @Subscribe
    public void onTransfer(TransferInfo info) {
        // Only events in state 4 add a name. Tasks in that state are also the ones the other tests
        // treat as completed.
        if (info.getState() == 4) {
            finished.add(info.getFileName());
        }
    }

    /** The row of the transfer tab named {@code name}, laid out; null if none. */
    private View row(String name) {
        // Without a measure and layout pass the RecyclerView has no child views. The 1000 by 2000
        // box limits which rows are laid out, and a row outside it reads as null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            // Names must match exactly, so the row for a.bin is never mistaken for another one.
            if (name.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    private String state(String name) {
        String detail = ((TextView) row(name).findViewById(R.id.tv_detail)).getText().toString();
        // The state is the text after the last double space. For a detail of the form "<kind>
        // 4KB/4KB  <state>", lastIndexOf finds the second gap and + 2 skips its two spaces.
        return detail.substring(detail.lastIndexOf("  ") + 2);
    }

    @Test
    public void waitingRowsPauseDeleteAndResume() throws Exception {
        List<HSFileItemForOperation> items = new ArrayList<>();
        for (String name : new String[]{"a.bin", "b.bin", "c.bin"}) {
            // Each file is 4096 zero bytes on disk_a, the same size given to its queued item.
            Files.write(new File(device.disk("disk_a"), name).toPath(), new byte[4096]);
            items.addAll(TransferTest.items("/drives/disk_a/" + name, 4096));
        }
        File saveDir = new File(app.getExternalFilesDir(null), "Download");
        saveDir.mkdirs();
        // queued while the phone is full: the tasks wait; then room is made
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        // A bare Activity is built only to give saveData a calling activity.
        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        new HSH100DBTransferDownloadManager().saveData(files, items, saveDir.getPath() + "/");
        // Room is restored only after queuing, so the tasks already wait when the task manager
        // opens.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

        HSTaskManagerActivity tasks = Robolectric.buildActivity(HSTaskManagerActivity.class).setup().get();
        rv = tasks.findViewById(R.id.rv_task);
        // A 300 ms pause lets the transfer tab fill before the rows are read.
        AppFixture.waitFor(() -> false, 300);
        String waiting = app.getString(R.string.waiting);
        assertEquals(waiting, state("a.bin"));
        assertEquals(waiting, state("b.bin"));

        // On a waiting row, the operate button pauses that row alone.
        row("a.bin").findViewById(R.id.iv_operate).performClick();
        assertEquals(app.getString(R.string.paused), state("a.bin"));

        tasks.findViewById(R.id.img_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Index 3 is zero-based, so it is the menu's fourth entry.
        shadowOf(menu).clickOnItem(3); // edit
        AppFixture.waitFor(() -> false, 200);
        // In edit mode a click on the row selects it for the delete button rather than acting on
        // the task.
        row("b.bin").performClick();
        tasks.findViewById(R.id.btn_delete).performClick();
        AppFixture.waitFor(() -> false, 200);
        // Null means no laid-out row is named b.bin any more.
        assertEquals(null, row("b.bin"));

        // A second tap on the paused row's operate button resumes it.
        row("a.bin").findViewById(R.id.iv_operate).performClick();
        File a = new File(saveDir, "a.bin");
        File c = new File(saveDir, "c.bin");
        // Both a.bin and c.bin must reach their full 4096 bytes within 15000 ms.
        assertTrue("resumed and waiting rows downloaded", AppFixture.waitFor(() -> a.length() == 4096 && c.length() == 4096, 15000));
        // An extra second gives a late download of b.bin time to show up before its absence is
        // checked.
        AppFixture.waitFor(() -> false, 1000);
        assertFalse("a deleted row is not downloaded", new File(saveDir, "b.bin").exists());
        assertEquals(app.getString(R.string.finished), state("a.bin"));
        assertEquals(app.getString(R.string.finished), state("c.bin"));
    }

    /** Queues a.txt, then b.txt, through {@code uploader}: once a.txt is uploaded if {@code oneAtATime}, else at once; waits for b.txt. */
    private void queueTwoSelections(BiConsumer<List<HSFileItemForOperation>, String> uploader, boolean oneAtATime) throws Exception {
        // Each file's content is its own name, so "a.txt" is 5 bytes, matching the size queued and
        // the length waited for.
        File phoneDir = new File(app.getExternalFilesDir(null), "Documents");
        phoneDir.mkdirs();
        for (String name : List.of("a.txt", "b.txt")) {
            File file = new File(phoneDir, name);
            Files.write(file.toPath(), name.getBytes());
            // The phone folder goes to uploader as its second argument. The burst lambdas ignore
            // it.
            uploader.accept(TransferTest.items(file.getPath(), 5), phoneDir.getPath());
            if (oneAtATime) {
                // a.txt must be on the device and the upload run over before b.txt is queued as a
                // separate selection.
                assertTrue(name + " uploaded", AppFixture.waitFor(() -> new File(device.disk("disk_a"), name).length() == 5
                        && !HSApplication.isUploadRunning, 15000));
            }
        }
        // The result is not asserted here. Callers judge by the task count or the finished names.
        AppFixture.waitFor(() -> new File(device.disk("disk_a"), "b.txt").length() == 5 && !HSApplication.isUploadRunning, 15000);
    }

    /** Queues a.txt, then b.txt once a.txt is uploaded, through {@code uploader}; how many tasks are then listed. */
    private int tasksAfterTwoSelections(BiConsumer<List<HSFileItemForOperation>, String> uploader) throws Exception {
        queueTwoSelections(uploader, true);
        // Counts the tasks recorded for this device's serial. The tests expect 2, one per file.
        return HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial).size();
    }

    /** Two selections queued one after the other on the burst uploader are each listed once. */
    @Test
    public void burstUploadsTwiceListEachTaskOnce() throws Exception {
        assertEquals(2, tasksAfterTwoSelections((items, dir) -> HSH100TransferBurstUploadManager.getInstance().saveData(app, items, "/drives/disk_a")));
    }

    /** Two selections queued one after the other for the W100 are each listed once. */
    @Test
    public void w100UploadsTwiceListEachTaskOnce() throws Exception {
        // The W100 manager reads its gateway and access token from these preferences, so they are
        // set before it is called.
        SharedPreferencesUtil.setParam(app, "saveGateway", device.http());
        SharedPreferencesUtil.setParam(app, "w100AccessToken", W100Session.accessCode(device, "Admin123"));
        assertEquals(2, tasksAfterTwoSelections((items, dir) -> HSW100DBTransferUploadManager.getInstance().saveData(app, items, "/drives/disk_a", dir)));
    }

    /** Pause all while a burst upload runs keeps the next file waiting, and start all uploads it. */
    @Test
    public void burstPauseAllHoldsTheQueueUntilStartAll() throws Exception {
        File phoneDir = new File(app.getExternalFilesDir(null), "Movies");
        phoneDir.mkdirs();
        File big = new File(phoneDir, "big.mp4");
        // 40 << 20 is 41943040 bytes, large enough for the upload to still be running when pause
        // all is called.
        Files.write(big.toPath(), new byte[40 << 20]);
        File next = new File(phoneDir, "next.txt");
        Files.write(next.toPath(), "next".getBytes());
        // Both files go in one selection, so next.txt waits in the queue behind big.mp4.
        List<HSFileItemForOperation> both = TransferTest.items(big.getPath(), big.length());
        both.addAll(TransferTest.items(next.getPath(), 4));
        HSH100TransferBurstUploadManager uploader = HSH100TransferBurstUploadManager.getInstance();
        uploader.saveData(app, both, "/drives/disk_a");
        assertTrue("uploading", AppFixture.waitFor(() -> HSApplication.isUploadRunning, 15000));

        uploader.pauseAllTask();
        // A 2000 ms pause in which a queue that ignored the pause would have uploaded the 4-byte
        // file.
        AppFixture.waitFor(() -> false, 2000);
        File onDevice = new File(device.disk("disk_a"), "next.txt");
        assertFalse("the next file waits", onDevice.exists());
        uploader.startAllTask();
        // next.txt must arrive at its 4 bytes, and the upload run must end.
        assertTrue("start all uploads it", AppFixture.waitFor(() -> onDevice.length() == 4 && !HSApplication.isUploadRunning, 15000));
    }

    /** Two selections queued through {@code uploader} before the first file's status query answers; the files finished. */
    private List<String> selectionsQueuedAtOnce(BiConsumer<List<HSFileItemForOperation>, String> uploader) throws Exception {
        // Registered only here, so only these tests collect finished names.
        EventBus.getDefault().register(this);
        // With oneAtATime false, b.txt is queued while a.txt is still in progress.
        queueTwoSelections(uploader, false);
        // One more second lets a second, duplicate event for either file arrive before the list is
        // read.
        AppFixture.waitFor(() -> false, 1000);
        // A list equal to [a.txt, b.txt] means each file finished exactly once, in queue order.
        return finished;
    }

    /** Two selections queued at once on the burst uploader: each file is uploaded once. */
    @Test
    public void burstSelectionsQueuedAtOnceUploadEachOnce() throws Exception {
        assertEquals(List.of("a.txt", "b.txt"), selectionsQueuedAtOnce((items, dir) -> HSH100TransferBurstUploadManager.getInstance().saveData(app, items, "/drives/disk_a")));
    }

    /** Two selections queued at once for the W100: each file is uploaded once. */
    @Test
    public void w100SelectionsQueuedAtOnceUploadEachOnce() throws Exception {
        SharedPreferencesUtil.setParam(app, "saveGateway", device.http());
        SharedPreferencesUtil.setParam(app, "w100AccessToken", W100Session.accessCode(device, "Admin123"));
        assertEquals(List.of("a.txt", "b.txt"), selectionsQueuedAtOnce((items, dir) -> HSW100DBTransferUploadManager.getInstance().saveData(app, items, "/drives/disk_a", dir)));
    }

    /** A file of over 2 GB whose first 2 GB the device holds from an interrupted upload: the resume finishes it. */
    @Test
    public void burstResumePastTheIntRangeFinishes() throws Exception {
        // 1L << 31 is 2147483648, one more than Integer.MAX_VALUE (2147483647).
        long held = 1L << 31; // one byte over the int range
        File big = new File(app.getExternalFilesDir(null), "big.mp4");
        try (RandomAccessFile phone = new RandomAccessFile(big, "rw");
             RandomAccessFile part = new RandomAccessFile(new File(device.disk("disk_a"), "big.mp4.temptd_7"), "rw")) {
            // Seeking past the end and writing "tail" gives a phone file of held + 4 bytes without
            // writing the bytes before it.
            phone.seek(held);
            phone.write("tail".getBytes());
            // The part file's suffix 7 is the same id given to setTaskUniqueId below, and its
            // length is the byte count the device already holds.
            part.setLength(held);
        }
        // The task is built by hand and passed to addTask, bypassing saveData, so its id matches
        // the part file on the device.
        TransferInfo task = new TransferInfo();
        task.setTaskUniqueId("7");
        task.setFileName("big.mp4");
        task.setFileExtraName("mp4");
        task.setFileSource(big.getPath());
        // held + 4 is 2147483652 bytes: the held part plus "tail".
        task.setTotalLength(held + 4);
        task.setModifyDate("1");
        // The target path is URL-encoded as UTF-8 before it is handed to the task.
        task.setTargetPath(URLEncoder.encode("/drives/disk_a/big.mp4", "UTF-8"));
        HSH100TransferBurstUploadManager.getInstance().addTask(app, List.of(task));
        File onDevice = new File(device.disk("disk_a"), "big.mp4");
        try {
            // Completion is judged only by length. The device file must reach 2147483652 bytes.
            assertTrue("resumed", AppFixture.waitFor(() -> onDevice.length() == held + 4, 15000));
            assertTrue("finished", AppFixture.waitFor(() -> !HSApplication.isUploadRunning, 5000));
        } finally {
            HSH100TransferBurstUploadManager.getInstance().deleteWaitingTask(task); // a failed run leaves no 2 GB upload queued
        }
    }
}
