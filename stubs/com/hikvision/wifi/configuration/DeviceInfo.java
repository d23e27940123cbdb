// Stand-in for the Hikvision Wi-Fi configuration library (com.hikvision.wifi.configuration.DeviceInfo): a device found on the air.
package com.hikvision.wifi.configuration;

public class DeviceInfo {
}
