/*
 * Writes a file and a file inside a subfolder into HSApplication.OFFLINE_SPACE, opens
 * HSOfflineSpaceActivity, and checks that its list shows the top-level entries first and then the
 * folder's contents once the folder row is tapped.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.activities.HSOfflineSpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The offline space lists the files downloaded from the device to the phone. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSpaceTest {

    @Test
    public void listsDownloadedFiles() throws Exception {
        // Called only to set up the application before the offline directory is written and the
        // activity is built; its return value is not used.
        AppFixture.app();
        Files.write(new File(HSApplication.OFFLINE_SPACE, "report.pdf"), "pdf");
        // The nested path creates a folder "trip" at the top level, so the first listing shows two
        // rows: "report.pdf" and "trip", not "beach.txt".
        Files.write(new File(HSApplication.OFFLINE_SPACE, "trip/beach.txt"), "sand");
        HSOfflineSpaceActivity act = Robolectric.buildActivity(HSOfflineSpaceActivity.class).setup().get();
        ListView list = act.findViewById(R.id.lv_local_list);
        // The names are sorted before comparing, so only the set of rows is checked and not their
        // order.
        assertNotNull(Files.waitRow(list, "report.pdf"));
        assertEquals(Arrays.asList("report.pdf", "trip"), Files.names(list).stream().sorted().collect(java.util.stream.Collectors.toList()));

        Files.tap(list, Files.row(list, "trip"));
        // After the tap the same ListView shows the folder's contents, so its only row is
        // "beach.txt".
        assertNotNull("a tapped folder opens", Files.waitRow(list, "beach.txt"));
        assertEquals(Arrays.asList("beach.txt"), Files.names(list));
    }
}
