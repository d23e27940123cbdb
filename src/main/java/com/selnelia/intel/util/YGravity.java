/*
 * Defines the allowed vertical placement values 0 to 4 as a source-only IntDef, so lint rejects
 * other ints, and the annotation is absent at runtime.
 */
package com.selnelia.intel.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({YGravity.CENTER, YGravity.ABOVE, YGravity.BELOW, YGravity.ALIGN_TOP, YGravity.ALIGN_BOTTOM})
@Retention(RetentionPolicy.SOURCE)
public @interface YGravity {
    int CENTER = 0;

    int ABOVE = 1;

    int BELOW = 2;

    int ALIGN_TOP = 3;

    int ALIGN_BOTTOM = 4;
}
