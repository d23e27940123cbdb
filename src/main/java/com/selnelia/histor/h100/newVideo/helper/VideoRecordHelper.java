package com.selnelia.histor.h100.newVideo.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.bean.VideoRecordBean;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recently played videos (where each stopped, its tracks and subtitles), kept as one JSON
 * list in the preferences. The player keeps the list short (five entries).
 */
public class VideoRecordHelper {

    private static final String KEY = "videoRecordList";

    public static synchronized List<VideoRecordBean> obtainAll(Context context) {
        String json = SharedPreferencesUtil.getParam(context, KEY, "");
        List<VideoRecordBean> list = null;
        if (json != null && !json.isEmpty()) {
            list = new Gson().fromJson(json, new TypeToken<List<VideoRecordBean>>() {
            }.getType());
        }
        return list == null ? new ArrayList<>() : list;
    }

    public static synchronized void insertAll(Context context, List<VideoRecordBean> records) {
        SharedPreferencesUtil.setParam(context, KEY, new Gson().toJson(new ArrayList<>(records)));
    }

    public static synchronized void deleteAll(Context context) {
        SharedPreferencesUtil.setParam(context, KEY, "");
    }

    /** Drops the records of the video at this path (relative to the device, URL-encoded). */
    public static synchronized void deleteSpecificPathVideoRecord(Context context, String path) {
        List<VideoRecordBean> list = obtainAll(context);
        Iterator<VideoRecordBean> it = list.iterator();
        while (it.hasNext()) {
            String p = it.next().getPath();
            if (p != null && p.endsWith(path)) {
                it.remove();
            }
        }
        insertAll(context, list);
    }
}
