package com.selnelia.histor.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.selnelia.histor.R;
import com.socks.library.KLog;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;

/** Sign-in state of the camera cloud (EZ open SDK). */
public class HSEZCloudUtil {
    private static final String TAG = "HSEZCloudUtil";

    public static boolean isCloudOnline() {
        EZAccessToken token = EZOpenSDK.getInstance().getEZAccessToken();
        return token != null && !TextUtils.isEmpty(token.getAccessToken());
    }

    /** The cloud refused the token: it is dropped, so the cloud counts as offline until a new sign-in. */
    public static void doEZReLogin(Activity activity) {
        EZOpenSDK.getInstance().setAccessToken(null);
        ToastUtil.showShortToast(activity.getString(R.string.token_timeout));
    }

    /** The overseas SDK takes its area at sign-in; nothing is stored before that. */
    public static void getEZAreaId() {
        KLog.d(TAG, "overseas camera cloud: area chosen at sign-in, signed in: " + isCloudOnline());
    }
}
