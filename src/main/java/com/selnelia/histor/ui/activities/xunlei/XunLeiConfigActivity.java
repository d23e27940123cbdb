/*
 * Lets the user pick a disk and a space limit in GB for remote downloads on the device, then
 * either saves that configuration or, when opened with the td_start extra, starts the download
 * service and opens XunLeiH5Activity with the returned Hostname and td_token. The initial load and
 * both buttons go through loadDiskData, which refetches the disk list and keeps only mounted
 * disk_a/disk_b disks with at least 50 GiB free. Its action code then picks what runs next:
 * initial selection, the disk picker, or setConfig. One layout switches between a config form and
 * a disk list, and showChooseDisk records which one is visible. The init* fields hold the loaded
 * configuration and the cur* fields the edited one; isEdit compares them to decide whether save is
 * enabled, and loadStart/loadFinish bracket each request.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.adapters.ThunderChooseDiskAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *迅雷远程下载配置
 */
public class XunLeiConfigActivity extends BaseActivity {

    /**
     * Views bound by ButterKnife.bind in onCreate; they are null until that call, so initView and
     * anything touching them must run after it.
     */
    @BindView(R.id.download_path)
    TextView downloadPath;
    @BindView(R.id.switch_path)
    TextView switchPath;
    @BindView(R.id.space_progress)
    SeekBar spaceSeekBar;
    @BindView(R.id.space_size)
    TextView spaceSize;
    @BindView(R.id.save_button)
    TextView save;
    @BindView(R.id.rv_disk)
    RecyclerView rvDisk;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.sv_config)
    ScrollView svConfig;
    @BindView(R.id.ll_config)
    LinearLayout llConfig;

    /**
     * Loading overlay, shown by loadStart and hidden by loadFinish; these views are found by id in
     * initView rather than bound.
     */
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    /**
     * Set true by loadStart and false by loadFinish.
     */
    private boolean load;

    /**
     * Error overlay; initView, loadStart and loadFinish all hide it.
     */
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;

    /**
     * Read from the td_start intent extra. When true, the save button reads next and stays
     * enabled, the space is fixed at 100 GB by showConfigView, and setConfig calls tdStart instead
     * of setConfig. The getConfig dialogs can also switch it on when no usable disk is listed.
     */
    private boolean td_start = false;

    /**
     * Whether curSpace or curPath differs from the initial values; recomputed by isEdit() and used
     * to enable save outside td_start mode.
     */
    private boolean isEdit = false;

    /**
     * Edited values: curSpace is GB from the seek bar (progress + 50), and curPath/curDisk come
     * from the chosen disk. These are what setConfig and tdStart send.
     */
    private int curSpace;
    private String curPath;
    private HSH100DiskList.DiskListBean curDisk;

    /**
     * Values loaded by getConfig, or defaulted to 100 GB and the first usable disk.
     * showConfigView(true) copies them back into the cur fields, and isEdit compares against them.
     */
    private int initSpace;
    private String initPath;
    private HSH100DiskList.DiskListBean initDisk;

    /**
     * Created on the first fetch that yields a usable disk and null before that.
     * showSelectDiskView is reached only through switchPath after a fetch with at least two disks,
     * so the adapter exists by then.
     */
    private ThunderChooseDiskAdapter adapter;
    /**
     * True while the disk list replaces the config form; back navigation uses it to return to the
     * form instead of finishing.
     */
    private boolean showChooseDisk = false;

    /**
     * Action codes for loadDiskData that select what runs after the disk list is refreshed.
     */
    private static final int initDiskData = 1;
    private static final int changeDiskData = 2;
    private static final int setDiskData = 3;

    /**
     * Usable disks in display order, every disk_a entry before every disk_b entry; adapter
     * positions index into this list.
     */
    private List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<HSH100DiskList.DiskListBean>();

    /**
     * Per-type buckets used while sorting one fetch; they are emptied together with mDiskList on
     * the next fetch.
     */
    private List<HSH100DiskList.DiskListBean> diskA = new ArrayList<HSH100DiskList.DiskListBean>();
    private List<HSH100DiskList.DiskListBean> diskB = new ArrayList<HSH100DiskList.DiskListBean>();
    private boolean hasDiskA;
    private boolean hasDiskB;

    /**
     * initData must run before initView because initView branches on td_start, and
     * ButterKnife.bind must come before initView because initView uses the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunlei_config);
        initBaseActivity();
        setCenterTitle(getString(R.string.download_setting));
        setRightBtn(0,0);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    /**
     * Reads only td_start; a missing intent or extra leaves it false.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            td_start = intent.getBooleanExtra("td_start", false);
        }
    }

    private void initView() {
        mLoadLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorIma = (ImageView) findViewById(R.id.error_img);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorReload = (TextView) findViewById(R.id.try_again);
        errorLayout.setVisibility(View.GONE);

        // In td_start mode save is usable at once. Otherwise getConfig loads the stored values,
        // and save stays disabled until isEdit sees a change.
        if (td_start) {
            save.setText(getString(R.string.next));
            save.setEnabled(true);
        } else {
            getConfig();
            save.setEnabled(false);
        }

        rvDisk.setLayoutManager(new LinearLayoutManager(this));
        // Progress maps to GB with a 50 GB floor: progress 0 is 50G and progress 50 is 100G. The
        // label slides by (width − 40dp) × progress / max in integer math; for example width 1000
        // px, 40dp = 120 px, progress 50 and max 450 give 880 × 50 / 450 = 97 px.
        spaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curSpace = seekBar.getProgress() + 50;
                spaceSize.setText((seekBar.getProgress() + 50) + "G");
                spaceSize.setTranslationX((seekBar.getWidth() - DensityUtil.dip2px(XunLeiConfigActivity.this, 40)) * seekBar.getProgress() / seekBar.getMax());
                // Re-evaluates save on every change, including changes made through setProgress in
                // showConfigView.
                isEdit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Fetches the disk list; with initDiskData the success callback selects the initial disk.
        loadDiskData(initDiskData);
    }

    /**
     * Both buttons refresh the disk list first. The save or switch work runs from loadDiskData's
     * success callback, and only when that fetch yields at least one usable disk.
     */
    @OnClick({R.id.save_button, R.id.switch_path})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                loadDiskData(setDiskData);
                break;

            case R.id.switch_path:
                loadDiskData(changeDiskData);
                break;
        }
    }

    /**
     * Submits curPath and curSpace. In td_start mode it calls tdStart, then getToken on CODE_OK,
     * then opens the H5 page. Otherwise it calls setConfig, and on CODE_OK changeConfigDialog asks
     * for confirmation before sending again.
     */
    private void setConfig() {
        if (td_start) {
            loadStart();
            XunLeiUtil.tdStart(this, curPath, curSpace, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // Clears the overlay before the nested getToken request, which shows no
                    // overlay of its own.
                    loadFinish();
                    KLog.d(statusCode  + " " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = response.getInt("code");
                            if (code == XunLeiUtil.CODE_OK) {
                                XunLeiUtil.getToken(XunLeiConfigActivity.this, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        KLog.d("xunlei", response.toString());
                                        if (response.has("code")) {
                                            try {
                                                int code = response.getInt("code");
                                                if (code == XunLeiUtil.CODE_OK) {
                                                    String hostname = response.getString("Hostname");
                                                    String token = response.getString("td_token");
                                                    // The screen finishes after launching the H5 page,
                                                    // so back from there does not return to this form.
                                                    startActivity(new Intent(XunLeiConfigActivity.this, XunLeiH5Activity.class)
                                                            .putExtra("Hostname", hostname).putExtra("td_token", token));
                                                    finish();
                                                } else {
                                                    XunLeiUtil.handleErrorCode(code);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String responseString) {
                                        KLog.d("xunlei", statusCode + " " + responseString);
                                        if (!HSH100Util.isOffline(XunLeiConfigActivity.this)) {
                                            ToastUtil.showShortToast(R.string.operation_fail);
                                        }
                                    }
                                });
                            } else if (code == XunLeiUtil.CODE_NO_ENOUGH_DISK_SPACE) {
                                // Skips the dialog if any DialogUtil dialog is already showing, so
                                // repeated responses don't stack dialogs. Its button resets the
                                // form to the initial disk and space through showConfigView(true).
                                if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                    return;
                                }
                                DialogUtil.showOneButtonDialog(XunLeiConfigActivity.this, getString(R.string.xunlei_no_enough_space_tip), "", getString(R.string.confirm), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DialogUtil.dialog != null) {
                                            showConfigView(true);
                                            DialogUtil.dialog.dismiss();
                                        }

                                    }
                                });
                            } else {
                                XunLeiUtil.handleErrorCode(code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.d(statusCode + " " + responseString);
                    if (!HSH100Util.isOffline(XunLeiConfigActivity.this)) {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    loadFinish();
                }
            });

        } else {
            loadStart();
            // This first submit passes 1; the 0 variant is sent only after the user confirms in
            // changeConfigDialog.
            XunLeiUtil.setConfig(this, curPath, curSpace, 1, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.d(statusCode  + " " + response.toString());
                    // loadFinish runs before the code is checked, so the buttons are re-evaluated
                    // even when a dialog or the confirmation follows.
                    loadFinish();
                    if (response.has("code")) {
                        try {
                            int code = response.getInt("code");
                            if (code == XunLeiUtil.CODE_OK) {
                                changeConfigDialog();
                            } else if (code == XunLeiUtil.CODE_NO_ENOUGH_DISK_SPACE) {
                                if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                    return;
                                }
                                DialogUtil.showOneButtonDialog(XunLeiConfigActivity.this, getString(R.string.xunlei_no_enough_space_tip), "", getString(R.string.confirm), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DialogUtil.dialog != null) {
                                            showConfigView(true);
                                            DialogUtil.dialog.dismiss();
                                        }

                                    }
                                });
                            } else {
                                XunLeiUtil.handleErrorCode(code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.d(statusCode + " " + responseString);
                    if (!HSH100Util.isOffline(XunLeiConfigActivity.this)) {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    loadFinish();
                }
            });
        }
    }

    /**
     * Does nothing at all when HSH100Util reports the device offline.
     */
    private void switchPath() {
        if (!HSH100Util.isOffline(this)) {

            if (mDiskList.size() <= 1) {// 除了统一下载放置的磁盘外，没有可替换的可用磁盘
                ToastUtil.showShortToast(R.string.no_other_available_disk);
            } else {
                showSelectDiskView();
            }
        }
    }

    /**
     * Switches back to the config form and resets curSpace to initSpace (forced to 100 in td_start
     * mode). With isFirst it also restores curDisk/curPath from initDisk, when that is set, and
     * moves the seek bar and label to initSpace. Without it, the chosen disk stays, only the path
     * label is refreshed, and isEdit re-decides save.
     */
    private void showConfigView(boolean isFirst) {
        showChooseDisk = false;
        svConfig.setVisibility(View.VISIBLE);
        llConfig.setVisibility(View.VISIBLE);
        rvDisk.setVisibility(View.GONE);
        setCenterTitle(getString(R.string.download_setting));
        rlAll.setBackgroundColor(getResources().getColor(R.color.C_F3F6FC));
        if (td_start) {
            initSpace = 100;
            curSpace = initSpace;
            save.setText(getString(R.string.next));
            save.setEnabled(true);
        } else {
            curSpace = initSpace;
            save.setText(getString(R.string.save));
            if (isFirst) {
                save.setEnabled(false);
            } else {
                isEdit();
            }
        }
        if (isFirst) {
            if (initDisk != null) {
                initPath = initDisk.getDisk_path();
                curDisk = initDisk;
                curPath = curDisk.getDisk_path();
            }
            spaceSize.setText(initSpace + "G");
            // initSpace − 50 inverts the +50 mapping, e.g. 100 GB → progress 50. If the progress
            // changes, onProgressChanged fires and also sets curSpace and runs isEdit.
            spaceSeekBar.setProgress(initSpace - 50);
            // The label offset is set here too, because the listener does not fire when the
            // progress value is unchanged.
            spaceSize.setTranslationX((spaceSeekBar.getWidth() - DensityUtil.dip2px(XunLeiConfigActivity.this, 40)) * spaceSeekBar.getProgress() / spaceSeekBar.getMax());
            if (!TextUtils.isEmpty(initPath)) {
                downloadPath.setText(StringUtil.getAllDiskName(initDisk, StringUtil.DISK_NAME_TYPE.CUSTOM) + "/迅雷下载");
            }
        } else {
            if (!TextUtils.isEmpty(curPath)) {
                downloadPath.setText(StringUtil.getAllDiskName(curDisk, StringUtil.DISK_NAME_TYPE.CUSTOM) + "/迅雷下载");
            }
        }
    }

    /**
     * Shows the disk list in place of the form. The highlight is posted to the RecyclerView so it
     * runs after a layout pass, when holders for visible rows exist; a row with no holder is left
     * unmarked.
     */
    private void showSelectDiskView() {
        showChooseDisk = true;
        svConfig.setVisibility(View.GONE);
        llConfig.setVisibility(View.GONE);
        rvDisk.setVisibility(View.VISIBLE);
        setCenterTitle(getString(R.string.thunder_choose_disk));
        rlAll.setBackgroundColor(getResources().getColor(R.color.white));
        rvDisk.post(new Runnable() {
            @Override
            public void run() {
                // Clears the previous highlight, then marks the row whose path equals curDisk's
                // path and takes that disk again through showChooseDisk.
                if (adapter.getCurSelect() != null) {
                    adapter.getCurSelect().setSelected(false);
                }
                if (curDisk != null) {
                    for (int i = 0; i < mDiskList.size(); i++) {
                        if (curDisk.getDisk_path().equals(mDiskList.get(i).getDisk_path())) {
                            RecyclerView.ViewHolder vh= rvDisk.findViewHolderForAdapterPosition(i);
                            if(vh != null) {
                                View viewByPosition = vh.itemView;
                                adapter.setSelectView(viewByPosition);
                                viewByPosition.setSelected(true);
                                showChooseDisk(mDiskList.get(i));
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Edited means curSpace or curPath differs from the initial value. If curPath is null, equals
     * throws; the exception is logged and isEdit keeps its previous value. In td_start mode save
     * is enabled either way.
     */
    private void isEdit() {
        try {
            if (curSpace == initSpace && curPath.equals(initPath)) {
                isEdit = false;
            } else {
                isEdit = true;
            }
        } catch (Exception e) {
            KLog.e(e.toString());
        }
        if (isEdit) {
            save.setEnabled(true);
        } else {
            save.setEnabled(false);
        }
        if (td_start) {
            save.setEnabled(true);
        }
    }

    /**
     * Disables save and switch_path, the two buttons that start requests, while one is in flight,
     * and plays the loading GIF through Glide.
     */
    public void loadStart() {
        load = true;
        save.setEnabled(false);
        switchPath.setEnabled(false);
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Re-enables switch_path directly, but save only through isEdit, so an unchanged form stays
     * unsavable after a request.
     */
    public void loadFinish() {
        load = false;
        isEdit();
        switchPath.setEnabled(true);
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    //获取磁盘列表
    private void loadDiskData(final int action) {
        // Requires both a stored HTTP gateway and an H100 token. Without either, the overlay is
        // cleared and the requested action is dropped with no message.
        loadStart();
            // 网络地址
            if (!TextUtils.isEmpty(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)) && !TextUtils.isEmpty(ToolUtils.getH100Token())) {
                RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                    @Override
                    public void onSuccess(int code, HSH100DiskList hsh100DiskList) {

                        KLog.e("查询H100磁盘列表信息成功：" + code + " " + hsh100DiskList.getDisk_list());
                        // The raw, unfiltered list is also stored on HSApplication before
                        // filtering.
                        HSApplication.getInstance().setDiskList(hsh100DiskList);

                        // Clearing only when mDiskList is non-empty is enough: diskA and diskB
                        // only feed mDiskList, so they are empty whenever it is.
                        if(mDiskList.size()>0)
                        {
                            mDiskList.clear();
                            diskA.clear();
                            diskB.clear();
                            hasDiskA = false;
                            hasDiskB = false;
                        }
                        for (int i = 0;i < hsh100DiskList.getDisk_list().size();i ++){
                            String state = hsh100DiskList.getDisk_list().get(i).getStatus();
                            // The long literal keeps 50 × 1024³ = 53,687,091,200 from overflowing
                            // int. A disk must also have status DISK_STATUS_MOUNTED, and any type
                            // other than disk_a or disk_b is dropped.
                            boolean enough;

                            // 剩余空间不少于 50G 的磁盘才可用
                            enough = ((hsh100DiskList.getDisk_list().get(i).getTotal_space() - hsh100DiskList.getDisk_list().get(i).getUsed()) >= 50L * 1024 * 1024 * 1024);
                            if (state.equals(Constants.DISK_STATUS_MOUNTED) && enough){
                                if (hsh100DiskList.getDisk_list().get(i).getDisk_type().equals("disk_a")) {
                                    hasDiskA = true;
                                    diskA.add(hsh100DiskList.getDisk_list().get(i));
                                }
                                if(hsh100DiskList.getDisk_list().get(i).getDisk_type().equals("disk_b")) {
                                    hasDiskB = true;
                                    diskB.add(hsh100DiskList.getDisk_list().get(i));
                                }
                            }
                        }

                        // disk_a entries go first, so index 0, the default used by td_start and by
                        // the dialogs, is a disk_a disk whenever one qualifies.
                        if (hasDiskA) {
                            for(int i=0;i<diskA.size();i++)
                            {
                                mDiskList.add(diskA.get(i));
                            }
                        }
                        if (hasDiskB) {
                            for(int i=0;i<diskB.size();i++)
                            {
                                mDiskList.add(diskB.get(i));
                            }
                        }

                        loadFinish();
                        // With no usable disk, only a toast appears and the action, save included,
                        // does not run.
                        if (mDiskList.size() > 0) {
                            // The adapter is created once. Its click listener is replaced
                            // on every fetch.
                            if (adapter == null) {
                                adapter = new ThunderChooseDiskAdapter(XunLeiConfigActivity.this);
                                rvDisk.setAdapter(adapter);
                            }
                            // Tapping a row marks it selected, makes it curDisk through
                            // showChooseDisk, and returns to the form. The position comes from the
                            // tapped view and indexes mDiskList.
                            adapter.setOnclickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (adapter.getCurSelect() != null) {
                                        adapter.getCurSelect().setSelected(false);
                                    }
                                    v.setSelected(true);
                                    adapter.setSelectView(v);
                                    int pos = rvDisk.getChildAdapterPosition(v);
                                    showChooseDisk(mDiskList.get(pos));
                                    showConfigView(false);
                                }
                            });
                            switch (action) {
                                case initDiskData:

                                    // td_start defaults to the first usable disk. Its row is
                                    // marked only if a holder for position 0 already exists;
                                    // showSelectDiskView marks the current disk again whenever the
                                    // list opens.
                                    if (td_start) {
                                        initDisk = mDiskList.get(0);
                                        initPath = initDisk.getDisk_path();
                                        showChooseDisk(initDisk);
                                        showConfigView(true);
                                        RecyclerView.ViewHolder vh= rvDisk.findViewHolderForAdapterPosition(0);
                                        if(vh != null) {
                                            View viewByPosition = vh.itemView;
                                            adapter.setSelectView(viewByPosition);
                                            viewByPosition.setSelected(true);
                                        }
                                    } else if (initDisk != null) {
                                        for (int j = 0; j < mDiskList.size(); j++) {
                                            if (initDisk.getDisk_path().equals(mDiskList.get(j).getDisk_path())) {
                                                RecyclerView.ViewHolder vh= rvDisk.findViewHolderForAdapterPosition(j);
                                                if(vh != null) {
                                                    View viewByPosition = vh.itemView;
                                                    adapter.setSelectView(viewByPosition);
                                                    viewByPosition.setSelected(true);
                                                    showChooseDisk(mDiskList.get(j));
                                                }
                                            }
                                        }

                                    }
                                    break;
                                case changeDiskData:
                                    switchPath();
                                    break;
                                case setDiskData:
                                    setConfig();
                                    break;
                            }
                            // The adapter gets mDiskList after the action has run.
                            adapter.setData(mDiskList);
                        } else {
                            ToastUtil.showShortToast(getString(R.string.no_available_disk));
                        }
                    }

                    @Override
                    public void onFail(int code, String desc) {
                        KLog.e("查询H100磁盘列表信息异常：" + code + " " + desc);
                        if (!HSH100Util.isOffline(XunLeiConfigActivity.this)) {
                            ToastUtil.showShortToast(getString(R.string.fail_to_get));
                        }
                        loadFinish();
                    }
                });
            } else {
                loadFinish();
            }
    }

    /**
     * Loads the stored configuration. CODE_OK supplies td_path and MaxDiskUsageGB, and
     * StringUtil.getDiskListWithoutPath maps the path to a disk. CODE_NO_DISK_ERROR asks the user
     * to take the first usable disk at 100 GB. CODE_NO_CONFIGURATION_FILE leaves the form as it
     * is.
     */
    private void getConfig() {
        loadStart();
        XunLeiUtil.getConfig(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d("xunlei", response.toString());
                if (response.has("code")) {
                    try {
                        int code = response.getInt("code");
                        switch (code) {
                            case XunLeiUtil.CODE_OK:
                                String tdPath = response.getString("td_path");
                                int maxSpace = response.getInt("MaxDiskUsageGB");
                                initDisk = StringUtil.getDiskListWithoutPath(tdPath);
                                if (initDisk != null) {
                                    // Gives the found disk the exact stored td_path, so initPath
                                    // and curPath become that path and isEdit compares against it.
                                    initDisk.setDisk_path(tdPath);
                                } else {
                                    // Returning here also skips the initSpace assignment below and
                                    // the final loadFinish.
                                    if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                        return;
                                    }
                                    // The OK button takes the first usable disk, or switches to
                                    // td_start mode when none was listed, then rebuilds the form.
                                    DialogUtil.showOneButtonDialog(XunLeiConfigActivity.this, getString(R.string.xunlei_config_not_exist_tip), "", getString(R.string.confirm), false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (DialogUtil.dialog != null) {
                                                if (mDiskList.size() > 0) {
                                                    initDisk = mDiskList.get(0);
                                                    initPath = initDisk.getDisk_path();
                                                } else {
                                                    td_start = true;
                                                }
                                                showConfigView(true);
                                                DialogUtil.dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                                // Runs even when the dialog above was shown, so the form displays
                                // the stored space at once and the dialog's button picks the disk
                                // later.
                                initSpace = maxSpace;
                                showConfigView(true);
                                break;
                            case XunLeiUtil.CODE_NO_CONFIGURATION_FILE:
                                break;
                            case XunLeiUtil.CODE_NO_DISK_ERROR:
                                if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                    return;
                                }
                                DialogUtil.showOneButtonDialog(XunLeiConfigActivity.this, getString(R.string.xunlei_config_not_exist_tip), "", getString(R.string.confirm), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DialogUtil.dialog != null) {
                                            if (mDiskList.size() > 0) {
                                                initDisk = mDiskList.get(0);
                                                initPath = initDisk.getDisk_path();
                                            } else {
                                                td_start = true;
                                            }
                                            // Default space when the stored config points at no
                                            // disk.
                                            initSpace = 100;
                                            showConfigView(true);
                                            DialogUtil.dialog.dismiss();
                                        }
                                    }
                                });
                                break;
                            default:
                                XunLeiUtil.handleErrorCode(code);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadFinish();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.d("xunlei", statusCode + " " + responseString);
                if (!HSH100Util.isOffline(XunLeiConfigActivity.this)) {
                    ToastUtil.showShortToast(R.string.network_anomaly);
                }
                loadFinish();
            }
        });
    }

    /**
     * Confirms before the second setConfig call, which passes 0. On CODE_OK it shows a success
     * toast and closes the screen; the cancel button resets the form to the loaded values.
     */
    private void changeConfigDialog() {
        DialogUtil.confirmMessage(this, 0, R.string.xunlei_change_config_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadStart();
                XunLeiUtil.setConfig(XunLeiConfigActivity.this, curPath, curSpace, 0, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.d(statusCode + " " + response.toString());
                        loadFinish();
                        if (response.has("code")) {
                            try {
                                int code = response.getInt("code");
                                if (code == XunLeiUtil.CODE_OK) {
                                    ToastUtil.showShortToast(R.string.operation_success);
                                    finish();
                                } else if (code == XunLeiUtil.CODE_NO_ENOUGH_DISK_SPACE) {
                                    if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                        return;
                                    }
                                    DialogUtil.showOneButtonDialog(XunLeiConfigActivity.this, getString(R.string.xunlei_no_enough_space_tip), "", getString(R.string.confirm), false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (DialogUtil.dialog != null) {
                                                showConfigView(true);
                                                DialogUtil.dialog.dismiss();
                                            }

                                        }
                                    });
                                } else {
                                    XunLeiUtil.handleErrorCode(code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        KLog.d(statusCode + " " + responseString);
                        if (!HSH100Util.isOffline(XunLeiConfigActivity.this)) {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        loadFinish();
                    }
                });
                // The dialog closes as soon as the request starts; the response handler runs
                // later.
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showConfigView(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Makes the disk the edited choice and refreshes the path label. It does not re-run isEdit;
     * showConfigView(false) does that for row taps.
     */
    private void showChooseDisk(HSH100DiskList.DiskListBean disk) {
        curDisk = disk;
        curPath = curDisk.getDisk_path();
        downloadPath.setText(StringUtil.getAllDiskName(curDisk, StringUtil.DISK_NAME_TYPE.CUSTOM) + "/迅雷下载");
    }

    /**
     * From the disk list this returns to the form and keeps the chosen disk; from the form it
     * closes the screen.
     */
    @Override
    public void onTopBarClickLeft() {
        if (showChooseDisk) {
            showConfigView(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path, and returning true consumes it so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTopBarClickLeft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
