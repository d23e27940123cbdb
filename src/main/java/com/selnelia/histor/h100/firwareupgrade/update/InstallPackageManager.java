package com.selnelia.histor.h100.firwareupgrade.update;

import android.text.TextUtils;

import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;
import com.selnelia.histor.network.HSOkHttp;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the repair package that ships with the app (asset UpgradePackageName) on the device's
 * disk, where the device installs it on its next restart. Blocking: call it off the main thread.
 */
public class InstallPackageManager {
    private static final String TAG = "InstallPackageManager";

    /** True when the package, of the size the server names, is now on diskPath. */
    public static boolean main(String diskPath, HSRepairFirmwareBean.DataBean dataBean) {
        if (TextUtils.isEmpty(diskPath) || dataBean == null) {
            return false;
        }
        File pkg = new File(HSApplication.getInstance().getCacheDir(), HSFirwareUpgradeUtil.UpgradePackageName);
        try (InputStream in = HSApplication.getInstance().getAssets().open(HSFirwareUpgradeUtil.UpgradePackageName);
             OutputStream out = new FileOutputStream(pkg)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            KLog.e(TAG, "no repair package: " + e);
            pkg.delete();
            return false;
        }
        boolean result = false;
        if (pkg.length() == dataBean.getRepairFirmwareSize()) {
            result = HSOkHttp.getInstance().upload(diskPath + "/" + HSFirwareUpgradeUtil.UpgradePackageName,
                    pkg, System.currentTimeMillis(), false, false);
        } else {
            KLog.e(TAG, "repair package size " + pkg.length() + " != " + dataBean.getRepairFirmwareSize());
        }
        pkg.delete();
        return result;
    }
}
