package com.selnelia.histor.network;

/**
 * Client for the H100-family device's REST API.
 */
public class HSH100OKHttp extends Http {
    private static HSH100OKHttp instance;

    HSH100OKHttp(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        super(connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds);
    }

    public static synchronized HSH100OKHttp getInstance() {
        if (instance == null) {
            instance = new HSH100OKHttp(15, 30, 30);
        }
        return instance;
    }
}
