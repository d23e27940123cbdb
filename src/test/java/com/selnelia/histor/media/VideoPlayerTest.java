/*
 * Drives the video player through the real files screen under Robolectric. Each test writes three
 * small mp4 files onto disk_a of a DeviceStandIn, points the app at that device, taps a row in the
 * folder list and builds the player activity from the intent that tap started. setUp also makes
 * the shadowed platform player report any source as a sixty-second video and records every shadow
 * as it is created, so the newest one is the player in use. One test follows playback, the
 * download URL, the clock, pause and next on Wi-Fi; the other two switch to mobile data and check
 * the warning overlay before and after Go on.
 */
package com.selnelia.histor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.mvvm.all.HSAllActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.video.HSAPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The video player (HSAPlayerActivity) as the files tab opens it, playing device videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Started fresh in setUp and closed in tearDown, so each test gets its own device with the
     * same three files.
     */
    private DeviceStandIn device;
    /**
     * Shadows in creation order; playing() and the isReallyPlaying checks read the last one. JUnit
     * builds a new instance per test, so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The same password goes to AppFixture.useDevice below, so the app signs in with what the
        // device was started with.
        device = DeviceStandIn.start("Admin123");
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            // The bytes never get decoded, because the media info provider below answers for any
            // source; only the names matter, giving three rows, a to c, so that next from b lands
            // on c.
            Files.write(new File(device.disk("disk_a"), name).toPath(), new byte[]{1, 2, 3});
        }
        AppFixture.useDevice(device, "Admin123");
        // Wi-Fi by default, so the first test sees no mobile-data warning; the warning tests
        // replace this network after tapping.
        onWifi();
        // The platform player (shadowed) takes any source as a one-minute video, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Registered before any activity is built, so no player the activity creates is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * Makes a connected Wi-Fi network the active one on the shadowed ConnectivityManager; it is
     * package-static so other tests can reuse it.
     */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the disk folder in the files screen and taps the row named {@code name}; returns what it started. */
    static Intent tapInFileList(String name) throws Exception {
        // The PATH extra opens the disk folder directly instead of navigating to it from the drive
        // list.
        Intent start = new Intent().putExtra(HSAllActivity.PATH, "/drives/disk_a");
        return tapInFileList(Robolectric.buildActivity(HSAllActivity.class, start).setup().get(), name);
    }

    /**
     * Takes an already built files screen, so a caller can keep it and tap more than once.
     */
    static Intent tapInFileList(HSAllActivity files, String name) throws Exception {
        RecyclerView list = files.findViewById(R.id.recyclerView);
        // At least three rows, one for each file written in setUp, within ten seconds; otherwise
        // the test fails here with this message.
        assertTrue("the folder is listed", AppFixture.waitFor(() -> list.getAdapter().getItemCount() >= 3, 10000));
        // the media lists the players page through are gathered off the main thread after the listing
        AppFixture.waitFor(() -> false, 500);
        // RecyclerView creates child views only on layout; without measure and layout,
        // getChildCount would be 0 and no row could be tapped.
        list.measure(0, 0);
        // 2000 pixels of height gives the rows room to be laid out; the loop below sees only rows
        // that got a child view.
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView fileName = list.getChildAt(i).findViewById(R.id.file_name);
            // contentEquals is used because getText returns a CharSequence, which need not be a
            // String.
            if (name.contentEquals(fileName.getText())) {
                list.getChildAt(i).performClick();
                // Returns the next intent the files screen starts within five seconds; the caller
                // asserts it is not null.
                return AppFixture.nextStarted(files, 5000);
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    private String playing() {
        // URI of the newest player; with no player created yet, get(-1) throws
        // IndexOutOfBoundsException.
        return players.get(players.size() - 1).getSourceUri().toString();
    }

    private static String text(HSAPlayerActivity player, int id) {
        // Casts to TextView, so the id must name a text view or this throws ClassCastException.
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** A video tapped in the file list plays from the device; pause, position and next work. */
    @Test
    public void tappedVideoPlaysPausesAndStepsToNext() throws Exception {
        Intent open = tapInFileList("b.mp4");
        assertNotNull(open);
        assertEquals(HSAPlayerActivity.class.getName(), open.getComponent().getClassName());
        // Built from the tapped intent, so the player receives exactly the extras the file list
        // passed.
        HSAPlayerActivity player = Robolectric.buildActivity(HSAPlayerActivity.class, open).setup().get();
        // Runs the posted prepare and start work; before this, no player has a source.
        ShadowLooper.idleMainLooper();
        assertEquals("b.mp4", text(player, R.id.player_overlay_title));
        // The URL starts with the device's HTTP base and carries an access token, then the
        // download action and the path URL-encoded: /drives/disk_a/b.mp4 becomes
        // %2Fdrives%2Fdisk_a%2Fb.mp4.
        assertTrue(playing(), playing().startsWith(device.http() + "/rest/1.0/file?access_token="));
        assertTrue(playing(), playing().endsWith("&action=download&path=%2Fdrives%2Fdisk_a%2Fb.mp4"));
        assertTrue("playing", players.get(players.size() - 1).isReallyPlaying());

        // Moves the main looper clock five seconds; the shadow player's position follows that
        // clock, so with the 60 000 ms duration from setUp the label reads 00:05 of 01:00.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("00:05 / 01:00", text(player, R.id.position_duration));

        // The animation view serves as the play and pause control.
        player.findViewById(R.id.lottieAnimationView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("paused", !players.get(players.size() - 1).isReallyPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.mid_play_button).getVisibility());

        // Next steps in listing order, a, b, c, so b is followed by c.
        player.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("c.mp4", text(player, R.id.player_overlay_title));
        // The next video may get a new player; playing() always reads the newest shadow.
        assertTrue(playing(), playing().endsWith("path=%2Fdrives%2Fdisk_a%2Fc.mp4"));
    }

    /** On mobile data the data warning covers the player with Go on on the screen; Go on hides it and plays. */
    @Test
    public void mobileDataWarningCoversPlayerAndGoOnPlays() throws Exception {
        // Tapped while still on Wi-Fi; the network changes only afterwards, so the files screen is
        // not affected.
        Intent open = tapInFileList("a.mp4");
        // A static application setting that is cleared before the player is built, so the player
        // must ask before streaming over mobile data.
        HSApplication.useMobileForVideo = false;
        AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);
        HSAPlayerActivity player = Robolectric.buildActivity(HSAPlayerActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        View warning = player.findViewById(R.id.warning_layout), goOn = player.findViewById(R.id.go_on);
        // Height of the player's root view, used as the screen height.
        int screen = warning.getRootView().getHeight();
        assertEquals("the warning covers the screen", screen, warning.getHeight());
        int[] at = new int[2];
        goOn.getLocationOnScreen(at);
        // Go on must have height and end within the screen: with a screen of 800, top 700 and
        // height 100 pass, while top 750 fails.
        assertTrue("Go on lies on the screen", goOn.getHeight() > 0 && at[1] + goOn.getHeight() <= screen);

        goOn.performClick();
        ShadowLooper.idleMainLooper();
        // Go on hides the overlay entirely, rather than only making it transparent.
        assertEquals(View.GONE, warning.getVisibility());
        // Only after Go on does a player get the tapped file as its source.
        assertTrue(playing(), playing().endsWith("path=%2Fdrives%2Fdisk_a%2Fa.mp4"));
        assertTrue("playing", players.get(players.size() - 1).isReallyPlaying());
    }

    /** On mobile data the device video waits for Go on: nothing streams while the warning shows. */
    @Test
    public void mobileDataWarningStreamsNothingBeforeGoOn() throws Exception {
        Intent open = tapInFileList("a.mp4");
        HSApplication.useMobileForVideo = false;
        AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildActivity(HSAPlayerActivity.class, open).setup();
        // One second of looper time, enough for any posted start to run if the warning did not
        // hold it back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // allMatch is true on an empty list, so this passes both when no player was made and when
        // players exist without a source.
        assertTrue("no video opened", players.stream().allMatch(p -> p.getDataSource() == null));
    }
}
