/*
 * Opens the plugin centre activity against a DeviceStandIn and reads its RecyclerView to find the
 * contact-sync row, the section header above it and its action button. setUp sets a cloud URL
 * system property, starts a device, signs the app in and resets the shared plugins repository, so
 * a list cached by an earlier test is not shown. The open() helper must run before the row
 * helpers, because they read the page and list it sets. Install and uninstall are checked both on
 * screen and in the device's state.json file. The last test saves a plugin locally and closes the
 * device before opening the page, to reach the retry path.
 */
package com.selnelia.histor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The plugin centre lists the device's modules (its get_modulize_table) and installs / removes them through the device. */
@RunWith(RobolectricTestRunner.class)
public class PluginsPageTest {
    /**
     * Started in setUp and closed in tearDown; the offline test closes it early, so close must
     * tolerate a second call.
     */
    private DeviceStandIn device;
    /**
     * Kept so pluginFirmware can change the signed-in device's firmware version.
     */
    private HSDeviceBean bean;
    private HSPluginsActivity page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Set before the device and the app are set up, so the app reads this address when it
        // builds its cloud calls.
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        device = DeviceStandIn.start("Admin1234");
        // useDevice returns the saved device entry that later changes go through.
        bean = AppFixture.useDevice(device, "Admin1234");
        // a fresh device: the app forgets the plugin list of the one before, as on a device switch
        HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(AppFixture.app()),
                HSPluginsLocalDataSource.getInstance()).recoverDefault();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    private void open() throws Exception {
        page = Robolectric.buildActivity(HSPluginsActivity.class).setup().get();
        list = page.findViewById(R.id.rv_plugins_list);
        // Fails the test if no row appears within ten seconds.
        assertTrue("the list is shown", AppFixture.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        // Extra time for the device's own refresh to replace the first list before any row is
        // read.
        Thread.sleep(500); // the device's refresh of the list
        AppFixture.waitFor(() -> false, 300);
    }

    /** The contact-sync plugin's row, laid out. */
    private View tile() {
        // When the row is not found, position -1 yields no view holder, so this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(tilePosition()).itemView;
    }

    /** The contact-sync plugin's row among the device's modules. */
    private int tilePosition() {
        // An exact 1080 by 1920 layout gives every row a view holder; rows never laid out would
        // have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_plugin_name);
            // Header rows have no plugin name view and are skipped by the null check; the name is
            // compared with the localized string.
            if (name != null && page.getString(R.string.contact_sync).equals(name.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The title of the section the contact-sync plugin's row is in. */
    private String section() {
        // Assumes the section header sits directly above the row: for a row at position 5,
        // position 4 supplies the title.
        return ((TextView) list.findViewHolderForAdapterPosition(tilePosition() - 1).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private String shown(View tile, int id) {
        TextView v = tile.findViewById(id);
        // Returns null for hidden or gone views, so a test can assert that a text is not shown at
        // all.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /** Firmware with the plugin list from the device (V1.25.0 on). */
    private void pluginFirmware() {
        bean.setFirmwareVersion("V1.25.0_240101");
        // Stores the changed entry; it must run before open(), because the page reads the firmware
        // version when it builds its list.
        HSDeviceInfo.replaceDevice(bean);
    }

    /** The plugin table the device keeps: module id -> installed version. */
    private JSONObject deviceTable() throws Exception {
        // The device keeps state.json beside its root directory.
        String text = new String(Files.readAllBytes(new File(device.root.getParentFile(), "state.json").toPath()),
                StandardCharsets.UTF_8);
        // optJSONObject returns null when there is no plugins object, and a later has() call would
        // then throw.
        return new JSONObject(text).optJSONObject("plugins");
    }

    private boolean buttonShows(int text) {
        // False whenever the button is hidden, because shown returns null, which never equals a
        // string.
        return page.getString(text).equals(shown(tile(), R.id.btn_operate));
    }

    @Test
    public void pluginCentreListsContactSyncAsInstalled() throws Exception {
        open();
        // the device's modules the app supports (ipc, BT download, baby album) under their header, then contact sync
        assertEquals(6, list.getAdapter().getItemCount());
        View row = tile();
        assertEquals(page.getString(R.string.contact_sync), shown(row, R.id.tv_plugin_name));
        assertEquals(page.getString(R.string.installed_plugin), section());
        // The firmware from useDevice is older than the plugin firmware, so the contact-sync row
        // shows no button.
        assertEquals("firmware before V1.25.0 keeps contact sync, no button", null, shown(row, R.id.btn_operate));
    }

    /** The row holds the plugin's own views: no other row's placeholder texts over its name. */
    @Test
    public void pluginRowShowsItsOwnTextsOnly() throws Exception {
        open();
        // the adapter's own views, those it hides (status, CDN, description) included
        assertEquals(java.util.Arrays.asList("Status", "Pro status", page.getString(R.string.contact_sync), "Cdn",
                page.getString(R.string.uninstall), "Description"), com.selnelia.histor.files.Files.texts(tile()));
    }

    @Test
    public void uninstallAsksFirstThenTheDeviceRemovesItAndAddInstallsItAgain() throws Exception {
        // Before open(), so the page builds its list with the plugin-firmware rules and shows a
        // button.
        pluginFirmware();
        open();
        assertTrue(buttonShows(R.string.uninstall));
        // Uninstall opens a confirmation dialog first, so the device is untouched until the
        // positive choice.
        tile().findViewById(R.id.btn_operate).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.uninstall_contact_sync_confirm),
                ((TextView) ask.findViewById(R.id.tv_uninstall_title)).getText().toString());
        ask.findViewById(R.id.tv_uninstall_negative).performClick();
        assertTrue("cancel leaves it installed", buttonShows(R.string.uninstall));
        // Module id 8 is the contact-sync plugin in the device's table, the same id the offline
        // test gives its saved plugin.
        assertTrue(deviceTable().has("8"));

        tile().findViewById(R.id.btn_operate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_uninstall_positive).performClick();
        // Waits up to fifteen seconds for the device round trip; the button then offers add.
        assertTrue("removed by the device, it can be added again", AppFixture.waitFor(() -> buttonShows(R.string.add), 15000));
        assertFalse(deviceTable().has("8"));

        // The same button now reads add, and adding asks nothing before it contacts the device.
        tile().findViewById(R.id.btn_operate).performClick();
        assertTrue("installed by the device", AppFixture.waitFor(() -> buttonShows(R.string.uninstall), 15000));
        // After the install the device records version V1.0.0 for module 8, and the row moves back
        // under the installed section.
        assertEquals("V1.0.0", deviceTable().getString("8"));
        assertEquals(page.getString(R.string.installed_plugin), section());
    }

    @Test
    public void addingWhileTheDeviceIsUnreachableOffersRetry() throws Exception {
        pluginFirmware();
        // Saved as available with current version 0 and latest V1.0.0, keyed by the device serial,
        // so the page has a row to show with no device reachable.
        HSPluginBean plugin = new HSPluginBean(); // the list the app saved from the device before it went away
        plugin.setId(8);
        plugin.setModuleName("contact_backup");
        plugin.setType("extension");
        plugin.setStatus(HSPluginsRepository.AVAILABLE);
        plugin.setCurrentVer("0");
        plugin.setLatestVer("V1.0.0");
        plugin.setSn(device.serial);
        HSPluginsLocalDataSource.getInstance().savePlugin(plugin);
        // Closed before the page opens, so both the list refresh and the add request fail.
        device.close();
        open();
        assertTrue(buttonShows(R.string.add));
        tile().findViewById(R.id.btn_operate).performClick();
        assertTrue(AppFixture.waitFor(() -> buttonShows(R.string.retry), 15000));
        // get(0) relies on the saved plugin being the only entry for this serial.
        assertEquals("the saved list keeps the plugin as available", HSPluginsRepository.AVAILABLE,
                HSPluginsLocalDataSource.getInstance().getPlugins(device.serial).get(0).getStatus());
    }
}
