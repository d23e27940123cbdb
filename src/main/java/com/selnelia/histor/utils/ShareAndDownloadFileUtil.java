package com.selnelia.histor.utils;

/** Share and download of selected files; its listener lets a screen leave edit mode. */
public class ShareAndDownloadFileUtil {

    public interface onShouldQuitEditModeListener {
        void onFileActivityCancel();
    }
}
