package com.selnelia.histor.ui.view;

import android.content.Context;

/** The same divider as {@link RecyclerViewDivider}, under the name some screens use. */
public class RecycleViewDivider extends RecyclerViewDivider {

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        super(context, orientation, dividerHeight, dividerColor);
    }
}
