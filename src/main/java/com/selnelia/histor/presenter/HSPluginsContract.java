/*
 * Declares the plugin list screen's view and presenter. The view shows the list, an empty state, a
 * load error, one plugin's new state, and the device-update and uninstall prompts. The presenter
 * refreshes the list, changes a plugin's state, and detaches.
 */
package com.selnelia.histor.presenter;

import android.content.Context;

import com.selnelia.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

/**
 * Contract between the plugin list screen and its presenter.
 */
public interface HSPluginsContract {

    interface View extends IBaseView<Presenter> {
        void showPlugins(List<HSPluginBean> plugins);

        void showNoPlugins();

        void showLoadingPluginsError();

        void showPluginsState(HSPluginBean plugin);

        void showDeviceUpdateView();

        /**
         * toAction is the action the uninstall prompt is shown for, passed along with the plugin.
         */
        void showPluginUninstallView(HSPluginBean pluginBean, String toAction);
    }

    interface Presenter extends IBasePresenter<View> {
        void refreshPlugins();

        void setPluginState(Context context, HSPluginBean plugin, String action, boolean clearLocalData);

        void detachView();
    }
}
