/*
 * Shows a modal H100 update dialog that is inflated from one layout and set up in one of four
 * ways, chosen by which constructor is called. There is a default setup, one built from
 * repair-firmware data, one that hides the update and restart buttons and shows the PC tip text,
 * and one that shows the auto-update row. Each constructor stores its inputs, binds the views with
 * ButterKnife, then runs one init method that fills the version label and the list of change
 * lines. Button clicks dismiss the dialog and then call UpdateUtil with the stored Handler, and
 * every dismiss clears the shared HSApplication.isUpdateDialogShow flag.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UpdateUtil;

public class H100ManualUpdateDialog extends Dialog {
    private Context mContext;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.btn_update_immediately)
    Button btnUpdateImmediately;
    @BindView(R.id.btn_update_later)
    Button btnUpdateLater;
    @BindView(R.id.btn_restart)
    Button btnRestart;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.rl_auto_update)
    RelativeLayout rlAutoUpdate;
    @BindView(R.id.img_update_title)
    ImageView imgUpdateTitle;
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.tv_pc_tip)
    TextView tvPcTip;
    /**
     * Holds the lines of the change description, filled by whichever init method runs; it stays
     * null when the chosen description is null, and the adapter then shows an empty list.
     */
    private String[] updateContent;
    private UpdateContentAdapter adapter;
    /**
     * Only one of mUpdateBean and mDataBean is set, depending on the constructor, and each init
     * method reads only the one its constructor set.
     */
    HSDeviceUpdateBean mUpdateBean;
    private HSRepairFirmwareBean.DataBean mDataBean;
    /**
     * Passed to UpdateUtil when a button is clicked; it stays null when the dialog is built with
     * the constructor that takes no Handler, and the immediate, later and restart buttons then
     * only dismiss.
     */
    private Handler mHandler;

    /**
     * setContentView must run before ButterKnife.bind, and bind before the init method, because
     * the init methods write to the bound fields.
     */
    public H100ManualUpdateDialog(Context context, HSDeviceUpdateBean updateBean, Handler handler, boolean isNas) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);
        mUpdateBean = updateBean;
        mContext = context;
        mHandler = handler;
        ButterKnife.bind(this);
        initView();
        setCanceledOnTouchOutside(false);
    }

    public H100ManualUpdateDialog(Context context, HSRepairFirmwareBean.DataBean dataBean, Handler handler) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);
        mDataBean = dataBean;
        mContext = context;
        mHandler = handler;
        ButterKnife.bind(this);
        initDataView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the PC-tip setup without a Handler.
     */
    public H100ManualUpdateDialog(Context context, HSDeviceUpdateBean updateBean, boolean type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);
        mUpdateBean = updateBean;
        mContext = context;
        ButterKnife.bind(this);
        initPCView();
        setCanceledOnTouchOutside(false);
    }

    public H100ManualUpdateDialog(Context context, HSDeviceUpdateBean updateBean, Handler handler) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);
        mUpdateBean = updateBean;
        mContext = context;
        mHandler = handler;
        ButterKnife.bind(this);
        initUpdateView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * The version string is cut at its first underscore, so "2.1.0_20" shows "2.1.0"; a null
     * version, or one without an underscore, hides the label. The description is picked by region
     * with no fallback: mainland China uses desc_cn, traditional Chinese uses desc_hk, and
     * anything else uses desc_en. If the picked description is null, the list stays empty even
     * when another language has text.
     */
    private void initView() {
        tvDeviceName.setText(mContext.getString(R.string.app_name));
        llHeader.setBackgroundResource(R.mipmap.intel_hand_upd_bg);
        if (mUpdateBean.getVersion() != null && mUpdateBean.getVersion().contains("_")) {
            tvVersionNum.setText(mUpdateBean.getVersion().substring(0, mUpdateBean.getVersion().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        if (RegionUtil.isChineseMainLand()) {
            if (mUpdateBean.getDesc_cn() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_cn());
                // A description of two lines that ends in a newline gives two rows, because
                // String.split drops trailing empty strings; an empty description gives one empty
                // row.
                updateContent = mUpdateBean.getDesc_cn().split("\n");
            }
        } else if (RegionUtil.isTraditionalChinese()) {
            if (mUpdateBean.getDesc_hk() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_hk());
                updateContent = mUpdateBean.getDesc_hk().split("\n");
            }
        } else {
            if (mUpdateBean.getDesc_en() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_en());
                updateContent = mUpdateBean.getDesc_en().split("\n");
            }
        }
        // The adapter keeps this array reference, so updateContent must be settled before the
        // adapter is built.
        adapter = new UpdateContentAdapter(mContext, updateContent);
        lv.setAdapter(adapter);
        lv.setDivider(null);
    }

    /**
     * Handles the version and the list the same way as initView, but reads the repair version code
     * and a single description, with no choice by region.
     */
    private void initDataView() {
        tvDeviceName.setText(mContext.getString(R.string.app_name));
        llHeader.setBackgroundResource(R.mipmap.intel_hand_upd_bg);
        if (mDataBean.getRepairVersionCode() != null && mDataBean.getRepairVersionCode().contains("_")) {
            tvVersionNum.setText(mDataBean.getRepairVersionCode().substring(0, mDataBean.getRepairVersionCode().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        if (mDataBean.getRepairVersionDesc() != null) {
            KLog.i("cym7Update", mDataBean.getRepairVersionDesc());
            updateContent = mDataBean.getRepairVersionDesc().split("\n");
        }
        adapter = new UpdateContentAdapter(mContext, updateContent);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        // Several views are set twice below and the later call wins. The net result is that the
        // update and restart buttons and tvTip are hidden, and tvPcTip is shown with the PC-update
        // text.
        btnUpdate.setVisibility(View.GONE);
        btnRestart.setVisibility(View.VISIBLE);
        tvTip.setText(R.string.update_restart_tip);
        btnRestart.setVisibility(View.GONE);
        tvPcTip.setText(R.string.go_pc_update);
        tvPcTip.setVisibility(View.VISIBLE);
        tvTip.setText(R.string.go_pc_update);
        tvTip.setVisibility(View.GONE);
        // The title image is cleared and then replaced with the downloaded-package title drawable.
        imgUpdateTitle.setImageResource(0);
        imgUpdateTitle.setImageDrawable(
                mContext.getResources().getDrawable(R.mipmap.img_update_package_downloaded_title));
    }

    /**
     * Handles the version and the region-based description the same way as initView, then hides
     * the tip and the update button and shows the rlAutoUpdate row.
     */
    private void initUpdateView() {
        tvDeviceName.setText(mContext.getString(R.string.app_name));
        llHeader.setBackgroundResource(R.mipmap.intel_hand_upd_bg);
        if (mUpdateBean.getVersion() != null && mUpdateBean.getVersion().contains("_")) {
            tvVersionNum.setText(mUpdateBean.getVersion().substring(0, mUpdateBean.getVersion().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        // The later button's text is 12 in English and 16 otherwise, in setTextSize's default
        // scaled-pixel unit.
        if (RegionUtil.isEnglishEnvironment()) {
            btnUpdateLater.setTextSize(12f);
        } else {
            btnUpdateLater.setTextSize(16f);
        }
        if (RegionUtil.isChineseMainLand()) {
            if (mUpdateBean.getDesc_cn() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_cn());
                updateContent = mUpdateBean.getDesc_cn().split("\n");
            }
        } else if (RegionUtil.isTraditionalChinese()) {
            if (mUpdateBean.getDesc_hk() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_hk());
                updateContent = mUpdateBean.getDesc_hk().split("\n");
            }
        } else {
            if (mUpdateBean.getDesc_en() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_en());
                updateContent = mUpdateBean.getDesc_en().split("\n");
            }
        }
        adapter = new UpdateContentAdapter(mContext, updateContent);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        tvTip.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE);
        rlAutoUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the version and the description the same way as initView, then hides the update and
     * restart buttons, shows tvPcTip with the PC-update text, keeps tvTip hidden and swaps the
     * title image.
     */
    private void initPCView() {
        tvDeviceName.setText(mContext.getString(R.string.app_name));
        llHeader.setBackgroundResource(R.mipmap.intel_hand_upd_bg);
        if (mUpdateBean.getVersion() != null && mUpdateBean.getVersion().contains("_")) {
            tvVersionNum.setText(mUpdateBean.getVersion().substring(0, mUpdateBean.getVersion().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        if (RegionUtil.isChineseMainLand()) {
            if (mUpdateBean.getDesc_cn() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_cn());
                updateContent = mUpdateBean.getDesc_cn().split("\n");
            }
        } else if (RegionUtil.isTraditionalChinese()) {
            if (mUpdateBean.getDesc_hk() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_hk());
                updateContent = mUpdateBean.getDesc_hk().split("\n");
            }
        } else {
            if (mUpdateBean.getDesc_en() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_en());
                updateContent = mUpdateBean.getDesc_en().split("\n");
            }
        }
        adapter = new UpdateContentAdapter(mContext, updateContent);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        btnUpdate.setVisibility(View.GONE);
        btnRestart.setVisibility(View.GONE);
        tvPcTip.setText(R.string.go_pc_update);
        tvPcTip.setVisibility(View.VISIBLE);
        tvTip.setText(R.string.go_pc_update);
        tvTip.setVisibility(View.GONE);
        imgUpdateTitle.setImageResource(0);
        imgUpdateTitle.setImageDrawable(
                mContext.getResources().getDrawable(R.mipmap.img_update_package_downloaded_title));

    }

    /**
     * Every branch dismisses first, so the shared dialog flag is cleared before any update work
     * starts; ids that are not listed fall to default and do nothing.
     */
    @OnClick({R.id.img_close,R.id.btn_update, R.id.btn_update_immediately, R.id.btn_update_later, R.id.btn_restart})

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                dismiss();
                ToastUtil.showShortToast(mContext.getString(R.string.app_name) + " " + mContext.getString(R.string.start_background_update));
                // Sets the static in-progress flag and the serial of the device being updated,
                // both copied from static state, before startH100Update runs with the application
                // context.
                HSApplication.isH100DoingUpdate = true;
                HSApplication.DeviceDoingUpdate=HSDeviceInfo.CURRENT_SN;
                UpdateUtil.startH100Update(HSApplication.getInstance(), mHandler);
                break;
            case R.id.btn_update_immediately:
                dismiss();
                // setUpdate gets 0 here and 1 from the later button; without a Handler neither
                // call is made.
                if (mHandler != null) {
                    UpdateUtil.setUpdate(HSApplication.getInstance(), 0, mHandler);
                }
                break;
            case R.id.btn_update_later:
                dismiss();
                if (mHandler != null) {
                    UpdateUtil.setUpdate(HSApplication.getInstance(), 1, mHandler);
                }
                break;
            case R.id.btn_restart:
                dismiss();
                if (mHandler != null) {
                    UpdateUtil.restartH100(mContext, mHandler);
                }
                break;
            case R.id.img_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing isUpdateDialogShow here covers every way of closing: the close icon, each button,
     * and a cancel, which goes through dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        HSApplication.isUpdateDialogShow = false;
    }

    /**
     * Backs the change list with one row per description line; the array may be null, which counts
     * as zero rows.
     */
    public class UpdateContentAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mUpdateContent;

        public UpdateContentAdapter(Context context, String[] updateContent) {
            mContext = context;
            mUpdateContent = updateContent;
        }

        @Override
        public int getCount() {
            return mUpdateContent == null ? 0 : mUpdateContent.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are never looked up as objects, so every position returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused, so every row shown
            // builds fresh views.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_update_info, null);
            TextView tvNum = convertView.findViewById(R.id.tv_num);
            TextView tvUpdateContent = convertView.findViewById(R.id.tv_update_content);
            // The row number is filled as position plus one (position 0 shows 1), but the number
            // view is then hidden.
            tvNum.setText((position + 1) + "");
            tvNum.setVisibility(View.GONE);
            // This guard covers a null array; getCount already keeps position below the array's
            // length.
            if (mUpdateContent != null && mUpdateContent.length > 0) {
                tvUpdateContent.setText(mUpdateContent[position]);
            }
            return convertView;
        }
    }
}
