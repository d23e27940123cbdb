// Stand-in for the Hikvision SADP LAN discovery SDK (com.hikvision.sadp.Sadp): sends no inquiry, so it finds nothing.
package com.hikvision.sadp;

import android.util.Log;

public class Sadp {
    private static final Sadp instance = new Sadp();
    private DeviceFindCallBack callBack;

    public static Sadp getInstance() {
        return instance;
    }

    /** Keeps the callback that answering devices would be reported to; 1 is success. */
    public boolean SADP_Start_V30(DeviceFindCallBack callBack) {
        this.callBack = callBack;
        return true;
    }

    public boolean SADP_Stop() {
        callBack = null;
        return true;
    }

    public boolean SADP_Clearup() {
        return true;
    }

    /** Returns 0 (failure): no LAN inquiry is sent. */
    public int SADP_SendInquiry() {
        Log.i("Sadp", "no LAN discovery available");
        return 0;
    }
}
