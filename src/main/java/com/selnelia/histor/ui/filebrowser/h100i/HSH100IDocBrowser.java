/*
 * Document browser built on the shared H100I base: the constructor fixes the document filter, the
 * first onResume starts the time-mode load, and a data reset refreshes the list.
 */
package com.selnelia.histor.ui.filebrowser.h100i;

import android.content.Context;

import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSFileManager;

/** The device's documents, grouped by day. */
public class HSH100IDocBrowser extends HSH100IBaseBrowser {

    public HSH100IDocBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.H_DOCUMENT);
    }

    @Override
    public void onResume() {
        // The inherited onResume flag limits the first load to one; later resumes only unhide the
        // view.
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
        // The base reset runs first so that refresh reloads from cleared state.
        super.resetDataRefresh();
        refresh();
    }
}
