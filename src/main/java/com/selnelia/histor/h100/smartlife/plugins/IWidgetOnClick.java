/*
 * Callback for a plugin row's two widgets; the right one also passes an action string such as
 * "install".
 */
package com.selnelia.histor.h100.smartlife.plugins;

import com.selnelia.histor.h100.smartlife.data.HSPluginBean;

public interface IWidgetOnClick {
    public void onLeftWidgetClick(HSPluginBean pluginBean);

    public void onRightWidgetClick(HSPluginBean pluginBean, String toAction);
}
