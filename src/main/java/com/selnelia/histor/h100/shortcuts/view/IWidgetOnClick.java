/*
 * Callbacks from the shortcut widget UI: tapping or deleting one shortcut, entering edit mode,
 * sorting, and finishing or cancelling an edit. Finishing hands over two lists.
 */
package com.selnelia.histor.h100.shortcuts.view;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;

import java.util.List;

public interface IWidgetOnClick {

    void onItemClick(HSShortcutBean shortcutBean);

    void onDeleteClick(HSShortcutBean shortcutBean);

    void onEditClick();

    void onSortClick(List<HSShortcutBean> comparableBeanList);

    void onFinishClick(List<HSShortcutBean> beanList, List<HSShortcutBean> unCompareDataList);

    void onCancelClick();

}
