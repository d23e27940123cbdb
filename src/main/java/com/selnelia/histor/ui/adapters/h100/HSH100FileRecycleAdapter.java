package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.util.List;

/** The device's videos and other files in a day-grouped grid, with the device's thumbnails. */
public class HSH100FileRecycleAdapter extends HSH100ImageAdapter {

    public HSH100FileRecycleAdapter(Context context, HSFileManager.FileTypeFilter filter, List<HSFileItemForOperation> headerIdList) {
        super(context, filter, headerIdList);
    }
}
