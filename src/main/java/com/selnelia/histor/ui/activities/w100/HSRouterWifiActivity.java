/*
 * Shows the Wi-Fi networks that a gateway device reports over HTTP, lets the user join one through
 * the device, or switches the device into router mode. onCreate reads the access token, gateway
 * URL, device password and serial number from shared preferences and the phone's current SSID from
 * the intent, builds the views, then requests the list. Picking an open or saved network posts a
 * connect request at once; any other network opens HSConnectWifiActivity, and a "connected" result
 * reloads the list. loadStart and loadFinish share the animation and the connect button's enabled
 * state with every request path.
 */
package com.selnelia.histor.ui.activities.w100;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSWifiData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.adapters.WifiListAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSRouterWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private TextView tvTip,tvConnect,tvMessage;
    private String w100AccessToken;
    private String saveGateway;
    /**
     * Owned by this activity and handed to the adapter once, so it is cleared and refilled in
     * place rather than replaced, keeping the adapter on the same instance.
     */
    private List<HSWifiData.ListBean> list=new ArrayList<HSWifiData.ListBean>();
    private ListView lvWifiList;
    private WifiListAdapter mWifiListAdapter;
    private Context mContext;
    /**
     * Request code for HSConnectWifiActivity; onActivityResult ignores results with any other
     * code.
     */
    private final static int REQUEST_CODE = 111;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadText;
    /**
     * Must be present in the launching intent, because initView calls isEmpty on it without a null
     * check.
     */
    private String currentWifiSsid;
    /**
     * Assigned in loadStart and read in loadFinish, so loadStart has to run before any loadFinish;
     * onCreate makes sure of this through loadData.
     */
    private AnimationDrawable animaition;
    private Boolean load = false;
    private String password;
    /**
     * Appended to "ROUTER-" to form the device network name shown in the router-mode dialog; a
     * serial of 123 gives ROUTER-123.
     */
    private String serialNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_wifi);
        initBaseActivity();
        setCenterTitle(R.string.choose_wifi);
        setLeftBtn(R.mipmap.back, 0);

        // Each value falls back to an empty string; an empty gateway makes loadWifiList and
        // connectWifi send nothing.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        password = SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = SharedPreferencesUtil.getParam(this, "serialNum", "");
        currentWifiSsid = getIntent().getStringExtra("currentWifiSsid");
        mContext = HSRouterWifiActivity.this;
        initView();
        // Runs after initView because loadStart needs the loading views and the connect button to
        // be bound already.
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
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void initView(){
        tvTip=(TextView)findViewById(R.id.tvTip);
        tvConnect=(TextView)findViewById(R.id.tvConnect);
        tvMessage=(TextView)findViewById(R.id.tvMessage);
        lvWifiList = (ListView) findViewById(R.id.lv_wifi_list);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadText = (TextView) findViewById(R.id.load_text);
        // A non-empty current SSID enables the connect button straight away; otherwise it stays
        // disabled until a loaded entry shows that the device is joined or joining a network.
        if (!currentWifiSsid.isEmpty()){
            tvTip.setVisibility(View.GONE);
            tvConnect.setEnabled(true);
        } else {
            tvConnect.setEnabled(false);
        }
        // The adapter gets the shared list, so notifyDataSetChanged is enough to refresh the rows.
        mWifiListAdapter = new WifiListAdapter(HSRouterWifiActivity.this, list);
        lvWifiList.setAdapter(mWifiListAdapter);
        lvWifiList.setOnItemClickListener(this);
        tvConnect.setOnClickListener(this);
    }

    /**
     * Sends a GET to gateway/rest/1.0/config with action get_wifi_list; both callbacks call
     * loadFinish to close the overlay that loadStart opened.
     */
    private void loadWifiList(){
        if (saveGateway!=null&&saveGateway.length()>0){
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action","get_wifi_list");
            HSOkHttp.getInstance().get(saveGateway+"/rest/1.0/config", params, new GsonResponseHandler<HSWifiData>(){
                @Override
                public void onSuccess(int statusCode, HSWifiData response) {
                    loadFinish();
                    // Clearing first stops a refresh from appending duplicate rows after the
                    // previous results.
                    if (list.size()>0){
                        list.clear();
                    }
                    list.addAll(response.getList());
                    if (list!=null&&list.size()>0){
                        for (int i = 0;i < list.size();i++){
                            Log.d("jwflist","getAuth_type: "+list.get(i).getAuth_type());
                            String mac = list.get(i).getMac();
                            String mac_connected = list.get(i).getMac_connected();
                            String mac_connecting = list.get(i).getMac_connecting();
                            // Each entry is checked against its own connected and connecting MACs;
                            // one match is enough to enable the button, and this loop never
                            // disables it, so the state left by loadStart or initView stays unless
                            // a match is found.
                            if (mac.equals(mac_connected) || mac.equals(mac_connecting)){
                                tvTip.setVisibility(View.GONE);
                                tvConnect.setEnabled(true);
                            }
                        }
                        mWifiListAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfwifilist", "onFailure: "+error_msg);
                    loadFinish();
                    // A failed load disables connecting, so router mode cannot be requested from
                    // this screen until a later load or result enables it again.
                    tvConnect.setEnabled(false);
                    Toast.makeText(mContext, getString(R.string.fail_to_get), Toast.LENGTH_LONG).show();
                    HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,error_msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only tvConnect registers this activity as its click listener.
        switch (v.getId()){
            case R.id.tvConnect:
                Map<String, String> modeParams = new HashMap<String, String>();
                modeParams.put("access_token", w100AccessToken);
                modeParams.put("action","set_wifi_mode");
                modeParams.put("mode","router");
                // Asks the device to switch into router mode through the same config endpoint,
                // using action set_wifi_mode with mode router.
                HSOkHttp.getInstance().get(saveGateway+"/rest/1.0/config", modeParams, new JsonResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("jwfsetmode", "onSuccess: "+response.toString());
                        // Responses without a code field produce no toast or dialog.
                        if (response.has("code")){
                            try {
                                int code = (int) response.get("code");
                                if (code == 0){
                                    // Skips the dialog once the activity is finishing, because a
                                    // dialog cannot be attached to a window that is going away.
                                    if(!((Activity)mContext).isFinishing()){
                                        ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        // 复制设备 Wi-Fi 密码到剪贴板
                                        cm.setText(password);
                                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                        builder.setTitle(getString(R.string.connect_device_wlan));
                                        // This second setTitle replaces the first, so the dialog
                                        // shows the tip, the network name ROUTER-serial and the
                                        // password on separate lines.
                                        builder.setTitle(getString(R.string.w100_router_connect_tip)+"\n"+getString(R.string.w100_WiFi_name)+"ROUTER-"+serialNum+"\n"+getString(R.string.w100_WiFi_pwd)+password);
                                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the system Wi-Fi settings so the user can
                                                // join the device network, with the password already
                                                // on the clipboard, and then closes this screen.
                                                Intent intent = new Intent (Settings.ACTION_WIFI_SETTINGS);
                                                startActivity(intent);
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }else {
                                    Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                                }
                                // Runs for every code, including 0, after the dialog or toast has
                                // been shown.
                                HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.d("jwfsetmode", "onFailure: "+error_msg);
                        Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                        HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,error_msg);
                    }
                });
                break;
            default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HSWifiData.ListBean listBean = list.get(position);
        String auth_type = listBean.getAuth_type();
        int saveFlag= listBean.getSave_flag();
        if (auth_type.equals("OPEN")||saveFlag==1){
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);
        }else {
            Intent intent=new Intent(this,HSConnectWifiActivity.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("listBean",listBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Builds a new bean from only the channel, SSID, auth type, MAC, save flag and password of the
     * chosen entry and posts it as the JSON body. The token and action travel as params to the
     * same config endpoint.
     */
    private void connectWifi(final HSWifiData.ListBean listBean) {
        if (saveGateway!=null&&saveGateway.length()>0){
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action","connect_wifi");
            HSWifiData.ListBean bean=new HSWifiData.ListBean();
            bean.setChannel(listBean.getChannel());
            bean.setSsid(listBean.getSsid());
            bean.setAuth_type(listBean.getAuth_type());
            bean.setMac(listBean.getMac());
            bean.setSave_flag(listBean.getSave_flag());
            // A missing password becomes an empty string, so the body always carries a password
            // value.
            bean.setPassword(listBean.getPassword()==null?"":listBean.getPassword());
            Log.d("jwftoJson1", "onItemClick: "+bean.getSignal_intensity());
            Gson gson = new Gson();
            String toJson = gson.toJson(bean);
            HSOkHttp.getInstance().post(this,saveGateway+"/rest/1.0/config", params, toJson, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfconnectwifi", "onSuccess:response  "+response+"====="+statusCode);
                    // A save_flag field in the reply is treated as success: the MAC is stored as
                    // connectedWifiMac, and confirming the dialog reloads the list, which calls
                    // loadFinish when it completes.
                    if (response.has("save_flag")){
                        SharedPreferencesUtil.setParam(mContext,"connectedWifiMac",listBean.getMac());
                        if(!((Activity)mContext).isFinishing()){
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.connected_success));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadStart(getString(R.string.refresh));
                                    loadWifiList();
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                    // Checked on its own after the save_flag branch, so a reply carrying both
                    // fields shows two dialogs.
                    if (response.has("code")){
                        try {
                            int code = (int) response.get("code");
                            // Code -2026 gets the incorrect-password dialog and every other code
                            // gets the generic failure dialog; in both cases the overlay only
                            // closes when the user confirms.
                            if (code==-2026){
                                if(!((Activity)mContext).isFinishing()){
                                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                    builder.setTitle(getString(R.string.incorrect_password));
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadFinish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }else {
                                if(!((Activity)mContext).isFinishing()){
                                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                    builder.setTitle(getString(R.string.connected_fail));
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadFinish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfconnectwifi", "onFailure: ====="+error_msg.toString());
                    if(!((Activity)mContext).isFinishing()){
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.connected_fail));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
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

    private void loadData() {
        loadStart(getString(R.string.loading));
        loadWifiList();
    }

    /**
     * Shows the overlay and disables the connect button; loadFinish does not enable it again, so
     * only a matching list entry or a connected result turns it back on.
     */
    private void loadStart(String message) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        tvConnect.setEnabled(false);
        // Removing the foreground image leaves the animated background visible.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);// 设置图片背景为动画
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(message);
        // Stopping a running animation before start makes each call restart it from the first
        // frame.
        if (animaition.isRunning()) {
            animaition.stop(); // 停止动画的执行
        }
        animaition.start(); // 开始动画的执行
    }

    /**
     * Leaves the connect button as it is; its state is decided by the caller.
     */
    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        lvWifiList.setVisibility(View.VISIBLE);
        if (animaition.isRunning()) {
            animaition.stop(); // 停止动画的执行
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for REQUEST_CODE that carries data is handled; a cancelled child that
        // returns no intent changes nothing.
        if (requestCode == REQUEST_CODE && data != null) {
            boolean connected = data.getBooleanExtra("connected", false);
            if (connected) {
                loadStart(getString(R.string.loading));
                loadWifiList();
                // Runs after loadStart has disabled the button, so the button stays enabled while
                // the reload is still running.
                tvConnect.setEnabled(true);
            }
        }
    }
}
