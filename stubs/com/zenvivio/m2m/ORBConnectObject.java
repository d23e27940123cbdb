// Stand-in for the relay library (com.zenvivio.m2m.ORBConnectObject): the log switch.
package com.zenvivio.m2m;

public class ORBConnectObject {
    public static boolean LogOut = false;

    public static void setupLog(boolean display) {
        LogOut = display;
    }
}
