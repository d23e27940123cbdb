/*
 * Every read and write goes through sp, put and get, which open the named file and use the
 * application context when none is given. put picks the typed setter from the runtime type of the
 * value, and get picks the typed getter from the type of the default, so a value should be read
 * with a default of the type it was written with. Lists are stored as Gson JSON strings, and
 * per-device settings use keys ending in the current serial. Writes use apply, so they reach disk
 * in the background.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's preference stores: a general one (getParam), the current device's (getH100Param, file
 * "h100_data"), the contact/task one (getH100ContactParam) and a persistent one (getPersistentData:
 * cloud token, current serial...) that clearing the others leaves alone.
 */
public class SharedPreferencesUtil {
    private static final String FILE_GENERAL = "share_data";
    private static final String FILE_H100 = "h100_data";
    private static final String FILE_CONTACT = "h100_contact_data";
    private static final String FILE_PERSISTENT = "persistent_data";
    private static final String FILE_FIRST_SCAN = "h100_first_scan";
    /**
     * Only the instance methods at the end use this object; it holds no state of its own.
     */
    private static SharedPreferencesUtil instance;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private static SharedPreferences sp(Context context, String file) {
        Context ctx = context != null ? context : HSApplication.getContext();
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Null removes the key; a type not listed is stored as its toString text and reads back as a
     * String.
     */
    private static void put(Context context, String file, String key, Object object) {
        SharedPreferences.Editor editor = sp(context, file).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sp = sp(context, file);
        // A missing key returns the default without calling the typed getters.
        if (!sp.contains(key)) {
            return (T) defaultObject;
        }
        Object value;
        try {
            // String and null defaults fall to the last branch, which returns the stored object as
            // whatever type it has, so the caller's own cast decides whether it fits.
            if (defaultObject instanceof Integer) {
                value = sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                value = sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                value = sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                value = sp.getLong(key, (Long) defaultObject);
            } else {
                value = sp.getAll().get(key);
            }
        } catch (ClassCastException e) {
            return (T) defaultObject;
        }
        return (T) value;
    }

    public static void setParam(Context context, String key, Object object) {
        put(context, FILE_GENERAL, key, object);
    }

    public static <T> T getParam(Context context, String key, T defaultObject) {
        return get(context, FILE_GENERAL, key, defaultObject);
    }

    public static void setH100Param(Context context, String key, Object object) {
        put(context, FILE_H100, key, object);
    }

    /** The result takes the type the caller reads it as (callers cast a stored value to their own type). */
    public static <T> T getH100Param(Context context, String key, Object defaultObject) {
        return get(context, FILE_H100, key, defaultObject);
    }

    public static void setH100ContactParam(Context context, String key, Object object) {
        put(context, FILE_CONTACT, key, object);
    }

    public static <T> T getH100ContactParam(Context context, String key, T defaultObject) {
        return get(context, FILE_CONTACT, key, defaultObject);
    }

    public static void setPersistentData(Context context, String key, Object object) {
        put(context, FILE_PERSISTENT, key, object);
    }

    public static <T> T getPersistentData(Context context, String key, T defaultObject) {
        return get(context, FILE_PERSISTENT, key, defaultObject);
    }

    public static void setIFH100FirstScanedAndLogin(Context context, boolean value) {
        put(context, FILE_FIRST_SCAN, "isFirstScanedAndLogin", value);
    }

    /**
     * Reads true until a value has been stored.
     */
    public static boolean getIFH100FirstScanedAndLogin(Context context) {
        return get(context, FILE_FIRST_SCAN, "isFirstScanedAndLogin", true);
    }

    /**
     * A key of the current device: the key followed by its serial number.
     */
    public static String genarteQueKey(String key) {
        // Example: "album" becomes "album_" followed by the serial; if CURRENT_SN is null the key
        // ends in "_null".
        return key + "_" + HSDeviceInfo.CURRENT_SN;
    }

    /**
     * Only the general file is cleared; the device, contact, first-scan and persistent files keep
     * their data.
     */
    public static void clearAllData(Context context) {
        sp(context, FILE_GENERAL).edit().clear().apply();
    }

    public static void clearAllH100Data(Context context) {
        sp(context, FILE_H100).edit().clear().apply();
    }

    public static void clearH100TaskFragmentTag(Context context, String key) {
        sp(context, FILE_CONTACT).edit().remove(key).apply();
    }

    /**
     * Moves the contact-backup keys of the old device store into the contact store.
     */
    public static void contactDataMigration(Context context) {
        // The loop walks the map from getAll while changes go into two separate editors; contact
        // is applied first, so the keys are written to the new store before they are removed from
        // the old one.
        SharedPreferences.Editor contact = sp(context, FILE_CONTACT).edit();
        SharedPreferences.Editor old = sp(context, FILE_H100).edit();
        for (Map.Entry<String, ?> entry : sp(context, FILE_H100).getAll().entrySet()) {
            if (entry.getKey().startsWith("contact_")) {
                Object v = entry.getValue();
                if (v instanceof Boolean) contact.putBoolean(entry.getKey(), (Boolean) v);
                else if (v instanceof Integer) contact.putInt(entry.getKey(), (Integer) v);
                else if (v instanceof Long) contact.putLong(entry.getKey(), (Long) v);
                else if (v instanceof Float) contact.putFloat(entry.getKey(), (Float) v);
                else contact.putString(entry.getKey(), String.valueOf(v));
                old.remove(entry.getKey());
            }
        }
        contact.apply();
        old.apply();
    }

    /**
     * The device kinds (their R.string ids) the user has added, kept as a JSON list.
     */
    public static ArrayList<Integer> getDeviceList(Context context, String key) {
        // The list is stored as text like [3,7]; a missing or empty value, or JSON null, gives a
        // new empty list.
        String json = get(context, FILE_GENERAL, key, "");
        ArrayList<Integer> list = null;
        if (!ToolUtils.isEmpty(json)) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<Integer>>() {
            }.getType());
        }
        return list != null ? list : new ArrayList<Integer>();
    }

    public static List<Integer> deleteDeviceList(Context context, String key, int device) {
        ArrayList<Integer> list = getDeviceList(context, key);
        // Integer.valueOf makes remove drop the element equal to device rather than the one at
        // that index, and only its first occurrence.
        list.remove(Integer.valueOf(device));
        put(context, FILE_GENERAL, key, new Gson().toJson(list));
        return list;
    }

    /**
     * Stored as a JSON array; getTList reads it back element by element with the given class,
     * since a List<T> type can't be recovered at run time.
     */
    public static <T> void setTList(Context context, String key, List<T> list) {
        put(context, FILE_GENERAL, key, new Gson().toJson(list));
    }

    public static <T> List<T> getTList(Context context, String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String json = get(context, FILE_GENERAL, key, "");
        if (ToolUtils.isEmpty(json)) {
            return list;
        }
        Gson gson = new Gson();
        // Throws if the stored text is not a JSON array.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    /**
     * Stored per device and true until set, so transfers are Wi-Fi only by default.
     */
    public boolean isH100WifiUploadAndDownload() {
        return getParam(HSApplication.getContext(), genarteQueKey("isH100WifiUploadAndDownload"), true);
    }

    /** value: the hardware page's "transfer over mobile network" switch; the flag read above is its opposite (Wi-Fi only). */
    public void setIsH100WifiUploadAndDownload(boolean value) {
        // Turning the mobile-network switch on stores false.
        setParam(HSApplication.getContext(), genarteQueKey("isH100WifiUploadAndDownload"), !value);
    }

    /**
     * Only type 0 of the switches written below is read here.
     */
    public boolean getH100BackupSwitchStatus() {
        return getParam(HSApplication.getContext(), genarteQueKey("h100BackupSwitch_0"), false);
    }

    public void setH100BackupSwitchStatus(boolean isOpen, int type) {
        // One key per device and type, e.g. type 2 gives "h100BackupSwitch_2_" followed by the
        // serial.
        setParam(HSApplication.getContext(), genarteQueKey("h100BackupSwitch_" + type), isOpen);
    }
}
