/*
 * Exercises the video library screen against a DeviceStandIn whose disk_a holds the test videos.
 * The screen's list is read back from the RecyclerView, which is laid out again on each poll,
 * because results arrive from the device asynchronously. Touch gestures are built as raw
 * MotionEvents and dispatched straight to the pull layout, so refreshing and opening the header
 * come from the layout's own drag handling. Files here is this package's helper class, not
 * java.nio.file.Files, which this file does not import.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.newVideo.pullextand.PullExtendLayout;
import com.selnelia.histor.h100.newVideo.videolist.VideoActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The video library. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    /** Edit mode opens and closes, a pull-down at the top refreshes, and name order lists the videos. */
    @Test
    public void editModePullDownAndNameOrder() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            // beta is written before alpha, so the name sort has to reorder the list rather than
            // keep the order the files were written in.
            Files.write(new File(device.disk("disk_a"), "beta.mp4"), "b");
            Files.write(new File(device.disk("disk_a"), "alpha.mp4"), "a");
            Files.loadDisks();
            // The extras index 2 and currentItem are what the screen reads on launch; the same
            // values are used in both tests.
            VideoActivity act = Robolectric.buildActivity(VideoActivity.class, new Intent(AppFixture.app(), VideoActivity.class)
                    .putExtra("index", 2).putExtra("currentItem", R.string.h100)).setup().get();
            RecyclerView list = act.findViewById(R.id.rv_list);
            // Each poll lays the list out again, so rows bound since the last poll are counted,
            // and it waits up to 10 s for both videos.
            assertTrue("the videos are listed", AppFixture.waitFor(() -> {
                Files.layout(list);
                return Files.names(list, R.id.tv_video_name).size() == 2;
            }, 10000));

            act.findViewById(R.id.edit).performClick();
            assertEquals(View.VISIBLE, act.findViewById(R.id.ll_new_vertical_operation).getVisibility());
            act.findViewById(R.id.cancel).performClick();
            assertEquals(View.GONE, act.findViewById(R.id.ll_new_vertical_operation).getVisibility());

            PullExtendLayout pull = act.findViewById(R.id.pull_layout);
            // Ten moves of 20 px carry the finger 200 px down, from y 20 to y 220.
            pull(pull, 20);
            assertTrue("the pull refreshes", pull.isRefreshing());

            act.findViewById(R.id.sort_name).performClick();
            assertTrue("name order", AppFixture.waitFor(() -> {
                Files.layout(list);
                return Files.names(list, R.id.tv_video_name).equals(Arrays.asList("alpha.mp4", "beta.mp4"));
            }, 10000));
        }
    }

    /** A longer pull opens the watch-record strip above the list. */
    @Test
    public void longerPullOpensWatchRecords() throws Exception {
        try (DeviceStandIn device = Files.device()) {
            Files.loadDisks();
            VideoActivity act = Robolectric.buildActivity(VideoActivity.class, new Intent(AppFixture.app(), VideoActivity.class)
                    .putExtra("index", 2).putExtra("currentItem", R.string.h100)).setup().get();
            PullExtendLayout pull = act.findViewById(R.id.pull_layout);
            View records = act.findViewById(R.id.extend_header);
            // Ten moves of 56 px carry the finger 560 px, from y 20 to y 580; the layout should
            // then rest scrolled up by exactly the header's height.
            pull(pull, 56);
            assertTrue("the strip stands open", AppFixture.waitFor(() -> pull.getScrollY() == -records.getHeight(), 3000));
        }
    }

    /** A finger drawn down over the top of the grid in ten steps of {@code step} px, as AppLauncher's swipe. */
    private static void pull(PullExtendLayout pull, int step) {
        // Every event shares the same down time t, as one gesture; moves are 20 ms apart and the
        // up comes at 250 ms, after the last move at 200 ms.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 360, 20 + step * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 360, 20 + step * 10, 0));
    }
}
