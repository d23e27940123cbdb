/*
 * Checks which screen each media category on the home tab opens, and with what index extra. Every
 * tap goes through open, which taps the home view and takes the next intent home starts within 3
 * s. The activity is found by class name; the photo and video screens are also built from those
 * intents to check that their content views are laid out. The choice between the video library and
 * the plain file list depends on the firmware version saved for the device, and a missing cloud
 * token sends a tap to sign-in instead.
 */
package com.selnelia.histor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.newVideo.videolist.VideoActivity;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's media categories open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeCategoriesTest {

    /**
     * The returned intent is the one home starts in reply to the tap; if nothing starts within 3 s
     * it may be null, and the caller's getComponent then fails the test.
     */
    private static Intent open(MainActivitySecondVer main, int category) throws InterruptedException {
        MainScreen.tap(MainScreen.homeView(main, category));
        return AppFixture.nextStarted(main, 3000);
    }

    @Test
    public void categoriesOpenPhotosVideosMusicAndDocuments() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            String sn = MainScreen.useDevice(device, "Study NAS").getSn();
            MainActivitySecondVer main = MainScreen.start();
            // home reads the firmware version from the device; V1.28.0 has the video list
            assertTrue(AppFixture.waitFor(() -> HSDeviceInfo.getDevice(sn).getFirmwareVersion() != null, 8000));

            // Photos open with index 0; music and documents later open the file screen with 3 and
            // 4.
            Intent photos = open(main, R.id.img);
            assertEquals(HSImageCategoryActivity.class.getName(), photos.getComponent().getClassName());
            assertEquals(0, photos.getIntExtra("index", -1));
            // the photo library (its tabs named) and the video library open with their lists shown
            HSImageCategoryActivity photoLibrary = Robolectric.buildActivity(HSImageCategoryActivity.class, photos).setup().get();
            MainScreen.shownWithHeight("the photo timeline", photoLibrary.findViewById(R.id.viewpager_content));
            TabLayout tabs = photoLibrary.findViewById(R.id.tab);
            // Tab 1 is the one expected to be labelled with the album string.
            assertEquals(photoLibrary.getString(R.string.album), String.valueOf(tabs.getTabAt(1).getText()));
            Intent videos = open(main, R.id.video);
            assertEquals(VideoActivity.class.getName(), videos.getComponent().getClassName());
            VideoActivity videoLibrary = Robolectric.buildActivity(VideoActivity.class, videos).setup().get();
            MainScreen.shownWithHeight("the video library", videoLibrary.findViewById(R.id.pull_layout));
            Intent music = open(main, R.id.music);
            assertEquals(HSFileActivity.class.getName(), music.getComponent().getClassName());
            assertEquals(3, music.getIntExtra("index", -1));
            Intent docs = open(main, R.id.doc);
            assertEquals(HSFileActivity.class.getName(), docs.getComponent().getClassName());
            assertEquals(4, docs.getIntExtra("index", -1));
        }
    }

    /**
     * V1.5.3 is below V1.6.0, so home is expected to open the generic file screen for videos, with
     * index 2.
     */
    @Test
    public void videosOnFirmwareBeforeV160OpenTheFileList() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            HSDeviceBean bean = MainScreen.useDevice(device, "Study NAS");
            bean.setFirmwareVersion("V1.5.3_Build_180521");
            // updateDevice saves the lowered firmware before home starts, since home reads it when
            // the category is tapped.
            HSDeviceInfo.updateDevice(bean);
            MainActivitySecondVer main = MainScreen.start();
            Intent videos = open(main, R.id.video);
            assertEquals(HSFileActivity.class.getName(), videos.getComponent().getClassName());
            assertEquals(2, videos.getIntExtra("index", -1));
        }
    }

    @Test
    public void withoutCloudSessionCategoryAsksToSignIn() throws Exception {
        try (DeviceStandIn device = DeviceStandIn.start(MainScreen.PASSWORD)) {
            MainScreen.useDevice(device, "Study NAS");
            MainActivitySecondVer main = MainScreen.start();
            // The token is cleared only after home has started, so home opens normally and only
            // the category tap finds no cloud session.
            SharedPreferencesUtil.setPersistentData(RuntimeEnvironment.getApplication(), "token", "");
            assertEquals(HSLoginV3Activity.class.getName(), open(main, R.id.music).getComponent().getClassName());
        }
    }
}
