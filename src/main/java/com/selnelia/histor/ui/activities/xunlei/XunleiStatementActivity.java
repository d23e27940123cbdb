/*
 * Shows an intro screen whose start button looks up the device's disks and, when at least one is
 * usable, opens the configuration screen with them. A click is ignored while the device is
 * offline. Otherwise loadDiskData shows the loading panel, which also disables the button, and
 * asks RequestApi for the disk list. The success callback keeps mounted disks with at least 50 GB
 * free, orders them disk_a first and disk_b second, then either starts XunLeiConfigActivity and
 * finishes or shows a toast. Each path calls loadFinish.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XunleiStatementActivity extends BaseActivity {

    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.imgLoading)
    ImageView mLoadImg;
    @BindView(R.id.rlLoading)
    RelativeLayout mLoadLayout;
    @BindView(R.id.load_tv)
    TextView mLoadTv;
    private boolean load;
    private List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();
    /**
     * Staging lists that let disk_a entries be placed ahead of disk_b entries in mDiskList.
     */
    private List<HSH100DiskList.DiskListBean> diskA = new ArrayList<>();
    private List<HSH100DiskList.DiskListBean> diskB = new ArrayList<>();
    private boolean hasDiskA,hasDiskB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunlei_statement);
        initBaseActivity();
        setCenterTitle(getString(R.string.xunlei));
        setRightBtn(0, 0);
        ButterKnife.bind(this);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!HSH100Util.isOffline(XunleiStatementActivity.this)) {
                    loadDiskData();
                }
            }
        });
    }

    private void loadDiskData() {
        loadStart();
        // Without a gateway address or token, no request is made and the loading panel is
        // dismissed at once.
        if (TextUtils.isEmpty(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            loadFinish();
            return;
        }
        RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
            @Override
            public void onSuccess(int responseCode, HSH100DiskList responseBody) {
                KLog.e("查询H100磁盘列表信息成功：" + responseCode + " " + responseBody.getDisk_list());
                // Everything in diskA and diskB is copied into mDiskList, so an empty mDiskList
                // means the staging lists and both flags are already clear. Checking it is enough
                // to reset all five before a repeated click.
                if (mDiskList.size() > 0) {
                    mDiskList.clear();
                    diskA.clear();
                    diskB.clear();
                    hasDiskA = false;
                    hasDiskB = false;
                }
                for (int i = 0; i < responseBody.getDisk_list().size(); i++) {
                    String status = responseBody.getDisk_list().get(i).getStatus();
                    // a disk qualifies only with at least 50 GB free
                    boolean hasSpace = responseBody.getDisk_list().get(i).getTotal_space() - responseBody.getDisk_list().get(i).getUsed() >= 53687091200L;
                    // 53687091200 is 50 × 1024 × 1024 × 1024 bytes, so a mounted disk of 100 GB
                    // total with 60 GB used (40 GB free) is skipped. Disks of any type other than
                    // disk_a and disk_b are skipped too.
                    if (status.equals(Constants.DISK_STATUS_MOUNTED) && hasSpace) {
                        if (responseBody.getDisk_list().get(i).getDisk_type().equals("disk_a")) {
                            hasDiskA = true;
                            diskA.add(responseBody.getDisk_list().get(i));
                        }
                        if (responseBody.getDisk_list().get(i).getDisk_type().equals("disk_b")) {
                            hasDiskB = true;
                            diskB.add(responseBody.getDisk_list().get(i));
                        }
                    }
                }
                // Copying disk_a before disk_b fixes the order the configuration screen receives.
                if(hasDiskA){
                    for (int i = 0; i < diskA.size(); i++){
                        mDiskList.add( diskA.get(i));
                    }
                }
                if(hasDiskB){
                    for (int i = 0; i < diskB.size(); i++){
                        mDiskList.add(diskB.get(i));
                    }
                }
                if (mDiskList.size() > 0) {
                    // The list is passed as a Serializable extra with td_start set to true. This
                    // screen then finishes, so Back from the configuration screen does not return
                    // here.
                    startActivity(new Intent(XunleiStatementActivity.this,
                            XunLeiConfigActivity.class).putExtra("td_start", true).putExtra("diskList", (Serializable) mDiskList));
                    finish();
                } else {
                    ToastUtil.showShortToast(getString(R.string.no_available_disk));
                }
                // Runs on both branches, re-enabling the button when no disk qualifies.
                loadFinish();
            }

            @Override
            public void onFail(int responseCode, String msg) {
                KLog.e("查询H100磁盘列表信息异常：" + responseCode + " " + msg);
                // The failure toast is skipped while the device is reported offline.
                if (!HSH100Util.isOffline(XunleiStatementActivity.this)) {
                    ToastUtil.showShortToast(getString(R.string.operation_fail));
                }
                loadFinish();
            }
        });
    }

    public void loadStart() {
        load = true;
        // Disabling the button keeps a second click from starting another request while one is in
        // flight.
        btnStart.setEnabled(false);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }


    public void loadFinish() {
        load = false;
        btnStart.setEnabled(true);
        // Clearing the image drops the animation that loadStart set.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
