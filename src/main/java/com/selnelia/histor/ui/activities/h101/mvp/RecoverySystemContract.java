/*
 * Pairs a presenter and a view for system recovery: the presenter takes three user actions, and
 * the view gets one callback per recovery stage, navigation target and error.
 */
package com.selnelia.histor.ui.activities.h101.mvp;

public interface RecoverySystemContract {

    interface Presenter extends BasePresenter{
        void startRecovery();

        void continueRecovery();

        void retry();
    }

    interface View extends BaseView<Presenter>{

        void startRecovery();

        void startRetry();

        void downloadingPackage();

        void recoveringSystem();

        void rebootingSystem();

        void recoverySystemSuc();

        void gotoLogin();

        void gotoSetPassword();

        /**
         * RecoverySystemPresenter passes the raw message code here, then a title string id and a
         * retry-message string id, using 0 when there is no retry text.
         */
        void showErrorView(int code, int message, int retry);
    }

}
