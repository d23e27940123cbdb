// Stand-in for the relay library (com.zenvivio.m2m.DNSLookupThread): resolves a host name on its own thread.
package com.zenvivio.m2m;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DNSLookupThread extends Thread {
    private final String host;
    private final quaryCB callback;
    private volatile List<String> ips;

    public DNSLookupThread(String host) {
        this(host, null);
    }

    public DNSLookupThread(String host, quaryCB callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            List<String> result = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                result.add(address.getHostAddress());
            }
            ips = result;
        } catch (Exception e) {
            ips = null;
        }
        if (callback != null) callback.onDone(ips);
    }

    /** The addresses found, or null while running or when the lookup failed. */
    public List<String> getIPs() {
        return ips;
    }

    public interface quaryCB {
        void onDone(List<String> ips);
    }
}
