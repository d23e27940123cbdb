package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid of spanCount columns, in dp: left edge, top of the first row, right edge,
 * and the gap under each row. The gap between columns is split so all cells are the same width.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public GridSpacingItemDecoration(Context context, int spanCount, float left, float top, float right, float bottom) {
        float d = context.getResources().getDisplayMetrics().density;
        this.spanCount = spanCount;
        this.left = (int) (left * d);
        this.top = (int) (top * d);
        this.right = (int) (right * d);
        this.bottom = (int) (bottom * d);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        outRect.left = left * (spanCount - column) / spanCount;
        outRect.right = right * (column + 1) / spanCount;
        outRect.top = position < spanCount ? top : 0;
        outRect.bottom = bottom;
    }
}
