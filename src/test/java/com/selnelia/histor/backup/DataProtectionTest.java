/*
 * Drives the app against a local device serving two disks, disk_a and disk_b. The tests check that
 * the storage management page's data protection switch reaches the device's config, and that
 * asking twice for the protect tasks leaves a single 2 s poll running. The first test waits for
 * the switch to be enabled, clicks it, then reads the setting back over HTTP through read. The
 * second registers the Lists subscriber on the default EventBus and counts the lists posted over
 * 20 s of uptime. It then stops the polling and unregisters in finally, so no poll chain or
 * subscriber is left behind.
 */
package com.selnelia.histor.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.Switch;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.transferlist.dataprotect.HSH100ProtectTaskManager;
import com.selnelia.histor.transferlist.dataprotect.HSTaskProtectListInfoBean;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The backup page's data protection switch, on a device with two disks. */
@RunWith(RobolectricTestRunner.class)
public class DataProtectionTest {

    @Test
    public void switchingProtectionOnIsKeptByTheDevice() throws Exception {
        // The try-with-resources closes the device when the test ends, on failure too.
        try (DeviceStandIn device = DeviceStandIn.start("secret1", "disk_a", "disk_b")) {
            // The app is pointed at this device before the page is built, so the page's requests
            // go to it.
            AppFixture.useDevice(device, "secret1");
            HSSettingBaseActivity page = Robolectric.buildActivity(HSSettingBaseActivity.class,
                    HSSettingBaseActivity.createIntent(RuntimeEnvironment.getApplication(), R.string.storage_management)).setup().get();
            Switch protect = page.findViewById(R.id.switchDataProtection);
            // The switch only turns enabled once the page has learned the device has two disks;
            // waitFor keeps checking for up to 10 s.
            assertTrue("two disks enable it", AppFixture.waitFor(protect::isEnabled, 10000));
            protect.setPressed(true); // a user's touch
            // performClick toggles the checked state and runs the switch's click handling, which
            // sends the new setting to the device.
            protect.performClick();
            // read gives -1 on any failure, so only a stored value of 1 ends the wait.
            assertTrue(AppFixture.waitFor(() -> read(device) == 1, 10000));
            // The switch must still be checked once the device holds the setting.
            assertTrue(protect.isChecked());
        }
    }

    /** The task page asks again for the protect tasks while a request is on its way: one poll every 2 s, not two (at most 11 lists in 20 s). */
    @Test
    public void protectTasksArePolledByOneChainWhenAskedAgain() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1", "disk_a", "disk_b")) {
            AppFixture.useDevice(device, "secret1");
            Lists lists = new Lists();
            EventBus.getDefault().register(lists);
            try {
                HSH100ProtectTaskManager.getInstance().updateDataFromDevice(null);
                ShadowLooper.idleMainLooper(); // the first request goes out
                HSH100ProtectTaskManager.getInstance().updateDataFromDevice(null); // e.g. the page resumes
                // With one chain, lists arrive at 0, 2, …, 20 s, which is 11 in all; a second
                // chain would post about 22. The result of waitFor is not checked, because only
                // the elapsed 20 s matters.
                long start = SystemClock.uptimeMillis();
                AppFixture.waitFor(() -> SystemClock.uptimeMillis() - start >= 20000, 60000);
                assertTrue("lists in 20 s: " + lists.count, lists.count >= 1 && lists.count <= 11);
            } finally {
                // Stopping here keeps the poll chain from outliving this test's device.
                HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
                EventBus.getDefault().unregister(lists);
            }
        }
    }

    /** Counts the protect task lists posted. */
    public static class Lists {
        int count;

        @Subscribe
        public void onList(HSTaskProtectListInfoBean list) {
            // Subscribe's default mode runs this on the posting thread.
            count++;
        }
    }

    /** The device's data protection setting, read back from it. */
    private static int read(DeviceStandIn device) {
        // The token is URL-encoded because it is sent as a query parameter.
        try (InputStream in = new URL(device.http() + "/rest/1.0/config?action=double_backup&access_token="
                + URLEncoder.encode(ToolUtils.getH100Token(), "UTF-8")).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("data_protect");
        } catch (Exception e) {
            // Any failure, such as a refused connection, bad JSON or a missing data_protect key,
            // returns -1, which never equals 1.
            return -1;
        }
    }
}
