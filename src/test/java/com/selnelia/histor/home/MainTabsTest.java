/*
 * Checks the main activity's tab bar. Clicking home, files and mine must put the matching fragment
 * visible in id_container, and the home fragment is hidden rather than removed. The container,
 * each tab bar item with its label, and each tab's main content view must be shown with a height.
 * A first back press on home must only show the exit tip. Each test starts from
 * MainScreen.useDevice and MainScreen.start.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.main2.MainFragment;
import com.selnelia.histor.mvvm.all.HSFileItemsFragment;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.fragments.MyDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;

/** The main container's three tabs in R.id.id_container, each shown with a height, and back-to-exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Asserts that the current fragment lives in id_container and is added and visible. It returns
     * the fragment so the caller can check its type.
     */
    private static Fragment shown(MainActivitySecondVer main) {
        Fragment f = main.curFragment;
        assertEquals(R.id.id_container, f.getId());
        assertTrue(f.isAdded() && !f.isHidden());
        return f;
    }

    /**
     * Runs the main looper after the click so the fragment transaction commits before the next
     * assertion.
     */
    private static void tap(MainActivitySecondVer main, int tab) {
        main.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsSwitchHomeFilesAndMine() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            assertTrue(shown(main) instanceof MainFragment);
            // the files tab opens on the device's disks, which home reads first
            assertTrue(AppFixture.waitFor(() -> HSApplication.getInstance().getDiskList() != null, 5000));

            tap(main, R.id.doc);
            assertTrue(shown(main) instanceof HSFileItemsFragment);
            // Switching tabs hides home, so the home fragment still exists and MainScreen.home can
            // find it.
            assertTrue(MainScreen.home(main).isHidden());

            tap(main, R.id.mine);
            assertTrue(shown(main) instanceof MyDeviceFragment);

            tap(main, R.id.index);
            assertTrue(shown(main) instanceof MainFragment);
            // The selected state of the tab bar follows the last tap: index is selected and mine
            // is not.
            assertTrue(main.findViewById(R.id.index).isSelected());
            assertFalse(main.findViewById(R.id.mine).isSelected());
        }
    }

    @Test
    public void containerAndEachTabsContentHaveAHeight() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            MainScreen.shownWithHeight("the tab container", main.findViewById(R.id.id_container));
            // fl_pop stays GONE because no disk was inserted during the test.
            assertEquals("no disk was put in: no popup", View.GONE, main.findViewById(R.id.fl_pop).getVisibility());
            for (int tab : new int[]{R.id.index, R.id.doc, R.id.mine}) {
                View item = main.findViewById(tab);
                MainScreen.shownWithHeight("a tab bar item", item);
                // Each tab bar item is a ViewGroup whose child at index 1 is its TextView label.
                // The label must not be empty.
                assertTrue("a tab bar item has its word", ((TextView) ((ViewGroup) item).getChildAt(1)).getText().length() > 0);
            }
            MainScreen.shownWithHeight("the home tab's content", MainScreen.homeView(main, R.id.scroll_view));

            tap(main, R.id.doc);
            // shown(main) returns the files fragment here, so its swipeRefreshLayout is looked up
            // in that fragment's own view.
            MainScreen.shownWithHeight("the files tab's list", shown(main).requireView().findViewById(R.id.swipeRefreshLayout));

            tap(main, R.id.mine);
            MainScreen.shownWithHeight("the mine tab's entries", shown(main).requireView().findViewById(R.id.functional_module));
        }
    }

    @Test
    public void firstBackOnHomeOnlyWarnsBeforeExit() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            // The first back press on home must only toast exit_app_tip and leave the activity
            // running.
            main.onBackPressed();
            assertEquals(main.getString(R.string.exit_app_tip), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
        }
    }
}
