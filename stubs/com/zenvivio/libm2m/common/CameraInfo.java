// Stand-in for the relay library's device record (com.zenvivio.libm2m.common.CameraInfo).
package com.zenvivio.libm2m.common;

import java.util.ArrayList;
import java.util.List;

public class CameraInfo {
    public String sid;
    public String account;
    public String password;
    public List<Integer> remotePorts;
    /** -1 disconnected or failed, 0 connecting, above 0 the connection type. */
    public int p2pType = -1;
    public int errorCode;

    public CameraInfo setSID(String sid) {
        this.sid = sid;
        return this;
    }

    public CameraInfo setIDPassword(String account, String password) {
        this.account = account;
        this.password = password;
        return this;
    }

    public CameraInfo setPort(int[] ports) {
        remotePorts = new ArrayList<>();
        for (int port : ports) remotePorts.add(port);
        return this;
    }
}
