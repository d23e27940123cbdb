/*
 * Checks the music player screens against HSAudioPlayerService, with the DeviceStandIn device
 * holding three songs on disk_a and the app signed in to it on Wi-Fi. setUp creates the service
 * itself and registers its binder with the shadow application, so a bindService from a player
 * screen receives this same instance. The tests then ask that instance for the current song and
 * play state. Songs are opened through VideoPlayerTest.tapInFileList, the resulting intent is
 * built into a player, and the main looper is idled so posted work runs. Other cases cover
 * reopening from the notification, the mobile-data warning, casting to HDMI and a network drop
 * while the warning shows.
 */
package com.selnelia.histor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.mvvm.all.HSAllActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.NotificationReceiver;
import com.selnelia.histor.ui.audio.HSAudioPlayerActivity;
import com.selnelia.histor.ui.audio.HSAudioPlayerService;
import com.selnelia.histor.ui.audio.HSIJKAudioPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The music player as the files tab opens it: the activity drives HSAudioPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * Started fresh in each setUp and closed in tearDown.
     */
    private DeviceStandIn device;
    /**
     * The service instance that every binding receives; setUp creates it, not the screens.
     */
    private HSAudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        // Three songs in name order a, b, c, so "next" from b gives c and "previous" from c gives
        // b.
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            Files.write(new File(device.disk("disk_a"), name).toPath(), new byte[]{1, 2, 3});
        }
        AppFixture.useDevice(device, "Admin123");
        // Starts on Wi-Fi, so the player does not stop at the mobile-data warning that the later
        // tests bring up on purpose.
        VideoPlayerTest.onWifi();
        // the system creates the player service when the screen binds to it
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(HSAudioPlayerService.class).create().get();
        // Registers the binder under the service's component, so bind calls connect to this
        // instance instead of creating another.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HSAudioPlayerService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    private String current() {
        // The path is the download URL rather than the device path, so the tests check how it
        // ends.
        return service.getCurrentMedia().getFilePath();
    }

    /** A tapped song plays from the device in the music player; pause and next work. */
    @Test
    public void tappedSongPlaysPausesAndStepsToNext() throws Exception {
        Intent open = VideoPlayerTest.tapInFileList("b.mp3");
        assertEquals(HSAudioPlayerActivity.class.getName(), open.getComponent().getClassName());
        HSAudioPlayerActivity player = Robolectric.buildActivity(HSAudioPlayerActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The URL begins with the access token query and ends with the encoded device path:
        // /drives/disk_a/b.mp3 becomes %2Fdrives%2Fdisk_a%2Fb.mp3.
        assertTrue(current(), current().startsWith(device.http() + "/rest/1.0/file?access_token="));
        assertTrue(current(), current().endsWith("&action=download&path=%2Fdrives%2Fdisk_a%2Fb.mp3"));
        assertTrue("playing", service.isPlaying());
        assertEquals("b.mp3", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // From playing, one press of play_pause must pause.
        player.findViewById(R.id.play_pause).performClick();
        assertFalse("paused", service.isPlaying());

        // Next moves from b to c, the song after it in the list.
        player.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(), current().endsWith("path=%2Fdrives%2Fdisk_a%2Fc.mp3"));
        assertEquals("c.mp3", ((TextView) player.findViewById(R.id.title)).getText().toString());
    }

    /** The player, closed, leaves the file list's songs to it: the song tapped again plays again. */
    @Test
    public void songTappedAgainAfterThePlayerClosedPlays() throws Exception {
        // The file list opened on disk_a; both taps below use this same list.
        Intent start = new Intent().putExtra(HSAllActivity.PATH, "/drives/disk_a");
        HSAllActivity files = Robolectric.buildActivity(HSAllActivity.class, start).setup().get();
        // The first player goes through its whole lifecycle to destroy before the second tap,
        // which is the case under test.
        Robolectric.buildActivity(HSAudioPlayerActivity.class, VideoPlayerTest.tapInFileList(files, "b.mp3")).setup().pause().stop().destroy();
        HSAudioPlayerActivity player = Robolectric.buildActivity(HSAudioPlayerActivity.class, VideoPlayerTest.tapInFileList(files, "b.mp3")).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse("the player stays open", player.isFinishing());
        assertTrue(current(), current().endsWith("path=%2Fdrives%2Fdisk_a%2Fb.mp3"));
    }

    /** After leaving the player, its notification reopens it on the playing song, and the notification's buttons drive it. */
    @Test
    public void notificationReopensThePlayerAndItsButtonsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as Android does: a screen that unbinds is not told the service disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent open = VideoPlayerTest.tapInFileList("b.mp3");
        ActivityController<HSAudioPlayerActivity> first = Robolectric.buildActivity(HSAudioPlayerActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        // Back is pressed before the lifecycle ends, the way a user leaves the player while the
        // song goes on.
        first.get().findViewById(R.id.back).performClick();
        first.pause().stop().destroy();
        assertTrue("still playing", service.isPlaying());

        // The notification is looked up by the NotificationReceiver.ID it was posted with.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationReceiver.ID);
        // Sending the content intent records an activity start on the application, which is read
        // back below.
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        HSAudioPlayerActivity player = Robolectric.buildActivity(HSAudioPlayerActivity.class, reopen).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse("the player stays open", player.isFinishing());
        assertEquals("b.mp3", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // Three actions, in the order previous, play/pause and next, as the indexes below use
        // them.
        assertEquals(3, shown.actions.length);
        shown.actions[1].actionIntent.send(); // play/pause
        ShadowLooper.idleMainLooper();
        assertFalse("paused", service.isPlaying());
        shown.actions[2].actionIntent.send(); // next
        ShadowLooper.idleMainLooper();
        // From b, next gives c; previous then brings back b.
        assertTrue(current(), current().endsWith("path=%2Fdrives%2Fdisk_a%2Fc.mp3"));
        shown.actions[0].actionIntent.send(); // previous
        ShadowLooper.idleMainLooper();
        assertTrue(current(), current().endsWith("path=%2Fdrives%2Fdisk_a%2Fb.mp3"));
    }

    /** The player opened on b.mp3 on mobile data, waiting on its warning. */
    private HSAudioPlayerActivity waitingOnTheMobileWarning() throws Exception {
        Intent open = VideoPlayerTest.tapInFileList("b.mp3");
        // Mobile data and a false useMobile are set after the tap but before the build, so the
        // player opens on the warning instead of playing.
        AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);
        HSApplication.useMobile = false;
        HSAudioPlayerActivity player = Robolectric.buildActivity(HSAudioPlayerActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** On mobile data the warning covers the player with Go on on screen, and Go on plays. */
    @Test
    public void mobileDataWarningCoversThePlayerAndGoOnPlays() throws Exception {
        HSAudioPlayerActivity player = waitingOnTheMobileWarning();
        Rect warning = new Rect(), controls = new Rect(), goOn = new Rect();
        assertTrue("the warning shows", player.findViewById(R.id.warning_layout).getGlobalVisibleRect(warning));
        player.findViewById(R.id.play_pause).getGlobalVisibleRect(controls);
        // Rect.contains holds only when the controls' visible rectangle lies wholly inside the
        // warning's.
        assertTrue(warning + " covers " + controls, warning.contains(controls));
        // getGlobalVisibleRect must return true and give a nonzero height, so the button is really
        // on screen.
        assertTrue("Go on on screen", player.findViewById(R.id.go_on).getGlobalVisibleRect(goOn) && goOn.height() > 0);
        // Playback must wait until Go on is pressed.
        assertFalse("waits for Go on", service.isPlaying());

        player.findViewById(R.id.go_on).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("playing", service.isPlaying());
    }

    /** Cast tapped on the mobile-data warning once the phone is back on Wi-Fi, before any service is bound: the player stays open. */
    @Test
    public void castBeforeTheServiceIsBoundKeepsThePlayerOpen() throws Exception {
        HSAudioPlayerActivity player = waitingOnTheMobileWarning();
        // Go on was never pressed, so no service is bound yet when Wi-Fi returns.
        AppFixture.phoneOn(ConnectivityManager.TYPE_WIFI);
        assertTrue("cast on screen", player.findViewById(R.id.cast).isShown());
        player.findViewById(R.id.cast).performClick();
        assertFalse("the player stays open", player.isFinishing());
    }

    /** The playing song cast from the player's cast list to the TV on the device's HDMI port plays there. */
    @Test
    public void songCastToTheTvOverHdmi() throws Exception {
        HSAudioPlayerActivity player = Robolectric.buildActivity(HSAudioPlayerActivity.class, VideoPlayerTest.tapInFileList("b.mp3")).setup().get();
        ShadowLooper.idleMainLooper();
        player.findViewById(R.id.cast).performClick();
        // The latest dialog is the cast list; its HDMI entry starts the cast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cast_hdmi).performClick();
        // Polls the device state for up to 5000 ms until it reports the song's device path.
        assertTrue(device.stateText(), AppFixture.waitFor(() -> device.stateText().contains("\"playing\": \"/drives/disk_a/b.mp3\""), 5000));
        assertTrue(device.stateText(), device.stateText().contains("\"media_type\": \"audio\""));
    }

    /** The music screen waiting on its mobile-data warning, no service bound: a network drop (offline 2 s on) leaves it open. */
    @Test
    public void networkDropWhileTheMobileWarningShowsKeepsTheScreenOpen() throws Exception {
        HSFileItem song = new HSFileItem();
        song.setFileName("b.mp3");
        // The item carries the encoded download URL, so the screen gets a song without the file
        // list screen.
        song.setFilePath(device.http() + "/rest/1.0/file?action=download&path=%2Fdrives%2Fdisk_a%2Fb.mp3");
        // It is set as the app's only file list entry, which is where the screen takes its song
        // from here.
        HSApplication.getInstance().setFileItemList(new ArrayList<>(Collections.singletonList(song)));
        // Clears the app's stored service, so no service is bound.
        HSApplication.setmService(null);
        AppFixture.phoneOn(ConnectivityManager.TYPE_MOBILE);
        HSApplication.useMobile = false;
        // Built with no intent; the song comes only from the file list set above.
        HSIJKAudioPlayerActivity player = Robolectric.buildActivity(HSIJKAudioPlayerActivity.class).setup().get();
        EventBus.getDefault().post("no_network_connect");
        // Idling the looper 3 s runs work posted up to then, past the 2 s after the drop.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse("the screen stays open", player.isFinishing());
    }
}
