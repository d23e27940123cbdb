/*
 * Renames the current device. The edit field is prefilled with the cached name, and the finish
 * button is enabled only after an edit leaves non-blank text. On finish, the trimmed name is
 * checked with DeviceNameUtils against NAME_REGEX, and then set_dev_name is sent to the saved
 * gateway. A reply code of 0 writes the new name into both HSDeviceInfo and HSDeviceManager before
 * closing.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DeviceNameUtils;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Renames the current device (hardware page): sends 1.1/login:set_dev_name, the counterpart of
 * get_dev_name, and keeps the new name in the device list.
 */
public class HSModifyDeviceNameActivity extends BaseActivity {

    /**
     * One or more characters from the CJK range U+4E00 to U+9FA5, ASCII letters, digits,
     * underscore or hyphen. The same pattern goes to the input filter and to the final check.
     */
    private static final String NAME_REGEX = "^[\\u4E00-\\u9FA5A-Za-z0-9_-]+$";

    private EditText nameEdit;
    private TextView tvTip;
    private RelativeLayout mLoadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_name);
        initBaseActivity();
        setCenterTitle(R.string.modify_device_name);
        setLeftBtn(0, R.string.cancel);
        setRightBtn(0, R.string.finish);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        mLoadLayout = (RelativeLayout) findViewById(R.id.rl_item_loading);
        tvTip.setVisibility(View.GONE);
        nameEdit.setFilters(new InputFilter[]{DeviceNameUtils.getEditInputFilter(NAME_REGEX)});
        nameEdit.setSingleLine();
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device != null && device.getDeviceName() != null) {
            nameEdit.setText(device.getDeviceName());
            // Puts the caret after the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // The watcher is added after setText, so the prefilled name alone never enables the
        // button; an edit is needed.
        setRightEnabled(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a validation tip left from an earlier attempt.
                tvTip.setVisibility(View.GONE);
                // Text that is only spaces trims to empty and keeps the button disabled.
                setRightEnabled(s.toString().trim().length() > 0);
            }
        });
        ToolUtils.showSoftInputFromWindow(this, nameEdit);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // The trimmed text is both the value checked and the value sent, so leading and trailing
        // spaces never reach the device.
        final String name = nameEdit.getText().toString().trim();
        // An empty name, an over-long name and disallowed characters each show their own tip and
        // stop. Any other result falls through to the request.
        switch (DeviceNameUtils.checkDeviceName(name, NAME_REGEX)) {
            case NAME_NULL:
                showTip(R.string.name_tip_null);
                return;
            case NAME_LARGE:
                showTip(R.string.name_tip_large);
                return;
            case NAME_SPECAIL:
                showTip(R.string.name_tip_speacil);
                return;
            default:
                break;
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(gateway)) {
            ToastUtil.showShortToast(R.string.device_offline);
            return;
        }
        // The loading overlay and the disabled button keep a second tap from sending another
        // request while one is in flight.
        mLoadLayout.setVisibility(View.VISIBLE);
        setRightEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "set_dev_name");
        params.put("dev_name", name);
        HSH100OKHttp.getInstance().get(this, gateway + "/rest/1.1/login", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                mLoadLayout.setVisibility(View.GONE);
                // A missing code reads as -1 and takes the failure branch.
                if (response.optInt("code", -1) == 0) {
                    HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
                    if (device != null) {
                        // Both cached copies are updated, so other screens can show the new name
                        // without querying the device again.
                        device.setDeviceName(name);
                        HSDeviceInfo.updateDevice(device);
                        HSDeviceManager.getInstance().updateDeviceName(device);
                    }
                    ToastUtil.showShortToast(R.string.modify_success);
                    finish();
                } else {
                    // Re-enabling the button lets the user retry with the same text.
                    setRightEnabled(true);
                    ToastUtil.showShortToast(R.string.modify_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("HSModifyDeviceName", statusCode + " " + errorMsg);
                mLoadLayout.setVisibility(View.GONE);
                setRightEnabled(true);
                ToastUtil.showShortToast(R.string.modify_fail);
            }
        });
    }

    private void showTip(int resId) {
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(resId);
    }
}
