/*
 * Runs one device search and hands its result to INScanDevListActivity. startScan builds a
 * NetScanManager in target mode when a QRCODE extra came with TYPE 1, and in normal mode
 * otherwise. A failure or an empty result shows the fail layout, whose retry button calls
 * startScan again. On success, gotoDevList syncs the login info and marks found devices that match
 * an invitation. openDevList then starts the list screen and finishes this one, and onDestroy
 * clears whichever manager is current.
 */
package com.selnelia.histor.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.login.intelbean.QrcodeBean;
import com.selnelia.histor.ui.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the local network for devices (NetScanManager). With "TYPE" 1 it looks for the one
 * device of the scanned "QRCODE" (LAN, then the server and the relay); otherwise it lists every
 * device found. Found devices go to INScanDevListActivity to be bound, or joined when invited.
 */
public class INNetScanActivity extends BaseActivity {

    private LinearLayout llSearching;
    private LinearLayout llFail;
    private TextView tvFailTip;
    /**
     * Only the latest search's manager is held; startScan replaces it on each retry.
     */
    private NetScanManager netScanManager;
    /**
     * Stays null unless TYPE is 1, and that null is what selects normal mode in startScan.
     */
    private QrcodeBean qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_net_scan);
        initBaseActivity();
        initOldTop();
        setCenterTitle(R.string.search_device);
        llSearching = (LinearLayout) findViewById(R.id.ll_searching);
        llFail = (LinearLayout) findViewById(R.id.ll_fail);
        tvFailTip = (TextView) findViewById(R.id.tv_fail_tip);
        Button btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(v -> startScan());
        // TYPE missing (default 0) or any value other than 1 leaves qrcode null.
        if (getIntent().getIntExtra("TYPE", 0) == 1) {
            qrcode = (QrcodeBean) getIntent().getSerializableExtra("QRCODE");
        }
        startScan();
    }

    private void startScan() {
        llSearching.setVisibility(View.VISIBLE);
        llFail.setVisibility(View.GONE);
        // The earlier manager is cleared before the field is overwritten, because once replaced it
        // can no longer be reached to clear it.
        if (netScanManager != null) {
            netScanManager.clear();
        }
        if (qrcode != null) {
            netScanManager = new NetScanManager(new NetScanManager.TargetCallback() {
                @Override
                public void onSuc(SadpInfoBean info) {
                    // Found through the server or the relay: the code's serial and mac stand in.
                    if (info == null) {
                        info = new SadpInfoBean();
                        info.setSerialNo(qrcode.getSn());
                        info.setMac(FileConstants.tempMac);
                    }
                    // The single device is wrapped in a list so both modes give gotoDevList the
                    // same shape.
                    List<SadpInfoBean> list = new ArrayList<>();
                    list.add(info);
                    gotoDevList(list);
                }

                @Override
                public void onFail() {
                    showFail();
                }
            });
            netScanManager.startTarget(qrcode);
        } else {
            netScanManager = new NetScanManager(new NetScanManager.NormalCallback() {
                @Override
                public void onTime(List<SadpInfoBean> list) {
                    // A null list and an empty list are both treated as "nothing found".
                    if (list == null || list.isEmpty()) {
                        showFail();
                    } else {
                        // The list is copied into a new ArrayList because openDevList casts it to
                        // ArrayList for the Serializable extra.
                        gotoDevList(new ArrayList<>(list));
                    }
                }
            });
            netScanManager.startNormal();
        }
    }

    private void showFail() {
        // Search results can arrive after the user has closed the screen, and this guard skips the
        // view updates in that case.
        if (isFinishing()) return;
        llSearching.setVisibility(View.GONE);
        llFail.setVisibility(View.VISIBLE);
        tvFailTip.setText(R.string.no_device_found);
    }

    /** The account is synced first: a found device that it is invited to is offered to join. */
    private void gotoDevList(List<SadpInfoBean> list) {
        if (isFinishing()) return;
        new LoginBean.Syncer(this, false).syncLoginInfo(new LoginBean.Callback() {
            @Override
            public void onSuc(LoginBean bean) {
                // Each found device is checked against every invitation by comparing the invite's
                // serial with the device's mac, ignoring case, so "aa:bb" matches "AA:BB". A
                // device built in target mode carries FileConstants.tempMac as its mac.
                for (LoginBean.DataBean.InviteListBean invite : bean.getData().getInviteList()) {
                    for (SadpInfoBean info : list) {
                        if (invite.getDeviceSn().equalsIgnoreCase(info.getMac())) {
                            info.setInvited(true);
                        }
                    }
                }
                openDevList(list);
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed sync still opens the list, just with no device marked as invited.
                openDevList(list);
            }
        });
    }

    private void openDevList(List<SadpInfoBean> list) {
        if (isFinishing()) return;
        Intent intent = new Intent(this, INScanDevListActivity.class);
        // This cast requires an ArrayList; both callers pass one.
        intent.putExtra(INScanDevListActivity.DEVLIST, (ArrayList<SadpInfoBean>) list);
        startActivity(intent);
        // Finishing here means Back from the device list does not return to a search that has
        // already ended.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (netScanManager != null) {
            netScanManager.clear();
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
