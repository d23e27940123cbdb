package com.selnelia.histor.h100.newVideo.data.adapter;

import android.content.Context;
import android.view.View;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.util.List;

/**
 * The video grid for a filter result; its footer tells whether more results are loading
 * (state 1), all are shown (state 2), or none (any other state hides the footer).
 */
public class FilteredVideoAdapter extends NewVideoAdapter {
    private int footerState;

    public FilteredVideoAdapter(Context context, List<HSFileItemForOperation> data, boolean isEdit) {
        super(context, data, isEdit, HSFileManager.FileTypeFilter.FILTERED_VIDEO);
    }

    public void setCurrentFooterState(int state) {
        footerState = state;
        setHasFooter(state == 1 || state == 2);
        notifyDataSetChanged();
    }

    @Override
    protected void bindFooter(FooterHolder holder) {
        holder.tvFooter.setVisibility(View.VISIBLE);
        holder.tvFooter.setText(footerState == 1 ? R.string.loading : R.string.no_more_data);
    }
}
