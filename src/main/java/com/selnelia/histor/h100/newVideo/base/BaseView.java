package com.selnelia.histor.h100.newVideo.base;

import android.content.Context;

import java.util.ArrayList;

/**
 * View of an MVP screen; the presenter is handed to it through setPresenter. The presenter reads
 * the screen's context, its device tab list and the device it shows.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    Context getContext();

    ArrayList<Integer> getDeDeiviceList();

    int getAimDeviceType();
}
