// Stand-in for the relay library's log package info (com.zenvivio.Log.LogPackage).
package com.zenvivio.Log;

public class LogPackage {
    public static String M2MVersion = "";
}
