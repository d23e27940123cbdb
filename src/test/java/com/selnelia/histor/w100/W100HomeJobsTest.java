/*
 * Tests the W100 device page that MainActivity hosts and the image and document browsers in
 * HSFileActivity, against a DeviceStandIn with one disk "disk_a". setUp starts the device, signs
 * in through W100Session and raises the static online flag. tearDown lowers the flag and closes
 * the device, so no state leaks to other tests. Files are written straight into the disk folder
 * with put. The browsers are then built on a hand-made HSFileActivity intent and resumed to load
 * what the device lists.
 */
package com.selnelia.histor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.filebrowser.w100new.HSW100DocBrowser;
import com.selnelia.histor.ui.filebrowser.w100new.HSW100ImageBrowser;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The W100 device page (hosted by MainActivity for a W100) and its file categories, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class W100HomeJobsTest {
    /**
     * The device is started with this password and signed in with it, so the two must match.
     */
    private static final String PASSWORD = "secret99";
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start(PASSWORD, "disk_a");
        W100Session.signIn(device, PASSWORD);
        HSApplication.isW100NewLongConnectOnline = true;  // as the event service sets it once its connection is up
    }

    @After
    public void tearDown() throws Exception {
        // The online flag is static, so it is lowered here, otherwise later tests would start as
        // if connected.
        HSApplication.isW100NewLongConnectOnline = false;
        device.close();
    }

    private void put(String name) throws Exception {
        // Each file gets the same three bytes; only the name and its extension differ between
        // files.
        Files.write(new File(device.disk("disk_a"), name).toPath(), new byte[]{1, 2, 3});
    }

    /** The W100 page shows the device's storage and opens a file category. */
    @Test
    public void devicePageShowsStorageAndOpensCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView capacity = main.findViewById(R.id.tvCapacityInfor);
        String available = main.getString(R.string.available);
        // The capacity text must begin with the "available" string and a space, which shows the
        // device's storage reply was shown.
        assertTrue("the storage shown", AppFixture.waitFor(() -> capacity.getText().toString().startsWith(available + " "), 5000));

        GridView grid = main.findViewById(R.id.gv_content);
        // Clicking grid position 0 with a null view and id 0 opens the first category.
        grid.performItemClick(null, 0, 0);
        Intent next = AppFixture.nextStarted(main, 2000);
        assertNotNull("a category opened", next);
        assertEquals(HSFileActivity.class.getName(), next.getComponent().getClassName());
        // The category intent carries index 0 and currentItem R.string.w100, the same extras the
        // browser tests build by hand.
        assertEquals(0, next.getIntExtra("index", -1));
        assertEquals(R.string.w100, next.getIntExtra("currentItem", 0));
    }

    /** The picture category lists the device's pictures (and only those). */
    @Test
    public void pictureCategoryListsDevicePictures() throws Exception {
        put("a.jpg");
        put("b.png");
        put("song.mp3");
        // The extras mirror the ones the grid click sends, plus a one-item "mDeiviceList" holding
        // only R.string.w100.
        Intent intent = new Intent(AppFixture.app(), HSFileActivity.class).putExtra("index", 0).putExtra("currentItem", R.string.w100)
                .putIntegerArrayListExtra("mDeiviceList", new ArrayList<>(Collections.singletonList(R.string.w100)));
        HSFileActivity files = Robolectric.buildActivity(HSFileActivity.class, intent).setup().get();
        // The browser is built directly on the activity, and onResume is called by hand to start
        // its load.
        HSW100ImageBrowser pictures = new HSW100ImageBrowser(files);
        pictures.onResume();
        // Three files are written, but only the jpg and the png count, so the mp3 must be left out
        // to reach 2.
        assertTrue("the two pictures", AppFixture.waitFor(() -> pictures.getDataCount() == 2, 5000));
    }

    /** Once the documents arrive, the list shows and the loading view is gone. */
    @Test
    public void documentListHidesLoadingView() throws Exception {
        put("a.txt");
        SharedPreferencesUtil.setParam(AppFixture.app(), "isLongConnectionBuild", true);  // as the event service sets it
        Intent intent = new Intent(AppFixture.app(), HSFileActivity.class).putExtra("index", 0).putExtra("currentItem", R.string.w100)
                .putIntegerArrayListExtra("mDeiviceList", new ArrayList<>(Collections.singletonList(R.string.w100)));
        HSW100DocBrowser docs = new HSW100DocBrowser(Robolectric.buildActivity(HSFileActivity.class, intent).setup().get());
        docs.onResume();
        assertTrue("the document", AppFixture.waitFor(() -> docs.getDataCount() == 1, 5000));
        // The loading view is checked only after the document count reaches 1, with its own 3000
        // ms wait, since it may be hidden after the data lands.
        assertTrue("no loading view", AppFixture.waitFor(() -> docs.getView().findViewById(R.id.load_layout).getVisibility() == View.GONE, 3000));
    }
}
