/*
 * Stores the latest-news list as Gson JSON in a private preferences file, with one key per device
 * serial, so each device reads its own entry. clearAll wipes the entries of every device.
 */
package com.selnelia.histor.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.bean.h100.RecentNewsListBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

import java.util.List;

/**
 * Cache of the device's latest-news list (per device), so the home screen shows it before the
 * network answers.
 */
public class H100EventSharedPreferencesUtil {
    private static final String FILE = "h100_event_data";

    private static String key() {
        // CURRENT_SN is read on each call, so the key follows whichever device is current at that
        // moment.
        return "latest_news_" + HSDeviceInfo.CURRENT_SN;
    }

    public static void setLatestNews(Context context, List<RecentNewsListBean.RecentNewsBean> list) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key(), new Gson().toJson(list)).apply();
    }

    public static List<RecentNewsListBean.RecentNewsBean> getLatestnews(Context context) {
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key(), null);
        // A missing key returns null, not an empty list.
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<RecentNewsListBean.RecentNewsBean>>() {
        }.getType());
    }

    public static void clearAll(Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
