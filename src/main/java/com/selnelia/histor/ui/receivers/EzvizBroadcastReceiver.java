/*
 * Handles two SDK broadcasts: network changes and successful EZVIZ OAuth login. On a connectivity
 * change it asks EzvizAPI to refresh its network state. On OAuth success it stores the login flags
 * in preferences and pushes the current access token into whichever SDK instance
 * HSApplication.isEZOpenSDKUseAbroad selects. It then opens the next screen, chosen by the static
 * HSApplication.isIPCLogin flag and a device version check.
 */
package com.selnelia.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.util.LogUtil;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.activities.ezipc.HSIPCListActivity;
import com.selnelia.histor.ui.activities.ezipc.IPCDVRManagementActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HikistorSharedPreference;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "EzvizBroadcastReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();
        String message = intent.getStringExtra("message_extra");
        // Failures from refreshNetwork are printed and swallowed, so a bad refresh never stops the
        // broadcast from completing.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                EzvizAPI.getInstance().refreshNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")) {
            String token = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
            // Both flags are written before the next screen starts, so that screen already sees
            // the account as logged in.
            HikistorSharedPreference.setParam(context, "isEZLogin", true);
            HikistorSharedPreference.setParam(context, "EZCloudIsOnlyWifi", true);
            // The global SDK and the domestic SDK each hold their own token, so only the instance
            // chosen by the abroad flag is updated.
            if(HSApplication.isEZOpenSDKUseAbroad){
                EZGlobalSDK.getInstance().setAccessToken(EZGlobalSDK.getInstance().getEZAccessToken().getAccessToken());
            }else {
                EZOpenSDK.getInstance().setAccessToken(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
            }
            Intent intentToM = null;
            // isIPCLogin is a one-shot flag and is reset below. A second OAuth success without a
            // new IPC login therefore goes to the main screen.
            if (HSApplication.isIPCLogin) {
                // When HSH100Util.isH100NewVersion returns true for the given build string, the
                // IPC/DVR management screen opens; otherwise the IPC list opens.
                if(HSH100Util.isH100NewVersion(context, "V1.7.5_Build_180807")){
                    intentToM = new Intent(context, IPCDVRManagementActivity.class);
                }else {
                    intentToM = new Intent(context, HSIPCListActivity.class);
                }
                HSApplication.isIPCLogin = false;
                // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
                // Activity.
                intentToM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intentToM = new Intent(context, MainActivitySecondVer.class);
                // CLEAR_TASK together with NEW_TASK makes the main screen the root of a fresh
                // task, dropping the login screens beneath it.
                intentToM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intentToM.putExtra("is_from_login", true);
            intentToM.putExtra("EZ_State", "Logged");
            intentToM.putExtra("EZ_AccessToken", EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
            EZOpenSDK instance = EZOpenSDK.getInstance();
            // The null check only guards the expiry log line; the token reads above have already
            // used the instance.
            if(instance != null) {
                EZAccessToken ezAccessToken = instance.getEZAccessToken();
                LogUtil.infoLog(TAG," expire:"+ezAccessToken.getExpire());
            }
            context.startActivity(intentToM);

        }
    }
}
