// Stand-in for the relay library (com.zenvivio.liborbwebiot.ZenvivioP2PManager): holds no P2P sessions.
package com.zenvivio.liborbwebiot;

import com.zenvivio.m2m.P2PManager;

public class ZenvivioP2PManager {
    private static final ZenvivioP2PManager instance = new ZenvivioP2PManager();

    public static ZenvivioP2PManager getInstance() {
        return instance;
    }

    /** The session online for {@code sid}: none without the relay servers. */
    public P2PManager getOnLineP2PManager(String sid) {
        return null;
    }

    public interface P2P_OnConnectionReadyListener {
        void onConnect(int err, P2PManager manager);
    }
}
