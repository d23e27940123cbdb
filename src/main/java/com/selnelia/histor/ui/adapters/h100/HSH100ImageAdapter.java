/*
 * Changes HSFileRecyclerAdapter only in where thumbnails come from. Each file path becomes a URL
 * that deviceThumbnail builds from the saved HTTP gateway and the current token.
 * HSH100FileRecycleAdapter inherits this without changes.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.adapters.HSFileRecyclerAdapter;
import com.selnelia.histor.utils.ToolUtils;

import java.util.List;

/** The device's pictures in a day-grouped grid, with the device's thumbnails. */
public class HSH100ImageAdapter extends HSFileRecyclerAdapter {

    public HSH100ImageAdapter(Context context, HSFileManager.FileTypeFilter filter, List<HSFileItemForOperation> headerIdList) {
        super(context, filter, headerIdList);
    }

    @Override
    protected String thumbnailUrl(String path) {
        // The gateway and token are read again on each call, so a new login or gateway applies to
        // the next thumbnail requested.
        return deviceThumbnail(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP),
                ToolUtils.getH100Token(), path);
    }
}
