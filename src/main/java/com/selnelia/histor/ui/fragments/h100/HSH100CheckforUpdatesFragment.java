/*
 * Runs a firmware update screen for the selected device. In onViewCreated, when the device type is
 * H100, it either resumes an update flagged as running for the current serial number or asks
 * UpdateUtil for the latest version. Results and download progress come back as Messages to the
 * one handler, which switches panels (checking, up to date, new version, downloading, failed,
 * download complete, restart) through the show methods by toggling visibility. Progress is stored
 * in currentPercent, and a once-per-second timer task compares it with formerPercent to show the
 * failure panel after a long stall. The button handlers restart the check or the update and set
 * the application-wide flags isH100DoingUpdate and DeviceDoingUpdate, which a re-created screen
 * reads to resume.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UpdateUtil;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform android.app.Fragment; ButterKnife binds the view fields in onCreateView and
 * releases them in onDestroyView, so those fields are only usable between those two calls.
 */
public class HSH100CheckforUpdatesFragment extends Fragment {

    /**
     * 占位布局
     */
    @BindView(R.id.ll_all)
    LinearLayout llAll;


    /**
     * 正在检测新版本布局
     */
    @BindView(R.id.ll_check_update)
    LinearLayout llCheckUpdate;
    /**
     * Shows the current firmware version while checking; showCheckError hides it so the error text
     * stands alone.
     */
    @BindView(R.id.tv_cur_version)
    TextView tvCurVersion;
    /**
     * Status line of the checking panel: the checking text in blue from showCheckingVersion, or an
     * error message in the error color from showCheckError.
     */
    @BindView(R.id.tv_check)
    TextView tvCheck;
    /**
     * Visible only after showCheckError; tapping it runs onReCheckClicked.
     */
    @BindView(R.id.btn_re_check)
    TextView btnReCheck;

    /**
     * 已是最新版布局
     */
    @BindView(R.id.ll_no_new_version)
    LinearLayout llNoNewVersion;
    /**
     * Current version in the up-to-date panel, trimmed at the first underscore like the other
     * version labels.
     */
    @BindView(R.id.tv_current_version_content)
    TextView tvCurrentVersionContent;
    @BindView(R.id.tv_already_new)
    TextView tvAlreadyNew;

    /**
     * 开始更新布局
     */
    @BindView(R.id.ll_start_update)
    LinearLayout llStartUpdate;
    @BindView(R.id.rl_start_update)
    RelativeLayout rlStartUpdate;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    /**
     * Release notes for the new version; showHasNewVersion makes it scrollable with
     * ScrollingMovementMethod.
     */
    @BindView(R.id.tv_new_version_info)
    TextView tvNewVersionInfo;
    /**
     * Shares the onViewClicked handler with tv_doing_update_process.
     */
    @BindView(R.id.btn_start_update)
    TextView btnStartUpdate;
    @BindView(R.id.tv_new_version)
    TextView tvNewVersion;
    @BindView(R.id.tv_device_version)
    TextView tvDeviceVersion;
    /**
     * New version text, cut at the first underscore in showHasNewVersion.
     */
    @BindView(R.id.tv_ver)
    TextView tvVer;


    /**
     * 正在更新布局
     */
    @BindView(R.id.ll_doing_update)
    LinearLayout llDoingUpdate;
    /**
     * Filled with arg2 of type -1 progress messages; its drawable is reset on each showUpdating
     * call.
     */
    @BindView(R.id.pb_update)
    ProgressBar pbUpdate;
    @BindView(R.id.tv_update_rate)
    TextView tvUpdateRate;
    @BindView(R.id.tv_doing_update_process)
    TextView tvDoingUpdateProcess;

    /**
     * 更新失败布局
     */
    @BindView(R.id.ll_fail_update)
    LinearLayout llFailUpdate;
    @BindView(R.id.pb_fail_update)
    ProgressBar pbFailUpdate;
    /**
     * Made visible by showUpdatingError; tapping it runs onRetryClicked.
     */
    @BindView(R.id.btn_retry)
    TextView btnRetry;

    /**
     * 下载完成布局
     */
    @BindView(R.id.ll_download_complete)
    LinearLayout llDownloadComplete;

    /**
     * 等待重启布局
     */
    @BindView(R.id.ll_restart)
    LinearLayout llRestart;
    /**
     * Holds the new version text for the restart panel; it is set in showHasNewVersion, not when
     * the restart panel is shown.
     */
    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Countdown label; CountTask writes allCount followed by "s".
     */
    @BindView(R.id.tv_restart_count)
    TextView tvRestartCount;
    @BindView(R.id.tv_restart_tip)
    TextView tvRestartTip;

