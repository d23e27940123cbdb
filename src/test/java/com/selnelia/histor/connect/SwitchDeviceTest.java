/*
 * Walks the home screen through a device switch with two local DeviceStandIn devices: the phone
 * starts on first, which holds disk_b, then opens the device chooser popup, picks the other device
 * by serial and waits until preferences and the files tab reflect the switch. The LAN search is
 * aimed at the second device through the sadp.host and sadp.port system properties, which the test
 * sets and the @After method clears. Assertions poll with AppFixture.waitFor because connecting
 * and signing in finish after the click returns.
 */
package com.selnelia.histor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Picking another saved device in the home screen's device chooser makes it current, connects and signs in to it, and the files tab lists its disk. */
@RunWith(RobolectricTestRunner.class)
public class SwitchDeviceTest {

    /**
     * System properties outlive a test, so the search host and port set in the test are removed
     * here; without this, a later test in the same JVM would still search the address this one
     * used.
     */
    @After
    public void noLan() {
        System.clearProperty("sadp.host");
        System.clearProperty("sadp.port");
    }

    @Test
    public void theChosenDeviceBecomesCurrentAndIsConnected() throws Exception {
        // Sets the same local cloud URL that HeartbeatTest's noCloud uses, so cloud requests made
        // during the switch go to 127.0.0.1.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        // first holds disk_b and the access code secret2; device uses secret1 and its usual disk,
        // which the last assertion expects to be named disk_a. Both devices close when the try
        // block ends.
        try (DeviceStandIn first = DeviceStandIn.start("secret2", "disk_b");
             DeviceStandIn device = DeviceStandIn.start("secret1")) {
            Application app = AppFixture.app();
            // The device to switch to is set up with ConnectDeviceTest's helper before first is
            // made current, so first is the current device when the home screen opens.
            ConnectDeviceTest.useDevice(device);
            HSDeviceBean current = AppFixture.useDevice(first, "secret2"); // the phone holds its access code
            // The bean returned by useDevice is edited, then stored again under its serial by
            // replaceDevice.
            current.setMac("aa-bb-cc-dd-ee-01");
            HSDeviceInfo.replaceDevice(current);
            AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);
            // The LAN search goes to the second device's UDP port on this machine, so the
            // chooser's connect finds the device being switched to rather than first.
            System.setProperty("sadp.host", "127.0.0.1");
            System.setProperty("sadp.port", "" + device.udpPort);

            MainActivitySecondVer main = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
            // setup() runs the activity through resume; idling the main looper then runs the work
            // those steps posted.
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.doc).performClick();
            ShadowLooper.idleMainLooper();
            TextView disk = main.findViewById(R.id.tvDiskName);
            // Polls because the disk name is filled in only after the sign-in and listing replies
            // arrive.
            assertTrue("the files tab lists the first device's disk", AppFixture.waitFor(() -> "disk_b".equals(disk.getText().toString()), 10000));
            main.findViewById(R.id.index).performClick();
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.choose_device).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the chooser's opening animation
            // getLatestPopupWindow returns the popup shown most recently, so this is the chooser
            // only if nothing else popped up after the click.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertNotNull("the device chooser opened", popup);
            GridView grid = popup.getContentView().findViewById(R.id.gv_device);
            // The grid can hold items that are not HSDeviceBean, so the entry is found by serial;
            // position stays -1 if none matches, which the assertion rejects, and with two matches
            // the last one wins.
            int position = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                if (item instanceof HSDeviceBean && device.serial.equals(((HSDeviceBean) item).getSn())) {
                    position = i;
                }
            }
            assertTrue("the stand-in device is listed", position >= 0);
            // The position doubles as the row id, and the child view at that index is passed as
            // the clicked view.
            grid.performItemClick(grid.getChildAt(position), position, position);

            // Both conditions are needed: isOnline may still be true from first, so the saved
            // gateway must also equal the chosen device's HTTP address.
            assertTrue("connected to the chosen device", AppFixture.waitFor(
                    () -> (boolean) SharedPreferencesUtil.getH100Param(app, "isOnline", false)
                            && ("http://127.0.0.1:" + device.httpPort).equals(SharedPreferencesUtil.getH100Param(app, "saveGateway", "")), 8000));
            // The switch must update both the in-memory current serial and the persisted
            // currentSN.
            assertEquals(device.serial, HSDeviceInfo.CURRENT_SN);
            assertEquals(device.serial, SharedPreferencesUtil.getPersistentData(app, "currentSN", ""));
            // Listing disk_a proves that the files tab signed in to the chosen device and did not
            // keep first's disk_b listing.
            main.findViewById(R.id.doc).performClick();
            assertTrue("the files tab follows the switch: signed in to the chosen device, its disk lists",
                    AppFixture.waitFor(() -> "disk_a".equals(disk.getText().toString()), 10000));
        }
    }
}
