/*
 * Reads the gateway and access token from preferences, and the band list and current band from the
 * intent, then shows the list through an inner adapter whose tick follows the currentFrequency
 * field. A tap on a different band sends set_wifi_frequency. On code 0 the field is updated, the
 * list redrawn and a dialog shown whose confirm calls reconnect(), which
 * HSWNewWifiFrequencyModeActivity overrides to pick its own reconnect screen. Failures go to
 * HSW100Util with either the response code or the HTTP status and message.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSWifiFrequencyData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the Wi-Fi bands the W100 offers ("frequencyList") with a tick on "currentFrequency", and
 * switches the band with set_wifi_frequency. The device's Wi-Fi restarts, so the phone has to
 * join it again afterwards.
 */
public class HSWifiFrequencyModeActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Changes only after the device accepts a switch; the adapter compares every row with it to
     * place the tick.
     */
    private String currentFrequency;
    /**
     * Never null after onCreate: a missing extra becomes an empty list, so the adapter shows no
     * rows.
     */
    private List<HSWifiFrequencyData.FrequencyListBean> frequencyList;
    private FrequencyAdapter mAdapter;
    /**
     * An empty value blocks every switch request in onItemClick.
     */
    private String saveGateway;
    private String w100AccessToken;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class override also puts this text in the top bar's center title.
        setTitle(getString(R.string.wifi_frequency_mode));
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        currentFrequency = getIntent().getStringExtra("currentFrequency");
        // Unchecked cast of the serialized extra; the list type is taken on trust from the caller.
        frequencyList = (List<HSWifiFrequencyData.FrequencyListBean>) getIntent().getSerializableExtra("frequencyList");
        if (frequencyList == null) {
            frequencyList = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.frequency_list);
        mAdapter = new FrequencyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wifi_frequency_mode;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String frequency = frequencyList.get(position).getFrequency();
        // Nothing is sent for a row without a band name, for the band already in use, or when no
        // gateway is saved.
        if (frequency == null || frequency.equals(currentFrequency) || saveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "set_wifi_frequency");
        params.put("frequency", frequency);
        // Sent as a GET with the action and the band in the request parameters.
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // The tick moves only here; a failed call leaves the old band ticked.
                    currentFrequency = frequency;
                    mAdapter.notifyDataSetChanged();
                    showReconnectDialog();
                } else {
                    Toast.makeText(HSWifiFrequencyModeActivity.this, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                    // A non-zero code shows a toast and is also handed to the shared failure
                    // handler.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Transport failures get no toast here, only the shared handler with status and
                // message.
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
            }
        });
    }

    private void showReconnectDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.connect_device_wlan));
        builder.setMessage(getString(R.string.wifi_frequency_toggle_tip));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissed first, then reconnect() moves on to the next screen.
                reconnect();
            }
        });
        builder.create().show();
    }

    /** Takes the phone back to the device after its Wi-Fi restarted. */
    protected void reconnect() {
        // Does not finish, so back from the connect screen returns here; the subclass finishes
        // instead.
        startActivity(new Intent(this, HSW100ConnectActivity.class));
    }

    /**
     * Reads the outer frequencyList and currentFrequency directly, so notifyDataSetChanged is
     * enough after either changes.
     */
    class FrequencyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return frequencyList.size();
        }

        @Override
        public Object getItem(int position) {
            return frequencyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new row otherwise.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(HSWifiFrequencyModeActivity.this).inflate(R.layout.frequency_list_item, parent, false);
            TextView tvFrequency = (TextView) view.findViewById(R.id.tv_frequency);
            ImageView choiceBox = (ImageView) view.findViewById(R.id.choice_box);
            String frequency = frequencyList.get(position).getFrequency();
            tvFrequency.setText(frequency);
            // A null band never gets the tick, even when currentFrequency is null too.
            choiceBox.setVisibility(frequency != null && frequency.equals(currentFrequency) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
