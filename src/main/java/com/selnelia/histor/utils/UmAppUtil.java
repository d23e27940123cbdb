/*
 * Sends analytics events through MobclickAgent. Plain String methods pass their label through
 * unchanged. Index methods turn a file-category index into a name with getValByInx, a few build
 * compound labels joined by "_", and the two video buttons send a fixed label. getValByInx and
 * getPlugValById send nothing themselves; they only build label text.
 */
package com.selnelia.histor.utils;

import com.selnelia.histor.filesmodel.HSApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics: each call reports one event (its method name) with a label.
 */
public class UmAppUtil {
    /**
     * Maps a category index to its name: 0 is "all", 1 "picture", and so on up to 5, "other".
     */
    private static final String[] CATEGORIES = {"all", "picture", "video", "music", "document", "other"};

    private static void event(String eventId, String label) {
        // Uses the application context, so an event can be sent from any code without an activity
        // at hand.
        MobclickAgent.onEvent(HSApplication.getContext(), eventId, label);
    }

    public static void onAlbumClick(String label) {
        // The caller's label is reported exactly as given, with no mapping or check.
        event("onAlbumClick", label);
    }

    public static void onBdCDNViewClick(String label) {
        event("onBdCDNViewClick", label);
    }

    public static void onBuySucClick(String label) {
        event("onBuySucClick", label);
    }

    public static void onEventDoubleBackup(String label) {
        event("onEventDoubleBackup", label);
    }

    public static void onEventHConnIntf(String label) {
        event("onEventHConnIntf", label);
    }

    public static void onEventHConnType(String label) {
        event("onEventHConnType", label);
    }

    public static void onEventMainViewClick(String label) {
        event("onEventMainViewClick", label);
    }

    public static void onEventPlugAdd(String label) {
        event("onEventPlugAdd", label);
    }

    public static void onEventPlugOpen(String label) {
        event("onEventPlugOpen", label);
    }

    public static void onEventPlugRemove(String label) {
        event("onEventPlugRemove", label);
    }

    public static void onEventPlugUpdate(String label) {
        event("onEventPlugUpdate", label);
    }

    public static void onEventPluginBd(String label) {
        event("onEventPluginBd", label);
    }

    public static void onEventSearch(String label) {
        event("onEventSearch", label);
    }

    public static void onEventTaskManager(String label) {
        event("onEventTaskManager", label);
    }

    public static void onLookPic(String label) {
        event("onLookPic", label);
    }

    public static void onMineClick(String label) {
        event("onMineClick", label);
    }

    public static void onNavClick(String label) {
        event("onNavClick", label);
    }

    public static void onPictureEvent(String label) {
        event("onPictureEvent", label);
    }

    public static void onRecycleBinClick(String label) {
        event("onRecycleBinClick", label);
    }

    public static void onRedeemClick(String label) {
        event("onRedeemClick", label);
    }

    public static void onUserClick(String label) {
        event("onUserClick", label);
    }

    public static void onVideoClick(String label) {
        event("onVideoClick", label);
    }

    public static void onVideoEvent(String label) {
        event("onVideoEvent", label);
    }

    public static void onVipClick(String label) {
        event("onVipClick", label);
    }

    public static void onEventAddtoAblum(int index) {
        // Index methods report the category name instead of the number, so index 1 reports
        // "picture".
        event("onEventAddtoAblum", getValByInx(index));
    }

    public static void onEventAddtoBabyAblum(int index) {
        event("onEventAddtoBabyAblum", getValByInx(index));
    }

    public static void onEventCopy(int index) {
        event("onEventCopy", getValByInx(index));
    }

    public static void onEventDelete(int index) {
        event("onEventDelete", getValByInx(index));
    }

    public static void onEventDetailInfo(int index) {
        event("onEventDetailInfo", getValByInx(index));
    }

    public static void onEventMove(int index) {
        event("onEventMove", getValByInx(index));
    }

    public static void onEventRename(int index) {
        event("onEventRename", getValByInx(index));
    }

    public static void onEventShare(int index) {
        event("onEventShare", getValByInx(index));
    }

    public static void onUploadEvent(int index) {
        event("onUploadEvent", getValByInx(index));
    }

    public static void onEventDownload(int index, String from) {
        // The label is the category, then "_", then the source; index 2 with from "share" gives
        // "video_share".
        event("onEventDownload", getValByInx(index) + "_" + from);
    }

    public static void onBackUpSwitchClick(String name, String state) {
        // Reports name and state joined by "_", e.g. "album_on" for name "album" and state "on".
        event("onBackUpSwitchClick", name + "_" + state);
    }

    public static void onEventH100Api(String api, int code, String msg) {
        // The label joins api, code and msg with "_", so ("login", 401, "denied") gives
        // "login_401_denied".
        event("onEventH100Api", api + "_" + code + "_" + msg);
    }

    public static void onPreVideoClick() {
        // The labels are fixed, so these events only count taps.
        event("onPreVideoClick", "pre");
    }

    public static void onNextVideoClick() {
        event("onNextVideoClick", "next");
    }

    public static String getValByInx(int index) {
        // Indexes outside 0–5 are reported as their own number, so 7 gives "7" and -1 gives "-1"
        // instead of failing.
        return index >= 0 && index < CATEGORIES.length ? CATEGORIES[index] : String.valueOf(index);
    }

    public static String getPlugValById(Object id) {
        // The id's text follows "plugin_" as it is, so an id of 12 gives "plugin_12" and a null id
        // gives "plugin_null".
        return "plugin_" + id;
    }
}
