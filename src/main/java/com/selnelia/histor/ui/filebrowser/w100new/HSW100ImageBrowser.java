/*
 * Picture page of the W100 browsers in grid mode: the view is built for W_PICTURE, the first
 * onResume loads in SortordCtime1_0 order, and resetDataRefresh repeats that load.
 */
package com.selnelia.histor.ui.filebrowser.w100new;

import android.content.Context;

import com.selnelia.histor.bean.HSSortordType;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;

public class HSW100ImageBrowser extends HSW100BaseBrowser {

    /**
     * Lets only the first resume load; later ones only clear file items and unhide the view.
     */
    private boolean onResume = false;

    public HSW100ImageBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.W_PICTURE);
        // Assigned after initView, so the view setup runs before grid mode is recorded.
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
    }

    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if(!onResume) {
            loadDataByFrame(HSSortordType.SortordCtime1_0.getSortordType(), HSFileManager.FileTypeFilter.W_PICTURE);
            onResume =true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        super.resetDataRefresh();
        loadDataByFrame(HSSortordType.SortordCtime1_0.getSortordType(), HSFileManager.FileTypeFilter.W_PICTURE);

    }

}
