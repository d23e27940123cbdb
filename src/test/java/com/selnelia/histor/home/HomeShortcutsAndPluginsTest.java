/*
 * Checks home's folder shortcut list and its plugin strip against a live DeviceStandIn. Shortcuts
 * are set on the device through its file API before the main activity starts, so home's first load
 * reads them. The first test opens a shortcut into the files fragment. The second deletes a
 * shortcut in edit mode and then polls the device's own list until the change lands. The third
 * waits for the firmware version, checks the contacts tile and the "more" entry, and reads each
 * target from the next started intent.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.contacts.ui.ContactBackupActivity;
import com.selnelia.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.mvvm.all.HSFileItemsFragment;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The folder shortcuts on home and the plugin strip on home. */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsAndPluginsTest {

    @Test
    public void shortcutFromDeviceListedOnHomeOpensItsFolder() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            new java.io.File(device.disk("disk_a"), "Photos").mkdirs();
            // The shortcut is marked on the device itself. MainScreen.ask throws an AssertionError
            // if the reply lacks a zero code, so a refused setup stops the test here.
            MainScreen.ask(device, "/rest/1.1/file", "set_shortcuts_attr", "path", "/drives/disk_a/Photos", "shortcuts_attr", "1");
            MainActivitySecondVer main = MainScreen.start();

            RecyclerView shortcuts = (RecyclerView) MainScreen.homeView(main, R.id.rv_shortcuts);
            // the header row, then the device's shortcut
            assertTrue(AppFixture.waitFor(() -> shortcuts.getAdapter().getItemCount() == 2, 5000));
            // the list sits below the fold of the test's small window: lay it out on its own
            shortcuts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // Laying out the measured list binds its visible rows. Without this step
            // findViewHolderForAdapterPosition can return null, because the list is below the
            // window's visible area.
            shortcuts.layout(0, 0, 1080, 1920);
            // Position 0 is the header row, so the device's only shortcut is at position 1.
            RecyclerView.ViewHolder row = shortcuts.findViewHolderForAdapterPosition(1);
            assertEquals("Photos", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());

            // The folder opens inside the same activity as a fragment, not as a new screen. That
            // is why the result is checked through curFragment and not through a started intent.
            row.itemView.findViewById(R.id.ll_file).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(main.curFragment instanceof HSFileItemsFragment);
            assertTrue(main.curFragment.isAdded() && !main.curFragment.isHidden());
        }
    }

    /** A shortcut deleted in the list's edit mode is gone from the device once the edit is finished. */
    @Test
    public void shortcutDeletedInEditModeLeavesTheDevice() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            // Two shortcuts are set so that deleting one still leaves a shortcut whose survival
            // can be checked. The test expects Music at position 1 and Photos after it.
            for (String name : new String[]{"Music", "Photos"}) {
                new java.io.File(device.disk("disk_a"), name).mkdirs();
                MainScreen.ask(device, "/rest/1.1/file", "set_shortcuts_attr", "path", "/drives/disk_a/" + name, "shortcuts_attr", "1");
            }
            // a fresh process keeps no shortcuts of an earlier device
            HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(AppFixture.app()),
                    HSShortcutsLocalDataSource.getInstance()).recoverDefault();
            // The repository is reset first, before the activity starts.
            MainActivitySecondVer main = MainScreen.start();
            RecyclerView shortcuts = (RecyclerView) MainScreen.homeView(main, R.id.rv_shortcuts);
            // The boolean result is ignored on purpose. The assertEquals that follows reports the
            // actual count with a message if the wait timed out.
            AppFixture.waitFor(() -> shortcuts.getAdapter().getItemCount() == 3, 10000);
            assertEquals("the header row and both shortcuts", 3, shortcuts.getAdapter().getItemCount());
            shortcuts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            shortcuts.layout(0, 0, 1080, 1920);
            // tv_edit in the header row switches the list to edit mode. Laying out again rebinds
            // the rows so they show their delete controls.
            MainScreen.tap(shortcuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit));
            shortcuts.layout(0, 0, 1080, 1920);
            View music = shortcuts.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Music", ((TextView) music.findViewById(R.id.tv_name)).getText().toString());
            // Deleting takes two taps: iv_del and then tv_del on the same row.
            MainScreen.tap(music.findViewById(R.id.iv_del));
            MainScreen.tap(music.findViewById(R.id.tv_del));
            shortcuts.layout(0, 0, 1080, 1920);
            // Finishing the edit sends the change to the device. The device applies it
            // asynchronously, so the next step polls the device rather than the list.
            MainScreen.tap(shortcuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_finish));
            // The wait passes only when Photos is still listed and Music is gone.
            assertTrue("the device keeps Photos alone", AppFixture.waitFor(() -> {
                String list = shortcutsOf(device);
                return list.contains("/drives/disk_a/Photos") && !list.contains("/drives/disk_a/Music");
            }, 10000));
        }
    }

    /**
     * Reads the device's shortcut list as raw text with the app's current token. On any
     * IOException it returns an empty string, so the polling predicate simply sees false and tries
     * again.
     */
    private static String shortcutsOf(DeviceStandIn device) {
        try (java.io.InputStream in = new java.net.URL(device.http() + "/rest/1.1/file?action=get_shortcuts_list&access_token="
                + java.net.URLEncoder.encode(com.selnelia.histor.utils.ToolUtils.getH100Token(), "UTF-8")).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Checks the plugin strip: the first tile must be contact sync and open ContactBackupActivity,
     * and rl_more must open HSPluginsActivity.
     */
    @Test
    public void contactsTileOpensContactBackupAndMoreOpensPluginCenter() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            // The serial number is kept so the device's info can be read back after home queries
            // the device.
            String sn = MainScreen.useDevice(device, "Study NAS").getSn();
            MainActivitySecondVer main = MainScreen.start();
            // the contacts tile needs firmware V1.5.3 or later; home reads it from the device
            assertTrue(AppFixture.waitFor(() -> HSDeviceInfo.getDevice(sn).getFirmwareVersion() != null, 8000));
            RecyclerView tiles = (RecyclerView) MainScreen.homeView(main, R.id.smart_life);
            // The test expects the contacts tile first in the strip.
            RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(0);
            assertEquals(main.getString(R.string.contact_sync),
                    ((TextView) tile.itemView.findViewById(R.id.tv_plugin_name)).getText().toString());
            MainScreen.tap(tile.itemView);
            // nextScreen gives the started activity's class name, or null if nothing started in
            // time.
            assertEquals(ContactBackupActivity.class.getName(), MainScreen.nextScreen(main));

            // rl_more is looked up in the home fragment's view, because the home tab and the tab
            // bar share some ids.
            MainScreen.tap(MainScreen.homeView(main, R.id.rl_more));
            assertEquals(HSPluginsActivity.class.getName(), MainScreen.nextScreen(main));
        }
    }
}
