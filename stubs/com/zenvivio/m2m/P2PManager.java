// Stand-in for the relay library (com.zenvivio.m2m.P2PManager): one P2P session.
package com.zenvivio.m2m;

public class P2PManager {
    public String strSID;
    public int peerRealType;
    public long connect_time;

    public interface P2P_OnConnectionLostListener {
        void onConnectionLost(String sid, int error);
    }
}
