/*
 * Shows a two-step guide with coloured keywords and a start button. The button opens
 * CDNStartSetActivity and closes this screen, but only when the phone has a network connection and
 * the stored isOnline device flag is true.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

public class CDNGuideActivity extends HSHDeviceGuideBaseActivity {
    @BindView(R.id.tv_step_one) TextView tvStepOne;
    @BindView(R.id.tv_step_two) TextView tvStepTwo;
    @BindView(R.id.btn_start) Button btnStart;
    /**
     * Each string here is coloured inside step two's text, with the same colour as the single
     * keyword in step one.
     */
    private String[] keywords = {"7天", "33%"};
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_guide);
        setCenterTitle(getString(R.string.cdn));
        setRightBtn(0, 0);
        // Binding has to follow setContentView, because the generated binding looks the views up
        // in the window's decor view. Before binding, the three fields are null.
        ButterKnife.bind(this);
        tvStepOne.setText(ToolUtils.signKeyWordTextView(this, getString(R.string.get_point_step_one), "20小时", R.color.more_color));
        // Step two reuses the text the layout already put in the view, so its wording comes from
        // the layout rather than from a string resource.
        tvStepTwo.setText(ToolUtils.signKeyWordTextView(this, tvStepTwo.getText().toString(), keywords, R.color.more_color));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Two guards run in order. With no phone network, a network toast appears.
                // Otherwise a false or missing isOnline flag shows a device-connection toast.
                // Either one stops the click before navigation.
                if (!HSWIFIUtil.isConnectNetwork(CDNGuideActivity.this)) {
                    ToastUtil.showShortToast(getString(R.string.phone_network_error));
                    return;
                } else if (!(boolean) SharedPreferencesUtil.getH100Param(CDNGuideActivity.this, "isOnline", false)) {
                    ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
                    return;
                }
                startActivity(new Intent(CDNGuideActivity.this, CDNStartSetActivity.class));
                // Finishing drops the guide from the back stack, so pressing back on the next
                // screen does not come here.
                finish();
            }
        });
        // Called once per onCreate, with the tag cdn_tip_view.
        UmAppUtil.onBdCDNViewClick("cdn_tip_view");
    }

    @Override public void onTopBarClickLeft() {
        finish();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

}
