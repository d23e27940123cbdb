package com.selnelia.histor.usershare;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BaseView<T> {

    /**
     * Receives the presenter this view works with; implementations may attach themselves.
     */
    void setPresenter(T presenter);
}
