/*
 * Single-method presenter contract; RecoverySystemPresenter implements start() as a no-op.
 */
package com.selnelia.histor.ui.activities.h101.mvp;

public interface BasePresenter {

    void start();

}
