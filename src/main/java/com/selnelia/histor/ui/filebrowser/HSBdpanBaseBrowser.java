package com.selnelia.histor.ui.filebrowser;

import android.content.Context;


public class HSBdpanBaseBrowser extends HSFileBrowser {
    public HSBdpanBaseBrowser(Context context) {
        super(context);    }
}
