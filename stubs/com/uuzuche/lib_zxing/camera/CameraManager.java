// Stand-in for the lib_zxing camera (com.uuzuche.lib_zxing.camera.CameraManager): the camera is a device; this one gives no frames.
package com.uuzuche.lib_zxing.camera;

import android.content.Context;

public final class CameraManager {
    private static CameraManager cameraManager;
    private boolean torchOn;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** No camera is present, so no preview starts. */
    public boolean startPreview() {
        return false;
    }

    /** Toggles the torch; true means it is now on. */
    public static boolean flashControlHandler() {
        cameraManager.torchOn = !cameraManager.torchOn;
        return cameraManager.torchOn;
    }
}
