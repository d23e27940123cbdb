/*
 * Checks two entries of the mine tab. setUp saves a token and a current device, builds the main
 * activity, waits for startup, switches to the mine tab and clears every activity started so far,
 * so each test sees only what its own click starts. The help test follows the started intent into
 * HSHelpActivity. The cache test writes a file into the image cache, confirms the dialog and
 * checks that the file is gone and the success toast is shown.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.activities.HSHelpActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The support entries of the "mine" tab: help and clearing the app's cache. */
@RunWith(RobolectricTestRunner.class)
public class MineTabEntriesTest {
    private MainActivitySecondVer main;

    @Before
    public void setUp() throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        // signed in to the cloud with a saved device, as after the splash screen
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("H1000001");
        bean.setModel("H100");
        HSDeviceInfo.replaceDevice(bean);
        main = Robolectric.buildActivity(MainActivitySecondVer.class).setup().get();
        // Fixed 500 ms pauses let startup and the tab switch settle; the results are ignored.
        AppFixture.waitFor(() -> false, 500);
        main.findViewById(R.id.mine).performClick();
        AppFixture.waitFor(() -> false, 500);
        // Without this, nextStarted could return an activity started during startup instead of the
        // one the help click starts.
        shadowOf(main).clearNextStartedActivities();
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        main.findViewById(R.id.help_user).performClick();
        Intent next = AppFixture.nextStarted(main, 3000);
        assertEquals(HSHelpActivity.class.getName(), next.getComponent().getClassName());
        HSHelpActivity help = Robolectric.buildActivity(HSHelpActivity.class, next).setup().get();
        assertEquals(help.getString(R.string.help_content),
                ((TextView) help.findViewById(R.id.tv_help)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheImageCacheOnConfirm() throws Exception {
        // A 4096-byte file gives the cache a nonzero size to report in the dialog.
        File cached = new File(FileConstants.CACHE_PATH, "thumb.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        main.findViewById(R.id.clear_cache).performClick();
        // The dialog may appear only after the size is worked out, so the test waits up to 5 s for
        // a showing dialog.
        assertTrue("asks with the cache size", AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The file still exists while the dialog is open, so its removal below is caused by the
        // confirm button and not by opening the dialog.
        assertTrue(cached.exists());
        ask.findViewById(R.id.tv_dialog_positive).performClick();
        assertFalse(cached.exists());
        assertEquals(main.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }
}
