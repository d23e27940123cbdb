/*
 * Checks the "mine" tab. openMine starts the main activity and switches to the tab, and mineView
 * looks up views in whichever fragment is current. The tests check the account card text, that
 * each entry starts its screen, and what happens in the offline and member cases. They also check
 * that clearing the cache deletes files after confirming and keeps the video history after
 * cancelling. Screens opened from the tab are read as started intents, so the main activity stays
 * current and one test can tap entry after entry.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.VideoRecordBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.feedback.HSFeedbackActivity;
import com.selnelia.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSAboutUsActivity;
import com.selnelia.histor.ui.activities.HSHelpActivity;
import com.selnelia.histor.ui.activities.HSOfflineSpaceActivity;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.h100.DeviceManageActivity;
import com.selnelia.histor.ui.activities.h100.HSH100QrCodeActivity;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.ui.activities.h100.permission.HSH100UserInfoActivity;
import com.selnelia.histor.ui.finger.HSAppLockActivity;
import com.selnelia.histor.ui.recyclebin.HSRecycleBinActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.vip.HSVipActivity;
import com.selnelia.intel.activity.CustomerServiceH5Activity;
import com.selnelia.intel.activity.IntelUserManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The "mine" tab (MyDeviceFragment): account card, entries to the device and feature screens; the settings container through storage. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Idling after the click makes MyDeviceFragment the curFragment that mineView reads.
     */
    private static MainActivitySecondVer openMine() {
        MainActivitySecondVer main = MainScreen.start();
        main.findViewById(R.id.mine).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Looks up in main.curFragment's view. It only reaches the mine tab while that tab is the
     * current one.
     */
    private static View mineView(MainActivitySecondVer main, int id) {
        return main.curFragment.requireView().findViewById(id);
    }

    /** Taps the entry {@code id} of the mine tab; the class of the screen it opens, or null. */
    private static String open(MainActivitySecondVer main, int id) throws InterruptedException {
        // The click is not followed by a looper idle here; nextScreen waits for the started intent
        // instead.
        mineView(main, id).performClick();
        return MainScreen.nextScreen(main);
    }

    @Test
    public void mineShowsAccountCardAndOpensDeviceManagement() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = openMine();
            // device_type shows the name that MainScreen.useDevice set on the device and the bean.
            assertEquals("Study NAS", ((TextView) mineView(main, R.id.device_type)).getText().toString());
            assertEquals(main.getString(R.string.logged_in), ((TextView) mineView(main, R.id.tvLogin)).getText().toString());
            // With useDevice's default account the badge reads user_admin1. The member test below
            // sets a user name and expects user_guest instead.
            assertEquals(main.getString(R.string.user_admin1), ((TextView) mineView(main, R.id.btn_auto)).getText().toString());
            assertEquals(DeviceManageActivity.class.getName(), open(main, R.id.rl_ManageDevice));
        }
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = openMine();
            // Each entry gives its started activity's class name. A null, meaning nothing started
            // in time, fails the equality check and names the entry's expected screen.
            assertEquals(HSH100UserInfoActivity.class.getName(), open(main, R.id.tvLogin));
            assertEquals(IntelUserManagerActivity.class.getName(), open(main, R.id.rlInfo));
            assertEquals(HSHardwareAndDeviceActivity.class.getName(), open(main, R.id.login_net));
            assertEquals(HSH100QrCodeActivity.class.getName(), open(main, R.id.share_devcie));
            assertEquals(HSVipActivity.class.getName(), open(main, R.id.ff_vip));
            assertEquals(HSDuplicateFileFinderActivity.class.getName(), open(main, R.id.file_find));
            assertEquals(HSAppLockActivity.class.getName(), open(main, R.id.lock));
            assertEquals(HSOfflineSpaceActivity.class.getName(), open(main, R.id.download_local));
            assertEquals(HSRecycleBinActivity.class.getName(), open(main, R.id.file_recycle));
            assertEquals(HSHelpActivity.class.getName(), open(main, R.id.help_user));
            assertEquals(HSFeedbackActivity.class.getName(), open(main, R.id.feedback));
            assertEquals(HSAboutUsActivity.class.getName(), open(main, R.id.about_us));
            assertEquals(CustomerServiceH5Activity.class.getName(), open(main, R.id.custom_service));
        }
    }

    @Test
    public void storageEntryAsksDeviceForDisksThenOpensStorageSettings() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = openMine();
            // The storage entry asks the device for its disks before it starts the screen, so this
            // wait is given 5000, longer than the 3000 nextStarted gets inside open.
            mineView(main, R.id.backup_manage).performClick();
            Intent storage = AppFixture.nextStarted(main, 5000);
            assertEquals(HSSettingBaseActivity.class.getName(), storage.getComponent().getClassName());
            // The "type" extra holds the string resource id itself, and its default of 0 never
            // equals a resource id.
            assertEquals(R.string.storage_management, storage.getIntExtra("type", 0));
        }
    }

    @Test
    public void hardwareEntryWhileDeviceOfflineOnlyTells() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = openMine();
            // The flag is cleared after the tab is open, so only the tap sees the device as
            // offline.
            SharedPreferencesUtil.setH100Param(main, "isOnline", false);
            // Null means no screen started within nextScreen's wait; the toast is the only
            // response.
            assertNull(open(main, R.id.login_net));
            assertEquals(main.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void memberOfDeviceOpensOwnInfoInsteadOfUserManager() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            HSDeviceBean bean = MainScreen.useDevice(device, "Study NAS");
            // A user name on the saved bean makes the account a member of the device rather than
            // its admin.
            bean.setUserName("anna");
            HSDeviceInfo.updateDevice(bean);
            MainActivitySecondVer main = openMine();
            assertEquals(main.getString(R.string.user_guest), ((TextView) mineView(main, R.id.btn_auto)).getText().toString());
            mineView(main, R.id.rlInfo).performClick();
            Intent info = AppFixture.nextStarted(main, 3000);
            assertEquals(HSH100UserInfoActivity.class.getName(), info.getComponent().getClassName());
            // The default of true means a false result can only come from an extra that was
            // explicitly set to false.
            assertFalse(info.getBooleanExtra("isAdmin", true));
        }
    }

    @Test
    public void clearCacheAfterConfirmDeletesCachedFiles() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            // A 2048-byte file under CACHE_PATH gives the clear action something to delete.
            File cached = new File(FileConstants.CACHE_PATH, "thumb.jpg");
            cached.getParentFile().mkdirs();
            Files.write(cached.toPath(), new byte[2048]);
            MainActivitySecondVer main = openMine();
            mineView(main, R.id.clear_cache).performClick();
            // The confirm dialog is polled for, not expected at once.
            assertTrue(AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
            Dialog confirm = ShadowDialog.getLatestDialog();
            // The positive button confirms the clear. Idling the looper then lets the deletion and
            // the success toast run.
            confirm.findViewById(R.id.tv_dialog_positive).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(cached.exists());
            assertEquals(main.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void clearCacheCancelledKeepsRecentVideos() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            // One video history record is inserted so that cancelling can be shown to keep it.
            VideoRecordBean record = new VideoRecordBean();
            record.setVideoName("v1.mp4");
            VideoRecordHelper.insertAll(RuntimeEnvironment.getApplication(), List.of(record));
            MainActivitySecondVer main = openMine();
            mineView(main, R.id.clear_cache).performClick();
            assertTrue(AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_negative).performClick();
            ShadowLooper.idleMainLooper();
            // Exactly the inserted record must remain after the negative button.
            assertEquals(1, VideoRecordHelper.obtainAll(main).size());
        }
    }
}
