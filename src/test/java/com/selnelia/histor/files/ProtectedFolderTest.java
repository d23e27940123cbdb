/*
 * Starts DeviceStandIn with three disks and writes a Music folder on udisk. It then opens
 * HSAllActivity at that path and goes through the folder row's more menu to turn protection on,
 * checking that the tip dialog opens on the way. It waits until the device's state records the
 * protection, opens a fresh screen to check the protect icon, and checks that deleting the folder
 * shows the protection warning. The cache and the selection are cleared first because both are
 * kept on shared instances.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.Cache.CacheDataManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.mvvm.all.HSAllActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Data protection of a folder in the files tab. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedFolderTest {

    /**
     * Builds the files screen at the given device path, passed under HSAllActivity.PATH.
     */
    private static HSAllActivity open(String path) {
        Intent i = new Intent(AppFixture.app(), HSAllActivity.class).putExtra(HSAllActivity.PATH, path);
        return Robolectric.buildActivity(HSAllActivity.class, i).setup().get();
    }

    /** A folder the user protects (its row's tip opening first) stays protected on the device, shows so when listed again, and its delete asks about it. */
    @Test
    public void protectedFolderIsShownAndDeleteAsks() throws Exception {
        CacheDataManager.getAllIns().clearData();
        HSApplication.getInstance().clearFileItem();
        // try-with-resources closes the device when the test ends, whether it passes or fails.
        try (DeviceStandIn device = DeviceStandIn.start(Files.PASSWORD, "disk_a", "disk_b", "udisk")) {
            HSDeviceBean bean = AppFixture.useDevice(device, Files.PASSWORD);
            // The device bean gets this firmware string and is put back through replaceDevice
            // before any listing is made.
            bean.setFirmwareVersion("V1.28.0_Build_200601");
            HSDeviceInfo.replaceDevice(bean);
            Files.write(new File(device.disk("udisk"), "Music/song.mp3"), "x");
            // Disks are loaded before the screen opens at /drives/udisk.
            Files.loadDisks();
            HSAllActivity act = open("/drives/udisk");
            RecyclerView list = act.findViewById(R.id.recyclerView);
            Files.waitRow(list, "Music").findViewById(R.id.imgMoreOperate).performClick();
            act.findViewById(R.id.tv_more3).performClick();
            View menu = Files.latestDialog();
            // The menu's view is kept because the tip becomes the latest dialog, and the protect
            // option is later clicked in the menu itself.
            menu.findViewById(R.id.operate_tip).performClick();
            View tip = Files.latestDialog();
            assertTrue("its tip opens", tip != menu && tip.findViewById(R.id.rl_protect_tip) != null);
            // Closes the tip so the menu underneath can be used again.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            Files.findText(menu, act.getString(R.string.protect_file_open)).performClick();
            // Waits up to 10 s for the device's state text to hold double_backup_status 1 for the
            // folder.
            assertTrue("the device keeps it", AppFixture.waitFor(() -> device.stateText().contains("\"double_backup_status\": 1"), 10000));

            // A new activity lists the folder again from the device, so the icon reflects what the
            // device stored.
            HSAllActivity again = open("/drives/udisk");
            RecyclerView relisted = again.findViewById(R.id.recyclerView);
            View music = Files.waitRow(relisted, "Music");
            assertEquals("listed as protected", View.VISIBLE, music.findViewById(R.id.iv_data_protect).getVisibility());
            // A long click selects Music, so the delete that follows acts on the protected folder.
            music.performLongClick();
            again.findViewById(R.id.tv_delete3).performClick();
            assertEquals(again.getString(R.string.delete_protect_tips),
                    ((TextView) Files.latestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        }
    }
}
