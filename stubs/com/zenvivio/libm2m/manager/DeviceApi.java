// Stand-in for the relay library's device interface (com.zenvivio.libm2m.manager.DeviceApi), implemented by M2MDeviceManager.
package com.zenvivio.libm2m.manager;

/**
 * Declares the calls for one device link: teardown, port lookup, RTSP address, status and error.
 */
public interface DeviceApi {
    void CloseConnect();

    void RestartConnect();

    Object getCameraInfo();

    int getP2PType();

    String getSID();

    String getRTSPPoint();

    void getRTSPPoint(RtspPointCallback rtspPointCallback);

    int getNetworkType();

    int getLocalPort(int remotePort);

    int getLocalPort(int remotePort, int channel);

    String getServerID();

    int getErrorCode();

    void onNetworkChange(int network);

    void release();

    interface RtspPointCallback {
        void onRtspPoint(boolean success, String rtspPoint);
    }
}
