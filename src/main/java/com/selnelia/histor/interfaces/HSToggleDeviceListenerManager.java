/*
 * Keeps one process-wide list of IToggleDeviceListener objects and hands an HSDeviceBean to each
 * of them. Registration ignores null and duplicates. Notifying copies the list under the lock and
 * calls listeners outside it, so a listener may register or unregister during its callback without
 * breaking the loop.
 */
package com.selnelia.histor.interfaces;

import com.selnelia.histor.login.deviceinfo.HSDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens (home, device pages) that the user switched to another device.
 */
public class HSToggleDeviceListenerManager {
    private static HSToggleDeviceListenerManager instance;
    private final List<IToggleDeviceListener> listeners = new ArrayList<>();

    public static synchronized HSToggleDeviceListenerManager getInstance() {
        if (instance == null) {
            instance = new HSToggleDeviceListenerManager();
        }
        return instance;
    }

    public synchronized void registerListener(IToggleDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterListener(IToggleDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the caller's thread in registration order, and one that throws stops the
     * rest.
     */
    public void notigyAllObserver(HSDeviceBean deviceBean) {
        List<IToggleDeviceListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (IToggleDeviceListener listener : copy) {
            listener.toggleDevice(deviceBean);
        }
    }
}
