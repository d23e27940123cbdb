package com.selnelia.histor.ui.filebrowser;

import android.content.Context;


public class HSLocalBaseFileBrowser extends HSFileBrowser {
    public HSLocalBaseFileBrowser(Context context) {
        super(context);    }
}
