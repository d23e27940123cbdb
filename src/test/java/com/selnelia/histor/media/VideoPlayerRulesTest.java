/*
 * Checks HSAPlayerActivity's rules with Robolectric's ShadowMediaPlayer, which reports each source
 * through the media field and collects each created player's shadow in order. Six videos on disk_a
 * let the record test open one more than the five kept. Each video is opened by its device path as
 * a single file item, with the main looper idled so setup's posted work runs. The cases cover
 * resume position, the record list, a playback error, an expired-token event, call and SMS
 * broadcasts and the cast button on and off Wi-Fi.
 */
package com.selnelia.histor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.video.HSAPlayerActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The video player's rules: watch records and resume, a file gone from the device, token expiry, calls and SMS, casting. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerRulesTest {
    private DeviceStandIn device;
    /**
     * Every ShadowMediaPlayer created, in order; the last one is the player the screen is using
     * now.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * A 60000 ms duration with no preparation delay; a test may replace it before opening, because
     * the provider reads this field each time.
     */
    private ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60_000, 0);

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        for (int i = 1; i <= 6; i++) {
            Files.write(new File(device.disk("disk_a"), "v" + i + ".mp4").toPath(), new byte[]{1, 2, 3});
        }
        AppFixture.useDevice(device, "Admin123");
        VideoPlayerTest.onWifi();
        // Static hooks: each source gets the current media, and each new player's shadow is added
        // to the list.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /** The player as a watch record or a single video opens it: one device file by its path. */
    private ActivityController<HSAPlayerActivity> open(String name) {
        HSFileItem item = new HSFileItem();
        item.setFileName(name);
        item.setFilePath("/drives/disk_a/" + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HSAPlayerActivity.class)
                .putExtra("singleFileItem", item);
        // setup drives the activity through create, start and resume before the looper is idled.
        ActivityController<HSAPlayerActivity> c = Robolectric.buildActivity(HSAPlayerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    private boolean playing() {
        // isReallyPlaying reflects the player's actual state, not only a started flag.
        return players.get(players.size() - 1).isReallyPlaying();
    }

    private static String text(HSAPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void reopenedVideoResumesWhereLeft() {
        ActivityController<HSAPlayerActivity> first = open("v1.mp4");
        // Advances the clock 7 s, so playback passes the 6 s mark before the screen is destroyed.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        first.pause().stop().destroy();

        open("v1.mp4");
        assertTrue(playing());
        // the position is saved with each once-a-second refresh, so the 6th second is the last one kept
        assertTrue(players.get(players.size() - 1).getCurrentPositionRaw() >= 6000);
    }

    @Test
    public void onlyTheLastFiveVideosAreRemembered() {
        for (int i = 1; i <= 6; i++) {
            // Opens and fully closes each of the six videos in turn, v1 first.
            open("v" + i + ".mp4").pause().stop().destroy();
        }
        List<String> names = new ArrayList<>();
        VideoRecordHelper.obtainAll(RuntimeEnvironment.getApplication()).forEach(r -> names.add(r.getVideoName()));
        // Newest first, so v6 leads and v1, the sixth one back, is dropped.
        assertEquals(List.of("v6.mp4", "v5.mp4", "v4.mp4", "v3.mp4", "v2.mp4"), names);
    }

    @Test
    public void videoGoneFromDeviceSaysSo() throws Exception {
        // A fresh MediaInfo replaces the field before opening, so the scheduled error reaches only
        // this test's player.
        media = new ShadowMediaPlayer.MediaInfo(60_000, 0);
        media.scheduleErrorAtOffset(100, 1, -1004); // the stream fails as it starts
        HSAPlayerActivity player = open("gone.mp4").get();
        // Polls for up to 5000 ms because the error fires 100 ms into playback, after setup has
        // returned.
        boolean shown = AppFixture.waitFor(() -> player.findViewById(R.id.no_more_video).getVisibility() == View.VISIBLE, 5000);
        assertTrue(shown);
        assertEquals(player.getString(R.string.cur_video_not_exist), text(player, R.id.no_more_tv));
    }

    @Test
    public void expiredTokenAsksToSignInAgain() throws Exception {
        HSAPlayerActivity player = open("v1.mp4").get();
        // The string event on the default EventBus reports the expired token.
        EventBus.getDefault().post("token_invalid");
        ShadowLooper.idleMainLooper();
        // Playback is paused while the dialog shows.
        assertFalse("paused behind the dialog", playing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.confirm_relogin),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The positive button must lead to the phone-number sign-in screen.
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A ringing phone and an incoming SMS each pause the video. */
    @Test
    public void callAndSmsPausePlayback() {
        HSAPlayerActivity player = open("v1.mp4").get();
        assertTrue(playing());
        Context app = RuntimeEnvironment.getApplication();
        // The ringing state is given both ways a screen can learn it: the broadcast and
        // TelephonyManager's call state.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        ShadowLooper.idleMainLooper();
        assertFalse("a call pauses", playing());

        // A tap on the animation view resumes playback, so the SMS check starts from playing.
        player.findViewById(R.id.lottieAnimationView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(playing());
        // A bare SMS-received broadcast, with no message extras.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        ShadowLooper.idleMainLooper();
        assertFalse("an SMS pauses", playing());
    }

    /** The cast button lists the screens to cast to; off Wi-Fi it asks for Wi-Fi instead. */
    @Test
    public void castButtonListsTargetsOnWifiOnly() {
        HSAPlayerActivity player = open("v1.mp4").get();
        player.findViewById(R.id.player_cast_screen).performClick();
        Dialog targets = ShadowDialog.getLatestDialog();
        assertTrue(targets.isShowing());
        // A non-null HDMI entry shows that the list offers the device's screen.
        assertNotNull("the device's HDMI screen is offered", targets.findViewById(R.id.tv_cast_hdmi));
        targets.findViewById(R.id.tv_cast_cancel).performClick();
        assertFalse(targets.isShowing());

        ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the phone is off Wi-Fi, so the second tap must show the
        // open_wifi_tip message instead of the targets.
        shadowOf(cm).setActiveNetworkInfo(null);
        player.findViewById(R.id.player_cast_screen).performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.open_wifi_tip),
                ((TextView) wifi.findViewById(R.id.tv_dialog_message)).getText().toString());
    }
}
