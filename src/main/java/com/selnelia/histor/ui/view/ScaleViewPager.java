package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/** The photo viewer's pager: horizontal paging plus drag-down-to-close of the shown picture. */
public class ScaleViewPager extends BaseAnimCloseViewPager {

    public ScaleViewPager(Context context) {
        super(context);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
