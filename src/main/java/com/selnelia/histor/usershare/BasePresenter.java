package com.selnelia.histor.usershare;

/**
 * This specifies the contract between the view and the presenter.
 */

public interface BasePresenter {
    /**
     * Starts the presenter's work; implementations decide what begins here.
     */
    void start();
}
