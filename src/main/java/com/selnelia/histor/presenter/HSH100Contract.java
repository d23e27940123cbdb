package com.selnelia.histor.presenter;

import android.content.Context;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

/**
 * Contract between the device home page (plugins and shortcuts) and its presenter.
 */
public interface HSH100Contract {

    interface View extends IBaseView<Presenter> {
        void showPlugins(List<HSPluginBean> plugins);

        void showPluginsState(HSPluginBean plugin);

        void showAddPluginError(HSPluginBean plugin, int errorCode);

        void showDeviceUpdateView();

        /** 0 plain, 1 or 3 badge dot, 2 CDN tag. */
        void showMoreView(int flag);

        void showShortcuts(List<HSShortcutBean> shortcuts);

        /** Puts back the shortcuts as they were before an edit that failed. */
        void showOriginalShortcuts();
    }

    interface Presenter extends IBasePresenter<View> {
        void refreshPlugins();

        void refreshShortcuts();

        void setPluginState(Context context, HSPluginBean plugin, String action, boolean clearLocalData);

        void onDeletedShortcut(HSShortcutBean shortcut);

        void onSortShortcuts(List<HSShortcutBean> shortcuts);

        void onFinishShortcuts(List<HSShortcutBean> deleted, List<HSShortcutBean> shortcuts);

        void detachView();
    }
}
