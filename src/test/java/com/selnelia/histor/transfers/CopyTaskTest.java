/*
 * Starts copies, cancels and deletes through the app's internal-copy manager against a signed-in
 * DeviceStandIn, then checks the device's folders, the task rows and the posted events. The
 * replies list collects SET_STATUS strings from the default EventBus while the test is registered;
 * tearDown unregisters it and closes the device. Gateway loss is simulated by setting the saved
 * HTTP gateway to an empty string and then back to the device's address.
 */
package com.selnelia.histor.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.HSTaskService;
import com.selnelia.histor.transferlist.internalcopy.HSH100InternalCopyManager;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A copy chosen in the file screens becomes a device task (1.1/task add_multi_task), listed with its state. */
@RunWith(RobolectricTestRunner.class)
public class CopyTaskTest {
    private DeviceStandIn device;
    private Application app;
    /**
     * Filled only while this test object is registered on EventBus, which only the delete test
     * does.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
        app = AppFixture.app();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        device.close();
    }

    @Subscribe
    public void onEvent(String event) {
        // Only strings starting with SET_STATUS are counted; other string events are ignored.
        if (event.startsWith("SET_STATUS")) {
            replies.add(event);
        }
    }

    @Test
    public void copyRunsOnDeviceAndShowsFinished() throws Exception {
        byte[] content = "quarterly report".getBytes();
        Files.write(new File(device.disk("disk_a"), "report.txt").toPath(), content);
        new File(device.disk("disk_a"), "Copies").mkdirs();

        // The copy runs on the device itself, from one disk_a path to another, so the result is
        // checked in the device's folder rather than on the phone.
        HSTaskService.getH100InternalCopyManager().startCopy(device.serial, "h100", TransferTest.items("/drives/disk_a/report.txt", content.length),
                "/drives/disk_a/Copies", ToolUtils.getUUID(app), 100, "operate both");
        File copy = new File(device.disk("disk_a"), "Copies/report.txt");
        // The copy counts as complete when its length equals the 16 bytes of "quarterly report".
        assertTrue("copied on the device", AppFixture.waitFor(() -> copy.length() == content.length, 10000));
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        // waitFor on a condition that is never true just runs the main looper for 500 ms, so the
        // final status reaches the task list before the rows are read.
        AppFixture.waitFor(() -> false, 500);

        // Exactly one row: the file name, then the copy_or_move and finished strings joined by two
        // spaces.
        assertEquals(List.of("report.txt|" + app.getString(R.string.copy_or_move) + "  " + app.getString(R.string.finished)),
                TransferTest.taskRows());
    }

    /** A 51-file copy goes out in two batches; cancelling the last file while both wait still copies the other 50. */
    @Test
    public void cancelledTaskOfBigCopyLeavesTheRestToCopy() throws Exception {
        File copies = new File(device.disk("disk_a"), "Copies");
        copies.mkdirs();
        List<HSFileItemForOperation> files = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            Files.write(new File(device.disk("disk_a"), "f" + i + ".txt").toPath(), "x".getBytes());
            files.addAll(TransferTest.items("/drives/disk_a/f" + i + ".txt", 1));
        }
        HSH100InternalCopyManager copier = HSTaskService.getH100InternalCopyManager();
        copier.startCopy(device.serial, "h100", files, "/drives/disk_a/Copies", ToolUtils.getUUID(app), 100, "operate both");
        List<HSInternalTaskInfo> saved = new ArrayList<>();
        // Polls the task table every 20 ms, at most 250 times (about 5 s), until all 51 tasks are
        // saved; the cancel needs the saved record of f50.txt.
        for (int i = 0; i < 250 && saved.size() < 51; i++) { // the batches are queued; the main thread sends none yet
            Thread.sleep(20);
            saved = HSInternalTaskDao.getInstance().queryAllTasks(device.serial);
        }
        // Only the task whose file is f50.txt is cancelled.
        copier.cancelRequestTasks(saved.stream().filter(t -> t.getTaskFileName().equals("f50.txt")).collect(Collectors.toList()));

        // 50 entries in Copies means every file but the cancelled one arrived; the extra 500 ms
        // looper run gives a late f50.txt time to appear before its absence is checked.
        assertTrue("the other 50 copied", AppFixture.waitFor(() -> copies.list().length == 50, 15000));
        AppFixture.waitFor(() -> false, 500);
        assertFalse(new File(copies, "f50.txt").exists());
    }

    /** A copy sent while the gateway is lost waits, and goes out with the next copy once the device is back. */
    @Test
    public void copyWhileTheGatewayIsLostGoesOutWithTheNext() throws Exception {
        File copies = new File(device.disk("disk_a"), "Copies");
        copies.mkdirs();
        HSH100InternalCopyManager copier = HSTaskService.getH100InternalCopyManager();
        for (String name : List.of("a.txt", "b.txt")) {
            Files.write(new File(device.disk("disk_a"), name).toPath(), "x".getBytes());
        }
        copier.startCopy(device.serial, "h100", TransferTest.items("/drives/disk_a/a.txt", 1), "/drives/disk_a/Copies", ToolUtils.getUUID(app), 100, "operate both");
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, ""); // lost before a.txt is sent
        // A 1000 ms looper run with no gateway gives the first copy time to be tried and held
        // back.
        AppFixture.waitFor(() -> false, 1000);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
        copier.startCopy(device.serial, "h100", TransferTest.items("/drives/disk_a/b.txt", 1), "/drives/disk_a/Copies", ToolUtils.getUUID(app), 100, "operate both");
        // Passes only when both files are in Copies and HSApplication.istaskSending is false, so
        // no send is still in progress.
        assertTrue("both copied", AppFixture.waitFor(() -> copies.list().length == 2 && !HSApplication.istaskSending, 10000));
    }

    /** A task deleted while the gateway is lost waits, and its delete goes out with the next one. */
    @Test
    public void deleteWhileTheGatewayIsLostGoesOutWithTheNext() throws Exception {
        // Registered so that replies counts the SET_STATUS events from the two deletes.
        EventBus.getDefault().register(this);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "");
        // An empty HSInternalTaskInfo is enough, because the test counts replies rather than which
        // task was deleted.
        HSTaskService.getH100InternalCopyManager().deleteTasks(List.of(new HSInternalTaskInfo()));
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, device.http());
        HSTaskService.getH100InternalCopyManager().deleteTasks(List.of(new HSInternalTaskInfo()));
        // The wait's own result is not asserted; the assertEquals below reports the count after up
        // to 5000 ms.
        AppFixture.waitFor(() -> replies.size() == 2, 5000);
        assertEquals("both deletes sent", 2, replies.size());
    }
}
