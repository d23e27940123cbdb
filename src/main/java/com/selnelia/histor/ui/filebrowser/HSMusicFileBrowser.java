/*
 * Shows the phone's music files as a list. The first resume loads everything under
 * HSApplication.SD with the music filter, and later resumes only unhide the view. A refresh loads
 * the same root and filter again.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.io.File;

/** The phone's music files, as a list. */
public class HSMusicFileBrowser extends HSLocalBaseFileBrowser {

    public HSMusicFileBrowser(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        // The onResume flag keeps the folder scan to the first resume, so returning to the page
        // does not scan again.
        if (!onResume) {
            loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.MUSIC);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.MUSIC);
    }
}
