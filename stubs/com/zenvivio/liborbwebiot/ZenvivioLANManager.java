// Stand-in for the relay library (com.zenvivio.liborbwebiot.ZenvivioLANManager): LAN host listening and lookup; finds nothing.
package com.zenvivio.liborbwebiot;

import java.util.HashMap;

public class ZenvivioLANManager {
    private static final ZenvivioLANManager instance = new ZenvivioLANManager();

    public static ZenvivioLANManager getInstance() {
        return instance;
    }

    /** Not available: the host does not listen. */
    public void StartHostListen(String hostName) {
    }

    public void StopHostListen() {
    }

    public boolean isListening() {
        return false;
    }

    /** Session id to LAN address for the devices that answered: none. */
    public HashMap<String, String> QueryClientIP(String[] sids) {
        return new HashMap<>();
    }
}
