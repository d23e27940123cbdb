/*
 * Drives system recovery between a RecoverySystemContract.View and two H90ActivateHttp clients.
 * User actions call startRecovery, continueRecovery or retry, which update the view and send a
 * request. onMessage handles H90ActivateHttp.Message events from the default EventBus, joined in
 * the constructor, mapping each code to a view stage, a navigation step or an error, and deciding
 * whether deploy-status polling on longhttps continues or is cancelled.
 */
package com.selnelia.histor.ui.activities.h101.mvp;

import android.content.Context;
import android.content.Intent;

import com.selnelia.histor.R;
import com.selnelia.histor.login.H90ActivateHttp;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.activities.HSNoDeviceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecoverySystemPresenter implements RecoverySystemContract.Presenter{
    private static final int allSuc = 0;
    private static final int canRecovery = 4;
    private static final int recovering = 5;

    /**
     * Called without null checks in every handler, so it must stay set for as long as the
     * presenter is registered on the bus.
     */
    private RecoverySystemContract.View view;
    private Context context;
    /**
     * https is built with 60000 and sends recoverySystem and getStatus; longhttps, built with 0,
     * is the only client used for getDeployStatus and cancelDeployStatusCall.
     */
    private H90ActivateHttp https;
    private H90ActivateHttp longhttps;

    public RecoverySystemPresenter(Context context, RecoverySystemContract.View view) {
        this.view = view;
        this.context = context;
        https = new H90ActivateHttp(60000);
        longhttps = new H90ActivateHttp(0);
        // Registering here means onMessage can fire as soon as the presenter exists;
        // onTopBarClickLeft is the only place that unregisters.
        EventBus.getDefault().register(this);
    }

    public RecoverySystemContract.View getView() {
        return view;
    }

    public void setView(RecoverySystemContract.View view) {
        this.view = view;
    }

    /**
     * Cancels any deploy-status call first, then leaves the bus so this presenter receives no
     * further messages.
     */
    public void onTopBarClickLeft() {
        longhttps.cancelDeployStatusCall();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Leaves recovery after clearing the saved gateway: with an empty device list it opens
     * HSNoDeviceActivity, otherwise MainActivitySecondVer with isFromLogin set to true.
     */
    public void onTopBarClickRight() {
        HSDeviceManager.getInstance().clearSaveGateway();
        if (HSDeviceInfo.getDevicesList().size() == 0) {
            Intent intent = new Intent(context, HSNoDeviceActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair wipes the current task
            // before the no-device screen starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MainActivitySecondVer.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivitySecondVer and drops the
            // activities above it rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isFromLogin", true);
            context.startActivity(intent);
        }
    }

    /**
     * Nothing runs on start; work begins only from startRecovery, continueRecovery or retry.
     */
    @Override
    public void start() {

    }

    @Override
    public void startRecovery() {
        // The view switches to its in-progress state before the request; no return value is read,
        // and the flow continues in onMessage.
        view.startRecovery();
        https.recoverySystem();
    }

    @Override
    public void continueRecovery() {
        // Skips the recovery request and only polls deploy status, for a recovery that is already
        // under way.
        view.startRecovery();
        longhttps.getDeployStatus();
    }

    @Override
    public void retry() {
        // Resets the view for a retry, then asks for system status; a code-0 H90StatusMessage then
        // picks the next step, e.g. system_status 4 sends recoverySystem again.
        view.startRetry();
        view.startRecovery();
        https.getStatus();
    }

    /**
     * MAIN thread mode makes every view call below run on the UI thread; a null message is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(H90ActivateHttp.Message message) {
        if (message != null) {
            switch (message.code) {
                // Asks for deploy status again without changing the view.
                case -2610:
                    longhttps.getDeployStatus();
                    break;
                // -2602 and -2603 only advance the displayed stage and leave any deploy-status
                // call running.
                case -2602:
                    view.downloadingPackage();
                    break;
                case -2603:
                    view.recoveringSystem();
                    break;
                // -2604 is the only stage code that also cancels deploy-status polling.
                case -2604:
                    view.rebootingSystem();
                    longhttps.cancelDeployStatusCall();
                    break;
                // Treated as success: the view shows the success state and then moves to login, in
                // that order.
                case -502:
                    view.recoverySystemSuc();
                    view.gotoLogin();
                    break;
                // Split by message type: a deploy message starts polling, a status message is
                // routed by system_status, and any other type does nothing.
                case 0:
                    if (message instanceof H90ActivateHttp.H90DeployMessage) {
                        longhttps.getDeployStatus();
                    } else if (message instanceof H90ActivateHttp.H90StatusMessage) {
                        int status = ((H90ActivateHttp.H90StatusMessage) message).system_status;
                        // A system_status of 0 sends the user to set a password, 4 starts recovery
                        // and 5 resumes deploy polling. Any other value shows the install
                        // failure.
                        switch (status) {
                            case allSuc:
                                view.gotoSetPassword();
                                break;
                            case canRecovery:
                                https.recoverySystem();
                                break;
                            case recovering:
                                longhttps.getDeployStatus();
                                break;
                            default:
                                view.showErrorView(message.code, R.string.install_fail, 0);
                                longhttps.cancelDeployStatusCall();
                                break;
                        }
                    }
                    break;
                // Each error branch passes the raw code, a title id and a retry-message id to the
                // view, then cancels polling; for example -2600 shows download_fail with
                // download_fail_retry_message.
                case -2609:
                case -2600:
                    view.showErrorView(message.code, R.string.download_fail, R.string.download_fail_retry_message);
                    longhttps.cancelDeployStatusCall();
                    break;
                case -503:
                case -500:
                    view.showErrorView(message.code, R.string.network_anomaly, R.string.net_error_retry_message);
                    longhttps.cancelDeployStatusCall();
                    break;
                case -501:
                    view.showErrorView(message.code, R.string.search_failed, R.string.sadp_fail_retry_message);
                    longhttps.cancelDeployStatusCall();
                    break;
                // Any unlisted code, zero excluded, is shown as an install failure with 0 for the
                // retry text, the same as an unknown system_status.
                default:
                    view.showErrorView(message.code, R.string.install_fail, 0);
                    longhttps.cancelDeployStatusCall();
                    break;
            }
        }
    }
}
