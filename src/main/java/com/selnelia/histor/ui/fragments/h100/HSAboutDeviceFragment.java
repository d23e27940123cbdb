/*
 * Shows the connected device's product model, serial number and firmware version, fetched from the
 * device's REST config endpoint each time the view is created. The root view is inflated once and
 * then reused when the view is recreated, so onCreateView detaches it from any old parent first.
 * onViewCreated looks up the widgets before calling initData, whose callback writes to them. On
 * success, the firmware version and version code are also written back to the stored
 * current-device record, and a non-empty rcode is saved to preferences. Failures go to HSH100Util
 * with the status code.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSAboutDeviceFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Cached across onCreateView calls, so the inflated layout and its widgets survive view
     * recreation.
     */
    private View rootView;
    private TextView tvProductName, tvSerialNumber, tvFirmwareVersion,tvMemory, tvWlanIP, tvAddress;
    private ImageView ivH100;
    private RelativeLayout rlMemory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about_decvice, container, false);
        }

        // A cached view still attached to a previous container would throw when the framework adds
        // it again, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups go through the cached rootView, which is the same view onCreateView returned.
        tvProductName = (TextView) rootView.findViewById(R.id.tvProductName);
        tvSerialNumber = (TextView) rootView.findViewById(R.id.tvSerialNumber);
        tvFirmwareVersion = (TextView) rootView.findViewById(R.id.tvFirmwareVersion);
        tvMemory = (TextView) rootView.findViewById(R.id.tvMemorySize);
        tvWlanIP = (TextView) rootView.findViewById(R.id.tvWlanIP);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);

        ivH100 = (ImageView) rootView.findViewById(R.id.iv_h100);
        rlMemory = (RelativeLayout) rootView.findViewById(R.id.rl_memory);

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutDeviceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutDeviceFragment");
    }

    private void initData() {
        // Set before the gateway check, so the image shows even when no request is made.
        ivH100.setImageResource(R.mipmap.pc_update);
        String h100Token = ToolUtils.getH100Token();

        // Without a saved HTTP gateway, no request is sent and the text views keep whatever the
        // layout gave them.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateWay))
            return;

        // Sent as query parameters to gateway + "/rest/1.0/config": the token and an action asking
        // for system info.
        Map<String, String> paramList = new HashMap<>();
        paramList.put("access_token", h100Token);
        paramList.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(saveGateWay + "/rest/1.0/config", paramList, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e(TAG, "onSuccess: " + response.toString());
                // All four getString calls come before any view update, so if any of these keys is
                // missing the JSONException skips every update below.
                try {
                    String productModel = response.getString("product_model");
                    String serialNumber = response.getString("serial_number");
                    String rcode = response.getString("rcode");
                    String firmwareVersion = response.getString("version");
                    String version_code = null;
                    // version_code is optional; when absent it stays null, and that null is still
                    // stored on the device record.
                    if (response.has("version_code")) version_code = response.getString("version_code");
                    tvProductName.setText(productModel);
                    tvSerialNumber.setText(serialNumber);
                    tvFirmwareVersion.setText(firmwareVersion);

                    // Updates only the record stored under the current serial number, and only
                    // when one exists.
                    HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (device != null) {
                        device.setFirmwareVersion(firmwareVersion);
                        device.setVersionCode(version_code);
                        HSDeviceInfo.updateDevice(device);
                    }
                    // An empty rcode leaves the previously saved value in place.
                    if (!TextUtils.isEmpty(rcode)) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100rn", rcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                Log.e("cym onFailure: ", statusCode + " " + responseString);
                // Passes the status code and the activity to the shared failure handler.
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }
}
