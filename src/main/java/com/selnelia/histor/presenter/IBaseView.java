package com.selnelia.histor.presenter;

/** View of an MVP screen; the presenter is handed to it through setPresenter. */
public interface IBaseView<T> {
    void setPresenter(T presenter);
}
