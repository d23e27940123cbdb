package com.selnelia.histor.ui.filebrowser.h100i;

import android.content.Context;

import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;

/** The device's folders, page "all files", for firmware with category frames. */
public class HSH100IAllBrowser extends HSH100AllBaseBrowser {

    public HSH100IAllBrowser(Context context) {
        super(context);
    }

    public HSH100IAllBrowser(Context context, boolean fromSearch, boolean fromOther, boolean fromTaskGlance, String parentDir) {
        super(context, fromSearch, fromOther, fromTaskGlance, parentDir);
    }
}
