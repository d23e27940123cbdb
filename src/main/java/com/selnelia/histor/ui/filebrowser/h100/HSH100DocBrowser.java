package com.selnelia.histor.ui.filebrowser.h100;

import android.content.Context;

import com.selnelia.histor.filesmodel.HSFileManager;

/** The device's documents (older firmware: the whole category in one answer), grouped by day. */
public class HSH100DocBrowser extends HSH100CategoryBrowser {

    public HSH100DocBrowser(Context context) {
        super(context, HSFileManager.FileTypeFilter.H_DOCUMENT);
    }
}
