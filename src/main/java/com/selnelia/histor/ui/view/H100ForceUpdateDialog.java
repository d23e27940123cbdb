package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.UpdateUtil;

/**
 * The device's forced firmware update: it cannot be dismissed until done. Its button starts the
 * update, then the three steps show in turn: download (with progress), restart, success.
 */
public class H100ForceUpdateDialog extends Dialog {

    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_update_content)
    TextView tvUpdateContent;
    @BindView(R.id.pb_download)
    CircleProgressView pbDownload;
    @BindView(R.id.iv_download_status)
    ImageView ivDownloadStatus;
    @BindView(R.id.rl_download)
    RelativeLayout rlDownload;
    @BindView(R.id.fl_1)
    FrameLayout fl1;
    @BindView(R.id.pb_restart)
    CircleProgressView pbRestart;
    @BindView(R.id.rl_restart)
    RelativeLayout rlRestart;
    @BindView(R.id.fl_2)
    FrameLayout fl2;
    @BindView(R.id.rl_success)
    RelativeLayout rlSuccess;
    @BindView(R.id.fl_3)
    FrameLayout fl3;
    @BindView(R.id.line_left)
    View lineLeft;
    @BindView(R.id.line_right)
    View lineRight;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.tv_restart)
    TextView tvRestart;
    @BindView(R.id.tv_success)
    TextView tvSuccess;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.iv_download_dot)
    ImageView ivDownloadDot;
    @BindView(R.id.iv_restart_dot)
    ImageView ivRestartDot;
    @BindView(R.id.iv_success_dot)
    ImageView ivSuccessDot;
    @BindView(R.id.iv_restart_status)
    ImageView ivRestartStatus;
    @BindView(R.id.iv_success_status)
    ImageView ivSuccessStatus;
    @BindView(R.id.img_update_title)
    ImageView imgUpdateTitle;
    @BindView(R.id.dot_1)
    View dot1;
    @BindView(R.id.dot_2)
    View dot2;
    @BindView(R.id.dot_3)
    View dot3;

    private final Context mContext;
    private boolean finished;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UpdateUtil.UPDATE_PROGRESS) {
                if (msg.arg2 == -1) {
                    fail();
                } else if (msg.arg1 == 0) {
                    pbDownload.setProgress(100);
                    ivDownloadStatus.setVisibility(View.VISIBLE);
                    ivDownloadDot.setSelected(true);
                    lineLeft.setSelected(true);
                    ivRestartDot.setSelected(true);
                    tvTip.setText(R.string.update_restart_tip);
                    UpdateUtil.restartH100(mContext, mHandler);
                } else {
                    pbDownload.setProgress(msg.arg2);
                    if (msg.obj != null) {
                        tvTip.setText(String.valueOf(msg.obj));
                    }
                }
            } else if (msg.what == UpdateUtil.DEVICERESTART) {
                if (msg.arg1 == 0) {
                    pbRestart.setProgress(100);
                    ivRestartStatus.setVisibility(View.VISIBLE);
                    lineRight.setSelected(true);
                    ivSuccessDot.setSelected(true);
                    ivSuccessStatus.setVisibility(View.VISIBLE);
                    tvTip.setText(R.string.update_success);
                    finished = true;
                    btnUpdate.setText(R.string.finish);
                    btnUpdate.setEnabled(true);
                } else {
                    fail();
                }
            }
        }
    };

    public H100ForceUpdateDialog(Context context) {
        this(context, null);
    }

    public H100ForceUpdateDialog(Context context, HSDeviceUpdateBean updateBean) {
        super(context, R.style.Dialog);
        mContext = context;
        setContentView(R.layout.dialog_update_force);
        ButterKnife.bind(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvDeviceName.setText(context.getString(R.string.app_name));
        if (updateBean != null && updateBean.getVersion() != null && updateBean.getVersion().contains("_")) {
            tvVersionNum.setText(updateBean.getVersion().substring(0, updateBean.getVersion().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        String desc = null;
        if (updateBean != null) {
            desc = RegionUtil.isChineseMainLand() ? updateBean.getDesc_cn()
                    : RegionUtil.isTraditionalChinese() ? updateBean.getDesc_hk() : updateBean.getDesc_en();
        }
        if (desc != null) {
            tvUpdateContent.setText(desc);
        } else {
            tvUpdateContent.setText(R.string.force_update_tip);
        }
        tvTip.setText("");
    }

    void onViewClicked() {
        if (finished) {
            dismiss();
            return;
        }
        btnUpdate.setEnabled(false);
        pbDownload.setProgress(0);
        pbRestart.setProgress(0);
        tvTip.setText(R.string.start_background_update);
        HSApplication.isH100DoingUpdate = true;
        HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
        UpdateUtil.startH100Update(mContext, mHandler);
    }

    private void fail() {
        HSApplication.isH100DoingUpdate = false;
        tvTip.setText(R.string.update_fail);
        btnUpdate.setText(R.string.retry);
        btnUpdate.setEnabled(true);
    }
}
