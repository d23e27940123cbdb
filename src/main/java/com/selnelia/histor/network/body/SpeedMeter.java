package com.selnelia.histor.network.body;

import android.os.SystemClock;

/**
 * Bytes per second over windows of about one second; -1 while a window is still open.
 */
class SpeedMeter {
    private long windowStart = -1;
    private long windowBytes = 0;

    long update(long current, boolean done) {
        long now = SystemClock.elapsedRealtime();
        if (windowStart < 0) {
            windowStart = now;
            windowBytes = current;
            return done ? current : -1;
        }
        long elapsed = now - windowStart;
        if (elapsed < 1000 && !done) {
            return -1;
        }
        long speed = elapsed > 0 ? (current - windowBytes) * 1000 / elapsed : current - windowBytes;
        windowStart = now;
        windowBytes = current;
        return speed;
    }
}
