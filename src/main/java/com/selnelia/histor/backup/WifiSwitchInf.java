/*
 * Listener that WechatBackupUtil calls with false when mobile-data backup is switched off while
 * the phone is on mobile data.
 */
package com.selnelia.histor.backup;

public interface WifiSwitchInf {
    void openOnlyWifi(boolean isOpen);
}
