package com.selnelia.histor.network.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base URLs put at run time by name, held in memory only. A URL put under DOMAIN_NAME replaces the
 * account server's configured base URL in HSRetrofitClient until the app restarts.
 */
public class HSRetrofitUrlManager {
    public static final String DOMAIN_NAME = "hikstorage";
    private static final HSRetrofitUrlManager INSTANCE = new HSRetrofitUrlManager();
    private final Map<String, String> mDomains = new ConcurrentHashMap<>();

    public static HSRetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public void putDomain(String domainName, String domainUrl) {
        mDomains.put(domainName, domainUrl);
    }

    public String fetchDomain(String domainName) {
        return mDomains.get(domainName);
    }
}
