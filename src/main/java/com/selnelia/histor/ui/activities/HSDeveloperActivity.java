/*
 * Developer maintenance screen that sends debug commands to a gateway device's REST endpoints and
 * measures network speed against it. Most requests read the gateway address and token from
 * HSDeviceManager and ToolUtils; several methods cache these in mSaveGateway and mH100AccessToken,
 * which getUploadSpeed and uploadTimerTask then read, so a call that fills them must come first.
 * An automatic speed test runs as a chain: startUploadSpeedTest, then getUploadSpeed, then
 * startDownloadTest, then a ten-second CountDownTimer whose finish computes the download rate and
 * calls onOneTurnFinish, which appends a line to the screen and to speedLog.txt. Other handlers
 * toggle persisted flags, switch the API domain, export a device log through a progress dialog,
 * and open disk or diagnose screens.
 */
package com.selnelia.histor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSSmartInfo;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.firupgrade.HSFirUtil;
import com.selnelia.histor.logger.LogBean;
import com.selnelia.histor.logger.LogManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSH100OKHttps;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.server.HSRetrofitUrlManager;
import com.selnelia.histor.ui.activities.h100.HSH100DiagnoseActivity;
import com.selnelia.histor.ui.activities.h100.HSH100SmartInfoActivity;
import com.selnelia.histor.ui.adapters.AppLogAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.H100BetaForceUpdateDialog;
import com.selnelia.histor.ui.view.HSDocDownloadDialog;
import com.selnelia.histor.ui.view.RecyclerViewDivider;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UpdateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HSDeveloperActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button btn_upload;
    private Button btn_download;
    private TextView tv_download;
    private TextView tv_upload;
    private TextView tvBaseServer;
    private Button btnAutoTest;
    private TextView tvServerName;
    private Button btnChangeServer;
    private Button btnSadp;
    private Button btnOpenMqtt;
    private TextView tvMqttServer;
    private Button btnOpenBase;
    private TextView tvJiguangId;
    private Switch st_ssh;
    private Switch st_debug;
    private Switch ez_debug;
    /**
     * Last ez_debug state the gateway confirmed; the switch listener compares against it, so calls
     * to setChecked that restore or mirror this value send no request.
     */
    private boolean isEzDebugOpen = false;
    private Button btnCheckLog;
    private RelativeLayout rl_log_export;
    private RelativeLayout rl_smart_info;
    private RelativeLayout rl_update_device;
    private RelativeLayout rl_device_diagnose;
    /**
     * Byte counts bracketing the download measurement: onProgress keeps curEndSize at the latest
     * total, and the rate is (curEndSize - curStartSize) over ten seconds.
     */
    private long curStartSize = 0;
    private long curEndSize = 0;
    /**
     * Speeds in KB/s; onOneTurnFinish treats a value of 0 as a failed measurement.
     */
    private float downloadSpeed;
    private float uploadSpeed;
    /**
     * True while no download countdown is running; the first progress callback with bytes received
     * starts cdt and clears it, and cdt or downloadTimerTask set it back.
     */
    private boolean download = true;
    /**
     * Set while the automatic chain runs; it keeps the manual upload and download buttons disabled
     * and makes each finished step start the next one.
     */
    private boolean isAutoTest;
    /**
     * In-memory copies of the persisted MQTT and BaseOne flags, so a button press can flip them
     * without reading preferences again.
     */
    private boolean openMqttServer;
    private boolean openBaseServer;
    private TextView tv_bulTime;
    private RecyclerView logLayout;
    private TextView tvLogInfo;

    /**
     * Builds the views, then asks the gateway's debug endpoint for its current ez_debug state and
     * reflects it on the switch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        ButterKnife.bind(this);
        initBaseActivity();
        setCenterTitle(getString(R.string.system_maintenance));
        initView();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "get_ezviz_server");
        HSH100OKHttps.getInstance().get(this, saveGateway + "/rest/1.1/debug", params, new GsonResponseHandler<EZServer>() {
            @Override
            public void onSuccess(int status, EZServer response) {
                // isEzDebugOpen is assigned before setChecked so the switch listener sees a
                // matching value and returns without sending a redirect request. Example:
                // ezviz_opt 1 sets the field to true, then setChecked(true) fires the listener
                // with isChecked true, which equals the field.
                if (response != null) {
                    isEzDebugOpen = response.ezviz_opt == 1;
                    ez_debug.setChecked(response.ezviz_opt == 1);
                }
            }

            @Override
            public void onFailure(int status, String msg) {

            }
        });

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

    public void initView() {
        btn_upload = (Button) findViewById(R.id.btn_upload_test);
        btn_download = (Button) findViewById(R.id.btn_download_test);
        btnAutoTest = (Button) findViewById(R.id.btn_auto_speed_test);
        btnChangeServer = (Button) findViewById(R.id.btn_change_server);
        btnOpenMqtt = (Button) findViewById(R.id.btn_open_mqtt);
        btnOpenBase = (Button) findViewById(R.id.btn_open_base);
        tvServerName = (TextView) findViewById(R.id.tv_server_name);
        tvMqttServer = (TextView) findViewById(R.id.tv_mqtt_state);
        tvBaseServer = (TextView) findViewById(R.id.tv_base_state);
        tv_bulTime = (TextView) findView(R.id.build_time);
        btnSadp = (Button) findView(R.id.btn_sadp);
        tv_upload = (TextView) findViewById(R.id.tv_upload_test);
        tv_download = (TextView) findViewById(R.id.tv_download_test);
        rl_log_export = (RelativeLayout) findViewById(R.id.rl_log_export);
        rl_smart_info = (RelativeLayout) findViewById(R.id.rl_smart_info);
        rl_update_device = (RelativeLayout) findViewById(R.id.rl_update_device);
        tvJiguangId = (TextView) findViewById(R.id.tv_jiguang_id);
        st_ssh = (Switch) findViewById(R.id.st_ssh);
        st_debug = (Switch) findViewById(R.id.st_debug);
        ez_debug = (Switch) findViewById(R.id.ez_debug);
        rl_device_diagnose = (RelativeLayout) findViewById(R.id.rl_device_test);
        logLayout = (RecyclerView) findViewById(R.id.log_layout);
        tvLogInfo = (TextView) findViewById(R.id.tv_log_info);

        btnCheckLog = (Button) findViewById(R.id.check_log);
        btnCheckLog.setOnClickListener(this);
        btnAutoTest.setOnClickListener(this);
        btnChangeServer.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        rl_log_export.setOnClickListener(this);
        rl_smart_info.setOnClickListener(this);
        rl_update_device.setOnClickListener(this);
        rl_device_diagnose.setOnClickListener(this);
        btnSadp.setOnClickListener(this);
        btnOpenMqtt.setOnClickListener(this);
        btnOpenBase.setOnClickListener(this);
        st_ssh.setOnCheckedChangeListener(this);
        // The listener is attached before the stored value is applied below, so restoring the
        // switch writes the same value straight back to "check_debug".
        st_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setParam(HSDeveloperActivity.this, "check_debug", isChecked);
            }
        });

        ez_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns on programmatic changes that only restore the confirmed state, such as
                // the revert in the failure branches below, so a revert doesn't start another
                // request.
                if (isChecked == isEzDebugOpen) {
                    return;
                }

                String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                String access_token = ToolUtils.getH100Token();

                Map<String, String> params = new HashMap<>();
                params.put("access_token", access_token);
                params.put("action", "redirect_ezviz_server");
                params.put("ezviz_opt", isChecked ? "1" : "0");
                HSH100OKHttp.getInstance().get(HSDeveloperActivity.this, saveGateway + "/rest/1.1/debug", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // A non-zero code counts as a refusal: the switch flips back, and
                            // since isEzDebugOpen is unchanged the listener then returns early.
                            // Only code 0 updates the confirmed state.
                            if (response.getInt("code") != 0) {
                                ez_debug.setChecked(!isChecked);
                            } else {
                                isEzDebugOpen = isChecked;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ez_debug.setChecked(!isChecked);
                    }
                });
            }
        });

        // Defaults to true, so the debug switch starts on when nothing has been stored.
        Boolean isCheckDebug = SharedPreferencesUtil.getParam(this, "check_debug", true);
        if (isCheckDebug) {
            st_debug.setChecked(true);
        } else {
            st_debug.setChecked(false);
        }

        tv_bulTime.setText("APP打包时间:\nBuild_2020-03-30 11:07");
        if (HSApplication.startOfficialServer) {
            tvServerName.setText("正式服务器");
        } else {
            tvServerName.setText("测试服务器");
        }
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        if (TextUtils.isEmpty(registrationID)) {
            tvJiguangId.setText("获取失败");
        } else {
            tvJiguangId.setText(registrationID);
        }

        // MQTT defaults to off and BaseOne to on when no value is stored; the same keys are
        // rewritten by btn_open_mqtt and btn_open_base.
        openMqttServer = SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(),
                "open_mqtt_server", false);
        if (openMqttServer) {
            tvMqttServer.setText("MQTT已开启");
            openMqttServer = true;
        } else {
            tvMqttServer.setText("MQTT已关闭");
            openMqttServer = false;
        }


        openBaseServer = SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(),
                "open_baseone_server", true);
        if (openBaseServer) {
            tvBaseServer.setText("BaseOne已开启");
            openBaseServer = true;
        } else {
            tvBaseServer.setText("BaseOne已关闭");
            openBaseServer = false;
        }

        // Shows the LogManager entries in a four-column grid; both callbacks change the clicked
        // LogBean in place, save the whole list through LogManager, and redraw only that row.
        List<LogBean> logs = LogManager.INSTANCE.getLogBean();
        adapter = new AppLogAdapter(this, R.layout.log_adapter, logs);
        adapter.setTextChnagerListener(new AppLogAdapter.textChangerListener() {
            @Override
            public void onLogSizeChange(int position, int size) {
                // Adding the bean at position and then removing at position leaves the list's
                // order and length as before; the change made on the bean itself is what
                // saveLogBean persists.
                LogBean logBean = logs.get(position);
                logBean.setLogSize(size);
                logs.add(position, logBean);
                logs.remove(position);
                LogManager.INSTANCE.saveLogBean(logs);
                adapter.notifyItemChanged(position);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LogBean logBean = logs.get(position);
                // Casts the clicked child to CheckBox, so only CheckBox children may be registered
                // for child clicks on this adapter.
                CheckBox checkBox = (CheckBox) view;
                boolean check = checkBox.isChecked();
                logBean.setLogCheck(check);
                logs.add(position, logBean);
                logs.remove(position);
                LogManager.INSTANCE.saveLogBean(logs);
                adapter.notifyItemChanged(position);
            }
        });

        logLayout.setLayoutManager(new GridLayoutManager(this, 4));
        logLayout.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 4, getResources().getColor(R.color.gray_item_bg)));
        logLayout.setAdapter(adapter);

    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * Single click handler: the crash and ANR buttons are bound by ButterKnife, and the rest are
     * registered in initView.
     */
    @OnClick({R.id.btnCrash, R.id.btnANR})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCrash:
                // Throws out of the click callback on the main thread, so unless an
                // uncaught-exception handler intervenes, the process ends.
                throw new RuntimeException("Custom Exception");

            case R.id.btnANR:
                Toast.makeText(this, "开始ANR模拟", Toast.LENGTH_SHORT).show();
                try {
                    // Sleeps the main thread for 1,000,000 ms (about 16.7 minutes), blocking all
                    // input and drawing on this screen for that time.
                    Thread.sleep(1000 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_change_server:
                // Switches the domain that HSRetrofitUrlManager resolves between two base URLs and
                // flips the global flag that the server label reads; the choice is not written to
                // preferences here.
                if (HSApplication.startOfficialServer) {
                    HSRetrofitUrlManager.getInstance().putDomain("hikstorage", "https://testapi.vendor.example/");
                    tvServerName.setText("测试服务器");
                    HSApplication.startOfficialServer = false;
                } else {
                    HSRetrofitUrlManager.getInstance().putDomain("hikstorage", "https://api.vendor.example/");
                    tvServerName.setText("正式服务器");
                    HSApplication.startOfficialServer = true;
                }
                break;

            case R.id.btn_sadp:
                String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                String accessToken = ToolUtils.getH100Token();
                // Sends close_sadp only when both gateway and token are known; otherwise the click
                // does nothing, with no message shown.
                if (!ToolUtils.isEmpty(saveGateway) && !ToolUtils.isEmpty(accessToken)) {
                    String url = saveGateway + "/rest/1.1/plug?access_token=" + accessToken + "&action=close_sadp";
                    HSH100OKHttp.getInstance().get(url, null, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            ToastUtil.showShortToast("Success!");
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            ToastUtil.showShortToast(error_msg);
                        }
                    });
                }
                break;

            case R.id.btn_open_mqtt:
                // Each press flips the flag, its label and the persisted value together, so all
                // three stay in step.
                if (openMqttServer) {
                    tvMqttServer.setText("MQTT已关闭");
                    SharedPreferencesUtil.setPersistentData(this, "open_mqtt_server", false);
                    openMqttServer = false;
                } else {
                    tvMqttServer.setText("MQTT已开启");
                    SharedPreferencesUtil.setPersistentData(this, "open_mqtt_server", true);
                    openMqttServer = true;
                }

                break;
            case R.id.btn_open_base:
                if (openBaseServer) {
                    tvBaseServer.setText("BaseOne已关闭");
                    SharedPreferencesUtil.setPersistentData(this, "open_baseone_server", false);
                    openBaseServer = false;
                } else {
                    tvBaseServer.setText("BaseOne已开启");
                    SharedPreferencesUtil.setPersistentData(this, "open_baseone_server", true);
                    openBaseServer = true;
                }

                break;

            case R.id.btn_auto_speed_test:
                // The button's own text tells which mode it is in: the start label begins the
                // chain at the upload step, any other label stops it.
                if (btnAutoTest.getText().equals(getString(R.string.auto_speed_test))) {
                    isAutoTest = true;
                    btnAutoTest.setText(getString(R.string.stop_auto_speed_test));
                    btn_download.setEnabled(false);
                    btn_upload.setEnabled(false);
                    startUploadSpeedTest();
                } else {
                    isAutoTest = false;
                    btnAutoTest.setText(getString(R.string.auto_speed_test));
                    // Calls the no-argument cancel on the shared HSOkHttp client; cdt is not
                    // cancelled here, so a countdown that has already started still finishes and
                    // writes its log line.
                    stopAutoSpeedTest();
                    btn_download.setEnabled(true);
                    btn_upload.setEnabled(true);
                }
                break;

            case R.id.btn_upload_test:
                ToastUtil.showShortToast("开始");
                btn_upload.setEnabled(false);
                startUploadSpeedTest();
                break;

            case R.id.btn_download_test:
                btn_download.setEnabled(false);
                startDownloadTest();
                break;

            case R.id.rl_log_export:
                exportLog();
                break;

            case R.id.rl_smart_info:
                // Asks which disk to read; the negative button maps to "hda" and the positive to
                // "hdb".
                CustomDialog.Builder builder = new CustomDialog.Builder(HSDeveloperActivity.this);
                builder.setMessage(getString(R.string.disk_choose));
                builder.setNegativeButton(getString(R.string.disk_a),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showSmartInfo("hda");
                                dialog.dismiss();
                            }
                        });

                builder.setPositiveButton(getString(R.string.disk_b),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showSmartInfo("hdb");
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;

            case R.id.rl_update_device:
                HSFirUtil.checkPgyerUpdate(this, true);
                break;

            case R.id.rl_device_test:
                Intent intent = new Intent(this, HSH100DiagnoseActivity.class);
                startActivity(intent);
                break;

            case R.id.check_log:

                try {

                    // Opens the file that writeToLog appends to; any exception, including no
                    // viewer app, ends in a toast.
                    Intent intent_check_log = HSFileUtil.openFile(this, HSApplication.FILE_CACHE + "speedLog.txt", true);
                    startActivity(intent_check_log);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Fetches a remote version file and, if UpdateUtil reports a newer version, shows the
     * forced-update dialog. The current time in the query string makes each URL distinct, so a
     * cache can't serve an old copy. The global isUpdateDialogShow flag stops a second dialog from
     * opening while one is up.
     */
    private void startBetaUpdate() {
        String url = "http://beta-updates.example/versionControl.txt?time=" + System.currentTimeMillis();
        HSH100OKHttp.getInstance().get(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("testerUpdate", response.toString());
                try {
                    String versionCode = (String) response.get("versionNo");

                    if (UpdateUtil.isH100hasNewVersion(HSDeveloperActivity.this, versionCode)) {
                        if (!HSApplication.isUpdateDialogShow) {
                            HSApplication.isUpdateDialogShow = true;
                            new H100BetaForceUpdateDialog(HSDeveloperActivity.this, versionCode).show();
                        }
                    } else {
                        KLog.i("testerUpdate", "当前版本H100无需更新");
                        ToastUtil.showShortToast("当前版本H100无需更新");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.i("testerUpdate", errorMsg);
            }
        });
    }


    /**
     * 5 * 60 * 1000 = 300,000 ms, the delay before the message onOneTurnFinish sends to
     * intervalHandler.
     */
    final int delayMillis = 5 * 60 * 1000;
    /**
     * Bound to the main looper, so posted Runnables can touch views from any callback thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public String mSaveGateway;
    public String mH100AccessToken;
    /**
     * Receives the delayed message from onOneTurnFinish; its handleMessage only calls super, and
     * onDestroy removes any message still pending.
     */
    private Handler intervalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Sizes a scratch file to the upload length, checks gateway and token, then uploads the file
     * with action upload_speed_test and time 10. Both the success and failure callbacks go on to
     * getUploadSpeed, so the speed is queried from the gateway whatever the upload outcome.
     */
    private void startUploadSpeedTest() {

        // 400 MB placeholder file used as the upload payload
        long uploadSize = 400 * 1024 * 1024;
        File NetworkTest = new File(Environment.getExternalStorageDirectory() + "/histor/temp/NetworkTest.txt");
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(NetworkTest, "rw");
            try {
                // setLength makes the file 400 * 1024 * 1024 = 419,430,400 bytes without writing
                // data; its extended contents are not defined by RandomAccessFile. IOExceptions
                // are only printed, and the upload below still runs.
                raf.setLength(uploadSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        // Without a gateway or token, no request is made; the manual button is re-enabled, but in
        // automatic mode the chain stops here and no download step follows.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            if (!isAutoTest) {
                btn_upload.setEnabled(true);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "upload_speed_test");
        params.put("time", "10");
        String url = mSaveGateway + "/rest/1.1/config";
        HSOkHttp.getInstance().upload(this, url, params, NetworkTest, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("tester111", "statusCode: " + statusCode);
                KLog.i("tester111", "onSuccess: " + response.toString());
                getUploadSpeed();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("tester111", "onFailure: " + error_msg);
                getUploadSpeed();
            }

            @Override
            public void onProgress(final long currbytes, final long totalbytes) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        tv_upload.setText("测速中(请等待10秒左右)...");
                    }
                });
            }
        });
    }

    /**
     * Downloads the gateway's download_speed_test content to a temp file; the rate comes from cdt
     * sampling the bytes over ten seconds, not from the download finishing, so onFinish is empty.
     */
    private void startDownloadTest() {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        if (!ToolUtils.isEmpty(saveGateway) && !ToolUtils.isEmpty(accessToken)) {
            String url = saveGateway + "/rest/1.1/config?access_token=" +
                    accessToken +
                    "&action=download_speed_test";
            String path = Environment.getExternalStorageDirectory() + "/histor/temp/";
            String name = "download_test.txt";
            HSOkHttp.getInstance().download(url, path, name, new DownloadResponseHandler() {
                @Override
                public void onFinish(File downloadFile) {
                }

                @Override
                public void onProgress(final long currbytes, final long totalbytes) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_download.setText("测速中(请等待10秒左右)...");
                        }
                    });
                    // Starts the countdown only once per measurement, on the first callback that
                    // has received bytes; the flag blocks a restart from later callbacks.
                    if (currbytes > 0 && download) {
                        cdt.start();
                        download = false;
                    }
                    curEndSize = currbytes;
                }

                @Override
                public void onProgressWithSpeed(long currbytes, long totalbytes, long speed) {

                }

                @Override
                public void onFailure(String error_msg) {
                    KLog.i("tester", error_msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-enables the manual button only if the countdown never started;
                            // once it has started, cdt's onFinish re-enables it instead.
                            if (download && !isAutoTest) {
                                btn_download.setEnabled(true);
                            }
                        }
                    });
                }
            });
        } else if (!isAutoTest) {
            btn_download.setEnabled(true);
        }
    }

    private void stopAutoSpeedTest() {
        HSOkHttp.getInstance().cancel();
    }

    /**
     * DOWNLOADDOC tags progress messages for mHandler; isCancel is set by the dialog's cancel
     * button so that later download callbacks stop updating the dialog.
     */
    private HSDocDownloadDialog docDownloadDialog;
    private static final int DOWNLOADDOC = 22222;
    private Boolean isCancel = false;

    /**
     * Downloads the device log (action get_loginfo) into the cache directory through the progress
     * dialog. Only the gateway is checked, so an empty token is still sent in the URL.
     */
    private void exportLog() {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        String url = mSaveGateway + "/rest/1.1/config?" +
                "access_token=" + mH100AccessToken +
                "&action=get_loginfo";
        String file = "hik_kern.log";
        DownloadWebDoc(url, file);
    }

    /**
     * Created on the main thread with the default constructor, so it updates the dialog on the
     * main thread. arg1 carries -1 for an error, 101 for done, and any other value as a 0-100
     * percentage. docDownloadDialog is set by DownloadWebDoc before any message is sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADDOC:
                    int code = msg.arg1;
                    if (code == -1) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.downloadError();
                        }
                    } else if (code == 101) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.dismiss();
                        }
                    } else {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.updateDownloadProgress(code);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shows the dialog, clears the cache directory, and downloads into it under this activity's
     * tag, so the dialog's cancel can cancel it by that tag.
     */
    private void DownloadWebDoc(String url, String fileName) {
        docDownloadDialog = new HSDocDownloadDialog(this, fileName);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCancel = true;
                HSOkHttp.getInstance().cancel(HSDeveloperActivity.this);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();
        // The whole cache directory is deleted first, so a file from an earlier download is not
        // left beside the new one.
        FileUtil.deleteDirectory(HSApplication.CACHE);
        String cache = HSApplication.CACHE;
        HSOkHttp.getInstance().download(HSDeveloperActivity.this, url, cache, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                // 101 is outside the 0-100 progress range, so mHandler can tell completion apart
                // from a full progress bar. The downloaded file then opens in HSReaderActivity.
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = 101;
                    mHandler.sendMessage(msg);
                    try {
                        Intent intent = new Intent(HSDeveloperActivity.this, HSReaderActivity.class);
                        intent.putExtra("path", downloadFile.getPath());
                        intent.putExtra("filename", downloadFile.getName());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(HSDeveloperActivity.this, getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reset after each finish or failure, so a cancel affects only the download that
                // was running.
                isCancel = false;
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!isCancel) {
                    // Example: 512 of 2,048 bytes gives 51,200 / 2048.0 = 25. With a total of 0,
                    // the quotient is Infinity (rounded to Integer.MAX_VALUE, clamped to 100) or
                    // NaN when both are 0 (rounded to 0), so the clamp keeps arg1 within 0-100.
                    int progress = Math.round(currentBytes * 100 / (float) totalBytes);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = progress;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onProgressWithSpeed(long currbytes, long totalbytes, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = -1;
                    mHandler.sendMessage(msg);
                    Toast.makeText(HSDeveloperActivity.this, getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
                isCancel = false;
            }
        });
    }


    /**
     * Requests S.M.A.R.T. data for one disk name, parses it with Gson, and either reports that
     * nothing came back or opens the detail screen. Only the gateway is checked before sending.
     */
    private void showSmartInfo(final String disk_name) {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_smart_info");
        params.put("disk_name", disk_name);
        String url = mSaveGateway + "/rest/1.1/config";

        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("dev SmartInfo: ", response.toString());
                Type smartInfoType = new TypeToken<HSSmartInfo>() {

                }.getType();
                HSSmartInfo hsSmartInfo = new Gson().fromJson(response.toString(), smartInfoType);
                Log.e("dev showSmartInfo: ", hsSmartInfo.getSmart_info().toString());
                // getSmart_info() is used without a null check, so the response must contain that
                // list. An empty list shows the no-info toast instead of opening the screen.
                if (hsSmartInfo.getSmart_info().size() == 0) {
                    ToastUtil.showShortToast(getString(R.string.no_info));
                } else {
                    Intent intent = new Intent(HSDeveloperActivity.this, HSH100SmartInfoActivity.class);
                    // The parsed object travels through the application singleton rather than the
                    // Intent, and it is stored before the activity starts.
                    HSApplication.getInstance().setHsSmartInfo(hsSmartInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showShortToast(getString(R.string.get_info_error));
            }
        });
    }

    private AppLogAdapter adapter;

    /**
     * Asks the gateway for the speed it measured during the upload, using the gateway and token
     * stored by startUploadSpeedTest, so it must run after that method. In automatic mode both the
     * success and failure paths go on to the download test; a JSONException ends the chain.
     */
    private void getUploadSpeed() {
        if (!isAutoTest) {
            btn_upload.setEnabled(true);
        }
        Map<String, String> uploadParams = new HashMap<>();
        uploadParams.put("access_token", mH100AccessToken);
        uploadParams.put("action", "upload_speed_get");
        String speedGetUrl = mSaveGateway + "/rest/1.1/config";
        HSOkHttp.getInstance().get(null, speedGetUrl, uploadParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                try {
                    // The value must be a JSON integer for this cast. Dividing by 1024 gives KB/s,
                    // for example 2,048,000 gives "2000.00KB/S".
                    int upSpeed = (Integer) jsonObject.get("speed");
                    KLog.i("tester", upSpeed);
                    uploadSpeed = (float) upSpeed / 1024;
                    tv_upload.setText("上传速度：" + String.format("%.2f", uploadSpeed) + "KB/S");
                    if (isAutoTest) {
                        startDownloadTest();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Zero marks the failure, so onOneTurnFinish writes the failure line instead of
                // speeds.
                uploadSpeed = 0;
                tv_upload.setText("上传速度获取失败");
                if (isAutoTest) {
                    startDownloadTest();
                }
            }
        });
    }

    /**
     * Closes one round of measurement: it schedules the delayed intervalHandler message, builds a
     * time-stamped line, and sends it to both the screen and speedLog.txt.
     */
    private void onOneTurnFinish() {
        intervalHandler.sendEmptyMessageDelayed(0, delayMillis);
        String time = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        String speedLogInfo;
        // Both speeds must be non-zero for the speeds to be logged; a zero from either step, such
        // as a failed upload query or no bytes counted during the countdown, gives the failure
        // line.
        if (uploadSpeed != 0 && downloadSpeed != 0) {
            if (tutkStatus == null) {
                speedLogInfo = time + " TutkStatus: null" + "  上传速度 =" + uploadSpeed + "KB/S" + " 下载速度 = " + downloadSpeed + "KB/S" + "\n";
            } else {
                speedLogInfo = time + " TutkStatus: " + tutkStatus + "  上传速度 =" + uploadSpeed + "KB/S" + " 下载速度 = " + downloadSpeed + "KB/S" + "\n";
            }
        } else {
            speedLogInfo = time + "  获取网速信息失败" + "\n";
        }
        showInfo(speedLogInfo);
        writeToLog(speedLogInfo);
    }

    private void writeResult() {

    }

    private String tutkStatus;

    /**
     * Opens speedLog.txt in append mode, so each round adds one line and earlier rounds stay.
     * Errors are printed and swallowed, and the writer is closed in finally.
     */
    private void writeToLog(String speedLogInfo) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(HSApplication.FILE_CACHE + "speedLog.txt", true)));
            bufferedWriter.write(speedLogInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showInfo(String speedLogInfo) {
        // Appends to the text already shown, so lines from repeated rounds pile up on the screen
        // until the activity is recreated.
        tvLogInfo.setText(tvLogInfo.getText() + speedLogInfo);
    }

    /**
     * Removes both temp files, cancels requests and the countdown, and clears the pending
     * intervalHandler message so no callback arrives after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //删除文件
        FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/histor/temp/NetworkTest.txt");
        FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/histor/temp/download_test.txt");
        HSOkHttp.getInstance().cancel();
        cdt.cancel();
        if (downloadTimerTask != null) {
            downloadTimerTask.cancel();
        }
        if (uploadTimerTask != null) {
            uploadTimerTask.cancel();
        }
        intervalHandler.removeCallbacksAndMessages(null);

    }


    /**
     * One 10,000 ms countdown; onTick is unused and only onFinish matters.
     */
    CountDownTimer cdt = new CountDownTimer(1000 * 10, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The long difference is divided by 10 in integer arithmetic before the float
            // assignment; example: 20,971,520 bytes gives 2,097,152 B/s, then 2048.00 KB/s after
            // the /1024 below.
            downloadSpeed = (curEndSize - curStartSize) / 10;
            KLog.i("testerDownloadSpeed", downloadSpeed);
            downloadSpeed = downloadSpeed / (1024);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tv_download.setText("下载速度：" + String.format("%.2f", downloadSpeed) + "KB/S");
                }
            });

            // Resets the counters and cancels the transfer so the next measurement starts at zero.
            // The download flag returns to true so the next first progress callback can start the
            // countdown again.
            curStartSize = 0;
            HSOkHttp.getInstance().cancel();
            download = true;
            if (!isAutoTest) {
                btn_download.setEnabled(true);
            }

            //删除文件
            FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/histor/temp/download_test.txt");
            onOneTurnFinish();
        }
    };


    /**
     * Uses the same rate formula as cdt but carries curStartSize forward, so each run measures
     * only the bytes received since the previous run, assuming ten seconds between them. It runs
     * off the main thread, so view updates are posted to handler.
     */
    TimerTask downloadTimerTask = new TimerTask() {
        public void run() {
            downloadSpeed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            downloadSpeed = downloadSpeed / (1024);
            HSOkHttp.getInstance().cancel();
            download = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    btn_download.setEnabled(true);
                    tv_download.setText("下载速度：" + String.format("%.2f", downloadSpeed) + "KB/S");
                }
            });
        }
    };

    /**
     * Posts an upload_speed_get query when gateway and token are cached, and only logs the reply;
     * nothing on screen changes.
     */
    TimerTask uploadTimerTask = new TimerTask() {
        public void run() {
            if (!ToolUtils.isEmpty(mSaveGateway) && !ToolUtils.isEmpty(mH100AccessToken)) {
                Map<String, String> uploadParams = new HashMap<>();
                uploadParams.put("access_token", mH100AccessToken);
                uploadParams.put("action", "upload_speed_get");
                String speedGetUrl = mSaveGateway + "/rest/1.1/config";
                HSOkHttp.getInstance().post(null, speedGetUrl, uploadParams, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        KLog.i("tester", jsonObject.toString());
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        KLog.i("tester", s);
                    }
                });
            }
        }
    };

    /**
     * Listener for the SSH switch: mode "0" turns SSH on and "1" turns it off. The gateway and
     * token are loaded only if one is still empty. A toast appears only for code 0 or a failed
     * request, and the switch is never reverted.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            mH100AccessToken = ToolUtils.getH100Token();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "switch_ssh");
        if (isChecked) {
            params.put("mode", "0");//开SSH
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject jsonObject) {

                    try {
                        // The cast needs "code" to be a JSON integer; any non-zero code passes
                        // silently.
                        int code = (Integer) jsonObject.get("code");
                        if (code == 0) {
                            ToastUtil.showShortToast("SSH开关打开");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    ToastUtil.showShortToast("请求错误：" + s);
                }
            });
        } else {
            params.put("mode", "1");//关闭SSH
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject jsonObject) {

                    try {
                        int code = (Integer) jsonObject.get("code");
                        if (code == 0) {
                            ToastUtil.showShortToast("SSH开关关闭");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    ToastUtil.showShortToast("请求错误：" + s);
                }
            });
        }
    }

    /**
     * Gson target for the get_ezviz_server reply, with fields matched by name; onCreate treats
     * ezviz_opt == 1 as on and any other value as off.
     */
    public static class EZServer {
        public int code;
        public int ezviz_opt;
        public String msg;

    }
}
