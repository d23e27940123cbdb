// Stand-in for the relay library's tunnel (com.zenvivio.m2m.TunnelAPIs): the relay servers can't be reached, so hosting fails.
package com.zenvivio.m2m;

public class TunnelAPIs {
    /** ErrorObject's code for an unanswered relay server. */
    private static final int SERVER_TIMEOUT = 3000;
    public ConnectCBListener mConnectCBListener2;

    public int startConnHost(int timeout, String sessionId, String serverIp) {
        return SERVER_TIMEOUT;
    }

    public void stopConnHost(String sessionId) {
    }

    public int addHostPortMapping(String callId, String serverId, int localPort, int remotePort) {
        return SERVER_TIMEOUT;
    }

    public void delHostPortMapping(String sessionId, String callId, int remotePort) {
    }

    public interface ConnectCBListener {
        void clientDisConnectionCB(String callKey, String clientAddress, String addr, int nP2PType);

        void hostConnectionCB(String callKey, String clientAddress, String addr, int nP2PType);

        void notifyMsgCB(String clientAddress);
    }
}
