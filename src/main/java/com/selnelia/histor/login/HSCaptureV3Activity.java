package com.selnelia.histor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * QR scan entry of the no-device and W100 manual-search screens: opens the device QR scanner
 * (INCaptureActivity) in its place.
 */
public class HSCaptureV3Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, INCaptureActivity.class));
        finish();
    }
}
