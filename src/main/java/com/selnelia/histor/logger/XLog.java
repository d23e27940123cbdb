package com.selnelia.histor.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logger: every line goes to android.util.Log; a line whose tag has a log file switched on in
 * LogManager's list (and every line, while the "ALL" log is on) is also appended to that file,
 * on a background thread.
 */
public class XLog {
    private static final String ALL = "ALL";
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private static volatile List<LogBean> logBeans;

    public static void d(String tag, Object... msgs) {
        log(Log.DEBUG, tag, msgs);
    }

    public static void i(String tag, Object... msgs) {
        log(Log.INFO, tag, msgs);
    }

    public static void w(String tag, Object... msgs) {
        log(Log.WARN, tag, msgs);
    }

    public static void e(String tag, Object... msgs) {
        log(Log.ERROR, tag, msgs);
    }

    /** Reloads which logs are written, after the settings changed. */
    public static void refreshLogBean() {
        logBeans = null;
    }

    private static void log(int priority, String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg);
        }
        final String text = sb.toString();
        Log.println(priority, tag, text);
        WRITER.execute(() -> writeFile(tag, text));
    }

    private static void writeFile(String tag, String text) {
        try {
            List<LogBean> beans = logBeans;
            if (beans == null) {
                beans = LogManager.INSTANCE.getLogBean();
                logBeans = beans;
            }
            for (LogBean bean : beans) {
                if (!bean.getLogCheck()) {
                    continue;
                }
                if (ALL.equals(bean.getLogTag())) {
                    LogManager.INSTANCE.writeLogFile(true, bean, tag + ": " + text);
                } else if (tag != null && tag.equals(bean.getLogTag())) {
                    LogManager.INSTANCE.writeLogFile(false, bean, text);
                }
            }
        } catch (Exception e) {
            Log.w("XLog", "log file: " + e);
        }
    }
}
