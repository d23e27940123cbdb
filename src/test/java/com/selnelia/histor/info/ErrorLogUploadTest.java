/*
 * Checks that logs written by the app reach a CloudStandIn's log upload and are then removed
 * locally. Each test starts the cloud and triggers a log: a crash from the developer screen, or a
 * sign-in through SignInTest's helpers. It then parses the first "upload: " entry of the cloud's
 * log as JSON with file, size and logType. Finally it waits for the matching local files to
 * disappear. The crash test also builds HSWelcomeActivity, because the crash report is sent only
 * at the next start.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelia.histor.R;
import com.selnelia.histor.account.SignInTest;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.ui.activities.HSDeveloperActivity;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.utils.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A failed sign-in is written to the error log, and a crash of the app to a crash report; each goes to the
 * cloud's log upload (the crash at the next start) and is then dropped here.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogUploadTest {
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /**
     * Returns the first cloud log line that records an upload, prefix included, or null while none
     * has arrived.
     */
    private String upload() {
        return cloud.log().stream().filter(l -> l.startsWith("upload: ")).findFirst().orElse(null);
    }

    @Test
    public void aCrashIsUploadedAtTheNextStartAndRemoved() throws Exception {
        cloud = CloudStandIn.start();
        AppFixture.app();
        HSDeveloperActivity developer = Robolectric.buildActivity(HSDeveloperActivity.class).setup().get();
        try {
            // The button throws on the main thread, and under Robolectric the exception reaches
            // the test instead of ending the process.
            developer.findViewById(R.id.btnCrash).performClick();
        } catch (RuntimeException crash) {
            // what Android does with an exception that leaves the main thread
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        assertEquals("nothing is sent before the next start", null, upload());

        // Building the welcome activity acts as the next app start, when pending crash reports are
        // sent.
        Robolectric.buildActivity(HSWelcomeActivity.class).setup();
        assertTrue("the cloud received the crash", AppFixture.waitFor(() -> upload() != null, 15000));
        JSONObject sent = new JSONObject(upload().substring("upload: ".length()));
        assertTrue(sent.getString("file"), sent.getString("file").startsWith("CRASH_"));
        assertTrue(sent.getInt("size") > 0);
        assertEquals("fatal", sent.getString("logType"));
        assertTrue("accepted, so no crash report is left", AppFixture.waitFor(() -> {
            // list returns null when the log folder does not exist, and that counts as nothing
            // left.
            String[] left = new File(FileUtil.LOG_PATH).list((d, n) -> n.startsWith("CRASH_"));
            return left == null || left.length == 0;
        }, 5000));
    }

    @Test
    public void failedSignInLogIsUploadedAndRemoved() throws Exception {
        cloud = CloudStandIn.start();
        AppFixture.app();
        // An empty CURRENT_SN makes the sign-in run with no current device.
        HSDeviceInfo.CURRENT_SN = "";
        // The code is requested for PHONE and answered with 654321, which makes this sign-in fail
        // and write the ACTLOGIN error log.
        SignInTest.enterCode(SignInTest.requestCode(SignInTest.PHONE), "654321");
        assertTrue("the cloud received the log", AppFixture.waitFor(() -> upload() != null, 15000));
        JSONObject sent = new JSONObject(upload().substring("upload: ".length()));
        assertTrue(sent.getString("file"), sent.getString("file").startsWith("ACTLOGIN_ERROR_"));
        assertTrue(sent.getInt("size") > 0);
        assertEquals("connError", sent.getString("logType"));
        assertTrue("accepted, so no log is left to send", AppFixture.waitFor(() -> {
            // Files with either spelling of the prefix count as left over, so the check holds
            // whichever form the log file has.
            String[] left = new File(FileUtil.LOG_PATH).list((d, n) -> n.startsWith("ActLogin") || n.startsWith("ACTLOGIN"));
            return left == null || left.length == 0;
        }, 5000));
    }
}
