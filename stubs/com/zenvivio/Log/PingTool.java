// Stand-in for the relay library's ping tool (com.zenvivio.Log.PingTool): the relay servers can't be had, so
// nothing answers a ping and the average stays 0 ("no time measured").
package com.zenvivio.Log;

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
        mAvg = 0;
    }
}
