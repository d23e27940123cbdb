/*
 * Local shortcut source that sends each call to the shared HSShortcutsLocalDataDao, which scopes
 * reads and deletes by device sn and, optionally, username. saveShortcut goes through the DAO's
 * delete-then-insert. The interface's no-argument getShortcuts returns null, since a local read
 * here needs an sn.
 */
package com.selnelia.histor.h100.shortcuts.data.source.local;

import androidx.annotation.Nullable;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsDataSource;

import java.util.List;

public class HSShortcutsLocalDataSource implements HSShortcutsDataSource {

    private static HSShortcutsLocalDataSource INSTANCE;

    public static HSShortcutsLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HSShortcutsLocalDataSource();
        }
        return INSTANCE;
    }

    private HSShortcutsLocalDataSource() {

    }

    @Nullable
    @Override
    public List<HSShortcutBean> getShortcuts() {
        // Always null. Callers must use the sn overloads to read stored rows.
        return null;
    }

    /**
     * 获取SN下所有快捷方式
     */

    @Nullable
    public List<HSShortcutBean> getShortcuts(String sn) {
        return HSShortcutsLocalDataDao.getInstance().query(sn);
    }

    /**
     * 获取SN下username的所有快捷方式
     */

    @Nullable
    public List<HSShortcutBean> getShortcuts(String sn,String username) {
        // Returns only the rows stored for this user under the sn.
        return HSShortcutsLocalDataDao.getInstance().query(sn,username);
    }

    @Override
    public void saveShortcut(HSShortcutBean bean) {
        HSShortcutsLocalDataDao.getInstance().save(bean);
    }

    /**
     * 删除sn下所有快捷方式
     */
    public void deleteAllShortcuts(String sn) {
        HSShortcutsLocalDataDao.getInstance().deleteAllShortcuts(sn);
    }

    /**
     * 删除 sn 和 username下所有快捷方式
     */
    public void deleteAllShortcuts(String sn, String userName) {

        HSShortcutsLocalDataDao.getInstance().deleteAllShortcuts(sn,userName);
    }

    /**
     * 删除快捷方式
     */
    public void deleteShortcut(String sn, int shortcutId) {

        // The arguments are swapped when passed on, because the DAO takes shortcutId first and sn
        // second.
        HSShortcutsLocalDataDao.getInstance().deleteShortcut(shortcutId,sn);
    }
}