    @BindView(R.id.iv_img)
    ImageView ivImg;


    /**
     * Inflated once and kept across view re-creation, so the same hierarchy is returned each time
     * onCreateView runs.
     */
    private View rootView;

    /**
     * Kept from the latest bind and released in onDestroyView.
     */
    private Unbinder unBinder;

    /**
     * Read from the stored isOnline preference in onViewCreated.
     */
    private Boolean isH100Connect = false;

    /**
     * Countdown task type; each run of a CountTask lowers allCount by one.
     */
    CountTask countTask;

    /**
     * Seconds left in the restart countdown that CountTask shows and stops at zero.
     */
    private int allCount = 0;

    Timer timer;

    /**
     * Consecutive one-second ticks with unchanged progress. It is reset when progress moves or
     * after the failure panel is posted.
     */
    private int count;

    /**
     * Percent seen at the previous watchdog tick. It is volatile because the Timer thread reads
     * and writes it, while currentPercent is written on the handler's thread.
     */
    private volatile long formerPercent = 0L;
    /**
     * Latest download percent from the handler; the watchdog compares it with formerPercent.
     */
    private volatile long currentPercent = 0L;

    /**
     * Runs the watchdog every 1000 ms from onViewCreated and is cancelled in onDestroyView.
     */
    Timer mTimer;

