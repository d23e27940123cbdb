// Stand-in for the Hikvision SADP LAN discovery SDK (com.hikvision.sadp.DeviceFindCallBack).
package com.hikvision.sadp;

public interface DeviceFindCallBack {
    void fDeviceFindCallBack(SADP_DEVICE_INFO deviceInfo);
}
