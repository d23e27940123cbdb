/*
 * Shows the device's wifi working modes and lets the user switch between them through the
 * gateway's "/rest/1.0/config" REST endpoint. The access token and gateway base URL come from
 * shared preferences, and the mode list and starting mode come from the launching intent. Creation
 * fetches the SSID currently being broadcast, and every resume re-reads the current mode and
 * redraws the list. Tapping "router" hands off to a separate activity with that SSID. Tapping any
 * other mode sends set_wifi_mode; a code of 0 moves the checkmark to that row and offers to open
 * the connect screen.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSModeData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row-click listener for the mode list and its own click listener for the
 * current-wifi row.
 */
public class HSModeSettingActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {


    private ListView mModeListView;
    private ModeListAdapter mModeListAdapter;
    /**
     * Starts as the intent extra and is replaced by the server value in loadCurrentMode; the
     * adapter compares it with each list entry to place the checkmark.
     */
    private String currentMode;
    /**
     * Backs the adapter directly; entries are raw mode identifiers, and only the exact string
     * "router" gets the router label.
     */
    private ArrayList<String> modeListStr;
    /**
     * Becomes true after the first successful set_wifi_mode and is never reset here, so from then
     * on the checkmark follows selectItem rather than currentMode.
     */
    private boolean isItemClick = false;
    /**
     * Base URL that "/rest/1.0/config" is appended to; an empty value makes loadCurrentWlan and
     * onItemClick do nothing.
     */
    private String saveGateway;
    private String serialNum;
    private String mac;
    private String w100AccessToken;
    private String password;
    private View currentWlan;
    private TextView tvCurrrentWifi;
    /**
     * Stays empty until get_current_wifi returns an ssid; it is forwarded to both the wifi-setting
     * and router screens.
     */
    private String currentWifiSsid = "";
    private View rlCurrentWifi;//当前发射wifi

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.work_pattern));
        // Every preference read falls back to an empty string when the key is missing.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this,"saveGateway","");
        password = SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = SharedPreferencesUtil.getParam(this, "serialNum", "");
        mac = SharedPreferencesUtil.getParam(this, "mac", "");
        Intent intent = getIntent();
        currentMode = intent.getStringExtra("currentMode");
        modeListStr = intent.getStringArrayListExtra("modeListStr");
        // Views must be looked up before initData starts the request, because its callback writes
        // to currentWlan and tvCurrrentWifi.
        initView();
        initData();
        // The adapter is attached here in onCreate, which runs before onResume, so it exists when
        // the loadCurrentMode callback notifies it.
        mModeListAdapter = new ModeListAdapter();
        mModeListView.setAdapter(mModeListAdapter);
        mModeListView.setOnItemClickListener(this);
        rlCurrentWifi.setOnClickListener(this);
    }

    private void initView() {
        mModeListView = (ListView) findViewById(R.id.mode_list);
        currentWlan = findViewById(R.id.current_wlan);
        rlCurrentWifi = findViewById(R.id.rl_current_wifi);
        tvCurrrentWifi = (TextView) findViewById(R.id.tv_current_wifi);
    }

    private void initData() {
        loadCurrentWlan();
    }

    //获得当前发射wifi
    private void loadCurrentWlan() {
        // With no saved gateway, no request is made and the current-wifi row is left as the layout
        // defines it.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map params = new HashMap();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_current_wifi");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A returned ssid reveals the current-wifi row and fills its label.
                    if (response.has("ssid")) {
                        try {
                            currentWifiSsid = (String) response.get("ssid");
                            currentWlan.setVisibility(View.VISIBLE);
                            tvCurrrentWifi.setText(currentWifiSsid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This check is independent of the ssid check, so a response carrying both
                    // fields updates the row and is also passed to the shared code handler.
                    if (response.has("code")){
                        try {
                            int code = (int) response.get("code");
                            HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so returning from the router or connect screens reflects the
        // device's current mode.
        loadCurrentMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void loadCurrentMode() {
        Map params = new HashMap();
        params.put("access_token", w100AccessToken);
        params.put("action","get_wifi_mode");
        // The response body is parsed into HSModeData; unlike the other calls, this request is
        // sent even when saveGateway is empty.
        HSOkHttp.getInstance().get(saveGateway+"/rest/1.0/config", params, new GsonResponseHandler<HSModeData>() {
            @Override
            public void onSuccess(int statusCode, HSModeData response) {
                Log.d("jwfgetmode", "onSuccess: "+response.getCurrent_mode()+"----"+response.getMode_list());
                // Only the current mode is taken; the mode_list in the response is logged, and the
                // list from the intent stays in use.
                currentMode = response.getCurrent_mode();
                mModeListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("jwfgetmode", "onFailure: "+error_msg.toString());
                // Failures are passed to the shared handler with both the HTTP status and the
                // message.
                HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,error_msg);
            }
        });
    }



    @Override
    protected int getContentView() {
        return R.layout.activity_mode_setting;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    class ModeListAdapter extends BaseAdapter {
        /**
         * -1 matches no row; it is consulted only once isItemClick is true.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return modeListStr.size();
        }

        @Override
        public Object getItem(int position) {
            return modeListStr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Recycles the row view when the list supplies one and inflates mode_list_item only
            // for new rows.
            if (convertView == null) {
                view = LayoutInflater.from(HSModeSettingActivity.this).inflate(R.layout.mode_list_item, null);
            } else {
                view = convertView;
            }
            TextView mMode = (TextView) view.findViewById(R.id.mode);
            TextView mModeTip = (TextView) view.findViewById(R.id.tv_tip);
            ImageView mChoiceBox = (ImageView) view.findViewById(R.id.choice_box);
            // For example, if the second row is set successfully, selectItem is 1 and isItemClick
            // is true, so only row 1 shows the box even if a later loadCurrentMode returns another
            // mode.
            if (!isItemClick){
                if (currentMode.equals(modeListStr.get(position))){
                    mChoiceBox.setVisibility(View.VISIBLE);
                }else {
                    mChoiceBox.setVisibility(View.GONE);
                }
            }
            if (isItemClick){
                if (selectItem == position){
                    mChoiceBox.setVisibility(View.VISIBLE);
                }else {
                    mChoiceBox.setVisibility(View.GONE);
                }
            }
            // Any entry other than "router" gets the point-to-point label and the direct-mode tip.
            mMode.setText(modeListStr.get(position).equals("router") ? getString(R.string.router_mode) : getString(R.string.point_to_point_mode));
            mModeTip.setText(modeListStr.get(position).equals("router") ? getString(R.string.w100_router_mode_tip):getString(R.string.w100_direct_mode_tip));
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_current_wifi://当前发射wifi
                Intent intent = new Intent(HSModeSettingActivity.this,HSWifiSettingActivity.class);
                // Always passes a non-null extra, sending an empty string when no SSID has loaded.
                if (currentWifiSsid != null && currentWifiSsid.length() >0){
                    intent.putExtra("currentWifiSsid",currentWifiSsid);
                }else {
                    intent.putExtra("currentWifiSsid","");
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Without a gateway URL, taps are ignored.
        if (saveGateway != null && saveGateway.length() > 0) {
            // Router mode is not set from this screen; HSRouterWifiActivity is opened with the
            // SSID instead, and the checkmark does not move.
            if ("router".equals(modeListStr.get(position))) {
                Intent intent = new Intent(this, HSRouterWifiActivity.class);
                intent.putExtra("currentWifiSsid", currentWifiSsid);
                startActivity(intent);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", w100AccessToken);
                params.put("action", "set_wifi_mode");
                // The list entry string itself is sent as the mode value.
                params.put("mode", modeListStr.get(position));
                Log.d("jwfsetmode", "onSuccess: " + modeListStr.get(position));
                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("jwfsetmode", "onSuccess: " + response.toString());
                        // A response without "code" changes nothing.
                        boolean if_code_exist = response.has("code");
                        try {
                            if (if_code_exist) {
                                int mode_status_code = (int) response.get("code");
                                // Only code 0 moves the checkmark; the dialog's confirm button
                                // opens HSW100ConnectActivity.
                                if (mode_status_code == 0) {
                                    mModeListAdapter.setSelectItem(position);
                                    isItemClick = true;
                                    mModeListAdapter.notifyDataSetChanged();
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSModeSettingActivity.this);
                                    builder.setTitle(getString(R.string.connect_device_wlan));
                                    builder.setMessage(getString(R.string.mode_toggle_tip));
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(HSModeSettingActivity.this, HSW100ConnectActivity.class);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    // Any non-zero code shows the failure toast and leaves the
                                    // checkmark in place.
                                    Toast.makeText(HSModeSettingActivity.this, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                                }
                                // Runs for every code, including 0, after the success or failure
                                // branch.
                                HSW100Util.responseFailureProc(HSApplication.getInstance(),mode_status_code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }
                });
            }
        }
    }
}
