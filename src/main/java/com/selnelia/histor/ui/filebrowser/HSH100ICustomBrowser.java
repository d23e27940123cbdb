/*
 * Shows one filtered category and always reports itself as root. Each resume reads the stored
 * frame time for the filter's type in time mode with the "0000" argument. A value of 0 or more
 * loads from the local store, and a negative one loads frames instead, both with the mode field. A
 * refresh runs the base reset and then reloads frames in time mode.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;

import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IBaseBrowser;
import com.selnelia.histor.utils.HSH100Util;

/**
 * The custom folder browser
 */
public class HSH100ICustomBrowser extends HSH100IBaseBrowser {

    private boolean onResume = false;
    private String title = "";
    private long frameMTime;

    public HSH100ICustomBrowser(Context context, HSFileManager.FileTypeFilter filter, String title) {
        super(context);
        initView(filter);
        // Read again on every resume; resetDataRefresh passes whichever value was read last.
        frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
        this.title = title;
    }

    @Override
    public void onResume() {
        frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
        if (frameMTime >= 0) {
            h100iLoadLocal(false, mode, "0000", frameMTime, fileTypeFilter);
        } else {
            h100iLoadFrame(false, mode, "0000", frameMTime, fileTypeFilter);
        }
        callBackViewChange.shouldHideView(false);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void resetDataRefresh() {
        super.resetDataRefresh();
        h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), "0000", frameMTime, fileTypeFilter);
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
