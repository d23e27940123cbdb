/*
 * A dialog that starts a firmware update on the current device and follows its progress through a
 * main-thread handler. A tap starts UpdateUtil.startH100Update. Progress messages update the tip,
 * and a finished download starts restartH100. A restart result ends in success, where the button
 * closes the dialog, or in failure, where it retries.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.UpdateUtil;

/**
 * The developer screen's update to a beta firmware version: shows the version, and its button
 * downloads the firmware to the device and restarts it, showing the progress.
 */
public class H100BetaForceUpdateDialog extends Dialog {

    private final Context mContext;
    private final TextView tvTip;
    private final Button btnUpdate;
    /**
     * Set after a successful restart; from then on the button dismisses the dialog and no longer
     * starts an update.
     */
    private boolean finished;

    /**
     * Bound to the main looper, so the update utility's messages touch the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // arg2 == -1 means failure, arg1 == 0 means the download is done, and otherwise arg2
            // is a percentage shown with any obj text; arg2 42 with a null obj shows "42%  ".
            if (msg.what == UpdateUtil.UPDATE_PROGRESS) {
                if (msg.arg2 == -1) {
                    fail();
                } else if (msg.arg1 == 0) {
                    tvTip.setText(R.string.update_restart_tip);
                    // The restart reports back through this same handler with DEVICERESTART.
                    UpdateUtil.restartH100(mContext, mHandler);
                } else {
                    tvTip.setText(msg.arg2 + "%  " + (msg.obj == null ? "" : msg.obj));
                }
            } else if (msg.what == UpdateUtil.DEVICERESTART) {
                // arg1 0 means the device came back up after restart; any other value is treated
                // as failure.
                if (msg.arg1 == 0) {
                    finished = true;
                    tvTip.setText(R.string.update_success);
                    btnUpdate.setText(R.string.finish);
                    btnUpdate.setEnabled(true);
                } else {
                    fail();
                }
            }
        }
    };

    public H100BetaForceUpdateDialog(Context context, String versionCode) {
        super(context, R.style.Dialog);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_beta, null);
        setContentView(view);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version_num);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        btnUpdate = (Button) view.findViewById(R.id.btn_update);
        tvVersion.setText(versionCode);
        // Only outside taps are blocked; setCancelable is not called, so back can still close the
        // dialog during an update.
        setCanceledOnTouchOutside(false);
        btnUpdate.setOnClickListener(v -> {
            if (finished) {
                dismiss();
                return;
            }
            // Disabled while the update runs so a second tap cannot start another; only fail() or
            // success turn it back on.
            btnUpdate.setEnabled(false);
            tvTip.setText(R.string.start_background_update);
            // Global update flags are set before the update starts, so other code sees an update
            // in progress from the first message on.
            HSApplication.isH100DoingUpdate = true;
            HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
            UpdateUtil.startH100Update(mContext, mHandler);
        });
    }

    /**
     * Clears isH100DoingUpdate and offers a retry; since finished stays false, the next tap runs
     * the full update again.
     */
    private void fail() {
        HSApplication.isH100DoingUpdate = false;
        tvTip.setText(R.string.update_fail);
        btnUpdate.setText(R.string.retry);
        btnUpdate.setEnabled(true);
    }
}
