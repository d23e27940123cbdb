package com.selnelia.histor.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Splash/home advertising. There is no ad service behind the app: a query finds no ad, so the
 * cached ad ("LocalAdListBean") stays empty and the splash screen shows none.
 */
public class AdUtil {

    /** position: 1 splash, 2 home; terminalType: 1 tablet, 2 phone. */
    public static void queryAdInfo(Context context, int position, int terminalType) {
        SharedPreferencesUtil.setParam(context, "LocalAdListBean", "");
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
