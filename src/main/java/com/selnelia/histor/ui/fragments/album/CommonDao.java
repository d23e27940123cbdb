/*
 * Stores small string values in the "common_table" table, keyed by the current device serial
 * number and an integer type such as ALBUM, RESTART or UPDATE. Each accessor builds either a
 * ValueBean or a "sn=? AND type=?" selection from HSDeviceInfo.CURRENT_SN, read at call time. It
 * then passes that to the inherited BaseDao insert, update, query or delete methods.
 */
package com.selnelia.histor.ui.fragments.album;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnelia.histor.bean.h100.ValueBean;
import com.selnelia.histor.db.BaseDao;
import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

public class CommonDao extends BaseDao<ValueBean> {
    /**
     * Type codes are stored as their decimal strings in the type column, so ALBUM is written and
     * matched as "0".
     */
    public static final int ALBUM = 0;
    public static final int RESTART = 1;
    public static final int UPDATE = 2;

    public CommonDao() {
        super(new HSDBHelper(), HSDBHelper.lock);
    }

    /**
     * Holder idiom: the JVM creates DAO only when getInstance first touches Holder, and class
     * initialization guarantees that creation happens once.
     */
    private static class Holder {
        private static final CommonDao DAO = new CommonDao();
    }
    public static CommonDao getInstance() {
        return CommonDao.Holder.DAO;
    }

    @Override
    public ValueBean parseCursorToBean(Cursor c) {
        return ValueBean.parseCursorToBean(c);
    }

    @Override
    public ContentValues getContentValues(ValueBean valueBean) {
        return ValueBean.buildContentValues(valueBean);
    }

    /**
     * Always inserts a new row and does not look for an existing row with the same serial and
     * type, so a value that is already stored should go through upDateValue instead.
     */
    public void setValue(int type,String value){
        ValueBean valueBean = new ValueBean();
        valueBean.setSn(HSDeviceInfo.CURRENT_SN);
        valueBean.setType(String.valueOf(type));
        valueBean.setValue(value);
        insert(valueBean);
    }

    public void upDateValue(int type,String value){
        ValueBean valueBean = new ValueBean();
        valueBean.setSn(HSDeviceInfo.CURRENT_SN);
        valueBean.setType(String.valueOf(type));
        valueBean.setValue(value);
        update(valueBean,"sn=? AND type=?",new String[] {HSDeviceInfo.CURRENT_SN,String.valueOf(type)} );
    }

    /**
     * Returns null when no row matches for the current serial, so callers treat null as "nothing
     * stored".
     */
    public String getValue(int type){
        ValueBean valueBean;

        valueBean = queryOne("sn=? AND type=?",new String[] {HSDeviceInfo.CURRENT_SN,String.valueOf(type)} );
        return (valueBean != null ? valueBean.getValue() : null);
    }

    public void deleteValue(int type){
        delete("sn=? AND type=?",new String[] {HSDeviceInfo.CURRENT_SN,String.valueOf(type)} );
    }

    @Override
    public void unInit() {
    }

    @Override
    public String getTableName() {
        return "common_table";
    }
}
