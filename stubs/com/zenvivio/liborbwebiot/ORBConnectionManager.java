// Stand-in for the relay library (com.zenvivio.liborbwebiot.ORBConnectionManager): the relay servers can't be reached, so every
// attempt completes as failed and no connection is kept.
package com.zenvivio.liborbwebiot;

import android.content.Context;

import com.zenvivio.m2m.ErrorObject;
import com.zenvivio.m2m.ORBConnectTask;

import java.util.List;

public class ORBConnectionManager {
    /** ErrorObject's code for an unanswered relay server. */
    private static final int SERVER_TIMEOUT = 3000;
    private static ORBConnectionManager instance;
    private static String configPath;
    public boolean isWifi;

    /** The manager if one was made, else null. */
    public static ORBConnectionManager check() {
        return instance;
    }

    public static synchronized ORBConnectionManager getInstance() {
        if (instance == null) instance = new ORBConnectionManager();
        return instance;
    }

    public static void setConfigPath(String path) {
        configPath = path;
    }

    public static String getVersion() {
        return "stand-in";
    }

    /** Reports, on its own thread, a failed attempt for {@code sid}. */
    public void CreateP2PConnectALL(Context context, final String sid, String serverIP, List<Integer> remotePorts,
                                    String account, String password,
                                    final ORBConnectTask.ConnectionResultListener resultListener,
                                    ORBConnectTask.ConnectionLostListener lostListener,
                                    ORBConnectTask.SpeedTimeListener speedTimeListener) {
        new Thread(() -> {
            ORBConnectTask task = new ORBConnectTask(sid);
            if (resultListener != null) {
                resultListener.onComplete(task, new ErrorObject().getErrorObject(SERVER_TIMEOUT, null));
            }
        }).start();
    }

    /** The attempt still running for {@code sid}: none, attempts end at once. */
    public ORBConnectTask getGoing(String sid) {
        return null;
    }

    public ORBConnectTask getConnectionWithSID(String sid) {
        return null;
    }

    public ORBConnectTask getConnectionWithSID(String sid, int channel) {
        return null;
    }

    /** True when a connection was ended; none is ever open. */
    public boolean endConnectionWithSID(String sid) {
        return false;
    }

    public void InterruptConnectWithSID(String sid) {
    }
}
