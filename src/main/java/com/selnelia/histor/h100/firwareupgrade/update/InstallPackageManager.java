package com.selnelia.histor.h100.firwareupgrade.update;

import android.text.TextUtils;

import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;
import com.selnelia.histor.network.HSOkHttp;
import com.socks.library.KLog;

import java.io.File;

/**
 * Puts the repair package that the server offers (downloaded from its repairFirmwareUrl) on the
 * device's disk, where the device installs it on its next restart. Blocking: call it off the main thread.
 */
public class InstallPackageManager {
    private static final String TAG = "InstallPackageManager";

    /** True when the package, of the size the server names, is now on diskPath. */
    public static boolean main(String diskPath, HSRepairFirmwareBean.DataBean dataBean) {
        if (TextUtils.isEmpty(diskPath) || dataBean == null || TextUtils.isEmpty(dataBean.getRepairFirmwareUrl())) {
            return false;
        }
        File pkg = HSOkHttp.getInstance().syncDownload(null, dataBean.getRepairFirmwareUrl(),
                HSApplication.getInstance().getCacheDir().getPath(), HSFirwareUpgradeUtil.UpgradePackageName, null);
        if (pkg == null) {
            KLog.e(TAG, "repair package not downloaded");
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
