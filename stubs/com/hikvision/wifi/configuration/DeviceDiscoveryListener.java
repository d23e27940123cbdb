// Stand-in for the Hikvision Wi-Fi configuration library (com.hikvision.wifi.configuration.DeviceDiscoveryListener).
package com.hikvision.wifi.configuration;

public interface DeviceDiscoveryListener {
    void onDeviceLost(DeviceInfo deviceInfo);

    void onDeviceFound(DeviceInfo deviceInfo);

    void onError(String errorMsg, int errorCode);
}
