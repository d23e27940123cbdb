/*
 * Picks once which activity class serves as the all-files screen and caches it for the process.
 * The choice rests on HSH100Util.isH100NewVersion with a fixed build string: true gives
 * HSAllActivity, false gives HSFileActivity.
 */
package com.selnelia.histor.mvvm.base

import android.app.Activity
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.mvvm.all.HSAllActivity
import com.selnelia.histor.ui.activities.HSFileActivity
import com.selnelia.histor.utils.HSH100Util

object Compat {
    private var CURRENT_ALL: Class<out Activity>? = null
    @JvmStatic
    val currentAll: Class<out Activity>
        get() {
            if (CURRENT_ALL == null) {
                CURRENT_ALL = if (HSH100Util.isH100NewVersion(HSApplication.getContext(), "V1.1.0_Build_170913")) {
                    HSAllActivity::class.java
                } else {
                    HSFileActivity::class.java
                }
            }
            return CURRENT_ALL!!
        }
}
