/*
 * Sends the restart request as soon as the page's view is first created, shows progress text, and
 * waits for the result on a main-thread handler. On success it marks the application as restarting
 * and replaces the whole task with the home screen. On failure it shows a retry button that sends
 * the request again. Pending handler messages are dropped with the view, so a late result cannot
 * touch destroyed views.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.utils.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Restart page of HSSettingBaseActivity. The user confirmed the restart before this page opened,
 * so it sends 1.1/config:set_power&power_mode=1 at once; on success the home screen shows the
 * restart progress (restartingType 1).
 */
public class HSRestartDeviceFragment extends Fragment {

    private TextView tvTip;
    private Button btnRetry;
    /**
     * Keeps a second restart from being sent when onCreateView runs again on the same fragment
     * instance.
     */
    private boolean restartSent;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Ignores unrelated messages and results that arrive after the fragment has left its
            // activity.
            if (msg.what != UpdateUtil.DEVICERESTART || getActivity() == null) {
                return;
            }
            if (msg.arg1 == 0) {
                tvTip.setText(R.string.device_restarting);
                // Set before the home screen starts so that screen finds the restart state when it
                // opens.
                HSApplication.restartingType = 1;
                Activity activity = getActivity();
                // NEW_TASK with CLEAR_TASK finishes every activity in the task and leaves the home
                // screen as the only one, so Back cannot return to settings.
                activity.startActivity(new Intent(activity, MainActivitySecondVer.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                tvTip.setText(R.string.restart_device_fail);
                btnRetry.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restart_device, container, false);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        btnRetry = (Button) rootView.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(v -> restart());
        // A non-null saved state means the fragment was recreated, for example after rotation, and
        // the restart was already sent.
        if (savedInstanceState == null && !restartSent) {
            restartSent = true;
            restart();
        }
        return rootView;
    }

    private void restart() {
        btnRetry.setVisibility(View.GONE);
        tvTip.setText(R.string.restart_device);
        UpdateUtil.restartH100(getActivity(), handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HSRestartDeviceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HSRestartDeviceFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }
}
