/*
 * Stores shortcut records in the shortcuts_table SQLite table through BaseDao, keyed by device sn,
 * with shortcut_id and username as further filters. HSShortcutBean converts rows to objects and
 * objects to rows. save replaces a record by deleting any row with the same shortcut_id and sn and
 * then inserting the new one. Every query and delete builds a where clause with ? placeholders, so
 * the values are passed as bound arguments and are not spliced into the SQL text.
 */
package com.selnelia.histor.h100.shortcuts.data.source.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnelia.histor.db.BaseDao;
import com.selnelia.histor.db.HSDBHelper;
import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;

import java.util.List;

public class HSShortcutsLocalDataDao extends BaseDao<HSShortcutBean> {

    private static HSShortcutsLocalDataDao instance;

    /**
     * Creates the shared instance on the first call, and every later call returns that same
     * object.
     */
    public static HSShortcutsLocalDataDao getInstance() {
        if (instance == null){
            instance = new HSShortcutsLocalDataDao();
        }
        return instance;
    }

    @Override
    public void unInit() {

    }

    private static class HSShortcutsLocalDataDaoHolder {
        private static final HSShortcutsLocalDataDao instance = new HSShortcutsLocalDataDao();
    }

    /**
     * Hands BaseDao a new HSDBHelper together with the static HSDBHelper.lock object.
     */
    public HSShortcutsLocalDataDao() {
        super(new HSDBHelper(), HSDBHelper.lock);
    }

    @Override
    public String getTableName() {
        return "shortcuts_table";
    }

    @Override
    public HSShortcutBean parseCursorToBean(Cursor cursor) {
        return HSShortcutBean.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(HSShortcutBean bean) {
        return HSShortcutBean.buildContentValues(bean);
    }

    /**
     * Deleting before inserting means that saving id 5 under sn A twice leaves one row, not two.
     */
    public void save(HSShortcutBean bean) {
        deleteShortcut(bean.getShortcutId(),bean.getSn());
        insert(bean);
    }

    /**
     * 获取sn下所有快捷方式
     */
    public List<HSShortcutBean> query(String sn){
        return query(null, "sn=?",new String[]{sn},
                null,null,null,null);
    }

    /**
     * 根据 sn 和 shortcutId 查询快捷方式
     */
    public List<HSShortcutBean> query(String sn, int shortcutId){
        // The int id is turned into a string because the where arguments are passed as a String
        // array.
        return query(null, "sn=?and shortcut_id=?",new String[]{sn,shortcutId+""},
                null,null,null,null);
    }

    /**
     * 根据 sn 和 username 查询快捷方式
     */
    public List<HSShortcutBean> query(String sn, String username){
        return query(null, "sn=?and username=?",new String[]{sn,username},
                null,null,null,null);
    }

    /**
     * Removes rows with this id under every sn, unlike the overload that also takes sn.
     */
    public void deleteShortcut(int shortcutId) {
        delete("shortcut_id=?",
                new String[]{shortcutId+""});
    }

    public void deleteAllShortcuts(String sn) {
        delete("sn=?",
                new String[]{sn});
    }

    public void deleteShortcut(int shortcutId,String sn) {
        delete("shortcut_id=?and sn=?",
                new String[]{shortcutId+"",sn});
    }

    /**
     * Clears only one user's rows under the sn, while the one-argument overload clears every
     * user's rows.
     */
    public void deleteAllShortcuts(String sn,String userName) {
        delete("sn=?and username=?",
                new String[]{sn,userName});
    }
}
