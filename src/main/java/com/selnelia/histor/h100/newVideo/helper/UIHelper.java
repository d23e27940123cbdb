package com.selnelia.histor.h100.newVideo.helper;

import android.content.res.Resources;

/** Unit conversion for layouts built in code. */
public class UIHelper {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
