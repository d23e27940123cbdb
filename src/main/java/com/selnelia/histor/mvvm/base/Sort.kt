/*
 * Reads and writes the file sort mode through SP under the key file_sort_mode. It falls back to
 * NORMAL_SORT_MODE, which is 3, the same as SORT_TYPE_BY_NAME_UP.
 */
package com.selnelia.histor.mvvm.base

import com.selnelia.histor.kutil.SP

class Sort {
    companion object {
        @JvmStatic
        var sort: Int
            get() = SP.deviceGet("file_sort_mode", NORMAL_SORT_MODE) as Int
            set(sort) {
                // Any Int is stored; there is no range check.
                SP.deviceSet("file_sort_mode", sort)
            }
        const val NORMAL_SORT_MODE = 3
        const val SORT_TYPE_BY_TIME_UP = 1
        const val SORT_TYPE_BY_TIME_DOWN = 2
        const val SORT_TYPE_BY_NAME_UP = 3
        const val SORT_TYPE_BY_NAME_DOWN = 4
    }

}
