/*
 * Reads whether the device's LAN file sharing is on, shows the result in a switch, and sends the
 * new mode when the user flips the switch. The switch listener is attached only by showState or by
 * a failed read, so the initial read cannot trigger a write. showState detaches the listener
 * around each programmatic change. A write that is rejected or fails puts the switch back to its
 * previous position. The share address is derived once from the saved gateway and is shown only
 * while sharing is on.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * LAN share (Samba) page of HSSettingBaseActivity: reads the file-service state
 * (1.1/config:get_samba, "samba_status") and switches it (set_samba&samba_mode=0|1); shows the
 * address computers on the LAN open.
 */
public class HSSambaFragment extends Fragment {

    private static final String TAG = "HSSambaFragment";
    private CompoundButton swSamba;
    private TextView tvAddress;
    /**
     * The saved HTTP gateway, read once per view; when it is empty, both the read and any write
     * are skipped.
     */
    private String gateway;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_samba, container, false);
        swSamba = (CompoundButton) rootView.findViewById(R.id.sw_samba);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!ToolUtils.isEmpty(gateway)) {
            tvAddress.setText("\\\\" + Uri.parse(gateway).getHost());
        }
        getSamba();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private final CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> setSamba(isChecked);

    /**
     * The listener is detached before setChecked so that showing a state taken from a response
     * does not send it back to the device as a new write.
     */
    private void showState(boolean on) {
        swSamba.setOnCheckedChangeListener(null);
        swSamba.setChecked(on);
        swSamba.setOnCheckedChangeListener(checkedListener);
        tvAddress.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void getSamba() {
        if (ToolUtils.isEmpty(gateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_samba");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
                if (getActivity() == null) return;
                // A missing samba_status reads as 0, which shows sharing as off.
                showState(response.optInt("samba_status") == 1);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (getActivity() == null) return;
                // The listener is attached even though the state is unknown, so the user can still
                // switch sharing.
                swSamba.setOnCheckedChangeListener(checkedListener);
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    private void setSamba(final boolean on) {
        if (ToolUtils.isEmpty(gateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "set_samba");
        params.put("samba_mode", on ? "1" : "0");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (getActivity() == null) return;
                // Only code 0 keeps the new position; any other code, or no code at all (read as
                // -1), flips the switch back to !on.
                showState(response.optInt("code", -1) == 0 ? on : !on);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (getActivity() == null) return;
                showState(!on);
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }
}
