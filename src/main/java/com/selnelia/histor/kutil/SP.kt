/*
 * Reads and writes simple settings in SharedPreferences. It uses one app-wide file and a
 * per-device file named after HSDeviceInfo.CURRENT_SN at the moment of each call. put maps the
 * value's type to an editor call and applies it asynchronously. read returns the default when the
 * key is missing or holds another type.
 */
package com.selnelia.histor.kutil

import android.content.Context
import android.content.SharedPreferences
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo

/**
 * Key-value settings: [get]/[set] app-wide, [deviceGet]/[deviceSet] for the current device only.
 */
object SP {
    private const val FILE = "sp_data"
    private const val DEVICE_FILE = "sp_device_"

    private fun prefs(name: String): SharedPreferences =
        HSApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun devicePrefs(): SharedPreferences = prefs(DEVICE_FILE + HSDeviceInfo.CURRENT_SN)

    private fun put(sp: SharedPreferences, key: String, value: Any?) {
        val editor = sp.edit()
        // null removes the key. A type with no editor method, such as Double, is stored as its
        // toString text, so reading it back needs a String default.
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(sp: SharedPreferences, key: String, default: T): T {
        val value = sp.all[key] ?: return default
        // Example: an Int stored under a key and read with default 0L returns 0L, since Integer
        // differs from Long. With a null default this check is skipped and the stored value is
        // cast unchecked.
        if (default != null && default!!::class.javaObjectType != value::class.javaObjectType) {
            return default
        }
        return value as T
    }

    @JvmStatic
    fun set(key: String, value: Any?) = put(prefs(FILE), key, value)

    @JvmStatic
    operator fun <T> get(key: String, default: T): T = read(prefs(FILE), key, default)

    @JvmStatic
    fun deviceSet(key: String, value: Any?) = put(devicePrefs(), key, value)

    @JvmStatic
    fun <T> deviceGet(key: String, default: T): T = read(devicePrefs(), key, default)

    /** Forgets every setting of the current device. */
    @JvmStatic
    fun deviceClear() {
        devicePrefs().edit().clear().apply()
    }
}
