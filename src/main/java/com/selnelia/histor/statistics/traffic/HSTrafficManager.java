package com.selnelia.histor.statistics.traffic;

import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the app's traffic per connection mode (LAN, relay, …) and network (wifi/mobile): request
 * bytes from Http, stream bytes sampled while a video plays, and the system's per-app totals when
 * usage access is granted. The counts of a day are written once to the traffic log (LOG_PATH).
 */
public class HSTrafficManager {
    private static final String TAG = "HSTrafficManager";
    private static final String KEY_COUNTS = "traffic_counts";
    private static final String KEY_PERIOD_START = "traffic_period_start";
    private static final String KEY_TRAFFIC_DAY = "traffic_report_day";
    private static final String KEY_INFO_DAY = "traffic_info_day";
    private static final String TRAFFIC_LOG = "Traffic.log";
    private static final long SAMPLE_PERIOD = 5000;
    private static HSTrafficManager instance;

    private final Map<String, Long> counts;
    private Timer timer;
    private long lastUidBytes;

    private HSTrafficManager() {
        Map<String, Long> saved = new Gson().fromJson(SharedPreferencesUtil.getParam(HSApplication.mContext, KEY_COUNTS, ""),
                new TypeToken<HashMap<String, Long>>() { }.getType());
        counts = saved != null ? saved : new HashMap<String, Long>();
    }

    public static synchronized HSTrafficManager getInstance() {
        if (instance == null) {
            instance = new HSTrafficManager();
        }
        return instance;
    }

    /** Adds the bytes of one device request to the count of its connection mode and network. */
    public synchronized void trafficMonitor(Context context, String connectMode, String netType, long size) {
        if (size <= 0) {
            return;
        }
        String key = (TextUtils.isEmpty(connectMode) ? "none" : connectMode) + "_" + netType;
        Long old = counts.get(key);
        counts.put(key, (old == null ? 0 : old) + size);
        save(context);
    }

    /** While a video plays, samples the app's received bytes every few seconds. */
    public synchronized void startTimerTask() {
        stopTimerTask();
        lastUidBytes = TrafficStats.getUidRxBytes(Process.myUid());
        timer = new Timer(TAG);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, SAMPLE_PERIOD, SAMPLE_PERIOD);
    }

    public synchronized void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            sample();
        }
    }

    private synchronized void sample() {
        long now = TrafficStats.getUidRxBytes(Process.myUid());
        if (now == TrafficStats.UNSUPPORTED || lastUidBytes == TrafficStats.UNSUPPORTED) {
            return;
        }
        long delta = now - lastUidBytes;
        lastUidBytes = now;
        Context context = HSApplication.mContext;
        trafficMonitor(context, "video_" + HSApplication.CONNECT_MODE, NetUtils.isWifiNetwork(context) ? "wifi" : "mobile", delta);
    }

    /** Usage access (PACKAGE_USAGE_STATS) lets the app read its own traffic from the system. */
    public static boolean hasPermissionToReadNetworkStats(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Ends the current period (network change, exit): adds the system's count of the app's bytes
     * on wifi and mobile since the period began, and starts a new period.
     */
    public synchronized void trafficMonitorEnd(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        long end = System.currentTimeMillis();
        long start = (long) SharedPreferencesUtil.getParam(context, KEY_PERIOD_START, end);
        NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        String[] names = {"wifi", "mobile"};
        for (int i = 0; i < types.length && start < end; i++) {
            try {
                NetworkStats stats = manager.queryDetailsForUid(types[i], null, start, end, Process.myUid());
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                long bytes = 0;
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket);
                    bytes += bucket.getRxBytes() + bucket.getTxBytes();
                }
                stats.close();
                trafficMonitor(context, "app", names[i], bytes);
            } catch (Exception e) {
                KLog.e(TAG, "query " + names[i] + ": " + e);
            }
        }
        SharedPreferencesUtil.setParam(context, KEY_PERIOD_START, end);
    }

    /** Once a day, writes the app and phone details that the traffic counts belong to. */
    public static void judgeSendInfo(Context context) {
        if (isNewDay(context, KEY_INFO_DAY)) {
            writeLog("info app=" + ToolUtils.getAppVersion() + " phone=" + ToolUtils.getPhoneName()
                    + " android=" + ToolUtils.getSystemVersion());
        }
    }

    /** Once a day, writes the counts gathered so far to the traffic log and starts afresh. */
    public static void judgeSendTrafficInfo(Context context) {
        if (isNewDay(context, KEY_TRAFFIC_DAY)) {
            HSTrafficManager manager = getInstance();
            synchronized (manager) {
                if (!manager.counts.isEmpty()) {
                    if (appendLog("traffic " + new Gson().toJson(manager.counts))) {
                        manager.counts.clear();
                        manager.save(context);
                    }
                }
            }
        }
    }

    private static boolean isNewDay(Context context, String key) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(SharedPreferencesUtil.getParam(context, key, ""))) {
            return false;
        }
        SharedPreferencesUtil.setParam(context, key, today);
        return true;
    }

    private static void writeLog(String line) {
        appendLog(line);
    }

    private static boolean appendLog(String line) {
        File file = new File(FileUtil.LOG_PATH, TRAFFIC_LOG);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(ToolUtils.getCurrentTime() + " " + line + "\n");
            return true;
        } catch (IOException e) {
            KLog.e(TAG, "write traffic log: " + e);
            return false;
        }
    }

    private void save(Context context) {
        SharedPreferencesUtil.setParam(context, KEY_COUNTS, new Gson().toJson(counts));
    }
}
