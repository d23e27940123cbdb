/*
 * Checks that starting MainActivitySecondVer writes the traffic counts and the app details to
 * Traffic.log under FileUtil.LOG_PATH, at most once a day. setUp points the "histor.cloud.url"
 * property at a local address, stores a session token and registers a device bean before each
 * test. Tests add a count through HSTrafficManager.trafficMonitor, start the main screen, then
 * read log lines by kind and the "traffic_counts" preference. Counts are written and cleared when
 * the log can be written, kept when its path is a folder, and a second start on the same day adds
 * no info line.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.statistics.traffic.HSTrafficManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The traffic counts and the app's details are written to the traffic log once a day, at the main screen's start. */
@RunWith(RobolectricTestRunner.class)
public class TrafficStatisticsTest {
    /**
     * The log the main screen writes; the tests read it, and one test puts a folder in its place.
     */
    private final File log = new File(FileUtil.LOG_PATH, "Traffic.log");

    @Before
    public void setUp() {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", "saved-session");
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("H1000001");
        bean.setModel("H100");
        HSDeviceInfo.replaceDevice(bean);
    }

    private List<String> lines(String kind) throws Exception {
        // Keeps only lines that have the kind between spaces: lines("info") keeps "x info app=..."
        // but not a line that only has "information". A missing log gives an empty list instead of
        // an exception.
        return !log.exists() ? new ArrayList<>() : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).stream()
                .filter(l -> l.contains(" " + kind + " ")).collect(Collectors.toList());
    }

    private void startMain() throws Exception {
        Robolectric.buildActivity(MainActivitySecondVer.class).setup();
        // Gives the start 300 ms, with a condition that never becomes true, before the log is
        // read.
        AppFixture.waitFor(() -> false, 300);
    }

    @Test
    public void mainScreenWritesTheCountsAndTheAppDetails() throws Exception {
        // The log file may already hold lines from earlier starts, so the check is on the
        // increase.
        int before = lines("traffic").size();
        // a device request of 2048 bytes over the LAN, counted as Http counts it
        HSTrafficManager.getInstance().trafficMonitor(AppFixture.app(), "sadp", "wifi", 2048);
        startMain();
        List<String> traffic = lines("traffic");
        // Exactly one new traffic line is written for this start.
        assertEquals(before + 1, traffic.size());
        // the LAN count is written as counted (the main screen's own requests add counts of their own)
        assertTrue(traffic.get(traffic.size() - 1), traffic.get(traffic.size() - 1).contains("\"sadp_wifi\":2048"));
        List<String> info = lines("info");
        // The newest info line must carry the running app's version.
        assertTrue(info.get(info.size() - 1).contains("app=" + ToolUtils.getAppVersion()));
        // the written count starts afresh (requests still running may count anew)
        assertFalse("the counts start afresh", String.valueOf(SharedPreferencesUtil.getParam(HSApplication.mContext, "traffic_counts", "")).contains("sadp_wifi"));
    }

    @Test
    public void countsAreKeptWhenTheLogCannotBeWritten() throws Exception {
        HSTrafficManager.getInstance().trafficMonitor(AppFixture.app(), "sadp", "wifi", 2048);
        if (log.exists()) {
            log.delete();
        }
        // mkdirs returns true only if it made the folder, which confirms that the file name is now
        // taken and writing the log must fail.
        assertTrue("the log's place is taken by a folder", log.mkdirs());
        try {
            startMain();
            assertTrue("the unwritten counts are kept", String.valueOf(SharedPreferencesUtil.getParam(HSApplication.mContext, "traffic_counts", "")).contains("\"sadp_wifi\":2048"));
        } finally {
            // Removes the folder, which is empty, so later writes can make the log file again.
            log.delete();
            // the next day's report writes them (and starts afresh for the other cases)
            SharedPreferencesUtil.setParam(AppFixture.app(), "traffic_report_day", "");
            HSTrafficManager.judgeSendTrafficInfo(AppFixture.app());
        }
    }

    @Test
    public void aSecondStartTheSameDayWritesNothingMore() throws Exception {
        startMain();
        // The first start writes the day's info line; the count after it is the baseline that the
        // second start must not raise.
        int info = lines("info").size();
        startMain();
        assertEquals(info, lines("info").size());
    }
}
