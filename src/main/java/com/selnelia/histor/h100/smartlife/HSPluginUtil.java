/*
 * Maps the numeric plugin ids 2, 3, 4, 7, 8 and 23 to localized strings and to image or background
 * resources, and turns plugin-list JSON into HSPluginBean lists. parseResult keeps only
 * non-"system" entries with those six ids, and stamps each with the shared HSDeviceInfo.CURRENT_SN
 * and a flag saying which list it came from. prepareDefaultData runs the built-in sample JSON
 * through parseResult, and seeds both the HSPluginsRepository singleton and
 * HSPluginsLocalDataSource with it, but only when the repository cache is empty. The remaining
 * helpers copy, compare and reorder bean lists, and derive an upgrade indicator from the passed
 * list plus the repository's cached id 7 entry.
 */
package com.selnelia.histor.h100.smartlife;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.RegionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSPluginUtil {
    /**
     * Log tag; parseResult logs every JSON payload it parses under it.
     */
    public static final String TAG = "plugin_info";

    /**
     * Sample plugin response used by prepareDefaultData. After parseResult filters it, four beans
     * remain: ids 2, 3 and 4 from available_list (flag 0) and id 8 from installed_list (flag 1).
     * Ids 1 and 5 are outside the accepted set, and ids 21 and 22 have type "system".
     */
    private static final String PRIVIEW_PLUGINS_JSON = "{ \"available_list\": [ { \"module_name\": \"iqiyi\", \"id\": 1, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 4332060, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"ipc\", \"id\": 2, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 156, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"bt_download\", \"id\": 3, \"latest_ver\": \"V1.0.2\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 1977522, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"moviethumb\", \"id\": 21, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 5353421, \"type\": \"system\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"ai_album\", \"id\": 22, \"latest_ver\": \"V1.0.1\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 5291002, \"type\": \"system\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"baby_album\", \"id\": 4, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 140, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"clouds_move\", \"id\": 5, \"latest_ver\": \"V1.0.1\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 884884, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 } ], \"installed_list\": [{ \"module_name\": \"contact_backup\", \"id\": 8, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"V1.0.0\", \"status\": 4, \"size\": 0, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": 0 } ], \"code\": 0, \"msg\": \"Operation successful!\" }";

    /**
     * Returns "" for any id other than the six known ones, and the Context is not touched in that
     * case.
     */
    public static String getPluginName(Context mContext, int id) {
        String mPluginName = "";
        switch (id) {
            case 2:
                mPluginName = mContext.getString(R.string.plugin_ipc);
                break;
            case 3:
                mPluginName = mContext.getString(R.string.plugin_bt_download);
                break;
            case 4:
                mPluginName = mContext.getString(R.string.plugin_baby_album);
                break;
            case 7:
                mPluginName = mContext.getString(R.string.baidu_pan);
                break;
            case 8:
                mPluginName = mContext.getString(R.string.contact_sync);
                break;
            case 23:
                mPluginName = mContext.getString(R.string.xunlei_plugin);
                break;
        }
        return mPluginName;
    }

    /**
     * Only ids 2, 3, 4 and 7 have a brief description. Ids 8 and 23 fall through to the empty
     * default, like unknown ids.
     */
    public static String getPluginBriefDes(Context context, int id) {
        String l_pDescription = "";

        switch (id) {
            case 2:
                l_pDescription = context.getString(R.string.plugin_ipc_brief_des);
                break;
            case 3:
                l_pDescription = context.getString(R.string.plugin_bt_download_brief_des);
                break;
            case 4:
                l_pDescription = context.getString(R.string.plugin_baby_album_brief_des);
                break;
            case 7:
                l_pDescription = context.getString(R.string.plugin_baidu_brief_des);
                break;
        }
        return l_pDescription;
    }

    /**
     * Same id coverage as getPluginBriefDes: ids 8 and 23 yield "".
     */
    public static String getPluginDetailDes(Context context, int id) {
        String l_pDescription = "";

        switch (id) {
            case 2:
                l_pDescription = context.getString(R.string.plugin_ipc_new_detail_des);
                break;
            case 3:
                l_pDescription = context.getString(R.string.plugin_bt_download_detail_des);
                break;
            case 4:
                l_pDescription = context.getString(R.string.plugin_baby_album_detail_des);
                break;
            case 7:
                l_pDescription = context.getString(R.string.plugin_baidu_detail_des);
                break;
        }
        return l_pDescription;
    }

    /**
     * Covers all six ids. For id 23 it returns the xunlei brief-description resource, because that
     * id has no separate resource here.
     */
    public static String getPluginDes(Context mContext, int id) {
        String l_pDescription = "";

        switch (id) {
            case 2:
                l_pDescription = mContext.getString(R.string.plugin_ipc_des);
                break;
            case 3:
                l_pDescription = mContext.getString(R.string.plugin_bt_download_des);
                break;
            case 4:
                l_pDescription = mContext.getString(R.string.plugin_baby_album_des);
                break;
            case 7:
                l_pDescription = mContext.getString(R.string.plugin_baidu_des);
                break;
            case 8:
                l_pDescription = mContext.getString(R.string.plugin_contact_sync_des);
                break;
            case 23:
                l_pDescription = mContext.getString(R.string.plugin_xunlei_brief_des);
                break;
        }
        return l_pDescription;
    }

    /**
     * Seeds plugin data from PRIVIEW_PLUGINS_JSON. If the sample parses to nothing, it returns
     * without touching the repository or the local store.
     */
    public static void prepareDefaultData(Context mContext) {
        List<HSPluginBean> plugins = parseResult(PRIVIEW_PLUGINS_JSON);
        if (plugins.isEmpty()) {
            return;
        }
        // getInstance is called with both data sources, so the first call may create the
        // repository singleton. Later calls return the same instance.
        List<HSPluginBean> cachedPlugins = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance()).getCachedPlugins();
        // Seeding happens only when the cache is null or empty, so real data already loaded into
        // the repository is never overwritten.
        if (cachedPlugins == null || cachedPlugins.size() <= 0) {
            HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance()).processLoadedPlugins(plugins);
            // Clears every stored plugin for the current serial before saving, so the local store
            // for that device holds exactly the sample set afterwards. Without this, the new rows
            // would sit beside stale rows for the same serial.
            HSPluginsLocalDataSource.getInstance().deleteAllPlugins(HSDeviceInfo.CURRENT_SN);
            for (int i = 0; i < plugins.size(); i++) {
                HSPluginsLocalDataSource.getInstance().savePlugin(plugins.get(i));
            }

        }
    }

    /**
     * Builds the bean list in two passes, available_list entries first and then installed_list
     * entries. Only JSONException is caught. On a parse error the beans added so far are returned,
     * and a missing or nonzero "code" yields an empty list.
     */
    public static List<HSPluginBean> parseResult(String received) {
        List<HSPluginBean> hsPluginBeans = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(received);
            XLog.e(TAG, result.toString());
            // "code" is read through toString and Integer.valueOf, so both the number 0 and the
            // string "0" pass this check.
            if (result.has("code") && Integer.valueOf(result.get("code").toString()) == 0) {
                if (result.has("available_list")) {
                    JSONArray available_list = (JSONArray) result.get("available_list");
                    for (int i = 0; i < available_list.length(); i++) {
                        JSONObject object = (JSONObject) available_list.get(i);
                        // The token describes a single HSPluginBean, so Gson maps one array
                        // element at a time.
                        Type collectionType = new TypeToken<HSPluginBean>() {
                        }.getType();
                        HSPluginBean pluginBean = new Gson().fromJson(object.toString(), collectionType);
                        // Entries with type "system" are dropped, and so is any id outside 2, 3,
                        // 4, 7, 8 and 23. This is the same id set the resource lookups in this
                        // class handle.
                        if (!"system".equals(pluginBean.getType())) {
                            if (2 == pluginBean.getId() || 3 == pluginBean.getId() || 4 == pluginBean.getId() || 7 == pluginBean.getId() || 8 == pluginBean.getId() || 23 == pluginBean.getId()) {
                                // belongDoneList 0 marks an entry from available_list;
                                // installed_list entries get 1 below. The current device serial
                                // ties the bean to one device in the local store.
                                pluginBean.setBelongDoneList(0);
                                pluginBean.setSn(HSDeviceInfo.CURRENT_SN);
                                hsPluginBeans.add(pluginBean);
                            }
                        }
                    }
                }
                // Installed entries are appended after all available ones. A plugin present in
                // both lists therefore appears twice, once with each flag.
                if (result.has("installed_list")) {
                    JSONArray available_list = (JSONArray) result.get("installed_list");
                    for (int i = 0; i < available_list.length(); i++) {
                        JSONObject object = (JSONObject) available_list.get(i);
                        Type collectionType = new TypeToken<HSPluginBean>() {
                        }.getType();
                        HSPluginBean pluginBean = new Gson().fromJson(object.toString(), collectionType);

                        if (!"system".equals(pluginBean.getType())) {
                            if (2 == pluginBean.getId() || 3 == pluginBean.getId() || 4 == pluginBean.getId() || 7 == pluginBean.getId() || 8 == pluginBean.getId() || 23 == pluginBean.getId()) {
                                // Installed entries use the same filter as available ones, but are
                                // flagged 1.
                                pluginBean.setBelongDoneList(1);
                                pluginBean.setSn(HSDeviceInfo.CURRENT_SN);
                                hsPluginBeans.add(pluginBean);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hsPluginBeans;
    }

    /**
     * When HSH100Util.isSupportVersion returns false for "V1.25.0", this appends a synthetic
     * installed contact-backup bean (id 8, flag 1, status 4) to the given list. Its fields mirror
     * the installed entry in PRIVIEW_PLUGINS_JSON, but no serial number is set on it. A null list
     * is ignored.
     */
    public static void addContactSyncPlugin(List<HSPluginBean> hsPluginBeans) {
        if (!HSH100Util.isSupportVersion(HSApplication.mContext, "V1.25.0")) {
            HSPluginBean contactBackupPlugin = new HSPluginBean();
            contactBackupPlugin.setId(8);
            contactBackupPlugin.setModuleName("contact_backup");
            contactBackupPlugin.setLatestVer("V1.0.0");
            contactBackupPlugin.setCurrentVer("V1.0.0");
            contactBackupPlugin.setStatus(4);
            contactBackupPlugin.setSize("0");
            contactBackupPlugin.setType("extension");
            contactBackupPlugin.setDeviceNeedUpdate(0);
            contactBackupPlugin.setUpgradable(0);
            contactBackupPlugin.setBelongDoneList(1);

            boolean isExist = false;
            if (hsPluginBeans != null) {

                // The add is skipped if any bean with id 8 is already present, so repeated calls
                // never add a second contact-backup entry.
                for (int i = 0; i < hsPluginBeans.size(); i++) {
                    if (hsPluginBeans.get(i).getId() == 8) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    hsPluginBeans.add(contactBackupPlugin);
                }
            }
        }
    }

    /**
     * Copies the list through in-memory Java serialization, so the list and every element must be
     * Serializable. Otherwise writeObject throws NotSerializableException. The result shares no
     * element objects with src.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        out.writeObject(src);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream in = new ObjectInputStream(bais);
        return (List<T>) in.readObject();
    }

    /**
     * Both lists are sorted in place, so callers see their lists reordered after the call.
     * Elements are then cast to HSPluginBean, so in practice T must be HSPluginBean. Only status,
     * id, upgradable, current and latest version, and deviceNeedUpdate are compared; other fields
     * such as size or type are ignored.
     */
    public static <T extends Comparable<T>> boolean compare(List<T> first, List<T> second) {
        // An empty or null second list always counts as different, even when first is empty too.
        if (second == null || second.size() == 0) {
            return false;
        }
        if (first.size() != second.size()) {
            return false;
        }
        // Sorting lets the lists be compared position by position, whatever order they arrived in.
        // Two lists holding the same beans in a different order therefore compare equal.
        Collections.sort(first);
        Collections.sort(second);
        for (int i = 0; i < first.size(); i++) {
            HSPluginBean bean1 = (HSPluginBean) first.get(i);
            HSPluginBean bean2 = (HSPluginBean) second.get(i);

            if (bean1.getStatus() != bean2.getStatus() || bean1.getId() != bean2.getId()
                    || bean1.getUpgradable() != bean2.getUpgradable()
                    || !bean1.getCurrentVer().equals(bean2.getCurrentVer())
                    || !bean1.getLatestVer().equals(bean2.getLatestVer())
                    || bean1.getDeviceNeedUpdate() != bean2.getDeviceNeedUpdate()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reorders originalPlugins so their ids follow the order in sortedPlugins, and appends
     * unmatched originals at the end in their existing order. Matched beans are removed from
     * originalPlugins itself, so the caller's list is left holding only the unmatched ones. For
     * example, sorted ids [7, 2] and original ids [2, 3, 7] give [7, 2, 3], and the original list
     * is left as [3].
     */
    public static List<HSPluginBean> sortOriginalPlugins(List<HSPluginBean> sortedPlugins, List<HSPluginBean> originalPlugins) {
        List<HSPluginBean> newOriginalPlugins = new ArrayList<>();
        if (sortedPlugins != null) {
            for (int i = 0; i < sortedPlugins.size(); i++) {
                if (originalPlugins != null) {
                    for (int j = 0; j < originalPlugins.size(); j++) {
                        if (sortedPlugins.get(i).getId() == originalPlugins.get(j).getId()) {
                            // Every original bean with a matching id is moved, so duplicate ids
                            // are all grouped at the first sorted position that names them.
                            newOriginalPlugins.add(originalPlugins.get(j));
                            originalPlugins.remove(j);
                            // Steps back after a removal, because the next element has shifted
                            // into index j and would otherwise be skipped.
                            j--;
                        }
                    }
                }
            }
        }
        if (originalPlugins != null && originalPlugins.size() > 0) {
            newOriginalPlugins.addAll(originalPlugins);
        }
        return newOriginalPlugins;
    }

    //0: no upgrade, 1:has upgrade in list, 2:has upgrade in CDN
    public static int hasPluginUpgrade(List<HSPluginBean> mPluginBeans) {
        // Returns 2 when the CDN check fires, otherwise 1 when any bean in the passed list has
        // upgradable == 1, otherwise 0. CDN therefore wins when both checks hold.
        boolean hasUpgradeInList = false;
        for (int i = 0; i < mPluginBeans.size(); i++) {
            if (mPluginBeans.get(i).getUpgradable() == 1) {
                hasUpgradeInList = true;
                break;
            }
        }
        boolean hasUpgradeInCDN = false;
        // The CDN check runs only in the Chinese mainland region and on a CDN-capable device. It
        // reads the repository's cached list, not the list passed in.
        if (RegionUtil.isChineseMainLand() && HSH100Util.isSupportCDNDevice()) {
            List<HSPluginBean> plugins = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(HSApplication.mContext), HSPluginsLocalDataSource.getInstance()).getCachedPlugins();
            if (plugins != null) {
                for (HSPluginBean plugin : plugins) {
                    if (plugin.getId() == 7) {
                        // For id 7, upgradable -1 sets the CDN flag when compareVersion(latest,
                        // "V1.1.0") >= 0. A value of 1 sets it only when, in addition,
                        // compareVersion(current, "V1.1.0") < 0. A value of 0, or any other value,
                        // leaves it false.
                        int status = plugin.getUpgradable();
                        switch (status) {
                            case -1:
                                try {
                                    if (HSH100Util.compareVersion(plugin.getLatestVer(), "V1.1.0") >= 0) {
                                        hasUpgradeInCDN = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 0:
                                break;
                            case 1:
                                try {
                                    if (HSH100Util.compareVersion(plugin.getCurrentVer(), "V1.1.0") < 0
                                            && HSH100Util.compareVersion(plugin.getLatestVer(), "V1.1.0") >= 0) {
                                        hasUpgradeInCDN = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Stops at the first id 7 entry, so any later entries with that id are
                        // never inspected.
                        break;
                    }
                }
            }
        }
        int hasPluginUpgrade = 0;
        if (hasUpgradeInCDN) {
            hasPluginUpgrade = 2;
        } else if (hasUpgradeInList) {
            hasPluginUpgrade = 1;
        }
        return hasPluginUpgrade;
    }

    /**
     * Unknown ids fall back to the launcher icon. The six known ids map to their "available"
     * icons.
     */
    public static int getAvailablePluginImgId(int id) {
        int imgId = R.mipmap.ic_launcher;
        switch (id) {
            case 2:
                imgId = R.mipmap.monitor_icon_available;
                break;
            case 3:
                imgId = R.mipmap.offline_download_icon_available;
                break;
            case 4:
                imgId = R.mipmap.baby_album_icon_available;
                break;
            case 7:
                imgId = R.mipmap.baidu_icon_available;
                break;
            case 8:
                imgId = R.mipmap.address_icon_available;
                break;
            case 23:
                imgId = R.mipmap.xunlei_icon_available;
                break;
        }
        return imgId;
    }

    /**
     * Same ids and launcher fallback as getAvailablePluginImgId, but this lookup returns the
     * installed-state images.
     */
    public static int getInstalledPluginImgId(int id) {
        int imgId = R.mipmap.ic_launcher;
        switch (id) {
            case 2:
                imgId = R.mipmap.monitor_plugin;
                break;
            case 3:
                imgId = R.mipmap.offline_download_plugin;
                break;
            case 4:
                imgId = R.mipmap.baby_album_plugin;
                break;
            case 7:
                imgId = R.mipmap.baidu_plugin;
                break;
            case 8:
                imgId = R.mipmap.address_plugin;
                break;
            case 23:
                imgId = R.mipmap.xunlei_plugin;
                break;
        }
        return imgId;
    }

    /**
     * Known ids map to drawable backgrounds, while unknown ids get the launcher mipmap instead.
     */
    public static int getPluginBg(int id) {
        int bgId = R.mipmap.ic_launcher;
        switch (id) {
            case 2:
                bgId = R.drawable.bg_plugin_monitor;
                break;
            case 3:
                bgId = R.drawable.bg_plugin_offline_download;
                break;
            case 4:
                bgId = R.drawable.bg_plugin_baby_album;
                break;
            case 7:
                bgId = R.drawable.bg_plugin_baidu;
                break;
            case 8:
                bgId = R.drawable.bg_plugin_address;
                break;
            case 23:
                bgId = R.drawable.bg_plugin_xunlei;
                break;
        }
        return bgId;
    }

    /**
     * Separate background set from getPluginBg. Unknown ids fall back to the bg_btn mipmap rather
     * than the launcher icon.
     */
    public static int getPluginBgId(int id) {
        int bgId = R.mipmap.bg_btn;
        switch (id) {
            case 2:
                bgId = R.drawable.monitor_bg;
                break;
            case 3:
                bgId = R.drawable.offline_download_bg;
                break;
            case 4:
                bgId = R.drawable.baby_album_bg;
                break;
            case 7:
                bgId = R.drawable.baidu_bg;
                break;
            case 8:
                bgId = R.drawable.address_bg;
                break;
            case 23:
                bgId = R.drawable.xunlei_bg;
                break;
        }
        return bgId;
    }

    /**
     * Plain plugin icons for the six known ids; any other id gets the launcher icon.
     */
    public static int getPluginIconId(int id) {
        int bgId = R.mipmap.ic_launcher;
        switch (id) {
            case 2:
                bgId = R.mipmap.monitor_icon;
                break;
            case 3:
                bgId = R.mipmap.offline_download_icon;
                break;
            case 4:
                bgId = R.mipmap.baby_album_icon;
                break;
            case 7:
                bgId = R.mipmap.baidu_icon;
                break;
            case 8:
                bgId = R.mipmap.address_icon;
                break;
            case 23:
                bgId = R.mipmap.xunlei_icon;
                break;
        }
        return bgId;
    }
}
