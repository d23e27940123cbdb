/*
 * On each connectivity change, reads the current Wi-Fi SSID, the local IP address and the DHCP
 * gateway. It passes the SSID and gateway to the registered listener when an address is assigned.
 */
package com.selnelia.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 监听wifi状态，通过回调通知当前ssid和网关
 */
public class HSWifiStateReceiver extends BroadcastReceiver {
    /**
     * Set through setOnWifiConnectListener; while it is null, connectivity changes are only
     * logged.
     */
    private OnWifiConnectListener mWifiConnectListener;
    public interface OnWifiConnectListener{
        void sendWifiSsid(String ssid, String gateway);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("jwfHSWifiStateReceiver", "onReceive: "+ action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
		    WifiManager  wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            String ip = intToIp(ipAddress);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int gateway = dhcpInfo.gateway;
            String gateway1 = intToIp(gateway);
            Log.d("jwfHSWifiStateReceiver", "onReceive: "+ ssid);
            Log.d("jwfHSWifiStateReceiver", "ip: "+ ip);
            Log.d("jwfHSWifiStateReceiver", "gateway1: "+ gateway1);
            if (ssid != null && !ip.equals("0.0.0.0") && mWifiConnectListener != null) {
                mWifiConnectListener.sendWifiSsid(ssid, gateway1);
            }
        }
    }

    public void setOnWifiConnectListener(OnWifiConnectListener onWifiConnectListener) {
        this.mWifiConnectListener = onWifiConnectListener;
    }

    public String  intToIp(int i)   {
            return   (i  &   0xFF )   +   "."   +
            ((i  >>   8 )   &   0xFF )   +   "."   +
            ((i  >>   16 )   &   0xFF )   +   "."   +
            ( i  >>   24   &   0xFF) ;
    }

}
