/*
 * Keeps one client per timeout in milliseconds and applies that timeout to connect, read and
 * write.
 */
package com.selnelia.histor.network;

import android.util.LongSparseArray;

/**
 * Device client with a timeout chosen by the caller (milliseconds).
 */
public class HSH100OKHttpsSelfMade extends Http {
    private static final LongSparseArray<HSH100OKHttpsSelfMade> instances = new LongSparseArray<>();

    HSH100OKHttpsSelfMade(int timeoutSeconds) {
        super(timeoutSeconds, timeoutSeconds, timeoutSeconds);
    }

    public static synchronized HSH100OKHttpsSelfMade getInstance(long timeoutMillis) {
        HSH100OKHttpsSelfMade http = instances.get(timeoutMillis);
        if (http == null) {
            // Milliseconds become whole seconds, at least 1: 500 gives 1 second and 2500 gives 2.
            http = new HSH100OKHttpsSelfMade((int) Math.max(1, timeoutMillis / 1000));
            instances.put(timeoutMillis, http);
        }
        return http;
    }
}
