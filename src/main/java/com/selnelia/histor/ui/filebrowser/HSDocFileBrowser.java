/*
 * Lists document files under HSApplication.SD through the local base browser. The first resume
 * loads with the DOCUMENT filter; later resumes only clear the application's selection and show
 * the views. A refresh reloads every time and then calls toggleMode.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;

import java.io.File;

/**
 * The document file browser
 */
public class HSDocFileBrowser extends HSLocalBaseFileBrowser {
    private static final String TAG = "HSDocFileBrowser";

    public HSDocFileBrowser(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadData(new File(HSApplication.SD),HSFileManager.FileTypeFilter.DOCUMENT);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh(){
        loadData(new File(HSApplication.SD),HSFileManager.FileTypeFilter.DOCUMENT);
        toggleMode();
    }
}
