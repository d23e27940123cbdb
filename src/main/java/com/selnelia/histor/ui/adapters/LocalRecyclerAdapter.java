package com.selnelia.histor.ui.adapters;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.util.List;

/** The day-grouped grid over the phone's own files (thumbnails from the files themselves). */
public class LocalRecyclerAdapter extends HSFileRecyclerAdapter {

    public LocalRecyclerAdapter(Context context, HSFileManager.FileTypeFilter filter, List<HSFileItemForOperation> headerIdList) {
        super(context, filter, headerIdList);
    }
}
