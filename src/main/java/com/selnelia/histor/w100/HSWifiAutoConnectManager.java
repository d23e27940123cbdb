/*
 * Each connect call starts its own thread, so calls are not serialized, and the outcome reaches
 * only the log; the caller gets no result. The configuration built for the cipher type is enabled
 * with disableOthers set to true, so the phone's other saved networks are disabled.
 */
package com.selnelia.histor.w100;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.socks.library.KLog;

/**
 * Joins the phone to a given Wi-Fi network: switches Wi-Fi on, adds the network with its password
 * and connects to it, on a background thread.
 */
public class HSWifiAutoConnectManager {
    private static final String TAG = "HSWifiAutoConnectManager";
    private final WifiManager wifiManager;

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    public HSWifiAutoConnectManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public void connect(final String ssid, final String password, final WifiCipherType type) {
        new Thread(() -> {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                // Wait up to 10 s for Wi-Fi to come on.
                for (int i = 0; i < 20 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait abandons the join without adding the
                        // network.
                        return;
                    }
                }
            }
            // This runs even if Wi-Fi never reached the enabled state within the wait; addNetwork
            // returns -1 on failure.
            int netId = wifiManager.addNetwork(createConfig(ssid, password, type));
            // Short-circuit evaluation keeps enableNetwork from running with -1.
            boolean ok = netId != -1 && wifiManager.enableNetwork(netId, true);
            KLog.i(TAG, "connect " + ssid + ": " + ok);
        }).start();
    }

    private static WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID and keys are wrapped in double quotes, which is the WifiConfiguration form for
        // plain-text values.
        config.SSID = "\"" + ssid + "\"";
        // type must not be null, because switching on null throws NullPointerException on the
        // worker thread.
        switch (type) {
            case WIFICIPHER_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            // WIFICIPHER_NOPASS and WIFICIPHER_INVALID both yield an open network, and the
            // password is ignored.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }
}
