/*
 * Checks the messenger backup from end to end. A local device that runs newer firmware becomes the
 * current device, and the phone reports a connected Wi-Fi network. Two received files are written
 * under the messenger folder on external storage before the backup manager's init scans them, so
 * they must exist first. The storage management page is then opened and its messenger switch
 * clicked. The test waits until the device's disk_a backup folder holds the picture under Photos
 * and the document under Documents.
 */
package com.selnelia.histor.backup;

import static com.selnelia.histor.support.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The messenger's received files, on the phone when the app starts, are backed up once the backup page switches it on. */
@RunWith(RobolectricTestRunner.class)
public class WechatBackupTest {

    @Test
    public void switchingMessengerBackupOnUploadsTheReceivedFiles() throws Exception {
        // the messenger backup needs firmware V1.26.0 (the stand-in runs V1.28.0)
        try (DeviceStandIn device = DeviceStandIn.start("Admin123")) {
            // addDevice also registers the bean that useDevice returns with the device manager.
            HSDeviceManager.getInstance().addDevice(AppFixture.useDevice(device, "Admin123"));
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is set to a connected Wi-Fi one, so the app's network checks see
            // Wi-Fi rather than no connection.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            File messenger = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
            new File(messenger, "DownLoad").mkdirs();
            new File(messenger, "WeiXin").mkdirs();
            Files.write(new File(messenger, "DownLoad/report.pdf").toPath(), "a report".getBytes());
            Files.write(new File(messenger, "WeiXin/pic.jpg").toPath(), "a picture".getBytes());
            // as the splash does at start: the folders are scanned
            WechatBackupDataManager.getInstance().init();

            HSSettingBaseActivity page = Robolectric.buildActivity(HSSettingBaseActivity.class,
                    HSSettingBaseActivity.createIntent(RuntimeEnvironment.getApplication(), R.string.storage_management)).setup().get();
            View root = page.getWindow().getDecorView();
            // The switch may not exist yet right after setup, so the test waits up to 5 s before
            // clicking it.
            assertTrue(waitFor(() -> root.findViewById(R.id.switchAlbumWechat) != null, 5000));
            root.findViewById(R.id.switchAlbumWechat).performClick();

            // The backup lands on disk_a under Backup/, in a folder named by
            // ToolUtils.getWechatBackupName().
            File backup = new File(device.disk("disk_a"), "Backup/" + ToolUtils.getWechatBackupName());
            assertTrue("both files reached the device", waitFor(() ->
                    new File(backup, "Photos/pic.jpg").isFile() && new File(backup, "Documents/report.pdf").isFile(), 20000));
            // Checking the bytes shows the picture's content was uploaded, not just an empty file
            // created.
            assertEquals("a picture", new String(Files.readAllBytes(new File(backup, "Photos/pic.jpg").toPath())));
        }
    }
}
