/*
 * A non-cancelable dialog that shows the device name and region-specific update notes, then runs
 * the firmware update in three visible stages: download, restart and success. A tap on the update
 * button calls UpdateUtil.startH100Update. Results come back to a main-thread handler, which
 * advances the stage views, starts the restart after the download, and makes the dialog cancelable
 * only on success.
 */
package com.selnelia.histor.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.UpdateUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * A firmware update the user cannot skip: shows the new version and notes, then runs the update
 * through UpdateUtil (download, restart, done) and shows each stage.
 */
public class H100ForceUpdateDialog extends Dialog {

    /**
     * Assigned by ButterKnife.bind in the constructor; every view below is null until then.
     */
    @BindView(R.id.tv_device_name) TextView tvDeviceName;
    @BindView(R.id.tv_version_num) TextView tvVersionNum;
    @BindView(R.id.tv_tip) TextView tvTip;
    @BindView(R.id.tv_update_content) TextView tvUpdateContent;
    @BindView(R.id.pb_download) CircleProgressView pbDownload;
    @BindView(R.id.iv_download_status) ImageView ivDownloadStatus;
    @BindView(R.id.rl_download) RelativeLayout rlDownload;
    @BindView(R.id.fl_1) FrameLayout fl1;
    @BindView(R.id.fl_2) FrameLayout fl2;
    @BindView(R.id.fl_3) FrameLayout fl3;
    @BindView(R.id.pb_restart) CircleProgressView pbRestart;
    @BindView(R.id.rl_restart) RelativeLayout rlRestart;
    @BindView(R.id.rl_success) RelativeLayout rlSuccess;
    @BindView(R.id.line_left) View lineLeft;
    @BindView(R.id.line_right) View lineRight;
    @BindView(R.id.tv_download) TextView tvDownload;
    @BindView(R.id.tv_restart) TextView tvRestart;
    @BindView(R.id.tv_success) TextView tvSuccess;
    @BindView(R.id.btn_update) Button btnUpdate;
    @BindView(R.id.iv_download_dot) ImageView ivDownloadDot;
    @BindView(R.id.iv_restart_dot) ImageView ivRestartDot;
    @BindView(R.id.iv_success_dot) ImageView ivSuccessDot;
    @BindView(R.id.iv_restart_status) ImageView ivRestartStatus;
    @BindView(R.id.iv_success_status) ImageView ivSuccessStatus;
    @BindView(R.id.img_update_title) ImageView imgUpdateTitle;
    @BindView(R.id.dot_1) View dot1;
    @BindView(R.id.dot_2) View dot2;
    @BindView(R.id.dot_3) View dot3;

    private final Activity activity;

    /**
     * The main-looper handler receives both UPDATE_PROGRESS and DEVICERESTART messages from
     * UpdateUtil, and changes views only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UpdateUtil.UPDATE_PROGRESS) {
                // arg2 == -1 marks a failed download; the button is shown and enabled again so
                // onViewClicked can retry.
                if (msg.arg2 == -1) {
                    tvTip.setText(R.string.update_fail);
                    btnUpdate.setEnabled(true);
                    btnUpdate.setVisibility(View.VISIBLE);
                } else if (msg.arg1 == 0) {
                    // Download finished: the device restarts to install.
                    pbDownload.setProgress(100);
                    // Marks the download stage done and the restart stage as the current one.
                    ivDownloadStatus.setSelected(true);
                    ivRestartDot.setSelected(true);
                    // Starts the device restart, which reports through this handler with
                    // DEVICERESTART.
                    UpdateUtil.restartH100(activity, handler);
                } else {
                    // arg2 is the percentage; CircleProgressView clamps it to 0..100.
                    pbDownload.setProgress(msg.arg2);
                    if (msg.obj != null) tvDownload.setText(msg.obj.toString());
                }
            } else if (msg.what == UpdateUtil.DEVICERESTART) {
                // arg1 0 means the restart succeeded: the restart and success stages are marked
                // and the tip reads as finished.
                if (msg.arg1 == 0) {
                    ivRestartStatus.setSelected(true);
                    ivSuccessDot.setSelected(true);
                    ivSuccessStatus.setSelected(true);
                    tvTip.setText(R.string.update_success);
                    // The dialog was made non-cancelable in the constructor; only this success
                    // path lets the user close it.
                    setCancelable(true);
                } else {
                    // A failed restart leaves the earlier stage markers as they are and offers the
                    // button again, which restarts from the download.
                    tvTip.setText(R.string.update_fail);
                    btnUpdate.setEnabled(true);
                    btnUpdate.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public H100ForceUpdateDialog(Activity activity) {
        this(activity, null);
    }

    /**
     * A null updateBean leaves the version and notes as the layout's defaults.
     */
    public H100ForceUpdateDialog(Activity activity, HSDeviceUpdateBean updateBean) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_h100_force_update);
        // Must come after setContentView, since binding looks the views up in the content already
        // set.
        ButterKnife.bind(this);
        setCancelable(false);
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device != null) {
            tvDeviceName.setText(device.getDeviceName());
        }
        if (updateBean != null) {
            tvVersionNum.setText(updateBean.getVersion());
            // Mainland China users get the Chinese notes and others the English ones; a null text
            // keeps the layout's default.
            String desc = RegionUtil.isChineseMainLand() ? updateBean.getDesc_cn() : updateBean.getDesc_en();
            if (desc != null) tvUpdateContent.setText(desc);
        }
    }

    @OnClick(R.id.btn_update)
    public void onViewClicked() {
        // Disabled while the update runs; the handler re-enables it only on failure.
        btnUpdate.setEnabled(false);
        ivDownloadDot.setSelected(true);
        UpdateUtil.startH100Update(activity, handler);
    }

    @Override
    public void dismiss() {
        // Drops messages and callbacks still queued, so a late result does not touch this dialog's
        // views after it closes.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }
}
