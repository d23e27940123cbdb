/*
 * Checks the home screen's floating "+" upload button. With the device online, the button opens
 * the upload menu. Choosing photos there starts HSLocalFileActivity with index 1, and that
 * activity must show its pager with a height. With the "isOnline" flag false, the same tap only
 * shows a toast and opens no menu. Both tests find the button with uploadButton, because it is
 * pinned on the content view and has no id to look up.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSLocalFileActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab's floating "+" opens the upload menu; a choice opens the phone's files of that kind. */
@RunWith(RobolectricTestRunner.class)
public class HomeUploadMenuTest {

    /** The floating upload button UploadMenu pins over the screen. */
    private static View uploadButton(MainActivitySecondVer main) {
        // The button is recognised by its shape: a FrameLayout that is a direct child of the
        // content view and holds exactly one child, a LottieAnimationView. It throws instead of
        // returning null, so a missing button fails with a clear message.
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof FrameLayout && ((FrameLayout) v).getChildCount() == 1
                    && ((FrameLayout) v).getChildAt(0) instanceof LottieAnimationView) {
                return v;
            }
        }
        throw new AssertionError("no upload button");
    }

    @Test
    public void plusOpensMenuAndPhotosOpensPhonePictures() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            // uploads need a disk: the device's list, kept once home has read it
            assertTrue(AppFixture.waitFor(() -> !SharedPreferencesUtil.getTList(main, "DISK_KEY",
                    HSH100DiskList.DiskListBean.class).isEmpty(), 5000));

            MainScreen.tap(uploadButton(main));
            // The menu's views are looked up through the activity. A non-null result therefore
            // shows the menu is attached to the window.
            View photos = main.findViewById(R.id.tv_upload_pic);
            assertNotNull("the upload menu opened", photos);
            MainScreen.tap(photos);
            Intent pick = AppFixture.nextStarted(main, 3000);
            assertEquals(HSLocalFileActivity.class.getName(), pick.getComponent().getClassName());
            // The photos choice passes index 1, and -1 is the default, so a missing extra fails
            // this check.
            assertEquals(1, pick.getIntExtra("index", -1));
            HSLocalFileActivity pictures = Robolectric.buildActivity(HSLocalFileActivity.class, pick).setup().get();
            // shownWithHeight idles the looper for 100 ms and then asserts that the view is shown
            // with a height greater than zero.
            MainScreen.shownWithHeight("the phone's pictures", pictures.findViewById(R.id.viewpager_content));
        }
    }

    @Test
    public void plusWhileDeviceOfflineOnlyTells() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            // The flag is cleared only after start, so home's first load runs as online and only
            // the tap sees the device as offline.
            SharedPreferencesUtil.setH100Param(main, "isOnline", false);
            MainScreen.tap(uploadButton(main));
            // The expected toast is the connect-failure string formatted with an empty argument.
            assertEquals(main.getString(R.string.device_connect_fail, ""), ShadowToast.getTextOfLatestToast());
            // Null means the menu was never added to the window.
            assertEquals(null, main.findViewById(R.id.tv_upload_pic));
        }
    }
}
