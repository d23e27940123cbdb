/*
 * Shows new videos in a two-column grid, with its own adapter and a span lookup that lets view
 * type 1 fill a whole row.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.ui.activities.HSLocalFileActivity;
import com.selnelia.histor.ui.adapters.LocalNewVideoRecyclerAdapter;

public class HSNewVideoFileBrowser extends HSVideoFileBrowser {

    protected LocalNewVideoRecyclerAdapter newVideoAdapter;

    public HSNewVideoFileBrowser(Context context) {
        super(context);
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
    }

    @Override
    protected void initView() {
        // Both adapter fields are set before super.initView(), so the parent setup finds this
        // adapter in the adapter field; the grid manager is set afterwards so it is the one left
        // on mGridView.
        newVideoAdapter = new LocalNewVideoRecyclerAdapter((HSLocalFileActivity) mContext, hasHeaderIdList);
        adapter = newVideoAdapter;
        super.initView();

        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = newVideoAdapter.getItemViewType(position);
                // Type 1 returns 2 and fills a row; any other type returns 1, so two such items
                // share a row.
                if (viewType == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        mGridView.setLayoutManager(manager);
    }
}
