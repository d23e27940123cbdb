/*
 * Contract for a shortcut source: getShortcuts may return null, and saveShortcut stores one bean.
 */
package com.selnelia.histor.h100.shortcuts.data.source;

import androidx.annotation.Nullable;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;

import java.util.List;

public interface HSShortcutsDataSource {
    @Nullable
    List<HSShortcutBean> getShortcuts();

    void saveShortcut(HSShortcutBean shortcut);
}