    /**
     * Set when a check result has firmware_exist equal to 1. The start button then calls setUpdate
     * and the restart flow instead of starting a download.
     */
    private boolean autoUpdate = false;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, and every show method called from handleMessage changes views directly on that
     * thread.
     */
    @SuppressLint("HandlerLeak")

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can arrive after the fragment has left its activity; returning here keeps
            // getString and the views from being used then.
            if (isDetached() || !isAdded()) {
                return;
            }
            switch (msg.what) {
                case UpdateUtil.CHECKVERSION://检查更新结果
                    // A non-200 HTTP status skips parsing. 2222 matches none of the codes
                    // showCheckError lists, so the generic check-failed text appears.
                    if (msg.arg1 != HttpURLConnection.HTTP_OK) {
                        showCheckError(2222);
                        return;
                    }
                    try {
                        // If obj is not a JSONObject, the outer catch only logs and the current
                        // panel stays. A response without a code key also changes nothing.
                        JSONObject all = (JSONObject) msg.obj;
                        if (all.has("code")) {
                            try {
                                // get() throws JSONException for a missing key, handled just
                                // below. A code value that is not an Integer throws
                                // ClassCastException instead, which reaches the outer catch.
                                int code = (int) all.get("code");
                                String codeMsg = (String) all.get("msg");
                                XLog.d("update_info", "检测更新界面-固件检测结果code" + code);
                                if (code == 0) {
                                    String version = (String) all.get("version");
                                    Gson gson = new Gson();
                                    // The whole response is also mapped onto HSDeviceUpdateBean,
                                    // from which showHasNewVersion reads the version and the
                                    // localized descriptions.
                                    HSDeviceUpdateBean deviceInfo = gson.fromJson(all.toString(), HSDeviceUpdateBean.class);
                                    Boolean isNeedUpdate = false;
                                    // mDevice picks which comparison runs and which preference
                                    // store gets the flag; for any other value isNeedUpdate stays
                                    // false.
                                    if (HSSettingBaseActivity.mDevice.equals("W100")) {

                                        isNeedUpdate = UpdateUtil.isW100hasNewVersion(getActivity(), version);
                                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isW100HasUpdate", isNeedUpdate);

                                    } else if (HSSettingBaseActivity.mDevice.equals("H100")) {

                                        // version_code is compared when the response has it,
                                        // otherwise the version string.
                                        if (all.has("version_code")) {
                                            isNeedUpdate = UpdateUtil.isH100hasNewVersion(getActivity(), all.getString("version_code"));
                                        } else {
                                            isNeedUpdate = UpdateUtil.isH100hasNewVersion(getActivity(), version);
                                        }
                                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", isNeedUpdate);

                                    }


                                    XLog.d("update_info", "检测更新界面-固件检测最新版本和更新判断：" + version + isNeedUpdate);


                                    // firmware_exist takes precedence over isNeedUpdate. Both 0
                                    // and 1 show the new-version panel, 1 also sets autoUpdate,
                                    // and any other value falls through to the isNeedUpdate test.
                                    if (all.has("firmware_exist")) {
                                        int firmware_exist = all.getInt("firmware_exist");
                                        if (firmware_exist == 0) {
                                            showHasNewVersion(deviceInfo);
                                            return;
                                        } else if (firmware_exist == 1) {
                                            autoUpdate = true;
                                            showHasNewVersion(deviceInfo);
                                            return;
                                        }
                                    }
                                    if (isNeedUpdate) {
                                        // 本地存在zip包
                                        if (all.has("local_exist") && !TextUtils.isEmpty(all.getString("local_exist"))) {
                                            showDownloadComplete();
                                        } else {
                                            showHasNewVersion(deviceInfo);
                                        }
                                    } else {
                                        showNoNewVersion();
                                    }
                                } else if (code == -2099 ||
                                        code == -2250) {
                                    showNoNewVersion();
                                } else {
                                    // Any other code goes to showCheckError, which picks a message
                                    // for the codes it lists.
                                    KLog.e("checkNeedUpdate: ", code + " " + msg);
                                    showCheckError(code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showCheckError(2222);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // arg1 carries a status type, arg2 a percent and obj a description. obj.toString()
                // runs for every progress message, so obj must be non-null even for error types.
                case UpdateUtil.UPDATE_PROGRESS://更新进度
                    int type = msg.arg1;
                    int percent = msg.arg2;
                    String stateDesc = msg.obj.toString();
                    switch (type) {
                        case -1://下载中
                            // Type -1 with percent -1 signals a failed download; any other percent
                            // updates the bar, the label and currentPercent.
                            if (percent == -1) {
                                showUpdatingError();
                            } else {
                                showUpdating();
                                // In English the description goes on its own line; otherwise it
                                // stays inline after the label.
                                if (RegionUtil.isEnglishEnvironment()) {
                                    tvDoingUpdateProcess.setText(getString(R.string.downloading_update_package) + "\n" + "(" + stateDesc + ")");
                                } else {
                                    tvDoingUpdateProcess.setText(getString(R.string.downloading_update_package) + "(" + stateDesc + ")");
                                }
                                pbUpdate.setProgress(percent);
                                // Read by timeoutTimerTask each second to detect a stalled
                                // download.
                                currentPercent = percent;
                                tvUpdateRate.setText(percent + "%");
                                KLog.i("jwzUpdate", msg.toString());
                            }
                            break;
                        case 0://下载完成
                            showDownloadComplete();
                            break;
                        case -2099:
                        case -2250:
                            showNoNewVersion();

                            break;
                        // Each listed failure type shows its own toast before the shared failure
                        // panel. -2105 shows the panel without a toast, and unlisted types use the
                        // generic check-failed toast.
                        case -2104://磁盘满或无磁盘
                            ToastUtil.showShortToast(getString(R.string.no_disk_or_capacity));
                            showUpdatingError();
                            break;
                        case -2098://读写模式

                            ToastUtil.showShortToast(getString(R.string.readonly_tip));

                            showUpdatingError();
                            break;
                        case -2103:
                            ToastUtil.showShortToast(getString(R.string.download_upgrade_file_fail));
                            showUpdatingError();
                            break;
                        case -2101:
                            ToastUtil.showShortToast(getString(R.string.can_not_connect_to_ys_server));
                            showUpdatingError();
                            break;
                        case -2100:
                            ToastUtil.showShortToast(getString(R.string.can_not_connect_to_internet));
                            showUpdatingError();
                            break;
                        case -2105:
                            showUpdatingError();
                            break;
                        default:
                            ToastUtil.showShortToast(getString(R.string.check_new_version_fail));
                            showUpdatingError();
                            break;
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView outlives the view, a re-created view reuses the inflated hierarchy
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_h100_check_for_updates, container, false);
        }
        // The kept rootView may still sit in the container of a previous view. A View can have
        // only one parent, so it is detached here before the framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Binding runs on every call, including reuse, so the fields and @OnClick handlers point
        // at the current rootView.
        unBinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All setup is limited to H100; for other devices no timer starts and no check is sent.
        if ("H100".equals(HSSettingBaseActivity.mDevice)) {
            // The watchdog starts at once on the Timer's own thread, before any download, but it
            // only counts ticks when the percent is neither 0 nor 100.
            mTimer = new Timer();
            // A wrapper task is scheduled rather than timeoutTimerTask itself. Timer throws
            // IllegalStateException for a task that was already scheduled, so the shared task can
            // serve a new Timer each time the view is re-created.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeoutTimerTask.run();
                }
            }, 0, 1000);
            isH100Connect = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);

            if (StringDeviceUitl.isH101Device()) {
                ivImg.setImageResource(R.mipmap.h101_update_dev);
            } else if (StringDeviceUitl.isH90Device()) {
                ivImg.setImageResource(R.mipmap.h90_update_dev);
            } else {
                ivImg.setImageResource(R.mipmap.cg_update_dev);
            }

            ivImg.setImageResource(R.mipmap.pc_update);

            // Resumes only when an update is flagged as running and it belongs to the device now
            // selected; otherwise a fresh version check starts.
            if (HSApplication.isH100DoingUpdate && HSDeviceInfo.CURRENT_SN.equals(HSApplication.DeviceDoingUpdate)) {
                //正在更新的
                showUpdating();
                // Starts the update call again with this fragment's handler as the receiver of its
                // messages.
                UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
            } else {
                //没有更新的
                showCheckingVersion();
                UpdateUtil.getH100NewVersion(getActivity(), handler);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause so the two calls pair up around the
        // visible period.
        MobclickAgent.onPageStart("H100CheckforUpdatesFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H100CheckforUpdatesFragment"); //统计页面
    }

    /**
     * Checking state: blue checking text, current version shown, re-check hidden.
     * llDownloadComplete is not changed here.
     */
    private void showCheckingVersion() {
        llCheckUpdate.setVisibility(View.VISIBLE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);

        // 显示当前版本
        String curFirmwareVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            curFirmwareVersion = device.getFirmwareVersion();   //获取设备版本号
        }
        // Versions show only up to the first underscore, so "1.2.3_beta" becomes "1.2.3". When no
        // device is found, the null version is concatenated as "null".
        if (curFirmwareVersion != null && curFirmwareVersion.contains("_")) {
            tvCurVersion.setText(this.getString(R.string.version) + " " + curFirmwareVersion.substring(0, curFirmwareVersion.indexOf("_")));
        } else {
            tvCurVersion.setText(this.getString(R.string.version)
                    + " " + curFirmwareVersion);
        }
        tvCurVersion.setVisibility(View.VISIBLE);
        tvCheck.setText(getString(R.string.check_version));
        tvCheck.setTextColor(getResources().getColor(R.color.bule_51a3ff));
        btnReCheck.setVisibility(View.GONE);
    }

    private void showUpdating() {
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.VISIBLE);
        llFailUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);

