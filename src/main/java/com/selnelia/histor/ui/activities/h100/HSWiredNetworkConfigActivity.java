/*
 * Reads and changes the device's wired network settings through its REST config endpoint at the
 * saved HTTP gateway. On start it fetches the current settings with get_eth_info, then either
 * fills editable static fields (method 0) or shows read-only DHCP values. Choosing DHCP asks for
 * confirmation and posts method 1 at once. Static settings are posted with method 0 when the
 * top-bar confirm button is pressed and the dialog is confirmed. isClick tracks whether that
 * button may send and is kept in step by the text watcher and the request callbacks.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSWiredNetworkConfigActivity extends BaseActivity {
    private RadioGroup rgMessage;
    private LinearLayout llDHCP;
    private LinearLayout llStaticNetwork;
    private RadioButton rbDHCP;
    private RadioButton rbStaticNetwork;

    private View rlDNS2;
    private View line;

    private TextView tvIP;
    private TextView tvMask;
    private TextView tvGetway;
    private TextView tvDNS;
    private TextView tvDNS1;
    private TextView tvDNS2;

    private EditText etIP;
    private EditText etSubnetMask;
    private EditText etGetway;
    private EditText etDNS1;
    private EditText etDNS2;

    /**
     * Read once in onCreate and sent as access_token in every request from this screen.
     */
    private String h100Token;
    private String mIP;
    private String mSubnetMask;
    private String mGetway;
    private String mDNS1 = "";
    private String mDNS2 = "";

    /**
     * True only while confirm may send; onTopBarClickRight ignores presses while it is false.
     */
    private boolean isClick = false;

    /**
     * When this is empty, getInfo, setInfo and setDHCP all return without sending anything.
     */
    private String saveGateway;

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // DNS2 is optional. It is watched so that its edits re-run this check, but only IP,
            // mask, gateway and DNS1 must be non-empty. For example, with everything filled except
            // DNS1, confirm turns grey and is disabled.
            if (!ToolUtils.isEmpty(etIP.getText().toString()) && !ToolUtils.isEmpty(etSubnetMask.getText().toString())
                    && !ToolUtils.isEmpty(etGetway.getText().toString()) && !ToolUtils.isEmpty(etDNS1.getText().toString())){
                setRightEnabled(true);
                isClick = true;
                setRightBtnColor(R.color.white);
            }else {
                isClick = false;
                setRightBtnColor(R.color.grey_999999);
                setRightEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_network_config);
        initBaseActivity();
        // Confirm starts disabled until the required fields are filled, either by typing or by the
        // loaded settings.
        setRightBtnColor(R.color.grey_999999);
        setRightEnabled(false);
        setCenterTitle(getString(R.string.wired_network_config));
        h100Token = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        rgMessage = (RadioGroup) findView(R.id.rgMessage);

        llDHCP = (LinearLayout) findView(R.id.llDHCP);
        llStaticNetwork = (LinearLayout) findView(R.id.llStaticNetwork);

        rbDHCP = (RadioButton) findView(R.id.rbDHCP);
        rbStaticNetwork = (RadioButton) findView(R.id.rbStaticNetwork);
        rlDNS2 = findView(R.id.rlDNS2);
        line = findView(R.id.line);

        tvIP = (TextView) findView(R.id.tvIP);
        tvMask = (TextView) findView(R.id.tvMask);
        tvGetway = (TextView) findView(R.id.tvGetway);
        tvDNS = (TextView) findView(R.id.tvDNS);
        tvDNS1 = (TextView) findView(R.id.tvDNS1);
        tvDNS2 = (TextView) findView(R.id.tvDNS2);


        etIP = (EditText) findView(R.id.etIP);
        etSubnetMask = (EditText) findView(R.id.etSubnetMask);
        etGetway = (EditText) findView(R.id.etGetway);
        etDNS1 = (EditText) findView(R.id.etDNS1);
        etDNS2 = (EditText) findView(R.id.etDNS2);

        // The setText calls in getInfo's static branch also pass through this watcher, so loaded
        // settings enable confirm without any typing.
        etIP.addTextChangedListener(mTextWatcher);
        etSubnetMask.addTextChangedListener(mTextWatcher);
        etGetway.addTextChangedListener(mTextWatcher);
        etDNS1.addTextChangedListener(mTextWatcher);
        etDNS2.addTextChangedListener(mTextWatcher);

        // Set before getInfo, so the static setChecked call in its response also reaches this
        // listener.
        rgMessage.setOnCheckedChangeListener(checkedChangeListener);
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected  void  onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rbDHCP:
                    // Confirms that rbDHCP is now the selected button before asking the user to
                    // switch.
                    if (rbDHCP.isChecked()) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(HSWiredNetworkConfigActivity.this);
                        builder.setMessage(getString(R.string.change_wired_config))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The layout switches to DHCP before the request is sent;
                                        // the response then decides whether the screen closes.
                                        llDHCP.setVisibility(View.VISIBLE);
                                        llStaticNetwork.setVisibility(View.GONE);
                                        setRightBtn(0, 0);
                                        setDHCP();
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Checking rbStaticNetwork fires this listener again with
                                        // its id, which restores the static layout and the confirm
                                        // button.
                                        rbDHCP.setChecked(false);
                                        rbStaticNetwork.setChecked(true);
                                        dialogInterface.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        // Skips showing the dialog when the activity is already finishing.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                    break;
                //静态网络选择
                case R.id.rbStaticNetwork:
                    llDHCP.setVisibility(View.GONE);
                    llStaticNetwork.setVisibility(View.VISIBLE);
                    setRightBtn(0, R.string.confirm);
                    break;
                default:
                    break;
            }
        }
    };

    private void setInfo() {

        // Field values are captured when the request is built, so typing afterwards does not
        // change the request in flight.
        mIP = etIP.getText().toString();
        mSubnetMask = etSubnetMask.getText().toString();
        mGetway = etGetway.getText().toString();
        mDNS1 = etDNS1.getText().toString();
        mDNS2 = etDNS2.getText().toString();

        if (!ToolUtils.isEmpty(saveGateway)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100Token);
            params.put("action", "set_eth_info");
            params.put("ip", mIP);
            params.put("mask", mSubnetMask);
            params.put("gw", mGetway);
            params.put("dns1", mDNS1);
            params.put("dns2", mDNS2);
            // "0" selects static addressing, the same value getInfo reads back as static; setDHCP
            // sends "1".
            params.put("method", "0");
            Gson gson = new Gson();
            String toJson = gson.toJson(params);// 将参数转为json
            HSH100OKHttp.getInstance().post(this, saveGateway + "/rest/1.1/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        // Code 0 is the only result that closes the screen. -2039 and -1 show a
                        // message, and any other code shows nothing; in those cases confirm stays
                        // disabled until a field is edited.
                        if (code == 0) {
                            EventBus.getDefault().post("h100_offline");
                            Toast.makeText(HSWiredNetworkConfigActivity.this,
                                    getString(R.string.request_success), Toast.LENGTH_SHORT).show();
                            isClick = true;
                            setRightEnabled(true);
                            setRightBtnColor(R.color.white);
                            finish();
                        } else if (code == -2039) {
                            Toast.makeText(HSWiredNetworkConfigActivity.this,
                                    getString(R.string.input_format_error), Toast.LENGTH_SHORT).show();
                        } else if (code == -1) {
                            Toast.makeText(HSWiredNetworkConfigActivity.this,
                                    getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            // After -1, the form is reloaded from the device so the fields show
                            // its current settings again.
                            getInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A transport failure re-enables confirm so the user can resend the same
                    // values.
                    isClick = true;
                    setRightEnabled(true);
                    setRightBtnColor(R.color.white);
                    HSH100Util.responseFailureProc(HSWiredNetworkConfigActivity.this, statusCode);
                }
            });
        }
    }

    private void getInfo() {

        if (!ToolUtils.isEmpty(saveGateway)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100Token);
            params.put("action", "get_eth_info");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/config",params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // getString throws JSONException when a key is missing; that is caught
                        // below and leaves the screen as it was.
                        String ip = response.getString("ip");
                        String mask = response.getString("mask");
                        String gw = response.getString("gw");
                        String dns1 = response.getString("dns1");
                        String dns2 = response.getString("dns2");
                        int method = response.getInt("method");
                        // Only method 0 counts as static; any other value is shown as DHCP.
                        if (method == 0) {
                            llDHCP.setVisibility(View.GONE);
                            llStaticNetwork.setVisibility(View.VISIBLE);
                            rbStaticNetwork.setChecked(true);
                            etIP.setText(ip);
                            etSubnetMask.setText(mask);
                            etGetway.setText(gw);
                            etDNS1.setText(dns1);
                            etDNS2.setText(dns2);
                        } else {
                            llDHCP.setVisibility(View.VISIBLE);
                            llStaticNetwork.setVisibility(View.GONE);
                            // The listener is detached while rbDHCP is checked, so that loading
                            // DHCP settings does not open the confirm dialog and resend method 1.
                            // It is attached again immediately after.
                            rgMessage.setOnCheckedChangeListener(null);
                            rbDHCP.setChecked(true);
                            rgMessage.setOnCheckedChangeListener(checkedChangeListener);
                            setRightBtn(0, 0);
                            // With no second DNS, its row and divider are hidden and the first DNS
                            // gets the plain dns label instead of dns1.
                            rlDNS2.setVisibility(ToolUtils.isEmpty(dns2) ? View.GONE : View.VISIBLE);
                            line.setVisibility(ToolUtils.isEmpty(dns2) ? View.GONE : View.VISIBLE);
                            tvDNS.setText(ToolUtils.isEmpty(dns2) ? getString(R.string.dns) : getString(R.string.dns1));
                            tvDNS2.setText(dns2);

                            tvIP.setText(ip);
                            tvMask.setText(mask);
                            tvGetway.setText(gw);
                            tvDNS1.setText(dns1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    HSH100Util.responseFailureProc(HSWiredNetworkConfigActivity.this, statusCode);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If any view has focus, the touch closes the keyboard and is consumed; only touches made
        // with nothing focused reach the default handling.
        if (getCurrentFocus() != null) {
            ToolUtils.closeKeyboard(this);
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Posts method 1 with every address field empty; the values shown afterwards come from the
     * device, not from this form.
     */
    private void setDHCP() {
        if (!ToolUtils.isEmpty(saveGateway)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100Token);
            params.put("action", "set_eth_info");
            params.put("ip", "");
            params.put("mask", "");
            params.put("gw", "");
            params.put("dns1", "");
            params.put("dns2", "");
            params.put("method", "1");
            Gson gson = new Gson();
            String toJson = gson.toJson(params);// 将参数转为json
            HSH100OKHttp.getInstance().post(HSWiredNetworkConfigActivity.this, saveGateway + "/rest/1.1/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        // Result codes are handled as in setInfo: only 0 closes the screen, and -1
                        // reloads the settings.
                        if (code == 0) {
                            Toast.makeText(HSWiredNetworkConfigActivity.this,
                                    getString(R.string.request_success), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("h100_offline");
                            finish();
                        } else if (code == -2039) {
                            Toast.makeText(HSWiredNetworkConfigActivity.this,
                                    getString(R.string.input_format_error), Toast.LENGTH_SHORT).show();
                        } else if (code == -1) {
                            Toast.makeText(HSWiredNetworkConfigActivity.this,
                                    getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            getInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On failure the radio and layout stay on DHCP and nothing is reloaded; only
                    // the confirm button is re-enabled.
                    isClick = true;
                    setRightEnabled(true);
                    setRightBtnColor(R.color.white);
                    HSH100Util.responseFailureProc(HSWiredNetworkConfigActivity.this, statusCode);
                }
            });
        }
    }


    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Presses are ignored while isClick is false, so confirm cannot resend while a request is
        // still outstanding.
        if (isClick) {
            DialogUtil.confirmMessage(this, 0, R.string.change_wired_config, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Disabling before setInfo blocks a second submit until a response or a field
                    // edit re-enables the button.
                    isClick = false;
                    setRightEnabled(false);
                    setRightBtnColor(R.color.grey_999999);
                    setInfo();
                    dialog.dismiss();
                }
            });

        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }
}
