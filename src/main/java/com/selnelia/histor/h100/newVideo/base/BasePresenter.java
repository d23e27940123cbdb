package com.selnelia.histor.h100.newVideo.base;

/**
 * Presenter of an MVP screen: started when the view is ready, stopped when it goes away.
 */
public interface BasePresenter {
    void start();

    void stop();
}
