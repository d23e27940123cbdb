package com.selnelia.histor.h100.newVideo.pullextand;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.selnelia.histor.h100.newVideo.fiterwindow.VideoFilterWindow;
import com.selnelia.histor.main2.MainPullExtendLayout;

/**
 * The video list's pull layout: pulling down at the top of the grid opens the recently played
 * header (and can refresh). A pull closes the filter window first, and only starts while the grid
 * shows its first item. Its content holds the grid, not a ScrollView.
 */
public class PullExtendLayout extends MainPullExtendLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private VideoFilterWindow popupWindow;
    private GridLayoutManager gridLayoutManager;

    public PullExtendLayout(Context context) {
        super(context);
    }

    public PullExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullExtendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the video list sets no listener of its own: the recently played header needs nothing
        // done when it opens or closes
        setHeaderShownListener(new OnHeaderShownListener() {
            @Override
            public void showHeader() {
            }

            @Override
            public void hideHeader() {
            }
        });
    }

    public void setPopupWindow(VideoFilterWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    @Override
    protected boolean isReadyForPullDown(float delta) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return false;
        }
        if (gridLayoutManager == null || gridLayoutManager.getItemCount() == 0) {
            return true;
        }
        int first = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        return first <= 0;
    }
}
