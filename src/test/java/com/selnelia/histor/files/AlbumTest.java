/*
 * Robolectric tests that drive the app's photo screens against a device object from
 * Files.device(). That device's disk folders hold the test pictures, and its stateText() exposes
 * the album records it keeps. The helpers seed the device directly: album() calls its 1.1/album
 * REST endpoint, trip() uses album() to make a custom album, and tripSize() reads the first album
 * back. Each test writes files, calls Files.loadDisks(), builds an activity with Robolectric, then
 * polls with AppFixture.waitFor until the grid or the device state matches. Screens started by a
 * tap are not launched by Robolectric, so each is caught with AppFixture.nextStarted and built by
 * hand from that intent.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.babyAlbum.main.BabyAlbumMainActivity;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.mvvm.all.HSAllActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSAddImageActivity;
import com.selnelia.histor.ui.activities.HSImageAddedToAlbumActivity;
import com.selnelia.histor.ui.activities.HSImageAlbumActivity;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A user's album in the photo library. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** A 1.1/album call to the device, as the app makes it; the reply. */
    static JSONObject album(DeviceStandIn device, String query, String body) throws Exception {
        // The token from ToolUtils.getH100Token() is URL-encoded, but query is appended raw after
        // action=, so callers must pass any extra parameters already joined with & and encoded, as
        // trip() does.
        HttpURLConnection c = (HttpURLConnection) new URL(device.http() + "/rest/1.1/album?access_token="
                + URLEncoder.encode(ToolUtils.getH100Token(), "UTF-8") + "&action=" + query).openConnection();
        // A body turns the request into a POST, because HttpURLConnection switches from GET once
        // output is written; with a null body the call stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter makes next() return the whole reply as one token, parsed as a single
        // JSON object; an empty reply makes next() throw NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** The album "Trip" made on the device with {@code pictures} in it; its id. */
    static String trip(DeviceStandIn device, String... pictures) throws Exception {
        // The reply's album_id is the only handle on the new album and is needed to address the
        // add_to_album call below.
        String id = album(device, "create_custom_album&album_name=Trip", null).getString("album_id");
        JSONArray paths = new JSONArray();
        for (String p : pictures) {
            // Each path is URL-encoded inside the JSON body, so /drives/disk_a/red.png is sent as
            // %2Fdrives%2Fdisk_a%2Fred.png.
            paths.put(new JSONObject().put("path", URLEncoder.encode(p, "UTF-8")));
        }
        // With no pictures, path_list is an empty array; filesTabAddsSelectedPicturesToAlbum
        // relies on this to get an empty album.
        album(device, "add_to_album&album_id=" + id, new JSONObject().put("path_list", paths).toString());
        return id;
    }

    /** How many pictures the device keeps in its first album. */
    static int tripSize(DeviceStandIn device) {
        try {
            // Reads albums[0].files from the device's state JSON; only the first album is counted,
            // so this measures Trip only while Trip is that first album.
            return new JSONObject(device.stateText()).getJSONArray("albums").getJSONObject(0).getJSONArray("files").length();
        } catch (org.json.JSONException e) {
            // A missing key or unparsable state gives -1, which never matches a real count, so a
            // wait that compares against 2 simply keeps polling.
            return -1;
        }
    }

    /** The photo library, opened from home's Photos. */
    static HSImageCategoryActivity library() {
        return libraryScreen().get();
    }

    /** The photo library's screen, to pause and resume it. */
    static ActivityController<HSImageCategoryActivity> libraryScreen() {
        // setup() runs the screen through create, start and resume before returning; callers that
        // need to pause and resume it later keep this controller rather than the activity.
        return Robolectric.buildActivity(HSImageCategoryActivity.class, new Intent(AppFixture.app(), HSImageCategoryActivity.class)
                .putExtra("index", 0).putIntegerArrayListExtra("mDeviceList", MainActivitySecondVer.mDeviceList)).setup();
    }

    /** Waits until the photo timeline's grid lists {@code name}. */
    static boolean listed(RecyclerView grid, String name) throws InterruptedException {
        // The grid is laid out on every poll rather than once, because its rows arrive after the
        // screen opens and must exist as child views before their names are read.
        return AppFixture.waitFor(() -> {
            Files.layout(grid);
            return Files.names(grid, R.id.tv_grid_name).contains(name);
        }, 10000);
    }

    /**
     * Returns the first attached child whose tv_grid_name text equals name, or null; it neither
     * lays out nor scrolls, so the caller must lay the grid out first, and rows that are off
     * screen are not found.
     */
    static View gridRow(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tv_grid_name);
            if (t != null && name.contentEquals(t.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The album lists under its own header, shows only its pictures, Remove takes one out (the file stays), and its
     * add screen puts one in.
     */
    @Test
    public void userAlbumHoldsItsPicturesRemovesAndAdds() throws Exception {
        // try-with-resources closes the device at the end of the test, even when an assertion
        // fails.
        try (DeviceStandIn device = Files.device()) {
            File red = Files.write(new File(device.disk("disk_a"), "red.png"), "r");
            Files.write(new File(device.disk("disk_a"), "green.png"), "g");
            Files.write(new File(device.disk("disk_a"), "blue.png"), "b");
            // notes.txt is not a picture; the add screen's expected set below leaves it out.
            Files.write(new File(device.disk("disk_a"), "notes.txt"), "n");
            // The album is made on the device before loadDisks and before the library opens, so
            // the library's first load already sees it.
            trip(device, "/drives/disk_a/red.png", "/drives/disk_a/green.png");
            Files.loadDisks();
            HSImageCategoryActivity library = library();
            RecyclerView albums = library.findViewById(R.id.h100_home_recyclerview);
            assertTrue("the album is listed", AppFixture.waitFor(() -> {
                Files.layout(albums);
                return Files.findText(albums, "Trip") != null;
            }, 10000));
            List<String> texts = Files.texts(albums);
            // Compares positions in the flattened text list: Trip must come after the custom_album
            // header string.
            assertTrue("under the custom albums' header: " + texts,
                    texts.indexOf("Trip") > texts.indexOf(library.getString(R.string.custom_album)));

            // The tap goes to the parent of the Trip label, the row view that holds it.
            Files.tap(albums, (View) Files.findText(albums, "Trip").getParent());
            // The album screen's intent is caught here and built by hand below; isCustomAlbum must
            // be set on it.
            Intent open = AppFixture.nextStarted(library, 3000);
            assertTrue(open.getBooleanExtra("isCustomAlbum", false));
            HSImageAlbumActivity album = Robolectric.buildActivity(HSImageAlbumActivity.class, open).setup().get();
            RecyclerView grid = album.findViewById(R.id.rv_h100i_grid);
            assertTrue("the album's pictures only", AppFixture.waitFor(() -> {
                Files.layout(grid);
                // Compared as sets because order is not under test; blue.png and notes.txt must
                // both be absent.
                return new HashSet<>(Files.names(grid, R.id.tv_grid_name)).equals(new HashSet<>(Arrays.asList("red.png", "green.png")));
            }, 10000));

            album.findViewById(R.id.more).performClick();
            // The multiple-choice entry in More's popup puts the grid into selection mode, so the
            // tap below selects red.png instead of opening it.
            shadowOf(AppFixture.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tvMultiple_choice).performClick();
            // The grid is laid out again after entering selection mode so gridRow finds the rows
            // as they are now bound.
            Files.layout(grid);
            Files.tap(grid, gridRow(grid, "red.png"));
            album.findViewById(R.id.tvDelete2).performClick();
            // The confirm button must read the remove string, which separates taking a picture out
            // of the album from deleting the file.
            assertEquals(album.getString(R.string.remove), ((TextView) Files.latestDialog().findViewById(R.id.tv_dialog_positive)).getText().toString());
            Files.latestDialog().findViewById(R.id.tv_dialog_positive).performClick();
            // Removal is judged on the device's state text, which must no longer mention red.png's
            // path, while the file itself is checked next.
            assertTrue("out of the album", AppFixture.waitFor(() -> !device.stateText().contains("/drives/disk_a/red.png"), 10000));
            assertTrue("the file stays", red.exists());

            // its add screen lists the device's pictures; the top bar's Add takes the one picked
            album.findViewById(R.id.more).performClick();
            // llCreateFile in the same popup opens the album's add screen.
            shadowOf(AppFixture.app()).getLatestPopupWindow().getContentView().findViewById(R.id.llCreateFile).performClick();
            HSAddImageActivity add = Robolectric.buildActivity(HSAddImageActivity.class, AppFixture.nextStarted(album, 3000)).setup().get();
            RecyclerView pictures = add.findViewById(R.id.rv_h100i_grid);
            assertTrue("pictures only", AppFixture.waitFor(() -> {
                Files.layout(pictures);
                // All three pictures appear, including the two already in the album; notes.txt
                // must not.
                return new HashSet<>(Files.names(pictures, R.id.tv_grid_name)).equals(new HashSet<>(Arrays.asList("red.png", "green.png", "blue.png")));
            }, 10000));
            View addButton = add.findViewById(R.id.base_act_right_txt);
            // Add starts disabled and is enabled only by a pick.
            assertFalse("Add waits for a pick", addButton.isEnabled());
            Files.tap(pictures, gridRow(pictures, "blue.png"));
            assertTrue("the top bar's Add is enabled", addButton.isShown() && addButton.isEnabled());
            addButton.performClick();
            // The screen that Add starts is built from its intent, and the device is then polled
            // until blue.png's path appears in its state.
            Robolectric.buildActivity(HSImageAddedToAlbumActivity.class, AppFixture.nextStarted(add, 3000)).setup();
            assertTrue("added", AppFixture.waitFor(() -> device.stateText().contains("/drives/disk_a/blue.png"), 10000));
        }
    }

    /** Cancel in the photo timeline's edit mode hides its operation bar. */
    @Test
    public void photoTimelineCancelHidesOperationBar() throws Exception {
        // Edit must show llVerticalOperation, and Cancel must make it GONE; INVISIBLE would fail
        // the assertEquals.
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "red.png"), "r");
            Files.loadDisks();
            HSImageCategoryActivity library = library();
            RecyclerView grid = library.findViewById(R.id.rv_h100i_grid);
            assertTrue("the picture is listed", listed(grid, "red.png"));
            View bar = library.findViewById(R.id.llVerticalOperation);
            library.findViewById(R.id.edit).performClick();
            assertEquals(View.VISIBLE, bar.getVisibility());
            library.findViewById(R.id.cancel).performClick();
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    /** Pictures red.png and green.png of one day and blue.png of another on the device; the photo timeline listing them. */
    static HSImageCategoryActivity twoDays(DeviceStandIn device) throws Exception {
        // Parsed in the JVM's default time zone: red at noon and green at noon plus 60,000 ms
        // share 2024-03-15, and blue at plus 86,400,000 ms falls one day later.
        long noon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-15 12:00").getTime();
        Files.write(new File(device.disk("disk_a"), "red.png"), "r").setLastModified(noon);
        Files.write(new File(device.disk("disk_a"), "green.png"), "g").setLastModified(noon + 60_000);
        Files.write(new File(device.disk("disk_a"), "blue.png"), "b").setLastModified(noon + 86_400_000);
        Files.loadDisks();
        HSImageCategoryActivity library = library();
        // Only red.png is awaited; callers count on all three pictures arriving in the same load.
        assertTrue("the pictures are listed", listed(library.findViewById(R.id.rv_h100i_grid), "red.png"));
        return library;
    }

    /** A long press on a picture enters edit mode with it selected: "Selected(1)" and the bar. */
    @Test
    public void photoLongPressSelectsPicture() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            HSImageCategoryActivity library = twoDays(device);
            RecyclerView grid = library.findViewById(R.id.rv_h100i_grid);
            // performLongClick returns true only when a long-click listener consumed it, so this
            // also checks that one is attached to the row.
            assertTrue(gridRow(grid, "red.png").performLongClick());
            // The title is the selected string followed by the count in parentheses.
            assertEquals(library.getString(R.string.selected) + "(1)", ((TextView) library.findViewById(R.id.tv_image)).getText().toString());
            assertEquals(View.VISIBLE, library.findViewById(R.id.llVerticalOperation).getVisibility());
        }
    }

    /** "Select all" shows while not all are picked, selects every picture listed, then reads "Clear all". */
    @Test
    public void photoSelectAllSelectsEveryPicture() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            HSImageCategoryActivity library = twoDays(device);
            RecyclerView grid = library.findViewById(R.id.rv_h100i_grid);
            // The long press enters edit mode with one picture picked, so the label still offers
            // Select all.
            gridRow(grid, "red.png").performLongClick();
            TextView selectAll = library.findViewById(R.id.select_all);
            assertEquals(library.getString(R.string.select_all), selectAll.getText().toString());
            selectAll.performClick();
            // A count of three means both days' pictures, not just the day of the long-pressed
            // one.
            assertEquals(library.getString(R.string.selected) + "(3)", ((TextView) library.findViewById(R.id.tv_image)).getText().toString());
            assertEquals(library.getString(R.string.clear_all), selectAll.getText().toString());
        }
    }

    /** The "select all" label of the day header showing {@code day} in {@code grid}. */
    static View dayLabel(ViewGroup grid, String day) {
        // Finds the date text, then looks up the select-all label in its parent header; if the
        // date is not shown, findText yields null and this throws.
        Files.layout(grid);
        return ((View) Files.findText(grid, day).getParent()).findViewById(R.id.tv_header_select_all);
    }

    /** In edit mode a day's label selects that day's two pictures; a second tap unselects them. */
    @Test
    public void photoDayLabelSelectsThatDay() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            HSImageCategoryActivity library = twoDays(device);
            RecyclerView grid = library.findViewById(R.id.rv_h100i_grid);
            // Edit is entered from the top bar with nothing selected, so the header label alone
            // decides the selection.
            library.findViewById(R.id.edit).performClick();
            TextView title = library.findViewById(R.id.tv_image);
            dayLabel(grid, "2024/03/15").performClick();
            assertEquals(library.getString(R.string.selected) + "(2)", title.getText().toString());
            // Checked in the app-wide operation list from HSApplication as well as in the title
            // count.
            assertEquals(new HashSet<>(Arrays.asList("red.png", "green.png")), names(HSApplication.getInstance().getmDataForOperation().getFileItems()));
            dayLabel(grid, "2024/03/15").performClick();
            // A second tap on the same header clears that day, bringing the count back to (0).
            assertEquals(library.getString(R.string.selected) + "(0)", title.getText().toString());
        }
    }

    /**
     * Collects the items' file names into a set, so duplicate names collapse and the set can be
     * smaller than the list.
     */
    static Set<String> names(List<HSFileItemForOperation> items) {
        Set<String> out = new HashSet<>();
        for (HSFileItemForOperation item : items) {
            out.add(item.getFileItem().getFileName());
        }
        return out;
    }

    /** In the baby album a long press shows the bar with the count; Delete removes the picture on the device, Cancel hides the bar. */
    @Test
    public void babyAlbumLongPressDeletesAndCancels() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            File red = Files.write(new File(device.disk("disk_a"), "red.png"), "r");
            Files.write(new File(device.disk("disk_a"), "green.png"), "g");
            Files.loadDisks();
            // Built without an intent; the baby album screen needs no extras here.
            BabyAlbumMainActivity baby = Robolectric.buildActivity(BabyAlbumMainActivity.class).setup().get();
            RecyclerView grid = baby.findViewById(R.id.rv_h100i_grid);
            assertTrue("the pictures are listed", listed(grid, "red.png"));
            View bar = baby.findViewById(R.id.lloperation);
            TextView title = baby.findViewById(R.id.tv_base_center);
            gridRow(grid, "red.png").performLongClick();
            assertTrue("the bar shows", bar.isShown());
            assertEquals(baby.getString(R.string.selected) + "(1)", title.getText().toString());
            // No dialog is confirmed after Delete; the file itself must vanish from disk_a.
            Files.click(baby.findViewById(R.id.tvDelete2));
            assertTrue("deleted on the device", AppFixture.waitFor(() -> !red.exists(), 10000));

            gridRow(grid, "green.png").performLongClick();
            assertTrue("the bar shows", bar.isShown());
            // In edit mode the top bar's right-hand text acts as Cancel, and the title goes back
            // to the baby_album string.
            baby.findViewById(R.id.base_act_right_txt).performClick();
            assertFalse("Cancel hides the bar", bar.isShown());
            assertEquals(baby.getString(R.string.baby_album), title.getText().toString());
        }
    }

    /** Back in front, the photo timeline asks the device for its frames once, not again and again. */
    @Test
    public void photoTimelineAsksFramesOnceOnReturn() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "red.png"), "r");
            Files.loadDisks();
            ActivityController<HSImageCategoryActivity> screen = libraryScreen();
            RecyclerView grid = screen.get().findViewById(R.id.rv_h100i_grid);
            assertTrue("the picture is listed", listed(grid, "red.png"));
            // OkHttp logs each call's lines on that call's own thread: the count is shared by them
            AtomicInteger asked = new AtomicInteger();
            // Counts only OkHttp's request lines for get_frame GETs; response lines and other
            // calls do not match the "--> GET" prefix together with action=get_frame.
            Handler requests = new Handler() {
                @Override
                public void publish(LogRecord r) {
                    if (r.getMessage().startsWith("--> GET") && r.getMessage().contains("action=get_frame")) {
                        asked.incrementAndGet();
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            };
            // The handler is attached only after the first load, so frame requests made while the
            // screen opened are not counted.
            Logger okHttp = Logger.getLogger(OkHttpClient.class.getName());
            okHttp.addHandler(requests);
            try {
                // Pause, stop, restart, start and resume make the full return to the front that
                // the test is about.
                screen.pause().stop().restart().start().resume();
                // The first wait ends at the first request; the second is expected to run out,
                // giving repeat requests 5000 more to show before the count must be exactly 1.
                AppFixture.waitFor(() -> asked.get() > 0, 10000);
                AppFixture.waitFor(() -> asked.get() > 1, 5000);
                assertEquals(1, asked.get());
            } finally {
                // Removed in finally because the logger is shared JVM-wide and would keep counting
                // in later tests.
                okHttp.removeHandler(requests);
            }
        }
    }

    /** Pictures selected in the files tab go into an album through More's "Add to album". */
    @Test
    public void filesTabAddsSelectedPicturesToAlbum() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.write(new File(device.disk("disk_a"), "red.png"), "r");
            Files.write(new File(device.disk("disk_a"), "green.png"), "g");
            // Trip with no pictures is an empty album and the device's only one, so tripSize reads
            // it.
            trip(device);
            Files.loadDisks();
            HSAllActivity act = Robolectric.buildActivity(HSAllActivity.class, new Intent(AppFixture.app(), HSAllActivity.class)
                    .putExtra(HSAllActivity.PATH, "/drives/disk_a")).setup().get();
            RecyclerView list = act.findViewById(R.id.recyclerView);
            // The long press on red.png enters selection, and the tap adds green.png.
            Files.waitRow(list, "red.png").performLongClick();
            Files.tap(list, Files.row(list, "green.png"));
            act.findViewById(R.id.tv_more3).performClick();
            // The Add to album entry of More's dialog is found by its text.
            Files.findText(Files.latestDialog(), act.getString(R.string.add_to_album)).performClick();
            HSImageAddedToAlbumActivity picker = Robolectric.buildActivity(HSImageAddedToAlbumActivity.class,
                    AppFixture.nextStarted(act, 3000)).setup().get();
            ListView albums = picker.findViewById(R.id.lv_album);
            // One row is expected, since Trip is the only album.
            assertTrue("the albums are listed", AppFixture.waitFor(() -> albums.getAdapter().getCount() == 1, 10000));
            Files.layout(albums);
            Files.tap(albums, albums.getChildAt(0));
            // Both pictures must land in albums[0].files; a -1 from tripSize keeps the wait going.
            assertTrue("both pictures are in the album", AppFixture.waitFor(() -> tripSize(device) == 2, 10000));
        }
    }
}
