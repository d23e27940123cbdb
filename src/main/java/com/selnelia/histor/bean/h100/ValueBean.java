/*
 * Maps one row of an Android database table with sn, type and value columns to and from a bean.
 * parseCursorToBean reads the cursor's current row, and buildContentValues produces the values for
 * an insert or update. The ID constant names the _id column, which neither method reads or writes.
 */
package com.selnelia.histor.bean.h100;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ValueBean implements Serializable {
    public static final String ID = "_id";
    public static final String SN = "sn";
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    private String sn;
    private String type;
    private String value;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static ValueBean parseCursorToBean(Cursor cursor) {
        ValueBean bean = new ValueBean();
        // The cursor must already be positioned on a row. getColumnIndex returns -1 when a column
        // is missing from the projection, and getString then fails.
        bean.sn = cursor.getString(cursor.getColumnIndex(SN));
        bean.type = cursor.getString(cursor.getColumnIndex(TYPE));
        bean.value = cursor.getString(cursor.getColumnIndex(VALUE));
        return bean;
    }

    public static ContentValues buildContentValues(ValueBean bean) {
        ContentValues contentValues = new ContentValues();
        // Putting a null string stores SQL NULL in that column rather than omitting it.
        contentValues.put(SN, bean.sn);
        contentValues.put(TYPE, bean.type);
        contentValues.put(VALUE, bean.value);
        return contentValues;
    }

}
