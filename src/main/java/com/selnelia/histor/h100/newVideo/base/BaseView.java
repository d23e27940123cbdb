package com.selnelia.histor.h100.newVideo.base;

import android.content.Context;

import java.util.ArrayList;

/**
 * View of an MVP screen; the presenter is handed to it through setPresenter and asks it for its
 * context, the device list it shows and the device type it works on.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    Context getContext();

    ArrayList<Integer> getDeDeiviceList();

    int getAimDeviceType();
}
