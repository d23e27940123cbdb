package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/** The refresh layout of the share lists, which also load more when pushed up past the footer. */
public class SuperSwipeRefreshCanLoadMoreLayout extends SuperSwipeRefreshLayout {

    public SuperSwipeRefreshCanLoadMoreLayout(Context context) {
        super(context);
    }

    public SuperSwipeRefreshCanLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
