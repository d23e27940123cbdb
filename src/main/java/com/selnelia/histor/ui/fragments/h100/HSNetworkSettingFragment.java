/*
 * Shows how the device's wired port gets its address, and the address itself, both read from the
 * device over HTTP, and opens the wired network configuration screen on tap. The read runs in each
 * onResume, so coming back from the configuration screen shows the values saved there. The two
 * text views are kept as fields because the response callback fills them after onCreateView has
 * returned.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSWiredNetworkConfigActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Network configuration page of HSSettingBaseActivity: shows how the device's wired port gets
 * its address (1.1/config:get_eth_info) and opens the wired network settings.
 */
public class HSNetworkSettingFragment extends Fragment {

    private TextView tvMethod;
    private TextView tvIp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_setting, container, false);
        tvMethod = (TextView) rootView.findViewById(R.id.tv_method);
        tvIp = (TextView) rootView.findViewById(R.id.tv_ip);
        RelativeLayout rlWired = (RelativeLayout) rootView.findViewById(R.id.rl_wired);
        // Only starts the configuration screen; the values on this page are refreshed by the
        // onResume that follows its return.
        rlWired.setOnClickListener(v -> startActivity(new Intent(getActivity(), HSWiredNetworkConfigActivity.class)));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HSNetworkSettingFragment");
        // Runs on every resume rather than once in onCreateView, so changes made on the wired
        // screen appear when this page shows again.
        getEthInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HSNetworkSettingFragment");
    }

    private void getEthInfo() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a saved gateway no request is sent, and both text views keep their layout text.
        if (ToolUtils.isEmpty(gateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_eth_info");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The reply can arrive after the fragment has left its activity; updating views or
                // reporting a failure is skipped then.
                if (getActivity() == null) return;
                // method 0 is static, 1 DHCP (as HSWiredNetworkConfigActivity reads it)
                tvMethod.setText(response.optInt("method") == 1 ? R.string.dhcp : R.string.static_ip);
                // optString gives an empty string when "ip" is missing, so the field is cleared
                // rather than left showing an old value.
                tvIp.setText(response.optString("ip"));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (getActivity() == null) return;
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }
}
