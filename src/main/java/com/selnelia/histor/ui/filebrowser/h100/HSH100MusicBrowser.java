package com.selnelia.histor.ui.filebrowser.h100;

import android.content.Context;

import com.selnelia.histor.filesmodel.HSFileManager;

/** The device's music files (older firmware: the whole category in one answer), grouped by day. */
public class HSH100MusicBrowser extends HSH100CategoryBrowser {

    public HSH100MusicBrowser(Context context) {
        super(context, HSFileManager.FileTypeFilter.H_MUSIC);
    }
}
