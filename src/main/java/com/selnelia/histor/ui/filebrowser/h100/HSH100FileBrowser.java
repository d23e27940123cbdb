package com.selnelia.histor.ui.filebrowser.h100;

import android.content.Context;

import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;

/** The device's folders, page "all files", for older firmware. */
public class HSH100FileBrowser extends HSH100AllBaseBrowser {

    public HSH100FileBrowser(Context context) {
        super(context);
    }
}
