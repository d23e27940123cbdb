package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.RestartBean;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.fragments.album.CommonDao;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * What home tells of the device when it opens: a disk failing its SMART check, a disk put in, a newer
 * firmware, a device whose tunnel component is newer than the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNoticesTest {

    /** The stand-in as current device, with the firmware the app keeps from the device's discovery answer. */
    private static void use(DeviceStandIn device) throws Exception {
        HSDeviceBean bean = MainScreen.useDevice(device, "Study NAS");
        bean.setFirmwareVersion("V1.28.0_Build_200601");
        HSDeviceInfo.updateDevice(bean);
    }

    private static boolean dialogTitled(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(butterknife.R.id.title);
        return d != null && d.isShowing() && t != null && title.equals(t.getText().toString());
    }

    @Test
    public void aFailingDiskIsReported() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.startWith(MainScreen.PASSWORD, "--disk-error", "disk_a")) {
            use(device);
            MainActivitySecondVer main = MainScreen.start();
            assertTrue("the disk error prompt shows", AppFixture.waitFor(() -> dialogTitled(main.getString(R.string.disk_error)), 10000));
        }
    }

    @Test
    public void aDiskPutInIsAnnounced() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            use(device);
            assertTrue(new File(device.root, "usb1").mkdir());
            Thread.sleep(3000); // the device notices it within 2 s
            MainActivitySecondVer main = MainScreen.start();
            View pop = main.findViewById(R.id.fl_pop);
            assertTrue("the popup shows", AppFixture.waitFor(() -> pop.getVisibility() == View.VISIBLE, 10000));
            assertEquals(String.format(main.getString(R.string.inserted_code_2101), ""),
                    ((TextView) main.findViewById(R.id.pop_text)).getText().toString());
        }
    }

    /** A disk put in while home is open is announced, from the device's event stream. */
    @Test
    public void aDiskPutInWhileHomeIsOpenIsAnnounced() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            use(device);
            MainActivitySecondVer main = MainScreen.start();
            H100AllEventDetector.connect(); // as the heartbeat opens it
            AppFixture.waitFor(() -> false, 4000); // the stream is open
            assertTrue(new File(device.root, "usb1").mkdir());
            View pop = main.findViewById(R.id.fl_pop);
            assertTrue("the popup shows", AppFixture.waitFor(() -> pop.getVisibility() == View.VISIBLE, 10000));
        } finally {
            H100AllEventDetector.disconnect();
        }
    }

    @Test
    public void aNewerFirmwareIsOffered() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.startWith(MainScreen.PASSWORD, "--offer", "V1.29.0_Build_210101");
             CloudStandIn cloud = CloudStandIn.start()) {
            use(device);
            System.setProperty("histor.cloud.url", cloud.url()); // it asks the cloud for a repair package first
            SharedPreferencesUtil.setParam(AppFixture.app(), "guidePage", false); // the first-run guide holds dialogs back
            MainScreen.start();
            Dialog[] offer = new Dialog[1];
            assertTrue("the update dialog shows", AppFixture.waitFor(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView v = d.findViewById(R.id.tv_version_num);
                    if (v != null && d.isShowing() && "V1.29.0".equals(v.getText().toString())) offer[0] = d;
                }
                return offer[0] != null;
            }, 15000));
            // not yet downloaded: it offers the download, not the install at once
            assertTrue(offer[0].findViewById(R.id.btn_update).isShown());
            assertFalse(offer[0].findViewById(R.id.btn_update_immediately).isShown());
            offer[0].findViewById(R.id.btn_update).performClick();
            assertTrue("once downloaded, the package is on the device", AppFixture.waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != offer[0] && d.isShowing() && d.findViewById(R.id.tv_pc_tip) != null && d.findViewById(R.id.tv_pc_tip).isShown();
            }, 15000));
        }
    }

    /** Home finds the device back from its update restart (begun over 30 s ago) on the new firmware: success. */
    @Test
    public void aFirmwareUpdateEndsWithItsSuccessToast() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.startWith(MainScreen.PASSWORD, "--firmware", "V1.29.0_Build_210101")) {
            use(device);
            HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            bean.setVersionCode("0x01280000"); // what home kept of the firmware before the update
            HSDeviceInfo.updateDevice(bean);
            RestartBean restart = new RestartBean(); // the update restart's record, as home's bar keeps it
            restart.setStartTime(System.currentTimeMillis() / 1000 - 60);
            restart.setTime(restart.getStartTime());
            CommonDao.getInstance().setValue(CommonDao.UPDATE, FileUtil.bean2Json(restart));
            MainActivitySecondVer main = MainScreen.start();
            assertTrue("the success toast shows", AppFixture.waitFor(() ->
                    main.getString(R.string.device_update_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }

    @Test
    public void aNewerTunnelComponentAsksForAnAppUpdate() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.startWith(MainScreen.PASSWORD, "--tutk-ver", "3.2.0")) {
            use(device);
            MainActivitySecondVer main = MainScreen.start();
            assertTrue("the app update prompt shows", AppFixture.waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView t = d == null ? null : d.findViewById(R.id.tv_dialog_title);
                return t != null && d.isShowing() && main.getString(R.string.update_title).equals(t.getText().toString());
            }, 15000));
        }
    }

    @Test
    public void anOlderTunnelComponentAsksForNoAppUpdate() throws Exception {
        // 3.1.9 is older than the app's 3.1.10, though it sorts after it as a string
        try (DeviceStandIn device = DeviceStandIn.startWith(MainScreen.PASSWORD, "--tutk-ver", "3.1.9")) {
            use(device);
            MainActivitySecondVer main = MainScreen.start();
            assertTrue("home read the device's tunnel version", AppFixture.waitFor(() ->
                    "3.1.9".equals(SharedPreferencesUtil.getH100Param(AppFixture.app(), "tutkVersion", "")), 15000));
            AppFixture.waitFor(() -> false, 1000);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.tv_dialog_title);
                assertFalse("no app update prompt", t != null && d.isShowing()
                        && main.getString(R.string.update_title).equals(t.getText().toString()));
            }
        }
    }
}
