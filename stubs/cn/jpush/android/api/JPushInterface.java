// Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface): no push service, so no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Empty: this build is not registered with a push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
