package com.selnelia.histor.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.transferlist.transferPart.HSTransferUploadManager;
import com.selnelia.histor.transferlist.transferPart.HSW100DBTransferUploadManager;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.activities.HSUploadChoosePathActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.w100.W100Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Uploads and downloads as the screens queue them, run against the device stand-in, listed in the task manager. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private DeviceStandIn device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
        app = AppFixture.app();
        // a phone with room to spare
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    static List<HSFileItemForOperation> items(String path, long size) {
        HSFileItem item = new HSFileItem();
        item.setFilePath(path);
        item.setFileName(path.substring(path.lastIndexOf('/') + 1));
        item.setFileSize(size);
        item.setExtraName(path.substring(path.lastIndexOf('.') + 1));
        item.setModifyDate(System.currentTimeMillis());
        HSFileItemForOperation op = new HSFileItemForOperation();
        op.setFileItem(item);
        List<HSFileItemForOperation> list = new ArrayList<>();
        list.add(op);
        return list;
    }

    /** The rows of the task manager's transfer tab: "name|detail". */
    public static List<String> taskRows() throws Exception {
        HSTaskManagerActivity tasks = Robolectric.buildActivity(HSTaskManagerActivity.class).setup().get();
        RecyclerView rv = tasks.findViewById(R.id.rv_task);
        AppFixture.waitFor(() -> false, 300);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText() + "|"
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.tv_detail)).getText());
        }
        return rows;
    }

    /** A phone file queued for upload lands in the device folder, and the task shows as finished. */
    @Test
    public void uploadReachesDeviceAndShowsFinished() throws Exception {
        File phoneDir = new File(app.getExternalFilesDir(null), "Pictures");
        phoneDir.mkdirs();
        byte[] content = "holiday photo bytes".getBytes();
        File photo = new File(phoneDir, "holiday.jpg");
        Files.write(photo.toPath(), content);

        new HSH100DBTransferUploadManager().saveData(app, items(photo.getPath(), content.length), "/drives/disk_a", phoneDir.getPath());
        File onDevice = new File(device.disk("disk_a"), "holiday.jpg");
        assertTrue("uploaded", AppFixture.waitFor(() -> onDevice.length() == content.length, 15000));
        assertArrayEquals(content, Files.readAllBytes(onDevice.toPath()));

        AppFixture.waitFor(() -> false, 500);
        assertEquals(List.of("holiday.jpg|" + app.getString(R.string.upload) + "  19B/19B  " + app.getString(R.string.finished)),
                taskRows());
    }

    /** A phone folder uploaded a second time (its files already on the device) finishes, and the next upload still runs. */
    @Test
    public void folderUploadedAgainFinishesAndQueueGoesOn() throws Exception {
        File phoneDir = new File(app.getExternalFilesDir(null), "Pictures");
        File trip = new File(phoneDir, "Trip");
        trip.mkdirs();
        Files.write(new File(trip, "beach.jpg").toPath(), "beach".getBytes());
        Files.write(new File(trip, "notes.txt").toPath(), "notes".getBytes());
        String finished = app.getString(R.string.finished);

        for (int round = 1; round <= 2; round++) {
            List<HSFileItem> files = new ArrayList<>();
            for (File f : trip.listFiles()) {
                files.add(items(f.getPath(), f.length()).get(0).getFileItem());
            }
            List<HSFileItemForOperation> folder = items(trip.getPath(), 0);
            folder.get(0).getFileItem().setDirectory(true);
            folder.get(0).setFileItemList(files);
            folder.get(0).setFolderPathList(new ArrayList<>(List.of("/drives/disk_a/Trip")));
            new HSH100DBTransferUploadManager().saveData(app, folder, "/drives/disk_a", phoneDir.getPath());
            int rows = round;
            assertTrue("folder upload " + round + " finished", AppFixture.waitFor(() -> {
                List<TransferInfo> tasks = HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial);
                return tasks.size() == rows && tasks.stream().allMatch(t -> t.getState() == 4);
            }, 15000));
        }
        assertTrue(taskRows().stream().allMatch(row -> row.endsWith(finished)));
        assertEquals("notes", new String(Files.readAllBytes(new File(device.disk("disk_a"), "Trip/notes.txt").toPath())));

        File photo = new File(phoneDir, "after.jpg");
        Files.write(photo.toPath(), "after".getBytes());
        new HSH100DBTransferUploadManager().saveData(app, items(photo.getPath(), 5), "/drives/disk_a", phoneDir.getPath());
        assertTrue("the next upload runs", AppFixture.waitFor(() -> HSTransferTaskDao.getInstance()
                .queryAllTasksByDeviceSN(device.serial).stream().filter(t -> t.getState() == 4).count() == 3, 15000));
        assertEquals(5, new File(device.disk("disk_a"), "after.jpg").length());
    }

    /** The device signed in as a W100, as the W100 upload managers read it. */
    private void useAsW100() throws Exception {
        SharedPreferencesUtil.setParam(app, "saveGateway", device.http());
        SharedPreferencesUtil.setParam(app, "w100AccessToken", W100Session.accessCode(device, "Admin123"));
    }

    /** An empty phone folder queued for the W100 ahead of another folder: each of that folder's files reaches the device. */
    @Test
    public void w100FolderAfterAnEmptyOneUploadsAllItsFiles() throws Exception {
        useAsW100();
        File phoneDir = new File(app.getExternalFilesDir(null), "Pictures");
        List<HSFileItemForOperation> folders = new ArrayList<>();
        for (String name : new String[]{"Empty", "Trip"}) {
            File dir = new File(phoneDir, name);
            dir.mkdirs();
            List<HSFileItem> files = new ArrayList<>();
            for (String file : name.equals("Trip") ? new String[]{"beach.jpg", "notes.txt"} : new String[0]) {
                Files.write(new File(dir, file).toPath(), file.getBytes());
                files.add(items(new File(dir, file).getPath(), file.length()).get(0).getFileItem());
            }
            HSFileItemForOperation folder = items(dir.getPath(), 0).get(0);
            folder.setFileItemList(files);
            folder.setFolderPathList(new ArrayList<>(List.of("/drives/disk_a/" + name)));
            folders.add(folder);
        }
        HSW100DBTransferUploadManager.getInstance().saveData(app, folders, "/drives/disk_a", phoneDir.getPath());
        // the main thread busy between the device's replies, as on a phone: those that came meanwhile run together
        for (int i = 0; i < 40 && HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial).stream()
                .filter(t -> t.getState() == 4).count() < 2; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
        }
        AppFixture.waitFor(() -> false, 1000);
        assertEquals(List.of("beach.jpg", "notes.txt"), List.of(new File(device.disk("disk_a"), "Trip").list()).stream().sorted().toList());
    }

    /** Two phone files queued for the W100 (by either of its upload managers), the first deleted from the phone before its turn: its upload fails and the second still reaches the device. */
    @Test
    public void w100UploadAfterAFailedOneStillRuns() throws Exception {
        useAsW100();
        File phoneDir = new File(app.getExternalFilesDir(null), "Pictures");
        phoneDir.mkdirs();
        File photo = new File(phoneDir, "after.jpg");
        Files.write(photo.toPath(), "after".getBytes());
        List<HSFileItemForOperation> queued = items(new File(phoneDir, "deleted.jpg").getPath(), 7);
        queued.addAll(items(photo.getPath(), 5));
        HSTransferUploadManager.getInstance().saveData(app, queued, "/drives/disk_a");
        assertTrue("the next upload runs", AppFixture.waitFor(() -> new File(device.disk("disk_a"), "after.jpg").length() == 5, 15000));
        assertTrue("and ends", AppFixture.waitFor(() -> HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial)
                .stream().anyMatch(t -> t.getState() == 4), 5000));

        queued = items(new File(phoneDir, "deleted.jpg").getPath(), 7);
        queued.addAll(items(photo.getPath(), 5));
        HSW100DBTransferUploadManager.getInstance().saveData(app, queued, "/drives/disk_a/W100", phoneDir.getPath());
        assertTrue("the next W100 upload runs", AppFixture.waitFor(() -> new File(device.disk("disk_a"), "W100/after.jpg").length() == 5, 15000));
    }

    /** A phone folder holding {@code file} of {@code size} bytes, as the W100 upload queues it. */
    private static HSFileItemForOperation w100Folder(File file, long size) {
        HSFileItemForOperation folder = items(file.getParent(), 0).get(0);
        folder.setFileItemList(new ArrayList<>(List.of(items(file.getPath(), size).get(0).getFileItem())));
        folder.setFolderPathList(new ArrayList<>(List.of("/drives/disk_a/" + file.getParentFile().getName())));
        return folder;
    }

    /** A W100 folder whose files are all on the device already finishes, and the upload queued after it runs. */
    @Test
    public void w100FolderAlreadyOnDeviceFinishesAndQueueGoesOn() throws Exception {
        useAsW100();
        File phoneDir = new File(app.getExternalFilesDir(null), "Pictures");
        File beach = new File(phoneDir, "Trip/beach.jpg");
        beach.getParentFile().mkdirs();
        Files.write(beach.toPath(), "beach".getBytes());
        new File(device.disk("disk_a"), "Trip").mkdirs();
        Files.copy(beach.toPath(), new File(device.disk("disk_a"), "Trip/beach.jpg").toPath());
        File photo = new File(phoneDir, "after.jpg");
        Files.write(photo.toPath(), "after".getBytes());
        List<HSFileItemForOperation> queued = new ArrayList<>(List.of(w100Folder(beach, 5)));
        queued.addAll(items(photo.getPath(), 5));
        HSW100DBTransferUploadManager.getInstance().saveData(app, queued, "/drives/disk_a", phoneDir.getPath());
        assertTrue("the next upload runs", AppFixture.waitFor(() -> new File(device.disk("disk_a"), "after.jpg").length() == 5
                && !HSApplication.isUploadRunning, 15000));
        assertEquals(4, HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial).stream()
                .filter(t -> "Trip".equals(t.getFileName())).findFirst().get().getState());
    }

    /** A W100 folder's file whose first 3 GB are on the device from an earlier try is completed there. */
    @Test
    public void w100FolderFileResumesPastTwoGigabytes() throws Exception {
        useAsW100();
        long part = 3L << 30;
        File film = new File(app.getExternalFilesDir(null), "Movies/Films/big.mkv");
        film.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(film, "rw")) {
            raf.seek(part);
            raf.write("tail!".getBytes());
        }
        List<TransferInfo> queue = new ArrayList<>();
        HSW100DBTransferUploadManager.getInstance().setUploadTransferLists(queue);
        HSW100DBTransferUploadManager.getInstance().saveData(app, List.of(w100Folder(film, part + 5)), "/drives/disk_a", film.getParentFile().getParent());
        File onDevice = new File(device.disk("disk_a"), "Films/big.mkv");
        try (RandomAccessFile raf = new RandomAccessFile(onDevice + ".temptd_" + queue.get(0).getItemList().get(0).getTaskUniqueId(), "rw")) {
            raf.setLength(part);
        }
        assertTrue("completed", AppFixture.waitFor(() -> onDevice.length() == part + 5 && !HSApplication.isUploadRunning, 15000));
        onDevice.delete();
        film.delete();
    }

    /** A W100 folder whose upload times out (the device stops answering) fails, and is not sent again. */
    @Test
    public void w100FolderTimedOutFailsAndIsNotSentAgain() throws Exception {
        useAsW100();
        File film = new File(app.getExternalFilesDir(null), "Movies/Films/big.mp4");
        film.getParentFile().mkdirs();
        Files.write(film.toPath(), new byte[40 << 20]);
        HSW100DBTransferUploadManager.getInstance().saveData(app, List.of(w100Folder(film, film.length())), "/drives/disk_a", film.getParentFile().getParent());
        long pid = ProcessHandle.current().descendants().filter(p -> p.info().arguments()
                .map(a -> List.of(a).contains("" + device.httpPort)).orElse(false)).findFirst().get().pid();
        // the device answers the file's two look-ups, then stops answering before its upload
        for (int reply = 0; reply < 2; reply++) {
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            }
            if (reply == 1) {
                new ProcessBuilder("kill", "-STOP", "" + pid).start().waitFor();
            }
            ShadowLooper.idleMainLooper();
        }
        Supplier<Integer> state = () -> HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial).get(0).getState();
        assertTrue("timed out", AppFixture.waitFor(() -> state.get() == 5, 45000));
        new ProcessBuilder("kill", "-CONT", "" + pid).start().waitFor();
        AppFixture.waitFor(() -> false, 3000);
        assertEquals(5, (int) state.get());
        assertFalse("not sent again", new File(device.disk("disk_a"), "Films/big.mp4").exists());
    }

    /** A W100 upload whose first bytes are on the device from an earlier try sends the rest, and the file is whole there. */
    @Test
    public void w100UploadResumesFromThePartOnTheDevice() throws Exception {
        useAsW100();
        File notes = new File(app.getExternalFilesDir(null), "Documents/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "notes here".getBytes());
        List<TransferInfo> queue = new ArrayList<>();
        HSW100DBTransferUploadManager.getInstance().setUploadTransferLists(queue);
        HSW100DBTransferUploadManager.getInstance().saveData(app, items(notes.getPath(), 10), "/drives/disk_a", notes.getParent());
        Files.write(new File(device.disk("disk_a"), "notes.txt.temptd_" + queue.get(0).getTaskUniqueId()).toPath(), "note".getBytes());
        File onDevice = new File(device.disk("disk_a"), "notes.txt");
        assertTrue("uploaded", AppFixture.waitFor(() -> onDevice.length() == 10 && !HSApplication.isUploadRunning, 15000));
        assertEquals("notes here", new String(Files.readAllBytes(onDevice.toPath())));
    }

    /** A device file queued for download lands in the phone folder, and the task shows as finished. */
    @Test
    public void downloadReachesPhoneAndShowsFinished() throws Exception {
        byte[] content = "a song from the device".getBytes();
        Files.write(new File(device.disk("disk_a"), "song.mp3").toPath(), content);
        File saveDir = new File(app.getExternalFilesDir(null), "Download");
        saveDir.mkdirs();

        new HSH100DBTransferDownloadManager().saveData(app, items("/drives/disk_a/song.mp3", content.length), saveDir.getPath() + "/");
        File onPhone = new File(saveDir, "song.mp3");
        assertTrue("downloaded", AppFixture.waitFor(() -> onPhone.length() == content.length, 15000));
        assertArrayEquals(content, Files.readAllBytes(onPhone.toPath()));

        AppFixture.waitFor(() -> false, 500);
        assertEquals(List.of("song.mp3|" + app.getString(R.string.download) + "  22B/22B  " + app.getString(R.string.finished)),
                taskRows());
    }

    /** A device file whose name fills the phone's limit can't be saved there: its download fails, and the next one still comes down. */
    @Test
    public void downloadThatCannotBeSavedFailsAndQueueGoesOn() throws Exception {
        String longName = "a".repeat(251) + ".mp3"; // 255 bytes: the phone's partial ".name" is one too long
        Files.write(new File(device.disk("disk_a"), longName).toPath(), "long".getBytes());
        Files.write(new File(device.disk("disk_a"), "song.mp3").toPath(), "song".getBytes());
        File saveDir = new File(app.getExternalFilesDir(null), "Download");
        saveDir.mkdirs();

        List<HSFileItemForOperation> queued = items("/drives/disk_a/" + longName, 4);
        queued.addAll(items("/drives/disk_a/song.mp3", 4));
        new HSH100DBTransferDownloadManager().saveData(app, queued, saveDir.getPath() + "/");
        assertTrue("the next one downloaded", AppFixture.waitFor(() -> new File(saveDir, "song.mp3").length() == 4, 15000));
        AppFixture.waitFor(() -> false, 500);
        assertEquals(List.of(5, 4), HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial).stream()
                .map(TransferInfo::getState).sorted(java.util.Comparator.reverseOrder()).toList());
    }

    /** The device folder {@code path} as the files screen queues it for download. */
    private static List<HSFileItemForOperation> folder(String path) {
        List<HSFileItemForOperation> folder = items(path, 0);
        folder.get(0).getFileItem().setDirectory(true);
        return folder;
    }

    private List<TransferInfo> tasks() {
        return HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(device.serial);
    }

    /**
     * A device folder with a subfolder (whose files the device's counts and the listing never agree on), and a file
     * queued while the folder is listed: each file arrives once, whole, and both tasks finish.
     */
    @Test
    public void folderDownloadAndFileQueuedWhileItIsListedBothFinish() throws Exception {
        File trip = new File(device.disk("disk_a"), "Trip");
        new File(trip, "Sub").mkdirs();
        for (String name : new String[]{"a.txt", "Sub/b.txt", "Sub/c.txt"}) {
            Files.write(new File(trip, name).toPath(), name.getBytes());
        }
        Files.write(new File(device.disk("disk_a"), "song.mp3").toPath(), "song".getBytes());
        File saveDir = new File(app.getExternalFilesDir(null), "Download");
        saveDir.mkdirs();
        new HSH100DBTransferDownloadManager().saveData(app, folder("/drives/disk_a/Trip"), saveDir.getPath() + "/");
        new HSH100DBTransferDownloadManager().saveData(app, items("/drives/disk_a/song.mp3", 4), saveDir.getPath() + "/");
        assertTrue("both finish", AppFixture.waitFor(() -> tasks().size() == 2 && tasks().stream().allMatch(t -> t.getState() == 4), 15000));
        for (String name : new String[]{"a.txt", "Sub/b.txt", "Sub/c.txt"}) {
            assertEquals(name, new String(Files.readAllBytes(new File(saveDir, "Trip/" + name).toPath())));
        }
        assertEquals("song", new String(Files.readAllBytes(new File(saveDir, "song.mp3").toPath())));
    }

    /** A device folder whose listing fails (the device gone once it counted the folder) shows as failed, and the queue is free. */
    @Test
    public void folderDownloadWhoseListingFailsFails() throws Exception {
        new File(device.disk("disk_a"), "Trip").mkdirs();
        Files.write(new File(device.disk("disk_a"), "Trip/a.txt").toPath(), "a".getBytes());
        File saveDir = new File(app.getExternalFilesDir(null), "Download");
        saveDir.mkdirs();
        new HSH100DBTransferDownloadManager().saveData(app, folder("/drives/disk_a/Trip"), saveDir.getPath() + "/");
        Thread.sleep(1000); // the counts' reply waits on the main thread
        device.close();
        assertTrue("failed", AppFixture.waitFor(() -> tasks().get(0).getState() == 5, 5000));
        assertEquals(0, HSH100DBTransferDownloadManager.getTaskListCount());
        assertFalse(HSApplication.isDownloadRunning);
    }

    /** The upload folder chooser, as the phone's files screen opens it on choosePath; it lists the device's folders. */
    private static HSUploadChoosePathActivity chooser(String choosePath) throws Exception {
        Intent open = new Intent().putExtra("choosePath", choosePath).putExtra("currentItem", 1).putExtra("preItem", R.string.h100);
        HSUploadChoosePathActivity chooser = Robolectric.buildActivity(HSUploadChoosePathActivity.class, open).setup().get();
        ListView folders = chooser.findViewById(R.id.file_list);
        AppFixture.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0, 5000);
        return chooser;
    }

    /** A folder picked in the upload chooser is saved in the device's path form, and the chooser reopens on it; Cancel closes it. */
    @Test
    public void uploadFolderChosenThenChooserReopensOnIt() throws Exception {
        new File(device.disk("disk_a"), "Uploads").mkdirs();
        RequestApi.getInstance().getDiskList(null); // as home reads the disks
        assertTrue(AppFixture.waitFor(() -> HSApplication.getInstance().getDiskList().getDisk_list() != null, 5000));
        HSUploadChoosePathActivity chooser = chooser("/drives/disk_a");
        ListView folders = chooser.findViewById(R.id.file_list);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        AppFixture.waitFor(() -> false, 500);
        chooser.findViewById(R.id.btn_upload).performClick();
        assertEquals(33, shadowOf(chooser).getResultCode());
        String chosen = shadowOf(chooser).getResultIntent().getStringExtra("choosePath");
        assertEquals("/drives/disk_a/Uploads", chosen);

        HSUploadChoosePathActivity again = chooser(chosen);
        assertFalse("the chooser stays open", again.isFinishing());
        assertEquals(chosen, again.getCurrentPath());
        again.findViewById(R.id.rl_base_top_bar).findViewById(R.id.base_act_right_txt).performClick();
        assertTrue("the top bar's Cancel closes it", again.isFinishing());
    }
}
