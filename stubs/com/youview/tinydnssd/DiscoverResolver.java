// Stand-in for tinydnssd (com.youview.tinydnssd.DiscoverResolver): sends no mDNS query, so no service is ever reported.
package com.youview.tinydnssd;

import android.content.Context;

import java.util.Map;

public class DiscoverResolver {
    private boolean started;

    public DiscoverResolver(Context context, String serviceType, Listener listener, int debounceMillis) {
    }

    public void start() {
        if (started) throw new IllegalStateException("already started");
        started = true;
    }

    public void stop() {
        started = false;
    }

    public interface Listener {
        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }
}
