package com.selnelia.histor.h100.smartlife.data.source;

import com.selnelia.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

/** A source of the current device's plugin list (the device itself, the local table, the repository over both). */
public interface HSPluginsDataSource {
    List<HSPluginBean> getPlugins();

    void savePlugin(HSPluginBean plugin);
}
