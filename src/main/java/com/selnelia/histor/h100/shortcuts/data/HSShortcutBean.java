/*
 * Represents one shortcut, both as a row of a local database table and as built from a ListBean
 * entry. The string constants name the table columns that parseCursorToBean reads and
 * buildContentValues writes. The nested ListBean holds one raw entry, and
 * transferListBeanToShortBean converts it into a bean with a display name and an icon name.
 * HSShortcutUtil relies on compareTo, which orders by shortcut ID, for its sorting, and on
 * Serializable for its serialization-based copy.
 */
package com.selnelia.histor.h100.shortcuts.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.shortcuts.HSShortcutUtil;
import com.selnelia.histor.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class HSShortcutBean implements Comparable<HSShortcutBean>, Serializable {
    public static final String SHORTCUT_ID = "shortcut_id";
    public static final String SHORTCUT_NAME = "shortcut_name";
    public static final String SHORTCUT_PATH = "shortcut_path";
    public static final String TIME = "time";
    public static final String ID = "_id";
    public static final String SN = "sn";
    public static final String USERNAME = "username";
    public static final String TYPE = "type";
    public static final String IMAGE = "image";

    private int shortcutId;// 快捷方式ID
    private String shortcutName;// 快捷方式名称
    private String shortcutPath;// 路径
    private String time;
    private int type;
    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    private String sn;//标识设备的唯一ID
    private String count;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    private List<ListBean> list;

    private String userName;
    private String image;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(int shortcutId) {
        this.shortcutId = shortcutId;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public String getShortcutPath() {
        return shortcutPath;
    }

    public void setShortcutPath(String shortcutPath) {
        this.shortcutPath = shortcutPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int compareTo(@NonNull HSShortcutBean another) {
        // Orders by ascending shortcut ID. Beans with equal IDs compare as 0 even when other
        // fields differ, so HSShortcutUtil.compare sorts by ID and then checks the remaining
        // fields itself.
        return new Integer(getShortcutId()).compareTo(another.getShortcutId());
    }

    /**
     * Reads the current cursor row by column name, so the cursor must already be positioned on a
     * row that includes these seven columns. type, count and list keep their default values.
     */
    public static HSShortcutBean parseCursorToBean(Cursor cursor) {
        HSShortcutBean shortcutBean = new HSShortcutBean();
        shortcutBean.shortcutId = cursor.getInt(cursor.getColumnIndex(HSShortcutBean.SHORTCUT_ID));
        shortcutBean.shortcutName = cursor.getString(cursor.getColumnIndex(HSShortcutBean.SHORTCUT_NAME));
        shortcutBean.shortcutPath = cursor.getString(cursor.getColumnIndex(HSShortcutBean.SHORTCUT_PATH));
        shortcutBean.time = cursor.getString(cursor.getColumnIndex(HSShortcutBean.TIME));
        shortcutBean.sn = cursor.getString(cursor.getColumnIndex(HSShortcutBean.SN));
        shortcutBean.userName = cursor.getString(cursor.getColumnIndex(HSShortcutBean.USERNAME));
        shortcutBean.image = cursor.getString(cursor.getColumnIndex(HSShortcutBean.IMAGE));
        return shortcutBean;
    }

    /**
     * Writes the same seven columns that parseCursorToBean reads, so a bean round-trips through
     * the table except for type, count and list.
     */
    public static ContentValues buildContentValues(HSShortcutBean shortcutBean) {
        ContentValues values = new ContentValues();
        values.put(SHORTCUT_ID, shortcutBean.getShortcutId());
        values.put(SHORTCUT_NAME, shortcutBean.getShortcutName());
        values.put(SHORTCUT_PATH, shortcutBean.getShortcutPath());
        values.put(TIME, shortcutBean.getTime());
        values.put(SN, shortcutBean.getSn());
        values.put(USERNAME, shortcutBean.getUserName());
        values.put(IMAGE, shortcutBean.getImage());
        return values;
    }

    /**
     * Carries the raw fields that transferListBeanToShortBean turns into a bean;
     * double_backup_status and file_attr feed only the icon and display-name choices.
     */
    public static class ListBean {
        /**
         * shortcuts_id : 222
         * shortcuts_name : 这个名字
         * double_backup_status : 1
         * file_attr : 5
         * path : /pool/DISK/foo/f1
         * ctime : 2014-06-06 13:33:01
         */

        private int shortcuts_id;
        private String shortcuts_name;
        private int double_backup_status;
        private int file_attr;// 文件 folder_user   folder_group
        private String path;
        private String ctime;

        public int getShortcuts_id() {
            return shortcuts_id;
        }

        public void setShortcuts_id(int shortcuts_id) {
            this.shortcuts_id = shortcuts_id;
        }

        public String getShortcuts_name() {
            return shortcuts_name;
        }

        public void setShortcuts_name(String shortcuts_name) {
            this.shortcuts_name = shortcuts_name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public int getDouble_backup_status() {
            return double_backup_status;
        }

        public void setDouble_backup_status(int double_backup_status) {
            this.double_backup_status = double_backup_status;
        }

        public int getFile_attr() {
            return file_attr;
        }

        public void setFile_attr(int file_attr) {
            this.file_attr = file_attr;
        }

    }

    /**
     * Converts one ListBean into a bean tied to the given device sn and user. The name is not
     * copied as it stands: a temporary HSFileItem with the entry's name, path and attribute is
     * passed, together with HSApplication.mContext, to StringUtil.covertSystemFileName. The icon
     * comes from HSShortcutUtil.getFileImageName on the path, attribute and backup status. ctime
     * becomes time, and type stays 0.
     */
    public static HSShortcutBean transferListBeanToShortBean(HSShortcutBean.ListBean listBean, String sn, String userName) {
        HSShortcutBean shortcutBean = new HSShortcutBean();
        shortcutBean.setShortcutId(listBean.getShortcuts_id());
        HSFileItem item = new HSFileItem();
        item.setFileName(listBean.getShortcuts_name());
        item.setFilePath(listBean.getPath());
        item.setFile_attr(listBean.getFile_attr());
        shortcutBean.setShortcutName(StringUtil.covertSystemFileName(HSApplication.mContext, item));
        shortcutBean.setShortcutPath(listBean.getPath());
        shortcutBean.setTime(listBean.getCtime());
        shortcutBean.setSn(sn);
        shortcutBean.setUserName(userName);
        shortcutBean.setImage(HSShortcutUtil.getFileImageName(listBean.getPath(), listBean.getFile_attr(), listBean.getDouble_backup_status()));
        return shortcutBean;
    }
}
