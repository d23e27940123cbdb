/*
 * Shows the phone's videos in grid mode. The constructor sets the grid view mode and the video
 * filter. The first resume loads HSApplication.SD with that filter, later resumes only unhide the
 * view, and a refresh reloads the same root.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.io.File;

/** The phone's videos, as a grid grouped by day. */
public class HSVideoFileBrowser extends HSLocalBaseFileBrowser {

    public HSVideoFileBrowser(Context context) {
        super(context);
        // These are set before the first load so the base class lays out the results as a grid of
        // videos.
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        mfileTypeFilter = HSFileManager.FileTypeFilter.VIDEO;
    }

    @Override
    public void onResume() {
        if (!onResume) {
            loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.VIDEO);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.VIDEO);
    }
}
