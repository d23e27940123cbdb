/*
 * Offers the two ways out of an abnormal system. Each button starts its screen and finishes this
 * one, so pressing back on the next screen does not return to this choice.
 */
package com.selnelia.histor.ui.activities.h101;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnelia.histor.R;
import com.selnelia.histor.login.HSH90InstallStep1Activity;
import com.selnelia.histor.ui.core.base.BaseActivity;

/**
 * The device reports a damaged system: either recover it and keep the files on the disk
 * (HSRecoverySystemActivity), or install it afresh, which formats the disk
 * (HSH90InstallStep1Activity).
 */
public class HSRecoveryOrReuseSystemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_or_reuse_system);
        initBaseActivity();
        setCenterTitle(R.string.system_abnormal);
        Button btnRecovery = (Button) findViewById(R.id.btn_recovery_system);
        btnRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery path, which keeps the files on the disk; this chooser is closed first.
                startActivity(new Intent(HSRecoveryOrReuseSystemActivity.this, HSRecoverySystemActivity.class));
                finish();
            }
        });
        Button btnReinstall = (Button) findViewById(R.id.btn_reinstall_system);
        btnReinstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh-install path, which formats the disk; this chooser is closed the same way.
                startActivity(new Intent(HSRecoveryOrReuseSystemActivity.this, HSH90InstallStep1Activity.class));
                finish();
            }
        });
    }
}
