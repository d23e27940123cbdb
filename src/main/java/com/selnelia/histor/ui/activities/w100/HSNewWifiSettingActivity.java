/*
 * Runs a settings screen for a device's Wi-Fi: it lists the networks the device has saved and the
 * networks it can see, and lets the user connect to one or forget one. Each request goes to the
 * gateway's "/rest/1.0/config" endpoint with an access token and an action name. onCreate reads
 * the token and gateway addresses from shared preferences, registers a broadcast receiver, builds
 * the views and starts the first load. Each load fetches both lists in one request, moves the
 * connected network out of the scan list, rebuilds both adapters and sizes both list views to
 * their full content height. Requests show a loading overlay, opened by loadStart and closed by
 * loadFinish, and a successful connect or forget reloads the lists, as does a password screen that
 * reports a connection. A long click on a saved row stores that row's view and position in fields
 * that the forget dialog and onKeyDown both use.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSNewWifiData;
import com.selnelia.histor.bean.w100.HSWifiData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.HSW100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.adapters.NewWifiListAdapter;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Serves as its own click listener for the scan list and the scan and connected-header views, and
 * as the adapter's forget callback; taps on the saved list go through saveOnItemClickListener
 * instead.
 */
public class HSNewWifiSettingActivity extends HSWDeviceSettingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NewWifiListAdapter.ForgetClickListener {
    /**
     * Request code for the password screen; onActivityResult reacts only to results that carry
     * this code.
     */
    private static final int REQUEST_CODE = 111;
    private ListView mWifiList;
    private ListView mSavedWifiList;
    private LinearLayout mW100Wifi;
    private Switch mSwitchWifi;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadText;
    private RelativeLayout rlSwitchWifi;
    private NewWifiListAdapter mWifiListAdapter;
    private NewWifiListAdapter mSavedWifiListAdapter;
    private View mConnectLayout;
    private TextView mConnectedWifiSsid;

    /**
     * Base address read from "saveGateway" in onCreate and used by connect and forget; the list
     * load reads "saveGatewayHttps" into a local of the same name instead.
     */
    private String saveGateway;
    private String w100AccessToken;
    private String currentWifiSsid;
    /**
     * Scan results from the last load, minus the connected network; row positions of mWifiList
     * index straight into this list because its adapter is built on the same object.
     */
    private List<HSNewWifiData.ListBean> list = new ArrayList<>();
    /**
     * Saved networks from the last load; positions from the saved list view, the forget callback
     * and onKeyDown all index into this list.
     */
    private List<HSNewWifiData.ListBean> savedWifiList = new ArrayList<>();
    private boolean isW100WifiSwitchOpen;
    private AnimationDrawable animaition;
    /**
     * True from loadStart until loadFinish.
     */
    private Boolean load = false;
    private ImageView mScan;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Lets the receiver open MainActivity at most once per instance of this activity.
     */
    private boolean isFirst = true;//判断是否是第一次启动Mainactivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.w100_wifi_setting));
        // The token is read once here; every request in this class sends it as access_token, so a
        // token stored later is only picked up when the activity is created again.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        currentWifiSsid = getIntent().getStringExtra("currentWifiSsid");
        mEventNoticeReceiver = new HSEventNoticeReceiver();

        // The receiver is registered on the application context, so onDestroy must unregister it
        // on that same context.
        IntentFilter eventNoticeFilter = new IntentFilter();
        eventNoticeFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        HSApplication.mContext.registerReceiver(mEventNoticeReceiver, eventNoticeFilter);

