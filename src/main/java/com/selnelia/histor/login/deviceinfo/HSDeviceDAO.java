/*
 * A single shared data-access object that ties HSDeviceBean to device_table through BaseDao. Rows
 * are converted in both directions by the bean's own static helpers.
 */
package com.selnelia.histor.login.deviceinfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnelia.histor.db.BaseDao;
import com.selnelia.histor.db.HSDBHelper;

public class HSDeviceDAO extends BaseDao<HSDeviceBean> {

    /**
     * The constructor is private, so the only instance is the one created in Holder, sharing
     * HSDBHelper's static lock.
     */
    private HSDeviceDAO() {
        super(new HSDBHelper(), HSDBHelper.lock);
    }

    public static HSDeviceDAO getInstance() {
        return Holder.DAO;
    }

    @Override
    public String getTableName() {
        return "device_table";
    }

    @Override
    public HSDeviceBean parseCursorToBean(Cursor c) {
        return HSDeviceBean.parseCursorToBean(c);
    }

    @Override
    public ContentValues getContentValues(HSDeviceBean bean) {
        return HSDeviceBean.buildContentValues(bean);
    }

    /**
     * Has nothing to release.
     */
    @Override
    public void unInit() {

    }

    /**
     * The JVM creates DAO on the first call to getInstance, and class initialization makes that
     * creation happen once, even across threads.
     */
    private static class Holder {
        private static final HSDeviceDAO DAO = new HSDeviceDAO();
    }
}
