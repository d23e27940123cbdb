/*
 * Category page for firmware that answers a whole category at once. It reuses HSH100IBaseBrowser's
 * grid but loads through h100QueryByFrame instead of frames, and both query callbacks end in
 * loadFinished, which draws whatever mData holds. Subclasses only pick the filter.
 */
package com.selnelia.histor.ui.filebrowser.h100;

import android.content.Context;

import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IBaseBrowser;

/** One category of the device's files (older firmware: the whole category in one answer), grouped by day. */
public abstract class HSH100CategoryBrowser extends HSH100IBaseBrowser {

    protected HSH100CategoryBrowser(Context context, HSFileManager.FileTypeFilter filter) {
        super(context);
        initView(filter);
    }

    @Override
    protected void h100iLoadFrame(boolean isRefresh, int mode, String albumId, long frameMTime, HSFileManager.FileTypeFilter filter) {
        // Only isRefresh and the filter reach the query: mode, album and frame time are dropped,
        // and, unlike the base, the loading layout is not shown.
        mFileManager.h100QueryByFrame(isRefresh, "", filter);
    }

    @Override
    public void queryMatched() {
        loadFinished();
    }

    @Override
    public void queryFailed(boolean isIllegalPath) {
        loadFinished();
    }

    @Override
    public void onResume() {
        if (!onResume) {
            // Loads once, in time mode, on the first resume; later resumes only unhide the view.
            h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), albumId, 0, fileTypeFilter);
            onResume = true;
        }
        if (callBackViewChange != null) {
            callBackViewChange.shouldHideView(false);
        }
    }

    @Override
    public void resetDataRefresh() {
        // super clears the selection and leaves edit mode, then refresh asks for the category
        // again without the loading overlay.
        super.resetDataRefresh();
        refresh();
    }
}
