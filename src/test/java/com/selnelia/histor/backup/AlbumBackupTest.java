/*
 * Runs the phone's album backup end to end against a DeviceStandIn, through the backup page, the
 * task list, the album choice, the backup service and the network-change receiver. setUp adds the
 * device to the in-memory device list and serves two camera photos through PhoneData. Each test
 * sets the active network and opens the backup page, which switches album backup on and runs the
 * started AlbumBackupIntentService by hand. Most tests then open the task list to start the album
 * row or read its status. Results are checked as files in the device's backup folder, and tearDown
 * resets the statics the tests change.
 */
package com.selnelia.histor.backup;

import static com.selnelia.histor.support.AppFixture.nextStarted;
import static com.selnelia.histor.support.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.connect.ConnectDeviceTest;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.service.AlbumBackupIntentService;
import com.selnelia.histor.ui.activities.h100.AlbumsActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.receivers.HSNetChangeReceiver;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import kotlin.Unit;

/** Backup page (album backup switch, backup folder) and the album backup run to the device. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupTest {
    /**
     * Started fresh for each test and closed in tearDown, so files uploaded in one test never show
     * in another.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("secret1");
        // the signed-in device list the app keeps in memory (as its sign-in sync fills it)
        HSDeviceManager.getInstance().addDevice(ConnectDeviceTest.useDevice(device));
        // PhoneData keeps its rows at class level, so they are cleared before the media authority
        // is served and this test's photos are added.
        PhoneData.clear();
        PhoneData.serve("media");
        // Two photos, 100 s apart, both in the Camera album.
        photo("IMG_1.jpg", 1_700_000_000L);
        photo("IMG_2.jpg", 1_700_000_100L);
    }

    @After
    public void tearDown() throws Exception {
        // Static state set by a backup run or by the mobile-data test is put back, so each test
        // starts from the same state.
        HSApplication.hasBackupAlbumH100Task = false;
        AlbumBackTest.INSTANCE.setShow(null);
        FileConstants.deviceIp = null;
        HSApplication.CONNECT_MODE = null;
        System.clearProperty("sadp.host");
        System.clearProperty("sadp.port");
        device.close();
    }

    /** A picture of the phone's camera album: a file in DCIM/Camera and its MediaStore row. */
    private static void photo(String name, long modified) throws Exception {
        // The file under external storage is what the DATA column points at, so the backup can
        // read real bytes.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), ("picture " + name).getBytes());
        // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so 1_700_000_000 becomes
        // 1_700_000_000_000. Bucket id 1001 with the name Camera puts both photos in one album.
        PhoneData.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.BUCKET_ID, "1001", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera",
                MediaStore.Images.Media.DATA, f.getPath(), MediaStore.Images.Media.SIZE, f.length(),
                MediaStore.Images.Media.DATE_MODIFIED, modified, MediaStore.Images.Media.DATE_TAKEN, modified * 1000);
    }

    /**
     * Makes the active network a connected one of the given ConnectivityManager type, such as
     * TYPE_WIFI or TYPE_MOBILE.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private File backedUp(String name) {
        // The uploaded photo's place: disk_a, Backup, this phone's album backup folder name, then
        // the album name Camera.
        return new File(device.disk("disk_a"), "Backup/" + ToolUtils.getAlbumBackupName() + "/Camera/" + name);
    }

    /** The backup page as "mine" › backup management opens it, with album backup switched on. */
    private HSSettingBaseActivity backupPageWithAlbumBackupOn() throws Exception {
        Intent intent = HSSettingBaseActivity.createIntent(RuntimeEnvironment.getApplication(), R.string.storage_management);
        HSSettingBaseActivity page = Robolectric.buildActivity(HSSettingBaseActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // The page fills its views after setup, so the test waits for the switch before clicking
        // it.
        assertTrue(waitFor(() -> root.findViewById(R.id.switchAlbum) != null, 5000));
        root.findViewById(R.id.switchAlbum).performClick();
        // the switch starts the album backup service a second later; the service runs it
        Intent[] service = new Intent[1];
        // The start comes about a second after the click, so this polls; the array slot carries
        // the intent out of the lambda.
        assertTrue("the backup service was started", waitFor(() ->
                (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 5000));
        assertEquals(AlbumBackupIntentService.class.getName(), service[0].getComponent().getClassName());
        // Robolectric only records a started service, so the test creates it and delivers one
        // start command itself, with flags 0 and start id 1.
        Robolectric.buildService(AlbumBackupIntentService.class, service[0]).create().startCommand(0, 1);
        return page;
    }

    /** The backup task list the page's top-right button opens, and its album backup row's text. */
    private static TextView albumRowStatus(HSTaskManagerActivity tasks) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("the album backup row shows", waitFor(() -> {
            list[0] = tasks.findViewById(R.id.rv_list);
            // Until the adapter has rows there is nothing to lay out.
            if (list[0] == null || list[0].getAdapter() == null || list[0].getAdapter().getItemCount() == 0) {
                return false;
            }
            // Each poll measures and lays out the list, so its rows exist as child views that can
            // be counted.
            list[0].measure(1080, 1920);
            list[0].layout(0, 0, 1080, 1920);
            return list[0].getChildCount() > 0;
        }, 10000));
        // The first row is the album backup row; its tv_date view holds the status text that the
        // mobile-data test compares with the Wi-Fi-only message.
        return list[0].getChildAt(0).findViewById(R.id.tv_date);
    }

    private static HSTaskManagerActivity openTasks(HSSettingBaseActivity page) throws Exception {
        page.findViewById(R.id.base_act_right_txt).performClick();
        // nextStarted polls the page for the intent the button started, which is then built into a
        // live task list.
        Intent next = nextStarted(page, 5000);
        assertNotNull("the task list opened", next);
        assertEquals(HSTaskManagerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HSTaskManagerActivity.class, next).setup().get();
    }

    /** Switching album backup on shows this phone's backup folder on the device. */
    @Test
    public void albumBackupSwitchShowsTheBackupFolder() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        HSSettingBaseActivity page = backupPageWithAlbumBackupOn();
        TextView path = page.findViewById(R.id.tvBackPath);
        // The folder text arrives asynchronously, so the wait checks that it ends with the album
        // backup name; the message shows the text at the start.
        assertTrue(path.getText().toString(), waitFor(() -> path.getText().toString().endsWith(ToolUtils.getAlbumBackupName()), 10000));
        assertTrue(((CompoundButton) page.findViewById(R.id.switchAlbum)).isChecked());
    }

    /** On Wi-Fi, starting the album backup from the task list uploads the phone's photos to its backup folder. */
    @Test
    public void albumBackupUploadsThePhonePhotos() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        HSSettingBaseActivity page = backupPageWithAlbumBackupOn();
        HSTaskManagerActivity tasks = openTasks(page);
        albumRowStatus(tasks);
        RecyclerView list = tasks.findViewById(R.id.rv_list);
        // img_operate on the album row starts the run, and 20 s are allowed for both uploads.
        list.getChildAt(0).findViewById(R.id.img_operate).performClick();
        assertTrue("both photos reached the device", waitFor(() -> backedUp("IMG_1.jpg").isFile() && backedUp("IMG_2.jpg").isFile(), 20000));
        // Comparing the second photo's content shows that its bytes, not only its name, reached
        // the device.
        assertEquals("picture IMG_2.jpg", new String(Files.readAllBytes(backedUp("IMG_2.jpg").toPath())));
    }

    /**
     * Once the phone is on mobile data, with backup over mobile data off, the run waits for Wi-Fi and uploads nothing;
     * back on Wi-Fi, the device found on the LAN though the relay the mobile network used is still known, it runs.
     */
    @Test
    public void onMobileDataTheBackupWaitsForWifiAndRunsBackOnIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        HSSettingBaseActivity page = backupPageWithAlbumBackupOn();
        HSTaskManagerActivity tasks = openTasks(page);
        RecyclerView list = tasks.findViewById(R.id.rv_list);
        albumRowStatus(tasks);
        // The network switches to mobile only after the row has appeared, so the run is started
        // under mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        list.getChildAt(0).findViewById(R.id.img_operate).performClick();
        String onlyWifi = tasks.getString(R.string.auto_backup_only_wifi);
        // The row's text is read again on every poll, since the status changes some time after the
        // click.
        assertTrue("the row says it waits for Wi-Fi", waitFor(() -> {
            try {
                return onlyWifi.equals(albumRowStatus(tasks).getText().toString());
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // While waiting for Wi-Fi, nothing may have been uploaded.
        assertTrue(!backedUp("IMG_1.jpg").exists());

        // the relay the mobile network used, still known and answering (the device's https port stands in for it)
        FileConstants.deviceIp = "127.0.0.1";
        FileConstants.devicePort = device.httpsPort;
        SharedPreferencesUtil.setPersistentData(tasks, "open_baseone_server", true);
        // The sadp.host and sadp.port properties lead to the device's UDP port, so the device can
        // be found on the LAN after the switch.
        System.setProperty("sadp.host", "127.0.0.1");
        System.setProperty("sadp.port", "" + device.udpPort);
        // With isFirstChanged true the receiver does not skip this call as a sticky first
        // broadcast, and currentNetWork set to mobile makes it a switch from mobile to Wi-Fi.
        HSApplication.isFirstChanged = true;
        HSNetChangeReceiver.currentNetWork = "mobile";
        AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);
        // Called directly with the task list as the context; the switch to Wi-Fi must resume the
        // waiting run, seen when both photos arrive.
        new HSNetChangeReceiver().onReceive(tasks, new Intent(HSNetChangeReceiver.CONNECTIVITY_CHANGE_ACTION));
        assertTrue("both photos reached the device", waitFor(() -> backedUp("IMG_1.jpg").isFile() && backedUp("IMG_2.jpg").isFile(), 20000));
    }

    /** The phone's only album, unticked in the album choice, is not backed up. */
    @Test
    public void untickedAlbumIsNotBackedUp() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The album choice screen is opened on its own, before the backup page.
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        RecyclerView rows = albums.findViewById(R.id.rv_albums);
        assertTrue("the camera album is listed, ticked", waitFor(() -> {
            rows.measure(1080, 1920);
            rows.layout(0, 0, 1080, 1920);
            return rows.getChildCount() > 0 && ((CompoundButton) rows.getChildAt(0).findViewById(R.id.choice_box)).isChecked();
        }, 5000));
        // Unticks the only album, so the run has nothing to upload.
        rows.getChildAt(0).findViewById(R.id.choice_box).performClick();
        boolean[] ended = new boolean[1];
        // The hook is called with a message when the run ends, which is the only sign of an end
        // here since no file appears; it returns Unit because it is a Kotlin function.
        AlbumBackTest.INSTANCE.setShow(message -> {
            ended[0] = true;
            return Unit.INSTANCE;
        });
        HSTaskManagerActivity tasks = openTasks(backupPageWithAlbumBackupOn());
        albumRowStatus(tasks);
        ((RecyclerView) tasks.findViewById(R.id.rv_list)).getChildAt(0).findViewById(R.id.img_operate).performClick();
        assertTrue("the backup run ended", waitFor(() -> ended[0], 20000));
        // Checked only after the run has ended, so an absent file means it was skipped and not
        // still pending.
        assertFalse(backedUp("IMG_1.jpg").exists());
    }
}
