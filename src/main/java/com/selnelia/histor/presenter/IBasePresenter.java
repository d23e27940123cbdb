package com.selnelia.histor.presenter;

/**
 * Presenter of an MVP screen; V is the view it drives.
 */
public interface IBasePresenter<V> {
    void start();
}
