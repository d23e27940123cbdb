package com.selnelia.histor.ui.adapters;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.ui.activities.HSLocalFileActivity;

import java.util.List;

/** The phone's videos in a two-column grid grouped by day (header rows span the row). */
public class LocalNewVideoRecyclerAdapter extends LocalRecyclerAdapter {

    public LocalNewVideoRecyclerAdapter(HSLocalFileActivity activity, List<HSFileItemForOperation> headerIdList) {
        super(activity, HSFileManager.FileTypeFilter.VIDEO, headerIdList);
    }
}
