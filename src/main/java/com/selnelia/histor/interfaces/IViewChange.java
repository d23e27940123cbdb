package com.selnelia.histor.interfaces;

import com.selnelia.histor.bean.HSFileItem;

/**
 * What a file browser tells the screen that hosts it: selection count, titles, edit state.
 */
public interface IViewChange {
    void SendMessageSelectCount(int count);

    void shouldHideView(boolean hide);

    void setFileCount(int count);

    void sendFilePath(HSFileItem fileItem);

    void setTitle(String title);

    void editDisable(boolean disable);

    void quitEdit();

    void sendCloudPath(long cloudPath);

    void sendAllDataIsReceive(boolean isReceive);
}
