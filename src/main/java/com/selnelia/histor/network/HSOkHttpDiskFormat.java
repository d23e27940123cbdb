package com.selnelia.histor.network;

/**
 * Client for slow device operations (formatting a disk, clearing the recycle bin): long read timeout.
 */
public class HSOkHttpDiskFormat extends Http {
    private static HSOkHttpDiskFormat instance;

    HSOkHttpDiskFormat(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        super(connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds);
    }

    public static synchronized HSOkHttpDiskFormat getInstance() {
        if (instance == null) {
            instance = new HSOkHttpDiskFormat(15, 600, 30);
        }
        return instance;
    }
}
