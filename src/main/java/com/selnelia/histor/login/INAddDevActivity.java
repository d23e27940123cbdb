/*
 * Checks the camera permission and opens INCaptureActivity to scan a device code. On API 23 and
 * later without the permission, the scan button only requests it, and onRequestPermissionsResult
 * opens the scanner once every result is granted. On older systems, or when the permission is
 * already held, the scanner opens at once. The top bar's left button closes the screen.
 */
package com.selnelia.histor.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.PermissionUtil;

/**
 * Shown when the signed-in account has no device: the user adds one by scanning its QR code
 * (the scanner also offers the search on the local network).
 */
public class INAddDevActivity extends BaseActivity {

    /**
     * Request code that lets onRequestPermissionsResult tell the camera request apart from any
     * other request.
     */
    private static final int PERMISSION_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_add_dev);
        initBaseActivity();
        initOldTop();
        setCenterTitle(R.string.add_device);
        Button btnScan = (Button) findViewById(R.id.btn_scan_add);
        btnScan.setOnClickListener(v -> startScan());
    }

    private void startScan() {
        // Runtime permissions exist only from API 23 (M); before that the grant comes with
        // installation, so the check is skipped and the scanner opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtil.hasPermission(this, new String[]{"android.permission.CAMERA"})) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, PERMISSION_CAMERA);
            return;
        }
        startActivity(new Intent(this, INCaptureActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which a cancelled request gives, falls through without opening
        // anything. A single denied entry also returns early, with no message to the user.
        if (requestCode == PERMISSION_CAMERA && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startActivity(new Intent(this, INCaptureActivity.class));
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
