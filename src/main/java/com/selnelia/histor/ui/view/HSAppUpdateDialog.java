/*
 * Shows an app-update prompt in one of three modes, chosen by the constructor: release info from
 * the Beta upgrade library, an HSFirLatesInfo record, or an AppBean. Each constructor inflates the
 * same layout, binds views with ButterKnife, then fills them from its source. The HSFirLatesInfo
 * and AppBean modes leave only their own download button visible. Clicks reach onViewClicked,
 * which either drives the Beta DownloadTask, with updateBtn relabelling the button from its
 * status, or passes a URL to HSFirUtil.downloadAPP. Every dismissal resets the shared
 * HSApplication.isUpdateDialogShow flag.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pgyersdk.update.javabean.AppBean;
import com.socks.library.KLog;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.firupgrade.HSFirLatesInfo;
import com.selnelia.histor.firupgrade.HSFirUtil;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.ToastUtil;

public class HSAppUpdateDialog extends Dialog {
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.tv_update_content)
    TextView tvUpdateContent;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.btn_fir_app_update)
    Button btnFirAPPUpdate;
    @BindView(R.id.btn_pgy_app_update)
    Button btnPgyAPPUpdate;
    private Context mContext;
    /**
     * Set only by the HSFirLatesInfo constructor, and read by initFirView and the
     * btn_fir_app_update click.
     */
    private HSFirLatesInfo mFirInfo;

    HSDeviceUpdateBean mUpdateBean;
    /**
     * Set only by the AppBean constructor, and read by initPgyView and the btn_pgy_app_update
     * click.
     */
    private AppBean mAppBean;


    /**
     * Beta mode: the text and the button label come from Beta's current upgrade info and download
     * task.
     */
    public HSAppUpdateDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_app_update_normal);
        this.mContext = context;
        // Binding must come after setContentView, because the bound views are looked up in the
        // content just set, and before initView, which uses them.
        ButterKnife.bind(this);
        initView();
        setCanceledOnTouchOutside(false);
    }

    public HSAppUpdateDialog(Context context, HSFirLatesInfo info) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_app_update_normal);
        this.mContext = context;
        mFirInfo = info;
        ButterKnife.bind(this);
        initFirView();
        setCanceledOnTouchOutside(false);
    }

    public HSAppUpdateDialog(Context context, AppBean info) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_app_update_normal);
        this.mContext = context;
        mAppBean = info;
        ButterKnife.bind(this);
        initPgyView();
        setCanceledOnTouchOutside(false);
    }


    private void initView() {
        llHeader.setBackgroundResource(R.mipmap.dialog_update_header);
        tvDeviceName.setText("APP");
        // When Beta has no upgrade info, the version and description views are left unfilled.
        UpgradeInfo appInfo = Beta.getUpgradeInfo();
        if (appInfo != null) {
            tvVersionNum.setText(appInfo.versionName);
            KLog.i("jwzUpdate", appInfo.newFeature);
            Gson gson = new Gson();
            HSDeviceUpdateBean updateBean = null;
            // newFeature is parsed as JSON with desc_cn, desc_hk and desc_en fields; malformed
            // JSON is logged and leaves updateBean null, which selects the blank-line fallback
            // below.
            try {
                updateBean = gson.fromJson(appInfo.newFeature, HSDeviceUpdateBean.class);
            } catch (JsonSyntaxException e) {
                KLog.e("jwzUpdate", e.getMessage());
            }
            DownloadTask downloadTask = Beta.getStrategyTask();
            // Sets the label from the existing task, e.g. a PAUSED task shows continue_download.
            updateBtn(downloadTask);
            // Language choice: the mainland China region uses desc_cn, a locale country of TW or
            // HK uses desc_hk, and everything else uses desc_en; a missing description shows three
            // blank lines.
            if (RegionUtil.isChineseMainLand()) {
                if (updateBean != null && updateBean.getDesc_cn() != null) {
                    KLog.i("jwzUpdate", updateBean.getDesc_cn());
                    tvUpdateContent.setText(updateBean.getDesc_cn());
                } else {
                    tvUpdateContent.setText("\n \n \n");
                }
            } else if (mContext.getResources().getConfiguration().locale.getCountry().equals("TW")
                    || mContext.getResources().getConfiguration().locale.getCountry().equals("HK")) {
                if (updateBean != null && updateBean.getDesc_hk() != null) {
                    tvUpdateContent.setText(updateBean.getDesc_hk());
                } else {
                    tvUpdateContent.setText("\n \n \n");
                }
            } else {
                if (updateBean != null && updateBean.getDesc_en() != null) {
                    tvUpdateContent.setText(updateBean.getDesc_en());
                } else {
                    tvUpdateContent.setText("\n \n \n");
                }
            }
        }


    }

    private void initFirView() {
        llHeader.setBackgroundResource(R.mipmap.dialog_update_header);
        tvDeviceName.setText("APP" + mContext.getString(R.string.debug));
        tvVersionNum.setText(mFirInfo.getVersionShort());
        if (mFirInfo.getChangelog() != null) {
            tvUpdateContent.setText(mFirInfo.getChangelog());
        } else {
            tvUpdateContent.setText("\n \n \n");
        }
        // Only the fir button stays visible, so apart from the close icon, clicks can only reach
        // the btn_fir_app_update case.
        btnUpdate.setVisibility(View.GONE);
        btnPgyAPPUpdate.setVisibility(View.GONE);
        btnFirAPPUpdate.setVisibility(View.VISIBLE);
    }

    private void initPgyView() {
        llHeader.setBackgroundResource(R.mipmap.dialog_update_header);
        tvDeviceName.setText("APP" + mContext.getString(R.string.debug));
        tvVersionNum.setText(mAppBean.getVersionName());
        if (mAppBean.getReleaseNote() != null) {
            tvUpdateContent.setText(mAppBean.getReleaseNote());
        } else {
            tvUpdateContent.setText("\n \n \n");
        }
        btnUpdate.setVisibility(View.GONE);
        btnFirAPPUpdate.setVisibility(View.GONE);
        btnPgyAPPUpdate.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.img_close, R.id.btn_update, R.id.btn_fir_app_update, R.id.btn_pgy_app_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                // Closing cancels any Beta download before dismissing.
                Beta.cancelDownload();
                dismiss();
                break;
            case R.id.btn_update:
                // The dialog closes only when the returned task reports DOWNLOADING; otherwise it
                // stays open with the label updateBtn just set.
                DownloadTask task = Beta.startDownload();
                updateBtn(task);
                if (task.getStatus() == DownloadTask.DOWNLOADING) {
                    dismiss();
                }
                break;
            case R.id.btn_fir_app_update:
                ToastUtil.showShortToast(R.string.fir_app_download_tip);
                // Name and short version are joined with no separator, e.g. "App" and "1.2" give
                // "App1.2".
                HSFirUtil.downloadAPP(mContext, mFirInfo.getInstallUrl(), mFirInfo.getName()+mFirInfo.getVersionShort());
                dismiss();
                break;
            case R.id.btn_pgy_app_update:
                ToastUtil.showShortToast(R.string.fir_app_download_tip);
                // Here the version name is followed directly by the version code, e.g. "1.2" and
                // 12 give "1.212".
                HSFirUtil.downloadAPP(mContext, mAppBean.getDownloadURL(), mAppBean.getVersionName()+mAppBean.getVersionCode());
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        HSApplication.isUpdateDialogShow = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first back press, not key repeats, cancels the Beta download; returning false
        // reports the key as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Beta.cancelDownload();
        }
        return false;
    }

    // Sets the update button label from the download task status
    public void updateBtn(DownloadTask task) {
        // COMPLETE and DOWNLOADING keep the current label, INIT, DELETED and FAILED offer a fresh
        // start, PAUSED offers resuming, and any other status changes nothing.
        switch (task.getStatus()) {
            case DownloadTask.COMPLETE:
            case DownloadTask.DOWNLOADING:
                return;
            case DownloadTask.INIT:
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
                btnUpdate.setText(mContext.getString(R.string.update_right_now));
                break;
            case DownloadTask.PAUSED:
                btnUpdate.setText(mContext.getString(R.string.continue_download));
                break;
            default:
                break;
        }
    }
}
