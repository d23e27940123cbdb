/*
 * Shows the signed-in phone number, formatted through HSCheckUtil, and lets the user sign out
 * after confirming in a dialog. The sign-out request runs through HSWebServerManager. Only a 200
 * result clears the stored phone and session id and closes the screen; any other code or an error
 * leaves both stored values in place.
 */
package com.selnelia.histor.login.acount;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.network.server.HSWebServerManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToastUtil;

public class HSAccountActivity extends BaseActivity {
    public static final String TAG = "account";

    private Button btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.phone_account);
        ((TextView)findViewById(R.id.tv_tag)).setText(getString(R.string.phone_num)+":");
        ((TextView)findViewById(R.id.tv)).setText(HSCheckUtil.formatPhoneNumber(SP.get("phone","")));
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.AlertDialog(HSAccountActivity.this, R.string.confirm_quit_account, 0, R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logout();
                    }
                });
            }
        });

    }

    @SuppressLint("CheckResult")
    private void logout() {
        // Disabled while the request is in flight so repeated taps cannot send several logout
        // calls; both the result and the error callback enable it again.
        btn.setEnabled(false);
        HSWebServerManager.logout().subscribe(resultBean -> {
            btn.setEnabled(true);
            // Only code 200 counts as success; other codes show a generic failure toast and keep
            // the user signed in.
            if (resultBean.getCode() == 200) {
                // Both keys are overwritten with empty strings, and the phone key is the one this
                // screen reads on creation.
                SP.set("phone", "");
                SP.set("sessionId", "");
                finish();
            } else
                ToastUtil.showShortToast(getString(R.string.request_fail));
        }, throwable -> {
            btn.setEnabled(true);
            HSH100Util.netFailToast();
        });

    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
