package com.selnelia.histor.ui.filebrowser.h100;

import android.content.Context;

import com.selnelia.histor.filesmodel.HSFileManager;

/** The device's pictures (older firmware: the whole category in one answer), grouped by day. */
public class HSH100ImageBrowser extends HSH100CategoryBrowser {

    public HSH100ImageBrowser(Context context) {
        super(context, HSFileManager.FileTypeFilter.H_PICTURE);
    }
}
