/*
 * Acts as the passive view of RecoverySystemPresenter: the buttons and top bar only forward to the
 * presenter, and the presenter calls the stage methods back to switch between the intro tips, the
 * progress list and the error panel. Each stage marks its icon and label selected, and nothing in
 * this class clears those marks, so the list fills in as recovery advances. At the end the
 * presenter sends the user either to login with password input or to setting a password, and
 * either way this screen finishes.
 */
package com.selnelia.histor.ui.activities.h101;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.activities.h101.mvp.RecoverySystemContract;
import com.selnelia.histor.ui.activities.h101.mvp.RecoverySystemPresenter;
import com.selnelia.histor.ui.core.base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Recovers the device system: download the package, install it, reboot. The stages come from
 * RecoverySystemPresenter. Extra "status" 5 means a recovery is already running and is followed.
 */
public class HSRecoverySystemActivity extends BaseActivity implements RecoverySystemContract.View {

    @BindView(R.id.recovering) LinearLayout recoveringView;
    @BindView(R.id.all_tips) LinearLayout allTips;
    @BindView(R.id.ivDownload) ImageView ivDownload;
    @BindView(R.id.tvDownload) TextView tvDownload;
    @BindView(R.id.ivRecovery) ImageView ivRecovery;
    @BindView(R.id.tvRecovery) TextView tvRecovery;
    @BindView(R.id.ivReboot) ImageView ivReboot;
    @BindView(R.id.tvReboot) TextView tvReboot;
    @BindView(R.id.startRecovery) Button startRecoveryBtn;
    @BindView(R.id.recovery_error) View recoveryError;
    @BindView(R.id.fail_reason) TextView failReason;
    @BindView(R.id.fail_message) TextView failMessage;
    @BindView(R.id.retry) Button retry;

    /**
     * Assigned through setPresenter during onCreate; every click handler assumes it is set.
     */
    private RecoverySystemPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_system);
        // Must bind before any of the annotated views below is touched.
        ButterKnife.bind(this);
        initBaseActivity();
        initOldTop();
        setCenterTitle(R.string.system_abnormal);
        // setPresenter is called directly here and casts to the concrete presenter type.
        setPresenter(new RecoverySystemPresenter(this, this));
        startRecoveryBtn.setOnClickListener(v -> presenter.startRecovery());
        retry.setOnClickListener(v -> presenter.retry());
        // Both panels start hidden, so only the tips and start button show until the presenter
        // reports a stage.
        recoveringView.setVisibility(View.GONE);
        recoveryError.setVisibility(View.GONE);
        // Without the extra the default 4 applies and the user has to tap start; only 5 resumes
        // following a recovery already under way.
        if (getIntent().getIntExtra("status", 4) == 5) {
            presenter.continueRecovery();
        }
    }

    @Override
    public void setPresenter(RecoverySystemContract.Presenter presenter) {
        this.presenter = (RecoverySystemPresenter) presenter;
    }

    @Override
    public void startRecovery() {
        // Hiding the start button keeps the recovery from being started twice from this screen.
        allTips.setVisibility(View.GONE);
        startRecoveryBtn.setVisibility(View.GONE);
        recoveryError.setVisibility(View.GONE);
        recoveringView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRetry() {
        // Only the error panel is hidden; the progress list stays hidden after an error until
        // startRecovery shows it again.
        recoveryError.setVisibility(View.GONE);
    }

    @Override
    public void downloadingPackage() {
        ivDownload.setSelected(true);
        tvDownload.setSelected(true);
    }

    @Override
    public void recoveringSystem() {
        ivRecovery.setSelected(true);
        tvRecovery.setSelected(true);
    }

    @Override
    public void rebootingSystem() {
        ivReboot.setSelected(true);
        tvReboot.setSelected(true);
    }

    @Override
    public void recoverySystemSuc() {
        // Hides the progress list without showing anything in its place.
        recoveringView.setVisibility(View.GONE);
    }

    @Override
    public void gotoLogin() {
        HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
        Intent intent = new Intent(this, HSLoginV3Activity.class);
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
        startActivity(intent);
        finish();
    }

    @Override
    public void gotoSetPassword() {
        startActivity(new Intent(this, HSSetPwdV4Activity.class));
        finish();
    }

    @Override
    public void showErrorView(int code, int message, int retryTip) {
        recoveringView.setVisibility(View.GONE);
        recoveryError.setVisibility(View.VISIBLE);
        failReason.setText(message);
        if (retryTip != 0) {
            failMessage.setText(retryTip);
        } else {
            failMessage.setText(String.valueOf(code));
        }
    }

    @Override
    public void onTopBarClickLeft() {
        // The presenter is told first, then this screen closes whatever the presenter did.
        presenter.onTopBarClickLeft();
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Only forwarded; the screen stays open.
        presenter.onTopBarClickRight();
    }
}