        // initView must run before loadData, because loadStart uses the overlay views that
        // initView looks up.
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wnew_wifi_setting;
    }

    private void initView() {
        mConnectLayout = findViewById(R.id.connect_layout);
        mSavedWifiList = (ListView) findViewById(R.id.saved_wifi_list);
        mConnectedWifiSsid = (TextView) findViewById(R.id.connected_wifi_ssid);
        mWifiList = (ListView) findViewById(R.id.wifi_list);
        mW100Wifi = (LinearLayout) findViewById(R.id.ll_w100_wifi);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadText = (TextView) findViewById(R.id.load_text);
        rlSwitchWifi = (RelativeLayout)findViewById(R.id.rl_switch_wifi);
        mScan = (ImageView) findViewById(R.id.scan);
        mScan.setOnClickListener(this);
        mSwitchWifi = (Switch) findViewById(R.id.switch_wifi);
        mConnectLayout.setOnClickListener(this);
        mWifiList.setOnItemClickListener(this);
        mSavedWifiList.setOnItemClickListener(saveOnItemClickListener);
        mConnectLayout.setVisibility(View.GONE);

        // Turns the row into a forget prompt: shows tv_forget_wifi, hides the current, signal and
        // lock icons, and stores the row view and position so the dialog's cancel button and
        // onKeyDown can restore it. Returning true consumes the press, so it is not also handled
        // as a normal item click.
        mSavedWifiList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentLongClickView = view;
                mCurrentPosition = position;
                view.findViewById(R.id.tv_forget_wifi).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imgCurrentWifi).setVisibility(View.GONE);
                view.findViewById(R.id.imgWifiSigal).setVisibility(View.GONE);
                view.findViewById(R.id.imgWifiLock).setVisibility(View.GONE);
                return true;
            }
        });

        // Stores the switch state under "IsW100WifiSwitchOpen"; switching on also reloads both
        // lists through showWifiItem, while switching off only hides the container.
        mSwitchWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "IsW100WifiSwitchOpen", true);
                    isW100WifiSwitchOpen = true;
                    showWifiItem(true);
                } else {
                    isW100WifiSwitchOpen = false;
                    showWifiItem(false);
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "IsW100WifiSwitchOpen", false);
                }
            }
        });
    }

    /**
     * Shows the loading overlay and then sends the list request; the overlay is closed in that
     * request's callbacks.
     */
    private void loadData(){
        loadStart(getString(R.string.loading));
        loadSavedAndSurrdingWifiList();
    }

    private void showWifiItem(boolean isChecked) {
        if (!isChecked) {
            mW100Wifi.setVisibility(View.GONE);
        } else {
            // The reload starts before the container is shown, so the container appears with the
            // overlay already running.
            loadData();
            mW100Wifi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a GET with action get_wifi_list_v2 and lets Gson parse the reply into HSNewWifiData.
     * If "saveGatewayHttps" is empty, no request is sent.
     */
    private void loadSavedAndSurrdingWifiList() {
        String saveGateway = SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_wifi_list_v2");
            HSW100OKHttps.getInstance().get(saveGateway + "/rest/1.0/config", params, new GsonResponseHandler<HSNewWifiData>() {
                @Override
                public void onSuccess(int statusCode, HSNewWifiData response) {
                    // Closes the overlay before anything else, so it closes whatever the reply
                    // holds.
                    loadFinish();
                    list = response.getList();
                    // A missing list is replaced by an empty one, so the loop and the adapter code
                    // below never see null.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    savedWifiList = response.getListSaved();
                    if (savedWifiList == null) {
                        savedWifiList = new ArrayList<>();
                    }
                    // The currently connected network is shown separately, so drop it from the scan list
                    if (list != null && list.size() > 0) {
                        // Only the first entry whose mac equals mac_connected is handled. Its mac
                        // is stored as "connectedWifiMac", its ssid goes into the header, and it
                        // is removed. The break right after remove keeps the index from running
                        // past the shorter list. Example: scan list [A, B, C] with B connected
                        // gives header B and list [A, C].
                        for (int i = 0; i < list.size(); i++){
                            String macWifiList = list.get(i).getMac();
                            String macConnected = list.get(i).getMac_connected();
                            // equals is called on each entry's mac, so every scanned entry is
                            // expected to carry one.
                            if (macWifiList.equals(macConnected)) {
                                SharedPreferencesUtil.setParam(HSNewWifiSettingActivity.this, "connectedWifiMac",macWifiList);
                                mConnectLayout.setVisibility(View.GONE);
                                mConnectedWifiSsid.setText(list.get(i).getSsid());
                                list.remove(i);
                                break;
                            }
                        }
                    }

                    // The adapter is rebuilt even when the new scan list is empty, so no stale rows
                    // stay on the view. The same applies to the saved list below.
                    if (list != null) {
                        mWifiListAdapter = new NewWifiListAdapter(HSNewWifiSettingActivity.this, list);
                        mWifiList.setAdapter(mWifiListAdapter);
                    }

                    if (savedWifiList != null) {
                        mSavedWifiListAdapter = new NewWifiListAdapter(HSNewWifiSettingActivity.this, savedWifiList);
                        mSavedWifiList.setAdapter(mSavedWifiListAdapter);
                    }

                    // Both heights are recomputed after the adapters are replaced, because the
                    // helper measures rows through the list view's current adapter.
                    setListViewHeightBasedOnChildren(mSavedWifiList);
                    setListViewHeightBasedOnChildren(mWifiList);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On failure the overlay is closed, and the status code and message are passed
                    // to HSW100Util for the common handling.
                    loadFinish();
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });
        }
    }

    /**
     * Clears the image source, sets R.drawable.loading as the background and casts it to
     * AnimationDrawable, so that drawable must be an animation list or the cast throws. The field
     * set here is the one loadFinish stops, so loadStart has to run before loadFinish.
     */
    private void loadStart(String message) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(message);
        // AnimationDrawable.start has no effect while the animation is running, so it is stopped
        // first; a second loadStart during a load then restarts the animation from the first
        // frame.
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Hides the overlay and stops the animation started by the latest loadStart.
     */
    private void loadFinish() {
        this.load = Boolean.valueOf(false);
        this.mLoadLayout.setVisibility(View.GONE);
        if (this.animaition.isRunning()) {
            this.animaition.stop();
        }
    }

    /**
     * Uses position directly as an index into list. A network that is OPEN or has save_flag 1 is
     * connected at once. Any other network opens HSW100NewConnectWifiActivity, passing the bean as
     * the serializable extra "listBean" and waiting for a result under REQUEST_CODE. Example: a
     * network with a non-OPEN auth_type and save_flag 0 goes to the password screen; the same
     * network with save_flag 1 connects directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HSNewWifiData.ListBean listBean = list.get(position);
        String auth_type = listBean.getAuth_type();
        int save_flag = listBean.getSave_flag();

        if (auth_type.equals("OPEN") || save_flag == 1) {
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);
        } else {
            Intent intent = new Intent(this, HSW100NewConnectWifiActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("listBean", listBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Sets the list view's height to the sum of its rows' measured heights plus one divider
     * between each pair of rows. Example: three rows of 60 px with 2 px dividers give 180 + 2 × 2
     * = 184. An empty adapter gives 0, and Math.max stops the divider count from going negative.
     * With no adapter the height stays unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listview){
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null){
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++){
            // A null convertView makes the adapter create a new row for each measurement, so rows
            // already on screen are not reused or disturbed.
            View listItem = adapter.getView(i, null, listview);
            // A MeasureSpec value of 0 means UNSPECIFIED with size 0, so each row is measured at
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight()*Math.max(0, adapter.getCount()-1));
        listview.setLayoutParams(params);
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    /**
     * Makes the same connect-or-password choice as onItemClick, but indexes savedWifiList and
     * ignores taps on the entry whose mac equals mac_connected.
     */
    AdapterView.OnItemClickListener saveOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HSNewWifiData.ListBean listBean = savedWifiList.get(position);
            if (!listBean.getMac().equals(listBean.getMac_connected())){
                String auth_type = listBean.getAuth_type();
                int save_flag = listBean.getSave_flag();

                if (auth_type.equals("OPEN") || save_flag == 1) {
                    loadStart(getString(R.string.connecting));
                    connectWifi(listBean);
                } else {
                    Intent intent = new Intent(HSNewWifiSettingActivity.this, HSW100NewConnectWifiActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listBean", listBean);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The connected header asks for confirmation before cancelling; the scan button reloads
        // both lists with the overlay shown.
        switch (v.getId()) {
            case R.id.connect_layout:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.cancel_connect_wifi));
                builder.setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadStart(getString(R.string.to_cancel_the));
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case R.id.scan:
                loadStart(getString(R.string.loading));
                loadSavedAndSurrdingWifiList();
                break;
            default:
                break;
        }
    }

    /**
     * dialog is the confirmation dialog from ForgetOnClick, and position indexes savedWifiList.
     * The POST with action forget_wifi is sent only when both the gateway address and the entry's
     * mac are non-empty.
     */
    private void forgetWifi(final DialogInterface dialog, final int position) {
        String forgetWifi = savedWifiList.get(position).getMac();
        if (saveGateway != null && saveGateway.length() > 0 && forgetWifi != null && forgetWifi.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "forget_wifi");

            // The body is a JSON object whose only field is the mac of the chosen saved entry.
            String jsonString = "{\"mac\":\"" + forgetWifi + "\"}";
            HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, jsonString, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    loadFinish();
                    // A reply without "code" only closes the overlay. Code 0 means success and -1
                    // means failure, and any code is then passed to responseFailureProc. The
                    // Integer cast requires "code" to arrive as a JSON integer.
                    boolean has = response.has("code");
                    try {
                        if (has) {
                            int code = (Integer) response.get("code");
                            if (code == 0) {

                                // The reload is started, then the entry is removed from the
                                // current list and the adapter is set again. The view drops the
                                // row right away, until the reload's reply replaces both the list
                                // and the adapter.
                                loadStart(getString(R.string.loading));
                                loadSavedAndSurrdingWifiList();
                                Toast.makeText(HSNewWifiSettingActivity.this, getString(R.string.cancel_success), Toast.LENGTH_LONG).show();
                                savedWifiList.remove(position);
                                mSavedWifiList.setAdapter(mSavedWifiListAdapter);
                                setListViewHeightBasedOnChildren(mSavedWifiList);
                                setListViewHeightBasedOnChildren(mWifiList);
                                dialog.dismiss();
                            } else if (code == -1) {
                                dialog.dismiss();
                                Toast.makeText(HSNewWifiSettingActivity.this, getString(R.string.cancel_fail), Toast.LENGTH_LONG).show();
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    loadFinish();
                }
            });
        }
    }

    /**
     * Copies the bean's channel, ssid, auth type, mac, save flag and password into an
     * HSWifiData.ListBean and sends it as Gson JSON with action connect_wifi. A null password is
     * sent as an empty string. No request is sent without a gateway address.
     */
    private void connectWifi(final HSNewWifiData.ListBean listBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");

            HSWifiData.ListBean wifiData = new HSWifiData.ListBean();
            wifiData.setChannel(listBean.getChannel());
            wifiData.setSsid(listBean.getSsid());
            wifiData.setAuth_type(listBean.getAuth_type());
            wifiData.setMac(listBean.getMac());
            wifiData.setSave_flag(listBean.getSave_flag());
            wifiData.setPassword(listBean.getPassword() == null ? "" : listBean.getPassword());

            Gson gson = new Gson();
            String jsonString = gson.toJson(wifiData);

            HSOkHttp.getInstance().post(HSNewWifiSettingActivity.this, saveGateway + "/rest/1.0/config", params, jsonString, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // isFinishing stops a dialog from being shown on an activity that is closing.
                    if (!isFinishing()) {
                        // A reply with "save_flag" counts as a connection: the mac is stored as
                        // "connectedWifiMac", and confirming the dialog starts a reload with the
                        // overlay shown again.
                        if (response.has("save_flag")) {
                            SharedPreferencesUtil.setParam(HSNewWifiSettingActivity.this, "connectedWifiMac", listBean.getMac());
                            CustomDialog.Builder builder = new CustomDialog.Builder(HSNewWifiSettingActivity.this);
                            builder.setTitle(getString(R.string.connected_success));
                            builder.setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadStart(getString(R.string.refresh));
                                            loadSavedAndSurrdingWifiList();
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                        // A reply with "code" is shown as a failure with a message chosen by code:
                        // -2026 wrong password, -2043 the saved-network limit, 2018 password too
                        // long, -2020 password too short, and any other code a general failure.
                        // Confirming closes the overlay. A reply carrying both keys shows both
                        // dialogs.
                        if (response.has("code")) {
                            try {
                                int code = (Integer) response.get("code");
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSNewWifiSettingActivity.this);
                                if (code == -2026) {
                                    builder.setMessage(getString(R.string.incorrect_password));
                                } else if (code == -2043) {
                                    builder.setMessage(getString(R.string.w100_save_wifi_enough_tip));
                                } else if (code == 2018){
                                    builder.setMessage(getString(R.string.password_over_length));
                                } else if (code == -2020){
                                    builder.setMessage(getString(R.string.password_length_too_short));
                                } else {
                                    builder.setMessage(getString(R.string.connected_fail));
                                }
                                builder.setPositiveButton(getString(R.string.confirm),
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        loadFinish();
                                                        dialog.dismiss();
                                                    }
                                                });
                                builder.create().show();
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onFailure(int statusCode, String error_msg) {
                    if (!isDestroyed()) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(HSNewWifiSettingActivity.this);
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
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the password screen returns data with "connected" set to true; a
        // result with no data does nothing.
        if (requestCode == REQUEST_CODE && data != null) {
            boolean connect = data.getBooleanExtra("connected", false);
            if (connect) {
                loadStart(getString(R.string.loading));
                loadSavedAndSurrdingWifiList();
            }
        }
    }

    /**
     * Set by the saved list's long click; the view is cleared when a forget is confirmed, which
     * onKeyDown checks before touching it.
     */
    private View mCurrentLongClickView;
    private int mCurrentPosition;

    @Override
    public void ForgetOnClick(final int position, View view) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        if (savedWifiList.get(position).getMac().equals(savedWifiList.get(position).getMac_connected())){
            builder.setTitle(getString(R.string.cancel_connect_wifi));
        } else {
            builder.setTitle(getString(R.string.w100_forget_wifi_title));
        }

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                loadStart(getString(R.string.to_cancel_the));
                mCurrentLongClickView = null;
                forgetWifi(dialog,position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCurrentLongClickView.findViewById(R.id.tv_forget_wifi).setVisibility(View.GONE);
                // The current-network icon comes back only for the connected entry, which returns
                // the row to how it looked before the long click.
                if (savedWifiList.get(position).getMac().equals(savedWifiList.get(position).getMac_connected())){
                    mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.VISIBLE);
                } else {
                    mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.GONE);
                }
                mCurrentLongClickView.findViewById(R.id.imgWifiSigal).setVisibility(View.VISIBLE);
                mCurrentLongClickView.findViewById(R.id.imgWifiLock).setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a forget prompt is open, any key closes it and restores the icons instead of doing
        // its normal action: super.onKeyDown is skipped and false is returned.
        boolean catched = false;
        // A key press first closes an open "forget" action on a long-clicked saved network
        if (mCurrentLongClickView != null && ((TextView)mCurrentLongClickView.findViewById(R.id.tv_forget_wifi))
                .getVisibility() == View.VISIBLE) {
            mCurrentLongClickView.findViewById(R.id.tv_forget_wifi).setVisibility(View.GONE);
            mCurrentLongClickView.findViewById(R.id.imgWifiLock).setVisibility(View.VISIBLE);
            mCurrentLongClickView.findViewById(R.id.imgWifiSigal).setVisibility(View.VISIBLE);
            if (savedWifiList.get(mCurrentPosition).getMac().equals(savedWifiList.get(mCurrentPosition).getMac_connected())){
                mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.VISIBLE);
            } else {
                mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.GONE);
            }

        } else {
            catched = super.onKeyDown(keyCode, event);
        }
        return catched;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same application context used in onCreate; setting the field to
        // null makes a second call do nothing.
        if (mEventNoticeReceiver != null) {
            HSApplication.mContext.unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
    }

    /**
     * Listens for the long-connection broadcast. When its extras report isLongConnectionBuild as
     * false, it starts MainActivity, guarded by isFirst; a true value is ignored. The broadcast is
     * expected to carry extras, because getBoolean is called on the bundle.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    if (!isLongConnectionBuild) {
                        if (isFirst) {
                            isFirst = false;
                            Intent in;
                            in = new Intent(HSApplication.mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
