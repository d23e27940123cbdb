package com.selnelia.histor.ui.activities.w100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.qrcode.HSNewW100QrCodeFragment;
import com.selnelia.histor.ui.fragments.qrcode.HSW100QrCodeFragment;
import com.selnelia.histor.utils.SharedPreferencesUtil;

/**
 * Guest sharing of a W100: hosts the share switch and QR code. The first-generation settings
 * screen starts it for a result and gets the share state back as "isShareChecked"; the second
 * generation starts it plainly and gets the second-generation page.
 */
public class HSW100QrCodeActivity extends BaseActivity {

    private boolean forResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_qr_code);
        initBaseActivity();
        setCenterTitle(R.string.share_device);
        forResult = getCallingActivity() != null;
        if (savedInstanceState == null) {
            Fragment fragment = forResult ? new HSW100QrCodeFragment() : new HSNewW100QrCodeFragment();
            getFragmentManager().beginTransaction().replace(R.id.fl_qr_code, fragment).commit();
        }
    }

    @Override
    public void onTopBarClickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (forResult) {
            Intent intent = new Intent();
            intent.putExtra("isShareChecked", (boolean) SharedPreferencesUtil.getParam(this, "isShareChecked", false));
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
