package com.selnelia.histor.network.efficiency;

import com.google.gson.Gson;
import com.selnelia.histor.utils.FileUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timing of device requests: Http records one bean per request under its start time, and on the
 * reply the finished bean is appended as one JSON line to the efficiency log.
 */
public class EfficiencyManager {
    private static final String TAG = "EfficiencyManager";
    private static final String EFFICIENCY_LOG = "Efficiency.log";
    public static final Map<String, RequestEfficiencyBean> mEfficiencys = new ConcurrentHashMap<>();
    private static final EfficiencyManager INSTANCE = new EfficiencyManager();

    public static EfficiencyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void writeToFile(RequestEfficiencyBean bean) {
        mEfficiencys.remove(bean.getStartTime() + "");
        File file = new File(FileUtil.LOG_PATH, EFFICIENCY_LOG);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new Gson().toJson(bean) + "\n");
        } catch (IOException e) {
            KLog.e(TAG, "write efficiency log: " + e);
        }
    }
}
