/*
 * Persists a few device-related settings in Android SharedPreferences. A lazily created shared
 * instance reads and writes the package's "_preferences" file. It stores SD and U paths under
 * fixed keys, plus a disk URI and a permission flag whose keys are built from
 * HSApplication.uuid_key at each call. The static setParam/getParam pair works on a separate file
 * named by FILE_NAME and picks the typed putter or getter from the runtime class of the value
 * passed in.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnelia.histor.filesmodel.HSApplication;

public class HikistorSharedPreference {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static HikistorSharedPreference preference;
    private SharedPreferences mSharedPreferences;
    private static final String FILE_NAME = "histor_data";

    private static final String SD_path = "SD_path";
    private static final String U_path = "U_path";
    private static final String uDiskPath = "uDiskPath";
    private static final String disk_uri = "uri";


   public HikistorSharedPreference(Context context){
        // Opens packageName + "_preferences", the same file Android's default shared preferences
        // use, so keys here share that store; it is not the FILE_NAME file used by setParam and
        // getParam.
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances;
     * HSApplication.mContext must already be set, or the constructor throws on a null context.
     */
    public synchronized static HikistorSharedPreference getInstance(){
        if(preference == null){
            preference = new HikistorSharedPreference(HSApplication.mContext);
        }
        return preference;
    }

    public void setSDpath(String path){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SD_path, path);
        // commit writes synchronously, and its boolean result is discarded; every setter here
        // follows the same pattern.
        editor.commit();
    }

    public String getSDpath(){
        // Returns null when no SD path has been stored.
        return mSharedPreferences.getString(SD_path, null);
    }

    public void setUpath(String path){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(U_path, path);
        editor.commit();
    }


    public String getUpath(){
        return mSharedPreferences.getString(U_path, null);
    }

    public void setDiskUri(String uri){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The key is read from HSApplication.uuid_key at call time, so each distinct key value
        // keeps its own URI, and getDiskUri finds it only while the same key is current.
        editor.putString(HSApplication.uuid_key, uri);
        editor.commit();
    }

    public String getDiskUri(){
        return mSharedPreferences.getString(HSApplication.uuid_key, null);
    }


    public boolean isPermissions(){
        // Defaults to false; the key is uuid_key plus "_permissions", so the flag follows the same
        // key as the disk URI.
        return mSharedPreferences.getBoolean(HSApplication.uuid_key + "_permissions", false);
    }
    public void setIsPermissions(boolean isPermissions){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(HSApplication.uuid_key + "_permissions", isPermissions);
        editor.commit();
    }

    /**
     * Removes only the U path; the SD path, the disk uri and the permission flag are kept.
     */
    public void clearData(){
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(U_path);
            editor.commit();
        }
    }

    public static void setParam(Context context, String key, Object object){

        // Chooses the putter by simple class name. A value of any other type, such as a Double,
        // writes nothing although commit still runs, and a null object throws NullPointerException
        // here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if("String".equals(type)){
            editor.putString(key, (String)object);
        }
        else if("Integer".equals(type)){
            editor.putInt(key,((Integer) object).intValue());
        }
        else if("Boolean".equals(type)){
            editor.putBoolean(key, (Boolean)object);
        }
        else if ("Float".equals(type)) {
            editor.putFloat(key, (Float)object);
        }
        else if ("Long".equals(type)) {
            editor.putLong(key, (Long)object);
        }

        editor.commit();
    }

    public static Object getParam(Context context, String key, Object defaultObject){
        // The default's class picks the getter, so it must match the type stored under key;
        // Android's typed getters throw ClassCastException when it does not.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if("String".equals(type)){
            return sharedPreferences.getString(key, (String)defaultObject);
        }
        else if("Integer".equals(type)){
            return sharedPreferences.getInt(key,((Integer) defaultObject).intValue());
        }
        else if("Boolean".equals(type)){
            return sharedPreferences.getBoolean(key,(Boolean) defaultObject);
        }
        else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float)defaultObject);
        }
        else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long)defaultObject);
        }
        // Reached only when the default is not a String, Integer, Boolean, Float or Long.
        return null;
    }

}
