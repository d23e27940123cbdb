/*
 * Music browser on the H100I base: the constructor sets the music filter, the first onResume
 * starts the time-mode load, and resetDataRefresh reloads the list after the base reset.
 */
package com.selnelia.histor.ui.filebrowser.h100i;

import android.content.Context;

import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSFileManager;

/** The device's music files, grouped by day. */
public class HSH100IMusicBrowser extends HSH100IBaseBrowser {

    public HSH100IMusicBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.H_MUSIC);
    }

    @Override
    public void onResume() {
        // Loaded once per instance; later resumes skip the load and just ask the callback to show
        // the view.
        if (!onResume) {
            h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), albumId, 0, fileTypeFilter);
            onResume = true;
        }
        if (callBackViewChange != null) {
            callBackViewChange.shouldHideView(false);
        }
    }

    @Override
    public void resetDataRefresh() {
        // Reset before refresh, so the reload starts from the base's cleared data.
        super.resetDataRefresh();
        refresh();
    }
}
