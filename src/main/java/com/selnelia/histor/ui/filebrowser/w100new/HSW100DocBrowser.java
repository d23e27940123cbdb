/*
 * Document page of the W100 browsers: the view is built for the W_DOCUMENT filter, the first
 * onResume loads in SortordMtime1_0 order, and resetDataRefresh repeats that load with the same
 * filter.
 */
package com.selnelia.histor.ui.filebrowser.w100new;

import android.content.Context;

import com.selnelia.histor.bean.HSSortordType;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;

public class HSW100DocBrowser extends HSW100BaseBrowser {

    /**
     * Lets only the first resume load; later resumes only clear the shared file items and unhide
     * the view.
     */
    private boolean onResume = false;

    public HSW100DocBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.W_DOCUMENT);
    }

    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if(!onResume) {
            loadDataByFrame(HSSortordType.SortordMtime1_0.getSortordType(),HSFileManager.FileTypeFilter.W_DOCUMENT);
            onResume =true;
        }

        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        super.resetDataRefresh();
        loadDataByFrame(HSSortordType.SortordMtime1_0.getSortordType(),HSFileManager.FileTypeFilter.W_DOCUMENT);
    }
}
