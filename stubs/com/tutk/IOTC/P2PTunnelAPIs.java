// Stand-in for the TUTK P2P tunnel (com.tutk.IOTC.P2PTunnelAPIs): connects nothing; calls answer TUTK's failure codes.
package com.tutk.IOTC;

public class P2PTunnelAPIs {
    public static final int TUNNEL_ER_NETWORK_UNREACHABLE = -30021;
    public static final int TUNNEL_ER_INVALID_SID = -30008;

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
    }

    public void P2PTunnelAgent_Set_Log_Path(String path, int maxSize) {
    }

    public int P2PTunnelAgentInitialize(int maxConnections) {
        return 0;
    }

    public int P2PTunnelAgentDeInitialize() {
        return 0;
    }

    /**
     * Always returns TUNNEL_ER_NETWORK_UNREACHABLE, contacts nothing and leaves errFromDevice
     * untouched. The real agent tries to connect to the device.
     */
    public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errFromDevice) {
        return TUNNEL_ER_NETWORK_UNREACHABLE;
    }

    public void P2PTunnelAgent_Connect_Stop(String uid) {
    }

    public int P2PTunnelAgent_Abort(int sid) {
        return TUNNEL_ER_INVALID_SID;
    }

    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        return TUNNEL_ER_INVALID_SID;
    }

    public void P2PTunnelAgent_StopPortMapping(int index) {
    }

    public int P2PTunnel_SetBufSize(int sid, int size) {
        return TUNNEL_ER_INVALID_SID;
    }

    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int errCode, int sid);

        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info);
    }
}
