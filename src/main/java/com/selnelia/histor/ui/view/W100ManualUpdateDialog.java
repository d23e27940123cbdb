/*
 * A dialog announcing an update for the W100 device, which an outside touch does not cancel. It
 * shows the version prefix and a numbered list of the desc_cn lines from the update bean, with
 * close and update buttons. ButterKnife binds the views once the content view is set, and initView
 * then fills them from the bean. Choosing update clears a shared-preference flag and sets a static
 * application flag. It then opens the settings activity titled with the manual_update string and
 * closes the dialog.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

public class W100ManualUpdateDialog extends Dialog{

    private Context mContext;
    private UpdateContentAdapter adapter;
    /**
     * Supplied by the caller and read in initView, where getVersion is called on it without a null
     * check, so it must be non-null.
     */
    HSDeviceUpdateBean mUpdateBean;

    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    
    
    public W100ManualUpdateDialog(Context context,HSDeviceUpdateBean updateBean) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);

        mUpdateBean = updateBean;
        mContext = context;

        // Binding must follow setContentView, because the annotated views are looked up in the
        // dialog's content. It must also precede initView, which uses those fields.
        ButterKnife.bind(this);

        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        tvDeviceName.setText("W100");
        llHeader.setBackgroundResource(R.mipmap.w100_hand_upd_bg);
        // Shows only the text before the first underscore, so "V2.1_beta" displays as "V2.1". A
        // null version, or one without an underscore, hides the field.
        if(mUpdateBean.getVersion() != null && mUpdateBean.getVersion().contains("_")){
            tvVersionNum.setText(mUpdateBean.getVersion().substring(0,mUpdateBean.getVersion().indexOf("_")));
        }else{
            tvVersionNum.setVisibility(View.GONE);
        }
        
        if(mUpdateBean.getDesc_cn() != null){
            // Each newline-separated line of the description becomes one list row. With a null
            // description the list gets no adapter and stays empty.
            String[] content = mUpdateBean.getDesc_cn().split("\n");
            adapter = new UpdateContentAdapter(mContext,content);
            lv.setAdapter(adapter);
            lv.setDivider(null);
        }
    }

    @OnClick({R.id.img_close, R.id.btn_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                ToastUtil.showShortToast("W100" +mContext.getString(R.string.start_background_update));
                // The preference flag is cleared and the static flag set before the activity
                // starts, so both hold by the time that screen opens.
                SharedPreferencesUtil.setParam(HSApplication.getInstance(),"isW100HasUpdate",false);
                HSApplication.isW100Update = true;
                mContext.startActivity(HSSettingBaseActivity.createIntent(mContext, R.string.manual_update, "W100"));
                dismiss();
                break;
            case R.id.img_close:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    public class UpdateContentAdapter extends BaseAdapter{

        private Context mContext;
        private String[] mUpdateContent;

        public UpdateContentAdapter(Context context, String[] updateContent){
            mContext = context;
            mUpdateContent = updateContent;
        }

        @Override
        public int getCount() {
            // The row count equals the number of description lines split in initView.
            return mUpdateContent.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_update_info, null);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            TextView tvUpdateContent = (TextView) view.findViewById(R.id.tv_update_content);
            // Rows are numbered from 1, so position 0 shows "1" beside the first description line.
            tvNum.setText((i +1) + "");
            tvUpdateContent.setText(mUpdateContent[i]);
            return view;
        }
    }
}
