/*
 * Runs a firmware update for the device named by HSSettingBaseActivity.mDevice, where "W100"
 * selects the W100 calls and any other value selects the H100 calls. startUpdate passes the
 * main-thread handler to UpdateUtil, which reports download progress and then the restart result
 * as messages. The handler moves the page from progress to restarting to success or failure. A
 * failure shows the retry button, which runs startUpdate again.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.utils.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Manual firmware update page of HSSettingBaseActivity for the device named in its "device"
 * extra ("W100" or "H100"): downloads the new firmware on the device (1.1/config:dl_new_firmver,
 * streamed progress) and then restarts it to install.
 */
public class HSManualUpdateFragment extends Fragment {

    private ProgressBar pbUpdate;
    private TextView tvProgress;
    private TextView tvTip;
    private Button btnRetry;

    /**
     * Bound to the main looper so the views are touched on the UI thread; messages that arrive
     * after the activity is gone are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == UpdateUtil.UPDATE_PROGRESS) {
                // The failure mark arg2 == -1 is checked first, so it wins even when arg1 is 0.
                if (msg.arg2 == -1) {
                    showFail();
                } else if (msg.arg1 == 0) {
                    pbUpdate.setProgress(100);
                    tvTip.setText(R.string.device_restarting);
                    if (isW100()) {
                        UpdateUtil.restartW100(getActivity(), handler);
                    } else {
                        UpdateUtil.restartH100(getActivity(), handler);
                    }
                } else {
                    // Otherwise arg2 goes straight to the bar, so arg2 45 sets progress 45, and
                    // obj is shown as text when present.
                    pbUpdate.setProgress(msg.arg2);
                    if (msg.obj != null) tvProgress.setText(msg.obj.toString());
                }
            } else if (msg.what == UpdateUtil.DEVICERESTART) {
                if (msg.arg1 == 0) {
                    tvTip.setText(R.string.update_success);
                } else {
                    showFail();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manual_update, container, false);
        pbUpdate = (ProgressBar) rootView.findViewById(R.id.pb_update);
        tvProgress = (TextView) rootView.findViewById(R.id.tv_progress);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        btnRetry = (Button) rootView.findViewById(R.id.btn_retry);
        // Retry runs the same path as the first attempt, which starts as soon as the view is
        // created.
        btnRetry.setOnClickListener(v -> startUpdate());
        startUpdate();
        return rootView;
    }

    private boolean isW100() {
        return "W100".equals(HSSettingBaseActivity.mDevice);
    }

    private void startUpdate() {
        btnRetry.setVisibility(View.GONE);
        pbUpdate.setProgress(0);
        tvTip.setText(R.string.updating);
        if (isW100()) {
            UpdateUtil.startW100Update(getActivity(), handler);
        } else {
            UpdateUtil.startH100Update(getActivity(), handler);
        }
    }

    private void showFail() {
        // Both update flags are cleared, whatever the device type.
        HSApplication.isW100Update = false;
        HSApplication.isH100Update = false;
        tvTip.setText(R.string.update_fail);
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HSManualUpdateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HSManualUpdateFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The long connection is stopped and queued messages are removed, so no progress reaches a
        // destroyed view.
        UpdateUtil.stopLongConnect();
        handler.removeCallbacksAndMessages(null);
    }
}
