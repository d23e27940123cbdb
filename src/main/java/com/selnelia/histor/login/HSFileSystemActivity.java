/*
 * Shows the device's file-system repair state: a spinner while repairing, or a result text with an
 * OK button that closes the screen. The starting state comes from the STATE extra. Later changes
 * arrive as EventBus string events, received from onCreate until onDestroy, and each is mapped to
 * one of the same three codes and passed to showState.
 */
package com.selnelia.histor.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shown when the device reports (code -2605, then get_disk_repair_stat) that it is repairing its
 * file system: STATE is -5103 while repairing, -5102 when done, -5101 when the repair failed.
 * Later states arrive from Http as EventBus strings while this screen is on top.
 */
public class HSFileSystemActivity extends BaseActivity {

    public static final String STATE = "state";

    private TextView tvState;
    private ProgressBar pbRepair;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_system);
        initBaseActivity();
        setCenterTitle(R.string.file_system_repair);
        tvState = (TextView) findViewById(R.id.tv_state);
        pbRepair = (ProgressBar) findViewById(R.id.pb_repair);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra counts as -5103, the repairing state. The first state is shown before
        // registering, so any later event overrides it.
        showState(getIntent().getIntExtra(STATE, -5103));
        EventBus.getDefault().register(this);
    }

    private void showState(int state) {
        // Any state other than -5103 hides the spinner and shows OK. An unknown code keeps the
        // repairing text but still shows OK.
        boolean repairing = state == -5103;
        pbRepair.setVisibility(repairing ? View.VISIBLE : View.GONE);
        btnOk.setVisibility(repairing ? View.GONE : View.VISIBLE);
        if (state == -5102) {
            tvState.setText(R.string.recovery_file_system_suc);
        } else if (state == -5101) {
            tvState.setText(R.string.recovery_file_system_failed);
        } else {
            tvState.setText(R.string.recovering_file_system);
        }
    }

    /**
     * Runs on the main thread because it touches views. Strings other than these three are
     * ignored. Each string matches the name of the text resource it selects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("recovery_file_system_failed".equals(event)) {
            showState(-5101);
        } else if ("recovery_file_system_suc".equals(event)) {
            showState(-5102);
        } else if ("recovering_file_system".equals(event)) {
            showState(-5103);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
