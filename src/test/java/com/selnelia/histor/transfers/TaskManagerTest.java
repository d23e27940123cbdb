/*
 * Checks which page HSTaskManagerActivity's ViewPager opens on, across activities built one after
 * another against a device set up for each test. The pager has two pages. A page chosen by hand is
 * shown again by the next plain launch. A launch carrying the show_task_fragent extra with the
 * value backup opens page 1 without changing what a later plain launch shows. Each activity whose
 * choice matters is taken through pause, stop and destroy before the next is built.
 */
package com.selnelia.histor.transfers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The task manager's transfer and backup tabs, and the tab it reopens on. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        AppFixture.useDevice(device, "Admin123");
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /**
     * All three launches read the same pager id, so the helper keeps the lookup in one place.
     */
    private static ViewPager pager(HSTaskManagerActivity a) {
        return a.findViewById(R.id.vp_task_manager);
    }

    @Test
    public void reopensOnTheLastTabUnlessAskedForBackup() {
        ActivityController<HSTaskManagerActivity> first = Robolectric.buildActivity(HSTaskManagerActivity.class).setup();
        ViewPager pages = pager(first.get());
        assertEquals("transfer and backup tabs", 2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        pages.setCurrentItem(1);
        // Runs the work posted by the page change, so its effects on the top bar exist before they
        // are checked.
        ShadowLooper.idleMainLooper();
        // The more button disappears entirely on the backup page: GONE, not INVISIBLE.
        assertEquals("the backup tab has no more menu", View.GONE, first.get().findViewById(R.id.img_more).getVisibility());
        // The activity is torn down before the next launch, so its teardown has run before the tab
        // is read.
        first.pause().stop().destroy();

        HSTaskManagerActivity again = Robolectric.buildActivity(HSTaskManagerActivity.class).setup().get();
        assertEquals("the last tab is remembered", 1, pager(again).getCurrentItem());
        // Page 0 is chosen again here. The plain launch at the end expects this choice to have
        // been kept, not the page opened on request.
        pager(again).setCurrentItem(0);
        ShadowLooper.idleMainLooper();

        // Requests the backup page through the show_task_fragent extra.
        Intent toBackup = new Intent().putExtra("show_task_fragent", "backup");
        ActivityController<HSTaskManagerActivity> asked = Robolectric.buildActivity(HSTaskManagerActivity.class, toBackup).setup();
        assertEquals(1, pager(asked.get()).getCurrentItem());
        asked.pause().stop().destroy();
        HSTaskManagerActivity plain = Robolectric.buildActivity(HSTaskManagerActivity.class).setup().get();
        // Page 0 here shows that the launch opened with the backup extra did not replace the
        // choice made by hand.
        assertEquals("a tab opened on request is not remembered", 0, pager(plain).getCurrentItem());
    }
}
