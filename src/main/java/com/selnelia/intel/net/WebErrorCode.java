/*
 * Maps numeric web response codes to user-facing toasts. The one-argument handler shows a
 * localized message for a few codes. The three-argument overload runs it first and then optionally
 * toasts the caller's own text, so two toasts can appear in sequence.
 */
package com.selnelia.intel.net;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.ToastUtil;

public class WebErrorCode {
    public static final int WEB_CODE_OK=200;
    public static final int WEB_CODE_ERROR_503=503;
    public static final int WEB_CODE_ERROR_501 = 501;
    public static final int WEB_CODE_ERROR_300 = 300;
    public static final int WEB_CODE_ERROR_505 = 505;
    public static final int WEB_CODE_ERROR_506 = 506;
    public static final int WEB_CODE_ERROR_504 = 504;
    public static final int WEB_CODE_ERROR_502 = 502;
    public static final int WEB_CODE_ERROR_401 = 401;
    public static final int WEB_CODE_ERROR_410 = 410;
    public static final int WEB_CODE_ERROR_403 = 403;
    public static final int WEB_CODE_ERROR_404 = 404;
    public static final int WEB_CODE_ERROR_405 = 405;
    public static final int WEB_CODE_ERROR_406 = 406;
    public static final int WEB_CODE_ERROR_407 = 407;
    public static final int WEB_CODE_ERROR_411 = 411;

    /**
     * With code 403 and isToast true, two toasts are shown: token_error first, then message. With
     * code 200 and isToast false, nothing is shown.
     */
    public static void handleErrorCodeToast(int code, String message, boolean isToast) {
        handleErrorCodeToast(code);
        if (isToast){
            ToastUtil.showShortToast(message);
        }
    }

    public static void handleErrorCodeToast(int code) {
        // Only 506 and 403 produce a toast. 410, 200 and every unlisted code pass through without
        // showing anything.
        switch (code) {
            case WEB_CODE_ERROR_410:
                break;
            case WEB_CODE_ERROR_506:
                ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.device_connect_fail));
                break;
            case WEB_CODE_ERROR_403:
                ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.token_error));
                break;
        }
    }
}