        // Needs a non-null activity for ContextCompat.getDrawable; the handler's isAdded check
        // covers message-driven calls.
        pbUpdate.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.update_progress_bar));
    }

    /**
     * Waits three seconds on a background thread, then sets restartingType to 2 and relaunches
     * MainActivitySecondVer. The attachment check is repeated after the sleep because the fragment
     * can be removed during the wait.
     */
    private void showRestart() {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                    if (getActivity() == null || !isAdded() || isDetached()) {
                        return;
                    }
                    HSApplication.restartingType = 2;
                    // NEW_TASK with CLEAR_TASK makes the launched activity the root of a fresh
                    // task and finishes every activity already in that task.
                    Intent intent = new Intent(getActivity(), MainActivitySecondVer.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows only the download-complete panel. showCheckError and showUpdatingError are the show
     * methods that hide it again.
     */
    public void showDownloadComplete() {
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llDownloadComplete.setVisibility(View.VISIBLE);
    }

    /**
     * Up-to-date state; llRestart and llDownloadComplete keep whatever visibility they had.
     */
    private void showNoNewVersion() {
        llNoNewVersion.setVisibility(View.VISIBLE);

        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        tvAlreadyNew.setText(getString(R.string.no_update_txt));
        // 显示当前版本
        String curFirmwareVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            curFirmwareVersion = device.getFirmwareVersion();   //获取设备版本号
        }
        if (curFirmwareVersion != null && curFirmwareVersion.contains("_")) {
            tvCurrentVersionContent.setText(this.getString(R.string.version) + " " + curFirmwareVersion.substring(0, curFirmwareVersion.indexOf("_")));
        } else {
            tvCurrentVersionContent.setText(this.getString(R.string.version)
                    + " " + curFirmwareVersion);
        }
        KLog.i("jwzUpdate", "already new!");
    }

    /**
     * Reuses the checking panel as an error view: message chosen by code, red color, re-check
     * shown, version hidden. For -2105 the text is left as it was, e.g. still the checking text.
     */
    private void showCheckError(int code) {
        llDownloadComplete.setVisibility(View.GONE);
        llCheckUpdate.setVisibility(View.VISIBLE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);
        if (code == -2100) {
            tvCheck.setText(getString(R.string.can_not_connect_to_internet));
        } else if (code == -2101) {
            tvCheck.setText(getString(R.string.can_not_connect_to_ys_server));
        } else if (code == -2104) {
            tvCheck.setText(getString(R.string.no_disk_or_capacity));
        } else if (code == -2098) {
            tvCheck.setText(getString(R.string.readonly_tip));
        } else if (code == -2103) {
            tvCheck.setText(getString(R.string.download_upgrade_file_fail));
        } else if (code != -2105) {
            tvCheck.setText(getString(R.string.check_new_version_fail));
        }
        tvCheck.setTextColor(getResources().getColor(R.color.Cfe5753));
        btnReCheck.setVisibility(View.VISIBLE);
        tvCurVersion.setVisibility(View.GONE);
    }

    /**
     * Failure state with the retry button shown; every other panel is hidden except
     * llStartUpdate's siblings listed here.
     */
    private void showUpdatingError() {
        llDownloadComplete.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);

        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        pbFailUpdate.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.update_progress_bar));
    }

    /**
     * Also records the check time on the device record and in the H100 preferences, but only when
     * the current device is found.
     */
    private void showHasNewVersion(HSDeviceUpdateBean updateBean) {
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.VISIBLE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);

        // 显示当前版本
        String curFirmwareVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            curFirmwareVersion = device.getFirmwareVersion();   //获取设备版本号

            // The same millisecond timestamp is stored as a string on the bean and as a long in
            // preferences.
            long cur_time = System.currentTimeMillis();
            device.setCheckUpdateTime(String.valueOf(cur_time));//最近检查更新时间
            HSDeviceInfo.updateDevice(device);
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", cur_time);

        }
        if (curFirmwareVersion != null && curFirmwareVersion.contains("_")) {
            tvCurrentVersion.setText(this.getString(R.string.version) + " " + curFirmwareVersion.substring(0, curFirmwareVersion.indexOf("_")));
        } else {
            tvCurrentVersion.setText(this.getString(R.string.version)
                    + " " + curFirmwareVersion);
        }

        if (StringDeviceUitl.isH101Device()) {
            tvDeviceVersion.setText(getString(R.string.device_h101) + " " + getString(R.string.latest_version));
        } else if (StringDeviceUitl.isH90Device()) {
            tvDeviceVersion.setText(getString(R.string.device_h90) + " " + getString(R.string.latest_version));
        } else {
            tvDeviceVersion.setText(getString(R.string.device_h100) + " " + getString(R.string.latest_version));
        }

        tvDeviceVersion.setText(getString(R.string.app_name) + " " + getString(R.string.latest_version));

        tvNewVersionInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        // getVersion must be non-null. It is cut at the first underscore for all three labels, so
        // "2.0.1_x" becomes "2.0.1".
        String newversion = updateBean.getVersion();    //检查结果设置的最新版本
        if (newversion.contains("_")) {
            tvVer.setText(newversion.substring(0, newversion.indexOf("_")));
            tvVersion.setText(newversion.substring(0, newversion.indexOf("_")));
            tvNewVersion.setText(newversion.substring(0, newversion.indexOf("_")) + getString(R.string.update_info_title));
        } else {
            tvVer.setText(newversion);
            tvVersion.setText(newversion);
            tvNewVersion.setText(newversion + getString(R.string.update_info_title));
        }
        // Release notes are chosen by region: mainland Chinese, then traditional Chinese,
        // otherwise English. A missing description gives three blank lines.
        if (RegionUtil.isChineseMainLand()) {
            if (updateBean.getDesc_cn() != null) {
                KLog.i("jwzUpdate", updateBean.getDesc_cn());

                // Splitting and re-appending "\n" leaves one trailing newline. split drops
                // trailing empty strings, so "a\nb\n\n" becomes "a\nb\n".
                String[] split = updateBean.getDesc_cn().split("\n");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < split.length; i++) {
                    sb.append(split[i]);
                    sb.append("\n");
                }
                tvNewVersionInfo.setText(sb);

            } else {
                tvNewVersionInfo.setText("\n \n \n");
            }
        } else if (RegionUtil.isTraditionalChinese()) { //繁体中文
            if (updateBean.getDesc_hk() != null) {
                KLog.i("jwzUpdate", updateBean.getDesc_hk());
                String[] split = updateBean.getDesc_hk().split("\n");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < split.length; i++) {
                    sb.append(split[i]);
                    sb.append("\n");
                }
                tvNewVersionInfo.setText(sb);
            } else {
                tvNewVersionInfo.setText("\n \n \n");
            }
        } else {    //英文
            if (updateBean.getDesc_en() != null) {
                KLog.i("jwzUpdate", updateBean.getDesc_en());
                String[] split = updateBean.getDesc_en().split("\n");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < split.length; i++) {
                    sb.append(split[i]);
                    sb.append("\n");
                }
                tvNewVersionInfo.setText(sb);
            } else {
                tvNewVersionInfo.setText("\n \n \n");
            }
        }

    }

    /**
     * Both the progress text and the start button trigger this; it returns early while
     * HSH100Util.isOffline is true.
     */
    @OnClick({R.id.tv_doing_update_process, R.id.btn_start_update})
    public void onViewClicked() {
        if (HSH100Util.isOffline(getActivity())) {
            return;
        }

        // The serial is recorded first, so onViewCreated on a re-created screen can match it.
        HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
        // With autoUpdate the restart thread starts before setUpdate is sent. isH100DoingUpdate is
        // set only on the download path, so only a download is resumed after re-creation.
        if (autoUpdate) {
            showRestart();
            UpdateUtil.setUpdate(HSApplication.getInstance(), 0, handler);
        } else {
            showUpdating();
            HSApplication.isH100DoingUpdate = true;
            UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
        }
    }

    @OnClick(R.id.btn_retry)
    public void onRetryClicked() {
        if (HSH100Util.isOffline(getActivity())) {
            return;
        }
        // Both flags are set before the update starts, so a screen re-created mid-download resumes
        // it instead of checking again.
        HSApplication.isH100DoingUpdate = true;
        HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
        showUpdating();
        UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
    }

    @OnClick(R.id.btn_re_check)
    public void onReCheckClicked() {
        if (HSH100Util.isOffline(getActivity())) {
            return;
        }

        // Same request as the initial check in onViewCreated, with the checking panel reset first.
        showCheckingVersion();
        UpdateUtil.getH100NewVersion(getActivity(), handler);
    }

    /**
     * Each run moves to the UI thread to lower allCount and display it. At zero the task cancels
     * itself and opens MainActivitySecondVer; if getActivity is null, the exception is caught and
     * a failure toast is attempted.
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allCount--;
                        tvRestartCount.setText(allCount + "s");
                        if (allCount == 0) {
                            allCount = 0;
                            CountTask.this.cancel();
                            startActivity(new Intent(getActivity(), MainActivitySecondVer.class));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortToast(getString(R.string.operation_fail));
            }
        }
    }

    /**
     * Unbinding releases the bound views, and cancelling mTimer stops the watchdog from posting
     * showUpdatingError.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unBinder.unbind();
        if (mTimer != null)
        mTimer.cancel();
    }

    /**
     * Runs on the Timer thread. For example, if the percent sticks at 45, count rises each tick;
     * when it passes 30 it resets to 0 and showUpdatingError is posted.
     */
    TimerTask timeoutTimerTask = new TimerTask() {
        @Override
        public void run() {
            //currentPercent和formerPercent正常情况下一直在变化，当任务更新停止后就会相等
            KLog.i("timeoutTimerTask-->formerPercent", formerPercent);
            // The 0 and 100 exclusions mean no stall is counted before progress starts or after it
            // reaches 100.
            if (formerPercent == currentPercent && formerPercent != 0 && currentPercent != 0 && currentPercent != 100) {
                //超过30秒进行提示
                count++;
                KLog.i("timeoutTimerTask", count);
                if (count > 30) {
                    KLog.i("timeoutTimerTask", HSApplication.isTaskRunning);
                    count = 0;
                    // showUpdatingError changes views, so it is posted to the main looper rather
                    // than called on the Timer thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            HSH100CheckforUpdatesFragment.this.showUpdatingError();
                        }
                    });
                }
            } else {
                count = 0;
            }
            // Saved after the comparison, so the next tick compares against this tick's value.
            formerPercent = currentPercent;
        }
    };


}
