// Stand-in for the relay library (com.zenvivio.m2m.ORBConnectTask): one connection attempt to a device and its port mappings.
package com.zenvivio.m2m;

import android.util.SparseIntArray;

public class ORBConnectTask {
    public String SessionID;
    public String serverId;
    /** Above 0 the connection type (bit 0 LAN, bits 1-2 P2P, else relay); 0 or below failed. */
    public int m2mConnectionType = -1;
    public int connect_mode;
    public long connect_time;
    public final SpeedObject speedObject = new SpeedObject();
    private final SparseIntArray mappingPort = new SparseIntArray();

    public ORBConnectTask(String sessionId) {
        SessionID = sessionId;
    }

    public SparseIntArray getMappingPort() {
        return mappingPort;
    }

    /** Maps a remote port to a local one; -1 without a connection. */
    public int AddNewPort(int remotePort) {
        return -1;
    }

    public static class SpeedObject {
        public int Avg;
        public int SendCount;
        public int ReceiveCount;
        public int Max;
        public int Min;
    }

    public interface ConnectionResultListener {
        void onComplete(ORBConnectTask connection, ErrorObject error);
    }

    public interface ConnectionLostListener {
        void onConnectionLost(String sid, int errorCode);
    }

    public interface SpeedTimeListener {
        void onComplete(ORBConnectTask task);
    }
}
