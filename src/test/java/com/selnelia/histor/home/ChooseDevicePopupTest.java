package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.files.Files;
import com.selnelia.histor.login.INCaptureActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The device chooser opened from the device name: switch to another device, or add one. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDevicePopupTest {

    /** A second device of the account, as the cloud's device list stores it. */
    private static void addOtherDevice() {
        HSDeviceBean other = new HSDeviceBean();
        other.setSn("H100OFFICE000001");
        other.setModel("H100");
        other.setDeviceName("Office NAS");
        other.setMac("aa-bb-cc-dd-ee-01");
        HSDeviceInfo.replaceDevice(other);
    }

    /** Taps the device name and returns the chooser's first page of devices. */
    private static GridView openChooser(MainActivitySecondVer main) {
        MainScreen.tap(MainScreen.homeView(main, R.id.device_name));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the chooser opened", popup);
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.gv_device);
    }

    /** Taps the chooser's tile whose label is {@code label}. */
    private static void tapTile(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) tile.findViewById(R.id.text)).getText().toString())) {
                grid.performItemClick(tile, i, grid.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void choosingAnotherDeviceMakesItCurrent() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            addOtherDevice();
            MainActivitySecondVer main = MainScreen.start();
            GridView grid = openChooser(main);
            assertEquals(3, grid.getAdapter().getCount()); // two devices and the add tile

            tapTile(grid, "Office NAS");
            assertEquals("H100OFFICE000001", HSDeviceInfo.CURRENT_SN);
            assertEquals("H100OFFICE000001", SharedPreferencesUtil.getPersistentData(main, "currentSN", ""));
            assertEquals("Office NAS", ((TextView) MainScreen.homeView(main, R.id.device_name)).getText().toString());
        }
    }

    /** A device's tile shows its name only (no file row's placeholders over it). */
    @Test
    public void deviceTileShowsItsNameOnly() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            GridView grid = openChooser(MainScreen.start());
            assertEquals(java.util.Collections.singletonList("Study NAS"), Files.texts(grid.getAdapter().getView(0, null, grid)));
        }
    }

    /** A serial too long for its tile is starred as head**tail, and the tail reads as the serial ends. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so the serial overflows its tile
    public void starredSerialEndsAsTheSerialDoes() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            HSDeviceBean unnamed = new HSDeviceBean();
            unnamed.setSn("H100A1B2C3D4E5F6");
            unnamed.setModel("H100");
            unnamed.setDeviceName("");
            unnamed.setMac("aa-bb-cc-dd-ee-01");
            HSDeviceInfo.replaceDevice(unnamed);
            GridView grid = openChooser(MainScreen.start());
            ShadowLooper.idleMainLooper();
            String starred = ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getText().toString();
            assertTrue(starred, starred.contains("**") && starred.endsWith("F6"));
        }
    }

    @Test
    public void addTileWithCloudUnreachableOpensScanner() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            GridView grid = openChooser(main);
            tapTile(grid, main.getString(R.string.add_device));
            // the cloud sync fails, so the chooser goes on to scanning a device's QR code
            assertEquals(INCaptureActivity.class.getName(), MainScreen.nextScreen(main));
        }
    }
}
