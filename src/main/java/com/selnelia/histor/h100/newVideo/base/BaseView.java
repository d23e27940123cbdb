package com.selnelia.histor.h100.newVideo.base;

/** View of an MVP screen; the presenter is handed to it through setPresenter. */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
