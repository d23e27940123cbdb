package com.selnelia.histor.ui.filebrowser.h100i;

import android.content.Context;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;

public class HSH100IBaseBrowser extends HSFileBrowser {
    public HSH100IBaseBrowser(Context context) {
        super(context);    }
}
