package com.selnelia.histor.h100.newVideo.pullextand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.DensityUtil;

/**
 * Header of the video list that a pull opens: the recently played videos in a horizontal list,
 * with a button that clears them, or a hint when there are none.
 */
public class ExtendListHeader extends ExtendLayout {
    /** Height of the header's content in dp; the pull layout opens or refreshes by it. */
    public static int containerHeight = 180;
    private TextView tvClearHistory;
    private TextView tvNoRecord;
    private RecyclerView recyclerView;
    private int listHeight;

    public ExtendListHeader(Context context) {
        super(context);
    }

    public ExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        int pad = DensityUtil.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.video_play_record);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tvClearHistory = new TextView(context);
        tvClearHistory.setText(R.string.clear_history);
        titleRow.addView(tvClearHistory);
        root.addView(titleRow);

        recyclerView = new RecyclerView(context);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvNoRecord = new TextView(context);
        tvNoRecord.setText(R.string.no_video_play_record);
        tvNoRecord.setGravity(Gravity.CENTER);
        root.addView(tvNoRecord, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 80)));
        return root;
    }

    @Override
    protected void bindView(View view) {
        setRecord(false);
    }

    public TextView getTvClearHistory() {
        return tvClearHistory;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Shows the record list and its clear button when there are records, else the hint. */
    public void setRecord(boolean hasRecord) {
        recyclerView.setVisibility(hasRecord ? VISIBLE : GONE);
        tvClearHistory.setVisibility(hasRecord ? VISIBLE : GONE);
        tvNoRecord.setVisibility(hasRecord ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        listHeight = getMeasuredHeight();
    }

    @Override
    public int getContentSize() {
        return listHeight;
    }

    @Override
    public int getListSize() {
        // the pull stands open at the records' own height (the content), not at the header's whole height
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    public void onPull(int offset) {
        setAlpha(listHeight <= 0 ? 1f : Math.min(1f, (float) offset / listHeight));
    }
}
