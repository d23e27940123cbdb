/*
 * Drives the offline-download screens under Robolectric against a device started in each test by
 * DeviceStandIn. Each test points the BT save gateway at a local port, fills the add screen's URL
 * field, taps start, and follows the Intent that screen launches into the task list. The settings
 * test saves through one settings activity and reads the choice back through a new one. Results
 * that depend on the device are polled with AppFixture.waitFor under a timeout rather than
 * asserted at once.
 */
package com.selnelia.histor.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSOfflineDownloadActivity;
import com.selnelia.histor.ui.activities.HSOfflineDownloadSettingActivity;
import com.selnelia.histor.ui.activities.HSOfflineDownloadTaskListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A link given to the device's offline (BT) download service is listed among its tasks. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @Test
    public void anAddedLinkIsListedAsATask() throws Exception {
        // try-with-resources closes the device when the test ends, including when an assertion
        // throws.
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            // The same string is given to start and to useDevice, and the app is pointed at this
            // device before any activity is built.
            AppFixture.useDevice(device, "secret1");
            // where the LAN search puts the device's BT service (its address, the service's port)
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1:" + device.btPort);
            // setup() takes the activity through create, start and resume, so its views exist and
            // can be read.
            HSOfflineDownloadActivity add = Robolectric.buildActivity(HSOfflineDownloadActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.et_urls)).setText("http://127.0.0.1:" + device.httpPort + "/films/holiday.mkv");
            // The tap sends the link to the BT gateway set above. Whatever the screen does next is
            // checked through the activity it starts.
            add.findViewById(R.id.btn_start_download).performClick();
            // Waits up to 5000 ms for the add screen to start another activity. Null means nothing
            // started in time, which the next assertion reports.
            Intent next = AppFixture.nextStarted(add, 5000);
            assertNotNull("the task list opens", next);
            // Compares class names, so any activity other than the task list fails here.
            assertEquals(HSOfflineDownloadTaskListActivity.class.getName(), next.getComponent().getClassName());

            // The list is built from the very Intent the add screen sent, so any extras it carries
            // reach the list as they would in the app.
            HSOfflineDownloadTaskListActivity list = Robolectric.buildActivity(HSOfflineDownloadTaskListActivity.class, next).setup().get();
            ListView tasks = list.findViewById(R.id.lv_tasks);
            // Passes only once the adapter exists and holds exactly one item whose text starts
            // with the URL's last path segment and a newline. For example, /films/holiday.mkv
            // gives an item beginning "holiday.mkv\n".
            assertTrue("the task is listed", AppFixture.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1
                    && tasks.getAdapter().getItem(0).toString().startsWith("holiday.mkv\n"), 10000));
        }
    }

    /** When the device's BT service cannot be reached, the screen says the task was not added and stays open for another try. */
    @Test
    public void anUnreachableServiceAddsNoTask() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1:9"); // nothing answers there
            HSOfflineDownloadActivity add = Robolectric.buildActivity(HSOfflineDownloadActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.et_urls)).setText("http://127.0.0.1:" + device.httpPort + "/films/holiday.mkv");
            add.findViewById(R.id.btn_start_download).performClick();
            // The expected text comes from the app's own resources, so the check follows whatever
            // string the screen is built with.
            String fail = add.getString(R.string.add_task_fail);
            // Polls the most recent toast until it matches the failure text, for up to 10000 ms.
            assertTrue("the failure is told", AppFixture.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Null from getNextStartedActivity means the add screen launched nothing after the
            // failed add.
            assertNull("no task list opens", org.robolectric.Shadows.shadowOf(add).getNextStartedActivity());
            assertFalse("the screen stays", add.isFinishing());
            // After the failure the start button must be enabled again, so a second try is
            // possible.
            assertTrue("start can be tapped again", add.findViewById(R.id.btn_start_download).isEnabled());
        }
    }

    /** A magnet link waits for its metadata, listed as waiting, until removed. */
    @Test
    public void anAddedMagnetLinkStaysWaiting() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1:" + device.btPort);
            HSOfflineDownloadActivity add = Robolectric.buildActivity(HSOfflineDownloadActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.et_urls)).setText("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=film");
            add.findViewById(R.id.btn_start_download).performClick();
            Intent next = AppFixture.nextStarted(add, 5000);
            assertNotNull("the task list opens", next);

            HSOfflineDownloadTaskListActivity list = Robolectric.buildActivity(HSOfflineDownloadTaskListActivity.class, next).setup().get();
            ListView tasks = list.findViewById(R.id.lv_tasks);
            // A condition that is never true turns waitFor into a plain 4000 ms pause.
            AppFixture.waitFor(() -> false, 4000); // the service has had its turns
            // The row must start with [METADATA] and the first 16 hex characters of the link's
            // btih hash, and end with waiting.
            assertTrue("still listed, waiting", AppFixture.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1
                    && tasks.getAdapter().getItem(0).toString().startsWith("[METADATA]0123456789abcdef")
                    && tasks.getAdapter().getItem(0).toString().endsWith("waiting"), 5000));
        }
    }

    /** A custom speed saved on the settings page is what the page shows when opened again. */
    @Test
    public void aSavedCustomSpeedIsShownAgain() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start("secret1")) {
            AppFixture.useDevice(device, "secret1");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1:" + device.btPort);
            HSOfflineDownloadSettingActivity settings = Robolectric.buildActivity(HSOfflineDownloadSettingActivity.class).setup().get();
            RadioButton full = settings.findViewById(R.id.rb_full_speed);
            // The full-speed button becoming checked is taken as the sign that the current setting
            // has loaded.
            assertTrue("loaded", AppFixture.waitFor(full::isChecked, 10000));
            settings.findViewById(R.id.rb_custom_speed).performClick();
            // The top bar's right button saves the choice. The activity finishing is then taken as
            // the save having completed.
            settings.findViewById(R.id.base_act_right_btn).performClick();
            assertTrue("saved", AppFixture.waitFor(settings::isFinishing, 10000));

            // A new settings activity loads the setting again, so a checked custom button shows
            // the choice was kept beyond the first screen's views.
            HSOfflineDownloadSettingActivity again = Robolectric.buildActivity(HSOfflineDownloadSettingActivity.class).setup().get();
            RadioButton custom = again.findViewById(R.id.rb_custom_speed);
            assertTrue("custom speed shown", AppFixture.waitFor(custom::isChecked, 10000));
        }
    }
}
