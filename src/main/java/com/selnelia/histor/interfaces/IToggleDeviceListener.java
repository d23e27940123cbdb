/*
 * Receiver side of HSToggleDeviceListenerManager: toggleDevice gets the HSDeviceBean passed to
 * notigyAllObserver.
 */
package com.selnelia.histor.interfaces;

import com.selnelia.histor.login.deviceinfo.HSDeviceBean;

public interface IToggleDeviceListener {
    void toggleDevice(HSDeviceBean deviceBean);
}
