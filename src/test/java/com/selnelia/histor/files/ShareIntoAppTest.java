/*
 * Drives a file shared from another app through the whole app, from splash to upload, against a
 * local DeviceStandIn. The saved device list and the cloud, Wi-Fi and discovery settings are
 * prepared first, because the splash and home screens read them when they start. Each screen is
 * built by hand from the intent the one before it started, so the test steps through splash, home,
 * upload preview and the folder chooser's reply in the app's own order. It passes once the file
 * exists on the device's disk and the task list shows one finished upload of 23 bytes.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.ui.thirdshare.HSPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A file another app shares goes through the splash, the main screen and the upload preview to the device, and is listed as done. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    @Test
    public void sharedFileIsUploadedToTheDevice() throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/"); // the session sync fails: the saved device list decides
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            // The bean is written back with replaceDevice after setMac, so the saved device list
            // holds the changed entry when the splash reads it.
            HSDeviceBean bean = AppFixture.useDevice(device, "secret1");
            bean.setMac("AA:BB:CC:00:00:09");
            HSDeviceInfo.replaceDevice(bean);
            // the phone on Wi-Fi with the device on its LAN
            System.setProperty("sadp.host", "127.0.0.1");
            // Discovery is sent to the device's own UDP port on loopback, not to a LAN broadcast.
            System.setProperty("sadp.port", "" + device.udpPort);
            ConnectivityManager cm = (ConnectivityManager) AppFixture.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // A connected Wi-Fi network alone is not enough here: the gateway from DhcpInfo also
            // has to point at loopback, and DhcpInfo keeps the first octet in the lowest byte.
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007f; // 127.0.0.1
            shadowOf((WifiManager) AppFixture.app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
            File note = new File(Files.createTempDirectory("phone").toFile(), "note.txt");
            // The text is 23 bytes in UTF-8, the size the task row reports at the end.
            Files.write(note.toPath(), "shared from another app".getBytes(StandardCharsets.UTF_8));

            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note));
            // The share intent is handed to the splash as its launch intent; nextStarted then
            // waits up to 15 s for the activity it starts.
            HSWelcomeActivity welcome = Robolectric.buildActivity(HSWelcomeActivity.class, share).setup().get();
            Intent main = AppFixture.nextStarted(welcome, 15000);
            assertNotNull("the splash passed the share on", main);
            assertEquals(MainActivitySecondVer.class.getName(), main.getComponent().getClassName());

            MainActivitySecondVer home = Robolectric.buildActivity(MainActivitySecondVer.class, main).setup().get();
            Intent preview = AppFixture.nextStarted(home, 15000);
            assertNotNull("the upload preview opened", preview);
            assertEquals(HSPreviewActivity.class.getName(), preview.getComponent().getClassName());
            HSPreviewActivity upload = Robolectric.buildActivity(HSPreviewActivity.class, preview).setup().get();
            upload.findViewById(R.id.tv_choose_path).performClick();
            // The result is delivered against the intent the preview actually started, so it
            // reaches the preview as the chooser's reply.
            Intent choose = shadowOf(upload).getNextStartedActivity(); // the device's folders: disk_a's top chosen
            shadowOf(upload).receiveResult(choose, 33, new Intent().putExtra("choosePath", "/drives/disk_a"));
            upload.findViewById(R.id.btn_upload).performClick();
            File target = new File(device.disk("disk_a"), "note.txt");
            assertTrue("the file reached the device", AppFixture.waitFor(target::exists, 20000));
            // the task manager lists the upload that landed
            AppFixture.waitFor(() -> false, 500);
            // One row is expected, in the form name|direction, two spaces, done/total bytes, two
            // spaces, state: here 23B/23B and finished.
            assertEquals(java.util.List.of("note.txt|" + upload.getString(R.string.upload) + "  23B/23B  " + upload.getString(R.string.finished)),
                    com.selnelia.histor.transfers.TransferTest.taskRows());
        } finally {
            // The properties are JVM-wide, so they are cleared even when an assertion fails;
            // otherwise later tests would inherit them.
            System.clearProperty("histor.cloud.url");
            System.clearProperty("sadp.host");
            System.clearProperty("sadp.port");
        }
    }
}
