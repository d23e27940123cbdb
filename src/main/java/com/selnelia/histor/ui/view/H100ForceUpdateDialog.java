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

    TextView tvDeviceName;
    TextView tvVersionNum;
    TextView tvTip;
    TextView tvUpdateContent;
    CircleProgressView pbDownload;
    ImageView ivDownloadStatus;
    RelativeLayout rlDownload;
    FrameLayout fl1;
    CircleProgressView pbRestart;
    RelativeLayout rlRestart;
    FrameLayout fl2;
    RelativeLayout rlSuccess;
    FrameLayout fl3;
    View lineLeft;
    View lineRight;
    TextView tvDownload;
    TextView tvRestart;
    TextView tvSuccess;
    Button btnUpdate;
    ImageView ivDownloadDot;
    ImageView ivRestartDot;
    ImageView ivSuccessDot;
    ImageView ivRestartStatus;
    ImageView ivSuccessStatus;
    ImageView imgUpdateTitle;
    View dot1;
    View dot2;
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
        new H100ForceUpdateDialog_ViewBinding(this);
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
