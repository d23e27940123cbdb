/*
 * Checks search from the home tab's search bar against files on the device. Two files are written
 * under disk_a/Documents before the activity starts. Tapping the search bar must start
 * HSNewSearchActivity. That activity is then built with Robolectric from the captured intent,
 * because Robolectric records started activities without launching them. Entering "report" and
 * sending the keyboard's search action must give exactly one result and the matching status line.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.search.newSearch.activites.HSNewSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Search across the device's files, from the home tab's search bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Test
    public void searchFromHomeFindsDeviceFile() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            File docs = new File(device.disk("disk_a"), "Documents");
            docs.mkdirs();
            // Only this name contains the query. holiday.jpg is the non-matching file that keeps
            // the expected count at exactly one.
            Files.write(new File(docs, "tax report.pdf").toPath(), new byte[100]);
            Files.write(new File(docs, "holiday.jpg").toPath(), new byte[100]);
            MainActivitySecondVer main = MainScreen.start();

            MainScreen.tap(MainScreen.homeView(main, R.id.search));
            // Takes the intent that main started, with 3000 as the wait passed to nextStarted. The
            // class check that follows fails if the tap opened a different screen.
            Intent next = AppFixture.nextStarted(main, 3000);
            assertEquals(HSNewSearchActivity.class.getName(), next.getComponent().getClassName());

            HSNewSearchActivity search = Robolectric.buildActivity(HSNewSearchActivity.class, next).setup().get();
            EditText box = search.findViewById(R.id.et_search);
            box.setText("report");
            // Sends the search action as the keyboard's search key would, instead of typing a
            // newline.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView results = search.findViewById(R.id.recycler_view);
            // Results arrive asynchronously, so the adapter count is polled. waitFor returns false
            // if the count never reaches exactly one.
            assertTrue(AppFixture.waitFor(() -> results.getAdapter().getItemCount() == 1, 5000));
            // The expected status is the resource string formatted with 1, so a wrong count or
            // wording fails the check.
            assertEquals(search.getString(R.string.search_result_count, 1),
                    ((TextView) search.findViewById(R.id.tv_search_status)).getText().toString());
        }
    }
}
