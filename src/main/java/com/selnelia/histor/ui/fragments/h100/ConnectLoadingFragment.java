/*
 * Runs the device search step of the login flow. When the view is created, it starts a local SADP
 * search for the stored device and arms a 3-second timeout message on the shared handler. Every
 * outcome arrives as a message in handlerMessage. That method switches the hosting
 * HSLoginV3Activity to the password page on success, or to the not-connected page on failure. If
 * the timeout arrives before a SADP success, SADP is stopped and ZenvivioConnect is tried instead.
 * onDestroyView stops SADP and drops any queued messages, including a pending timeout.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;

/**
 * 在该页面做sadp连接
 */

public class ConnectLoadingFragment extends Fragment implements HandlerUtils.OnReceiveMessageListener {
    
    /**
     * The single handler given to SadpConnect and ZenvivioConnect and used for the timeout, so all
     * results and the timeout are delivered to handlerMessage on this fragment.
     */
    private HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);
    /**
     * Set on SADP success so that a timeout arriving afterwards does not stop SADP or start a
     * second connection.
     */
    private boolean isSadpSearched;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connect_loading, container, false);
        startLoading();
        startSadpConnect();
        return rootView;
    }

    private void startLoading() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here matches the one in onPause, so the time between resume and
        // pause is counted as one visit.
        MobclickAgent.onPageStart("ConnectLoadingFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ConnectLoadingFragment");
    }

    /**
     * 进行sadp连接
     */
    private void startSadpConnect() {
        // With no stored serial number, neither the search nor the timeout starts, no message ever
        // arrives, and the loading view stays as it is.
        String uuid = (String) SharedPreferencesUtil.getH100Param(getActivity(), "h100SerialNum", "");
        if (!TextUtils.isEmpty(uuid)) {
            SadpConnect.getInstance().searchDeviceBySadp(getActivity(), handler);
            // falls back to the remote connection if SADP finds nothing within 3 seconds
            handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, 3000);
        }
    }


    /**
     * 开始TUTK连接
     */
    private void startTutkConnect() {
        // Reads a different key from startSadpConnect; if it is empty, no connection starts, no
        // message arrives, and the page does not change.
        String uUid = (String) SharedPreferencesUtil.getH100Param(getActivity(), "h100UUid", "");
        if (!TextUtils.isEmpty(uUid)) {
            ZenvivioConnect.getInstance().startConnect(handler);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case FileConstants.SADP_SEARCH_SUCCESS:
                isSadpSearched = true;
                ((HSLoginV3Activity) getActivity()).changeFragment(HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                break;

            // Both failure codes lead to the same not-connected page.
            case FileConstants.ZENVIVIO_SEARCH_FAIL:
            case FileConstants.TUTK_SEARCH_FAIL:
                ((HSLoginV3Activity) getActivity()).changeFragment(HSLoginV3Activity.ShareState.NOT_CONNECT);
                break;

            case FileConstants.ZENVIVIO_SEARCH_SUCCESS:
            case FileConstants.TUTK_SEARCH_SUCCESS:
                ((HSLoginV3Activity) getActivity()).changeFragment(HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                break;
            // The 3-second timeout posted in startSadpConnect. SADP is stopped before the fallback
            // so the local search does not keep running alongside it.
            case FileConstants.SADP_SEARCH_FAIL:
                if (!isSadpSearched) {
                    isSadpSearched = false;
                    SadpConnect.getInstance().stopSadp();
                    startTutkConnect();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SadpConnect.getInstance().stopSadp();
        // Passing null removes every callback and message on this handler, so the delayed timeout
        // cannot start a connection after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
