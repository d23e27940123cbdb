/*
 * Keeps connection-error records as Gson JSON in the private "connectError" SharedPreferences
 * file. add reads the list stored under the key "connectError", appends one entry and writes the
 * list back through insertAll. getConnErrorList reads that list, and getConnErrorInfo reads a
 * ConnErrorInfo stored under a device serial. clearConent blanks one key, and deleteAll wipes the
 * whole file.
 */
package com.selnelia.histor.h100;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.bean.HSFeedBackBean;
import com.selnelia.histor.filesmodel.HSApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConnectHelper {
    /**
     * A missing key makes fromJson return null, so the list starts empty. Each call rewrites the
     * whole list with the new entry appended at the end.
     */
    public static void add(Context context, HSFeedBackBean.RemoteConnectError.Array connectError) {
        SharedPreferences sp = getSharedPreferences(context);
        String json = sp.getString("connectError", null);
        Type type = new TypeToken<List<HSFeedBackBean.RemoteConnectError.Array>>() {}.getType();
        List<HSFeedBackBean.RemoteConnectError.Array> histories = new Gson().fromJson(json, type);
        if (histories == null) {
            histories = new ArrayList<>();
        }
        histories.add(connectError);
        insertAll(context, histories, "connectError");
    }

    /**
     * 读取保存的连接错误列表
     *
     * @param context context
     * @return 连接错误列表，没有时为空列表
     */
    public static List<HSFeedBackBean.RemoteConnectError.Array> getConnErrorList(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String json = sp.getString("connectError", null);
        Type type = new TypeToken<List<HSFeedBackBean.RemoteConnectError.Array>>() {}.getType();
        List<HSFeedBackBean.RemoteConnectError.Array> histories = new Gson().fromJson(json, type);
        if (histories == null) {
            histories = new ArrayList<>();
        }
        return histories;
    }

    /**
     * The key is the serial itself. An absent key makes the result null, so callers must handle
     * null. It uses the application context instead of taking one as a parameter.
     */
    public static HSFeedBackBean.ConnErrorInfo getConnErrorInfo(String sn) {
        Context context = HSApplication.mContext;
        SharedPreferences sp = getSharedPreferences(context);
        String json = sp.getString(sn, null);
        Type type = new TypeToken<HSFeedBackBean.ConnErrorInfo>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(getShardPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Serializes any object with Gson under the given tag. A null object returns before anything
     * is written, even though the editor is already open. apply() writes asynchronously.
     */
    public static void insertAll(Context context, Object connErrorInfo, String tag) {
        SharedPreferences sp = getSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        if (connErrorInfo == null) {
            return;
        }
        String data = new Gson().toJson(connErrorInfo);
        editor.putString(tag, data);
        editor.apply();
    }

    /**
     * A null sn clears the error list key instead. The key is kept and set to an empty string
     * rather than removed.
     */
    public static void clearConent(Context context, String sn) {
        if (sn == null) {
            sn = "connectError";
        }
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sn, "");
        editor.apply();
    }

    /**
     * Unlike the other writers, commit() clears the whole file synchronously, every key at once.
     */
    public static void deleteAll(Context context) {
        getSharedPreferences(context).edit().clear().commit();
    }

    private static String getShardPreferencesName() {
        return "connectError";
    }
}
