/*
 * Runs a SADP network search for W100 devices, waits a fixed 3 seconds, then shows either a
 * success or a failure state and routes the Next button to match. Found devices arrive through
 * SadpSearchCallback, which converts each SDK record to a SadpInfoBean and appends it to infoList
 * unless its serial is already there. When the timer fires, the search is stopped and non-W100
 * models are removed. The outcome is then decided on the UI thread, taking into account a serial
 * saved by an earlier device choice. On success, Next passes the list to
 * HSW100ManualSearchChoiceActivity; on failure, it opens the connect guide.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.sadp.DeviceFindCallBack;
import com.hikvision.sadp.SADP_DEVICE_INFO;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.DotLoadingTextView;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HSW100ManualSearchDeviceActivity extends HSHDeviceGuideBaseActivity {
    private TextView tvConnect;
    private ImageView ivConnect;
    private DotLoadingTextView tvDot;
    private Button btnNext;
    /**
     * Filled by the search callback, trimmed to W100 models by selectWDevice, then passed on as
     * the "device_data" extra.
     */
    private List<SadpInfoBean> infoList = new ArrayList<>();
    /**
     * Delay in milliseconds before the search is stopped and its result judged.
     */
    private final int SEARCH_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_manual_search);
        setCenterTitle(getString(R.string.search_device));
        // initView must come first, because the search started by initData uses tvDot and later
        // updates the views.
        initView();
        initData();
    }

    private void initView() {
        ivConnect = (ImageView) findViewById(R.id.iv_connect);
        ivConnect.setImageResource(0);
        ivConnect.setBackgroundResource(R.mipmap.g_se_w100);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSearchFail only becomes true in showSearchFail, so before the timer ends a
                // click takes the success path with whatever infoList holds. Both branches finish
                // this screen, so Back does not return here.
                if (isSearchFail) {
                    startActivity(new Intent(HSW100ManualSearchDeviceActivity.this,
                            HSWDeviceConnectGuideActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(HSW100ManualSearchDeviceActivity.this,
                            HSW100ManualSearchChoiceActivity.class);
                    // The list is cast to Serializable so it can travel as an extra; the choice
                    // screen reads it back under the same key.
                    intent.putExtra("device_data", (Serializable) infoList);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    private void initData() {
        searchW00bySadp();
    }

    /**
     * Starts the dot animation and the search, then schedules a one-shot task that ends the search
     * after SEARCH_TIME.
     */
    private void searchW00bySadp() {
        tvDot.startLoading();
        SadpConnect.searchDeviceBySadp(new SadpSearchCallback());
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancels the timer so its thread ends after this single run.
                mTimer.cancel();
                // Does nothing further if the screen is already closing.
                if (!isFinishing()) {
                    // 3秒钟后切换状态
                    SadpConnect.getInstance().stopSadp();
                    // Stops the search first, then filters the collected list down to W100 models.
                    selectWDevice();
                    // If no W100 remains after filtering, the search counts as a failure.
                    if (infoList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDot.stopLoading();
                                showSearchFail();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty serial saved by the choice screen means success only
                                // if that device is among the results; e.g. a saved serial "X"
                                // with results ["A","X"] succeeds at index 1.
                                String serialNum = SharedPreferencesUtil.getParam(HSW100ManualSearchDeviceActivity.this,"serialNum","");
                                KLog.e("serialNum---"+serialNum);
                                if(!TextUtils.isEmpty(serialNum)){
                                    for (int i = 0; i < infoList.size();i++){
                                        if(infoList.get(i).getSerialNo().equals(serialNum)){
                                            showSearchSuccess();
                                            return;
                                        }
                                        //如果走到这里，证明找不到那台扫描的W100
                                        if(i == infoList.size()-1 && !infoList.get(i).getSerialNo().equals(serialNum)){
                                            tvDot.stopLoading();
                                            showSearchFail();
                                        }
                                    }
                                }else{
                                    // With no saved serial, any W100 found counts as success.
                                    showSearchSuccess();
                                }
                            }
                        });
                    }
                }
            }
        }, SEARCH_TIME);
    }

    /*
       搜索结果进行筛选（删除不是W100的设备）
    */
    private void selectWDevice() {
        // After a removal the index steps back, because the next element has shifted into slot i.
        // For example, after removing index 1 of three, the old index 2 is checked next as index
        // 1.
        for (int i = 0; i < infoList.size(); i++) {
            if (isDeviceShouldDelete(infoList.get(i))) {
                infoList.remove(infoList.get(i));
                i--;
            }
        }
    }

    private void deleteOldVersionDevice() {
    }

    /*
    筛选出不是W100的设备
    */
    private boolean isDeviceShouldDelete(SadpInfoBean info) {
        // Keeps any model string that contains "W100" (case-sensitive) and marks every other model
        // for deletion.
        if (info.getModel().contains("W100"))
            return false;
        return true;
    }

    private class SadpSearchCallback implements DeviceFindCallBack {
        @Override
        public void fDeviceFindCallBack(SADP_DEVICE_INFO sadp_device_info) {
            // Called by the SADP library for each device it reports; the device is recorded only
            // if its serial is new.
            saveInfo(sadp_device_info);
        }

        private void saveInfo(SADP_DEVICE_INFO sadp_device_info) {
            // 判断是不是同一台
            if (ifBeanWillBeStored(sadp_device_info)) {
                SadpInfoBean bean = new SadpInfoBean();
                // The record's text fields are NUL-terminated byte arrays, so each one goes
                // through bytesToString.
                bean.setIsActivated(sadp_device_info.byActivated);
                bean.setModel(bytesToString(sadp_device_info.szDevDesc));
                bean.setIpAddress(bytesToString(sadp_device_info.szIPv4Address));
                bean.setSerialNo(bytesToString(sadp_device_info.szSerialNO));
                bean.setBuildVersion(bytesToString(sadp_device_info.szDeviceSoftwareVersion));
                infoList.add(bean);
            }
        }

        /**
         * Returns false as soon as a stored bean has the same serial, and true otherwise,
         * including when the list is empty.
         */
        private boolean ifBeanWillBeStored(SADP_DEVICE_INFO sadp_device_info) {
            boolean state = true;
            String deviceSerialNo = bytesToString(sadp_device_info.szSerialNO);
            for (SadpInfoBean bean : infoList) {
                String serialNo = bean.getSerialNo();
                if (serialNo.equals(deviceSerialNo)) {
                    state = false;
                    break;
                } else {
                    state = true;
                }

            }
            return state;

        }

        /**
         * 将字节数组转换为字符串
         */
        private String bytesToString(byte[] bytes) {
            // Decodes the bytes up to the first NUL as UTF-8, or the whole array if there is no
            // NUL; e.g. bytes A, B, 0, C give "AB". On any exception it logs and returns null.
            String result = null;
            try {
                int Index = searchByte(bytes, (byte) '\0');

                result = new String(bytes, 0, Index < 0 ? bytes.length : Index, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
                KLog.e("devuser", "ip转化异常");
            }

            return result;
        }

        /**
         * Returns the index of the first byte equal to bValue, or -1 if none occurs.
         */
        private int searchByte(byte[] data, byte bValue) {
            int nIndex = -1;
            int nSize = data.length;
            for (int i = 0; i < nSize; i++) {
                if (data[i] == bValue) {
                    nIndex = i;
                    break;
                }
            }

            return nIndex;
        }
    }

    /**
     * Picks the Next button's target. It starts false and is changed only by the two show methods
     * below.
     */
    private Boolean isSearchFail = false;

    /**
     * Called on the UI thread from the timer task; enables Next and turns its text white.
     */
    private void showSearchSuccess() {
        tvConnect.setText(R.string.search_w100_success);
        tvDot.stopLoading();
        isSearchFail = false;
        btnNext.setEnabled(true);
        btnNext.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Enables Next with the failure text; the caller stops the loading animation before calling
     * this.
     */
    private void showSearchFail() {
        tvConnect.setText(R.string.search_w100_fail);
        isSearchFail = true;
        btnNext.setEnabled(true);
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Returns to the main screen in a fresh task, dropping the device-add flow from the back
        // stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and the SADP search when the screen is destroyed.
        tvDot.stopLoading();
        SadpConnect.getInstance().stopSadp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen's start to the analytics agent, paired with the onPause report below.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
