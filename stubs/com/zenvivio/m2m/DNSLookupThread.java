// Stand-in for the relay library (com.zenvivio.m2m.DNSLookupThread): the relay servers can't be had, so their
// names resolve to nothing (the lookup reports failure on its own thread, as a failed lookup would).
package com.zenvivio.m2m;

import java.util.List;

public class DNSLookupThread extends Thread {
    private final quaryCB callback;

    public DNSLookupThread(String host) {
        this(host, null);
    }

    public DNSLookupThread(String host, quaryCB callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) callback.onDone(null);
    }

    /** The addresses found: none. */
    public List<String> getIPs() {
        return null;
    }

    public interface quaryCB {
        void onDone(List<String> ips);
    }
}
