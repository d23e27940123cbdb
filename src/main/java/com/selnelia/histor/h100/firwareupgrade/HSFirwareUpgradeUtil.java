/*
 * Holds the file name used for the repair package and a query asking whether that package is
 * needed. The request runs on an RxJava I/O thread, and its answer is posted to the caller's
 * handler from the main thread.
 */
package com.selnelia.histor.h100.firwareupgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Repair of an unfinished firmware upgrade: asks the account server (105) whether the device's
 * firmware needs the repair package, which is put on the device's disk under UpgradePackageName.
 */
public class HSFirwareUpgradeUtil {

    /**
     * The same name is used for the downloaded copy in the app cache and for the copy written to
     * the device disk.
     */
    public static final String UpgradePackageName = "UpgradePackage.bin";

    /** Answers message 101 to the handler: arg1 needUpgrade, obj the repair package's data. */
    public static void queryFirmwareVersionRepair(Activity activity, String sn, final Handler handler) {
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(sn);
        // An unknown serial number returns at once, and the handler then receives no message.
        if (deviceBean == null) {
            return;
        }
        // The stored version id is looked up under the serial number followed by "versionID".
        String version = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), sn + "versionID", "");
        HSRetrofitClient.getInstance()
                .create(WebService.class)
                .queryFirmwareVersionRepair(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API105, version, deviceBean.getFirmwareVersion()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only a 200 code that comes with data sends a message. Any other reply, or a
                    // request error, which is only logged, leaves the handler without an answer.
                    if (result.getCode() == 200 && result.getData() != null) {
                        Message msg = Message.obtain();
                        msg.what = 101;
                        msg.obj = result.getData();
                        msg.arg1 = result.getData().getNeedUpgrade();
                        handler.sendMessage(msg);
                    }
                }, e -> KLog.e("queryFirmwareVersionRepair failed: " + e));
    }
}
