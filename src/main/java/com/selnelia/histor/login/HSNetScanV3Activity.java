package com.selnelia.histor.login;

/**
 * Network scan opened from the no-device and manual-add screens: the plain LAN search of
 * INNetScanActivity (no "TYPE" extra), listing every device found.
 */
public class HSNetScanV3Activity extends INNetScanActivity {
}
