// Stand-in for the relay library's ping tool (com.zenvivio.Log.PingTool): times reachability of the relay address.
package com.zenvivio.Log;

import java.net.InetAddress;

public class PingTool {
    private static final PingTool instance = new PingTool();
    /** Average round trip in ms over the last run; 0 when nothing answered. */
    public volatile int mAvg;

    public static PingTool getInstance() {
        return instance;
    }

    public int getPingTime() {
        return mAvg;
    }

    public void StartPingWithAddress(final String address) {
        if (address == null) return;
        new Thread(() -> {
            int total = 0;
            int answered = 0;
            for (int i = 0; i < 3; i++) {
                try {
                    long start = System.currentTimeMillis();
                    if (InetAddress.getByName(address).isReachable(1000)) {
                        total += (int) (System.currentTimeMillis() - start);
                        answered++;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            mAvg = answered > 0 ? total / answered : 0;
        }).start();
    }
}
