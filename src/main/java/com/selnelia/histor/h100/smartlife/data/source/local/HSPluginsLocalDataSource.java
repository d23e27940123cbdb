/*
 * Stores each device's plugin list as rows keyed by plugin_id and sn, through a private BaseDao
 * subclass that maps beans to string-valued columns and back. Reads for the current device resolve
 * HSDeviceInfo.CURRENT_SN at call time, so switching devices changes what getPlugins returns
 * without needing a new instance. savePlugin deletes any row with the same plugin_id and sn before
 * inserting, so the saves made here keep one row per plugin per device. updateTask, deletePlugin
 * and deleteAllPlugins change rows by those same keys.
 */
package com.selnelia.histor.h100.smartlife.data.source.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnelia.histor.db.BaseDao;
import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsDataSource;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

import java.util.List;

/**
 * Local side of the plugin data source: the device's plugin list kept per serial in
 * "plugins_table", in the order it was saved.
 */
public class HSPluginsLocalDataSource implements HSPluginsDataSource {

    /**
     * Created on the first getInstance call and then shared by every caller, together with its
     * single PluginDao.
     */
    private static HSPluginsLocalDataSource INSTANCE;
    private final PluginDao mDao = new PluginDao();

    public static HSPluginsLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HSPluginsLocalDataSource();
        }
        return INSTANCE;
    }

    private HSPluginsLocalDataSource() {
    }

    /** The current device's plugins. */
    @Override
    public List<HSPluginBean> getPlugins() {
        return getPlugins(HSDeviceInfo.CURRENT_SN);
    }

    public List<HSPluginBean> getPlugins(String sn) {
        // Rows come back ordered by _id. Because savePlugin deletes and reinserts, a plugin that
        // is saved again gets a fresh row instead of updating its old one.
        return mDao.query(null, "sn=?", new String[]{sn}, null, null, "_id", null);
    }

    @Override
    public void savePlugin(HSPluginBean bean) {
        // Deleting first turns the insert into a replace. Saving id 7 for serial A twice leaves
        // one row, and id 7 for serial B stays untouched.
        mDao.delete("plugin_id=? and sn=?", new String[]{bean.getId() + "", bean.getSn()});
        mDao.insert(bean);
    }

    public void updateTask(int pluginId, int status, String sn) {
        ContentValues values = new ContentValues();
        // Only status changes, and it is stored as a string like every other numeric column here.
        values.put("status", status + "");
        mDao.update(values, "plugin_id=? and sn=?", new String[]{pluginId + "", sn});
    }

    public void deletePlugin(String sn, int pluginId) {
        mDao.delete("plugin_id=? and sn=?", new String[]{pluginId + "", sn});
    }

    public void deleteAllPlugins(String sn) {
        mDao.delete("sn=?", new String[]{sn});
    }

    private static class PluginDao extends BaseDao<HSPluginBean> {

        PluginDao() {
            super(new HSDBHelper(), HSDBHelper.lock);
        }

        @Override
        public String getTableName() {
            return HSDBHelper.TABLE_PLUGIN_NAME;
        }

        @Override
        public HSPluginBean parseCursorToBean(Cursor c) {
            HSPluginBean bean = new HSPluginBean();
            // plugin_id goes through Integer.parseInt directly, so a row with a non-numeric id
            // throws here. The other numeric columns go through toInt instead.
            bean.setId(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("plugin_id"))));
            bean.setModuleName(c.getString(c.getColumnIndexOrThrow("name")));
            bean.setType(c.getString(c.getColumnIndexOrThrow("type")));
            bean.setBelongDoneList(toInt(c.getString(c.getColumnIndexOrThrow("belongDoneList"))));
            bean.setStatus(toInt(c.getString(c.getColumnIndexOrThrow("status"))));
            bean.setSize(c.getString(c.getColumnIndexOrThrow("size")));
            bean.setCurrentVer(c.getString(c.getColumnIndexOrThrow("current_version")));
            bean.setLatestVer(c.getString(c.getColumnIndexOrThrow("latest_version")));
            bean.setUpgradable(toInt(c.getString(c.getColumnIndexOrThrow("upgradable"))));
            bean.setDeviceNeedUpdate(toInt(c.getString(c.getColumnIndexOrThrow("deviceNeedUpdate"))));
            bean.setSn(c.getString(c.getColumnIndexOrThrow("sn")));
            return bean;
        }

        @Override
        public ContentValues getContentValues(HSPluginBean bean) {
            ContentValues values = new ContentValues();
            values.put("plugin_id", bean.getId() + "");
            values.put("name", bean.getModuleName());
            values.put("type", bean.getType());
            values.put("belongDoneList", bean.getBelongDoneList() + "");
            values.put("status", bean.getStatus() + "");
            values.put("size", bean.getSize());
            values.put("current_version", bean.getCurrentVer());
            values.put("latest_version", bean.getLatestVer());
            values.put("upgradable", bean.getUpgradable() + "");
            values.put("deviceNeedUpdate", bean.getDeviceNeedUpdate() + "");
            values.put("sn", bean.getSn());
            return values;
        }

        @Override
        public void unInit() {
        }

        /**
         * A null or non-numeric column value becomes 0, because Integer.parseInt throws
         * NumberFormatException for both.
         */
        private static int toInt(String s) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
