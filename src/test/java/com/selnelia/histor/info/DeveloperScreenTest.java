/*
 * Tests the developer screen against a DeviceStandIn started with a password and registered
 * through AppFixture.useDevice. setUp builds a fresh HSDeveloperActivity for each test. tearDown
 * closes the device and resets the server choice that HSRetrofitUrlManager and HSApplication keep
 * in static state. The server test checks both the label and HSRetrofitClient's base URL after
 * each toggle. The diagnosis tests follow the result text of HSH100DiagnoseActivity with the
 * device up and after closing it, and the log-size test edits the first row of the log list and
 * reads LogManager.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.LogManager;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.network.server.HSRetrofitUrlManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSDeveloperActivity;
import com.selnelia.histor.ui.activities.h100.HSH100DiagnoseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The developer screen: cloud server switch, app update check and the device diagnosis. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {
    /**
     * The device each test talks to; closed in tearDown, or earlier by a test that needs it
     * unreachable.
     */
    private DeviceStandIn device;
    private HSDeveloperActivity dev;

    @Before
    public void setUp() throws Exception {
        // Points cloud calls at a local port before the activity exists.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        device = DeviceStandIn.start("Admin1234");
        AppFixture.useDevice(device, "Admin1234");
        dev = Robolectric.buildActivity(HSDeveloperActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        // the switch is kept in memory for the app's life; later tests start from the settings again
        HSRetrofitUrlManager.getInstance().putDomain(HSRetrofitUrlManager.DOMAIN_NAME, "");
        HSApplication.startOfficialServer = true;
    }

    /**
     * Reads the current text of a TextView on the developer screen by id.
     */
    private String text(int id) {
        return ((TextView) dev.findViewById(id)).getText().toString();
    }

    @Test
    public void serverSwitchMovesTheCloudBaseUrl() {
        // Each click flips between the two servers, so two clicks bring both the label and the
        // base URL back to where they started.
        assertEquals("正式服务器", text(R.id.tv_server_name));
        dev.findViewById(R.id.btn_change_server).performClick();
        assertEquals("测试服务器", text(R.id.tv_server_name));
        assertEquals("https://testapi.vendor.example/", HSRetrofitClient.getInstance().baseUrl().toString());
        dev.findViewById(R.id.btn_change_server).performClick();
        assertEquals("正式服务器", text(R.id.tv_server_name));
        assertEquals("https://api.vendor.example/", HSRetrofitClient.getInstance().baseUrl().toString());
    }

    @Test
    public void updateCheckSaysTheAppIsUpToDate() {
        // The toast reports no newer version, and isUpdateDialogShow stays false, so no update
        // dialog is left marked as open.
        dev.findViewById(R.id.rl_update_device).performClick();
        assertEquals("当前APP已是最新版本，蒲公英上无更新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(false, HSApplication.isUpdateDialogShow);
    }

    @Test
    public void diagnosisReportsTheDeviceAndItsDisks() throws Exception {
        dev.findViewById(R.id.rl_device_test).performClick();
        // The diagnose entry starts its activity at once, so getNextStartedActivity needs no
        // waiting.
        Intent next = shadowOf(dev).getNextStartedActivity();
        assertEquals(HSH100DiagnoseActivity.class.getName(), next.getComponent().getClassName());
        HSH100DiagnoseActivity diag = Robolectric.buildActivity(HSH100DiagnoseActivity.class, next).setup().get();
        TextView result = diag.findViewById(R.id.tv_diagnose_result);
        String disks = diag.getString(R.string.mounted_disks);
        // The result fills in off the main thread; the test waits up to 10 s for the mounted-disks
        // label, then checks every line at once.
        assertTrue(AppFixture.waitFor(() -> result.getText().toString().contains(disks), 10000));
        String shown = result.getText().toString();
        String ok = diag.getString(R.string.normal);
        // Each line is a label, a colon and a space, then the status; with one disk, the disk line
        // is numbered 1.
        assertTrue(shown, shown.contains(diag.getString(R.string.device_reachable) + ": " + ok));
        assertTrue(shown, shown.contains("V1.28.0"));
        assertTrue(shown, shown.contains(disks + " 1: " + ok));
    }

    @Test
    public void diagnosisOfAnUnreachableDeviceStopsAtTheDevice() throws Exception {
        // Closing the device before the activity is built makes the reachability check fail; no
        // intent is needed because the activity is built directly.
        device.close();
        HSH100DiagnoseActivity diag = Robolectric.buildActivity(HSH100DiagnoseActivity.class).setup().get();
        TextView result = diag.findViewById(R.id.tv_diagnose_result);
        String reach = diag.getString(R.string.device_reachable);
        assertTrue(AppFixture.waitFor(() -> result.getText().toString().contains(reach), 15000));
        String shown = result.getText().toString();
        assertTrue(shown, shown.contains(diag.getString(R.string.abnormal)));
        // Once reachability is abnormal, no disk line follows, and the start button is left
        // enabled for another try.
        assertTrue("no further checks", !shown.contains(diag.getString(R.string.mounted_disks)));
        assertTrue(diag.findViewById(R.id.btn_start_diagnose).isEnabled());
    }

    @Test
    public void aLogSizeTooLongForANumberIsNotSaved() {
        RecyclerView logs = dev.findViewById(R.id.log_layout);
        // A RecyclerView creates no child rows until it is measured and laid out, so the first log
        // row exists only after these two calls.
        logs.measure(0, 0);
        logs.layout(0, 0, 1000, 2000);
        EditText size = logs.getChildAt(0).findViewById(R.id.log_size);
        // The size is stored in the first LogBean as the text changes, with no separate save step.
        size.setText("12");
        assertEquals(12, LogManager.INSTANCE.getLogBean().get(0).getLogSize());
        // 99999999999 is larger than the int maximum of 2147483647, so it is not stored and the
        // earlier 12 remains.
        size.setText("99999999999");
        assertEquals(12, LogManager.INSTANCE.getLogBean().get(0).getLogSize());
    }
}
