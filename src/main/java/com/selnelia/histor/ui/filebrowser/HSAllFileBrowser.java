package com.selnelia.histor.ui.filebrowser;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.io.File;

/**
 * The phone's folders and files, browsed folder by folder from the storage root, or (while the
 * offline space screen shows, OFFLINE_SPACE) from the downloaded files' folder or, for a task
 * glance, the temp folder.
 */
public class HSAllFileBrowser extends HSLocalBaseFileBrowser {

    /** True while the offline space screen is in front. */
    public static boolean OFFLINE_SPACE = false;

    private boolean fromTaskGlance;
    private String currentPath;

    public HSAllFileBrowser(Context context) {
        super(context);
    }

    /** @param fromTaskGlance root at the temp folder instead of the downloaded files */
    public void setParam(boolean fromTaskGlance) {
        this.fromTaskGlance = fromTaskGlance;
    }

    private String rootPath() {
        if (OFFLINE_SPACE) {
            return fromTaskGlance ? HSApplication.TEMP_PATH : HSApplication.OFFLINE_SPACE;
        }
        return HSApplication.SD;
    }

    public String getCurrentPath() {
        return currentPath == null ? rootPath() : currentPath;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    @Override
    public void onResume() {
        if (!onResume) {
            resetDataRefresh();
            onResume = true;
        }
        if (callBackViewChange != null) {
            callBackViewChange.shouldHideView(false);
        }
    }

    @Override
    public void resetDataRefresh() {
        loadData(new File(getCurrentPath()), HSFileManager.FileTypeFilter.ALL);
    }

    @Override
    public boolean isRoot() {
        return new File(getCurrentPath()).equals(new File(rootPath()));
    }

    @Override
    public void goBack() {
        File parent = new File(getCurrentPath()).getParentFile();
        if (isRoot() || parent == null) {
            return;
        }
        currentPath = parent.getPath();
        resetDataRefresh();
        if (fileNavi != null) {
            fileNavi.setNaviPath();
        }
    }

    @Override
    protected void openFolder(HSFileItem folder) {
        currentPath = folder.getFilePath();
        resetDataRefresh();
        if (fileNavi != null) {
            fileNavi.setNaviPath();
        }
    }

    /** After the list reloads, scrolls back to the row last tapped. */
    public void needScrollToSelPos() {
        mListView.post(() -> mListView.setSelection(Math.min(lastClickPosition, Math.max(0, getDataCount() - 1))));
    }
}
