/*
 * Lets the user pick the home Wi-Fi network for a W100 device through REST calls to its gateway at
 * "/rest/1.0/config". onCreate reads the access token, gateway and serial number from shared
 * preferences. A Timer then asks for the network list every ten seconds and refills the list the
 * adapter shows. An open or saved network is joined directly with a connect_wifi POST, and any
 * other network first goes to a password screen whose result is handled in onActivityResult. The
 * connect button, a successful join and a Wi-Fi restart all end on HSWDeviceModifyWiFiTipActivity
 * with "isStaMode" and "ssid" extras. loadStart and loadFinish show and hide the loading overlay
 * around each request.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSWifiData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.ui.adapters.WifiListAdapter;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HSSTAWiFiConfigActivity extends HSHDeviceGuideBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tvConnect;
    private TextView tvTip;
    private TextView tvMessage;
    private ListView lvWifiList;
    /**
     * The adapter holds this exact list object, so it must be changed in place (clear, addAll) and
     * then notifyDataSetChanged called. Assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    private List<HSWifiData.ListBean> list = new ArrayList<>();
    private WifiListAdapter mWifiListAdapter;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadText;
    /**
     * Marks the result that comes back from the password screen opened in onItemClick.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Non-null only while polling is scheduled; stopTimeTask cancels it and sets it back to null.
     */
    private Timer timer;
    /**
     * True between loadStart and loadFinish.
     */
    private Boolean load = false;
    private AnimationDrawable animaition;
    private String w100AccessToken;
    private Context mContext;
    private String saveGateway;
    private String password;
    private String serialNum;
    /**
     * SSID of the last list entry whose mac matches mac_connected or mac_connecting. It stays null
     * until a poll finds such an entry and is not cleared by later polls.
     */
    private String currentW100Wifi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sat_wifi_config);
        setCenterTitle(getString(R.string.connect_home_wifi));
        setLeftBtn(0, 0);
        // Read once here; values changed in preferences later are not seen until the activity is
        // created again.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        password = SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = SharedPreferencesUtil.getParam(this, "serialNum", "");
        mContext = this;
        initView();
        loadData();
    }

    @Override
    public void onTopBarClickLeft() {
        // The back key is ignored on this screen, so this top-bar button is its way back.
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void initView() {
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvConnect = (TextView) findViewById(R.id.tvConnect);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        lvWifiList = (ListView) findViewById(R.id.lv_wifi_list);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadText = (TextView) findViewById(R.id.load_text);
        mWifiListAdapter = new WifiListAdapter(this, list);
        lvWifiList.setAdapter(mWifiListAdapter);
        lvWifiList.setOnItemClickListener(this);

        tvConnect.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
    }

    /**
     * Does nothing when the gateway is empty; in that case loadFinish is never reached after the
     * loadStart done by the timer.
     */
    private void loadWifiList() {
        if (saveGateway != null && saveGateway.length() > 0) {
            final Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_wifi_list_v2");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new GsonResponseHandler<HSWifiData>() {
                @Override
                public void onSuccess(int statusCode, HSWifiData hsWifiData) {
                    // Runs before the match loop because loadStart disabled tvConnect, and the
                    // loop below is what enables it again.
                    loadFinish();
                    // Clearing first makes each poll replace the entries rather than append to
                    // them. For example, 5 networks followed by a poll returning 4 leaves 4 rows.
                    if (list.size() > 0) {
                        list.clear();
                    }
                    list.addAll(hsWifiData.getList());
                    if (list != null && list.size() > 0) {
                        // If several entries match, the last one wins. For example, entries A and
                        // B both matching leave currentW100Wifi as B's SSID.
                        for (int i = 0; i < list.size(); i++) {
                            KLog.d("jwflist", "getAuth_type: " + list.get(i).getAuth_type());
                            String mac = list.get(i).getMac();
                            String macConnected = list.get(i).getMac_connected();
                            String macConnecting = list.get(i).getMac_connecting();
                            // The device is connected or connecting to this network
                            if (mac.equals(macConnected) || mac.equals(macConnecting)) {
                                currentW100Wifi = list.get(i).getSsid();
                                tvConnect.setEnabled(true);
                            }
                        }
                    }
                    mWifiListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String e) {
                    KLog.d("jwfwifilist", "onFailure: " + e);
                    loadFinish();
                    // Without a fresh list there is no confirmed current network, so connecting is
                    // disabled until a later poll succeeds.
                    tvConnect.setEnabled(false);
                    HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode, e);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvConnect:
                // Passes the SSID recorded by the most recent poll that found a match.
                KLog.e("W100 已连接家庭WiFi:" + currentW100Wifi);
                Intent intent = new Intent(this, HSWDeviceModifyWiFiTipActivity.class);
                intent.putExtra("isStaMode", true);
                intent.putExtra("ssid", currentW100Wifi);
                startActivity(intent);
                break;
            case R.id.tvMessage:
                restartW100wifi();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the gateway to switch Wi-Fi mode with mode_v2 "2". Code 0 opens the tip screen with
     * isStaMode true and no SSID, and any other code shows a toast. responseFailureProc is given
     * the code in both cases.
     */
    private void setW100StaMode() {
        if (saveGateway != null && saveGateway.length() > 0) {
            final Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "set_wifi_mode_v2");
            params.put("mode_v2", "2");

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("cym set_sta_mode", "onSuccess: " + response.toString());
                    // Checking has("code") first keeps get from throwing for a missing key. A
                    // response without "code" is ignored.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == 0) {
                                Intent intent = new Intent(HSSTAWiFiConfigActivity.this, HSWDeviceModifyWiFiTipActivity.class);
                                intent.putExtra("isStaMode", true);
                                startActivity(intent);
                            } else {
                                Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String e) {
                    KLog.e("cym set_sta_mode", "onFailure: =====" + statusCode + "error_msg" + e);
                    Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A save_flag of 1 or an OPEN auth_type needs no password, so the overlay is shown and the
        // network joined at once. Any other entry, for example auth_type "WPA2" with save_flag 0,
        // opens the password screen and waits for its result.
        final HSWifiData.ListBean listBean = list.get(position);
        String auth_type = listBean.getAuth_type();
        int save_flag = listBean.getSave_flag();
        if (auth_type.equals("OPEN") || save_flag == 1) {
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);
        } else {
            Intent intent;
            intent = new Intent(this, HSWDeviceConnectWiFiActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("listBean", listBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Copies only channel, SSID, auth type, mac, save flag and password into a fresh bean. The
     * JSON body therefore carries just those fields, and fields that are not copied keep the
     * bean's defaults. A null password is sent as "".
     */
    private void connectWifi(final HSWifiData.ListBean listBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");

            HSWifiData.ListBean requestBean = new HSWifiData.ListBean();
            requestBean.setChannel(listBean.getChannel());
            requestBean.setSsid(listBean.getSsid());
            requestBean.setAuth_type(listBean.getAuth_type());
            requestBean.setMac(listBean.getMac());
            requestBean.setSave_flag(listBean.getSave_flag());
            requestBean.setPassword(listBean.getPassword() == null ? "" : listBean.getPassword());
            KLog.d("jwftoJson1", "onItemClick: " + requestBean.getSignal_intensity());
            Gson gson = new Gson();
            String toJson = gson.toJson(requestBean);
            KLog.d("jwftoJson1", "onItemClick: " + toJson);

            // The action and token go in the params map, and the bean JSON is the request body.
            HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.d("jwfconnectwifi", "onSuccess:response  " + response + "=====" + statusCode);
                    // A "save_flag" key in the reply is taken as a successful join. The network's
                    // mac is stored under "connectedWifiMac", and the success dialog appears after
                    // 1000 ms.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(mContext, "connectedWifiMac", listBean.getMac());
                        lvWifiList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            // The delayed runnable can fire after the user has left; showing a
                            // dialog on a finishing activity is skipped.
                            if (HSSTAWiFiConfigActivity.this.isFinishing()) {
                                return;
                            }
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.connected_success));

                            builder.setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(HSSTAWiFiConfigActivity.this, HSWDeviceModifyWiFiTipActivity.class);
                                            intent.putExtra("isStaMode", true);
                                            intent.putExtra("ssid", listBean.getSsid());
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });

                            builder.create().show();

                            }
                        }, 1000);
                    }

                    // Checked separately from "save_flag", so a reply carrying both keys runs both
                    // branches.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            // A code of -2026 gets the incorrect-password dialog, and any other
                            // code gets the generic failure dialog. Either way the overlay is
                            // hidden only when the user confirms.
                            if (code == -2026) {
                                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                builder.setTitle(getString(R.string.incorrect_password));

                                builder.setPositiveButton(getString(R.string.confirm),
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                builder.setTitle(getString(R.string.connected_fail));

                                builder.setPositiveButton(getString(R.string.confirm),
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String e) {
                    KLog.d("jwfconnectwifi", "onFailure: =====" + e.toString());
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.connected_fail));

                    builder.setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadFinish();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        }

    }

    /**
     * Asks the gateway to restart its Wi-Fi. Code 0 shows a toast and, after 1000 ms, opens the
     * tip screen with isStaMode false and the SSID "DIRECT-" plus the stored serial number. For
     * example, serialNum "ABC123" gives "DIRECT-ABC123". Any other code or a failed request shows
     * the failure toast.
     */
    private void restartW100wifi() {
        if (saveGateway != null && saveGateway.length() > 0) {
            final Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "restart_wifi");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("cym restart_wifi", "success: =====" + statusCode + "response" + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == 0) {
                                ToastUtil.showShortToast(getString(R.string.restart_wifi_success));
                                final String ssid = "DIRECT-" + serialNum;
                                KLog.e("W100已连接的直连WiFi:" + ssid);
                                lvWifiList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    if (HSSTAWiFiConfigActivity.this.isFinishing()) {
                                        return;
                                    }
                                    Intent intent = new Intent(HSSTAWiFiConfigActivity.this, HSWDeviceModifyWiFiTipActivity.class);
                                    intent.putExtra("isStaMode", false);
                                    intent.putExtra("ssid", ssid);
                                    startActivity(intent);
                                    }
                                }, 1000);
                            } else {
                                ToastUtil.showShortToast(getString(R.string.restart_wifi_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }


                @Override
                public void onFailure(int statusCode, String e) {
                    KLog.e("cym restart_wifi", "onFailure: =====" + statusCode + "error_msg" + e);
                    ToastUtil.showShortToast(getString(R.string.restart_wifi_fail));
                }


            });
        }

    }

    // Refreshes the Wi-Fi list after one second, then every ten seconds
    private void loadData() {
        // Cancelling any existing timer first means a repeated call never leaves two timers
        // polling.
        stopTimeTask();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view work is posted to
                // the UI thread. Ticks after finishing has begun are skipped.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadStart(getString(R.string.loading));
                            loadWifiList();
                        }
                    });
                }
            }
        }, 1000, 10000);
    }

    /**
     * A second call finds timer null and does nothing.
     */
    private void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from posting work to a destroyed activity.
        stopTimeTask();
    }

    /**
     * Disables tvConnect until a list result decides it again. The image resource is cleared so
     * only the animated background shows, and stopping a running animation first makes start()
     * begin it again.
     */
    private void loadStart(String msg) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        tvConnect.setEnabled(false);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();

        mLoadText.setText(msg);
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Needs loadStart to have run at least once, because animaition is only assigned there.
     * tvConnect is left as it is, so the caller decides whether connecting is enabled.
     */
    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        lvWifiList.setVisibility(View.VISIBLE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two independent checks. A result for REQUEST_CODE with "connected" true reloads the
        // list. Any RESULT_OK with "connected" true opens the tip screen. A password screen
        // returning RESULT_OK, connected true and ssid "Home" therefore starts a reload and also
        // opens the tip screen for "Home".
        if (requestCode == REQUEST_CODE && data != null) {
            boolean connected = data.getBooleanExtra("connected", false);

            if (connected) {
                loadStart(getString(R.string.loading));
                loadWifiList();
                tvConnect.setEnabled(true);
            }
        }

        if (resultCode == RESULT_OK && data != null) {
            boolean connected = data.getBooleanExtra("connected", false);
            String ssid = data.getStringExtra("ssid");
            KLog.e("W100已连接的家庭WiFi:" + ssid);
            if (connected) {
                Intent intent = new Intent(this, HSWDeviceModifyWiFiTipActivity.class);
                intent.putExtra("isStaMode", true);
                intent.putExtra("ssid", ssid);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resets the base-class bottom progress to 0 each time this screen comes back to the
        // front.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    // The back key is ignored on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
