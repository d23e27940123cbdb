/*
 * Collects a trimmed, non-empty password and passes it with a main-thread handler to
 * HSIPCUtil.setIPCDefPwd. The reply arrives as a message whose arg1 decides the outcome. Zero
 * opens the device-list management screen and closes this one. Any other value shows a failure
 * toast and leaves the input for another try.
 */
package com.selnelia.histor.ui.activities.ezipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSIPCUtil;
import com.selnelia.histor.utils.ToastUtil;

/**
 * Opened when the device answers -2407 (no default camera password): the user sets the password
 * the device uses for its cameras, through HSIPCUtil.setIPCDefPwd; on success the camera
 * management screen opens.
 */
public class HSIPCSetDefPwdActivity extends BaseActivity {

    private EditText etPwd;

    /**
     * Bound to the main looper, so the reply can touch views and start activities whatever thread
     * posts it. msg.what is not checked, so any message sent to this handler is taken as the
     * reply.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply that lands after the user has left is dropped, so no screen is started from
            // a finishing activity.
            if (isFinishing()) {
                return;
            }
            if (msg.arg1 == 0) {
                HSIPCUtil.goToDeviceListManageActivity(HSIPCSetDefPwdActivity.this);
                finish();
            } else {
                ToastUtil.showShortToast(R.string.request_fail);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_set_def_pwd);
        initBaseActivity();
        setCenterTitle(R.string.ipc_set_def_pwd);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a password of only spaces counts as empty and is
                // rejected below.
                String pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShortToast(R.string.input_pwd);
                    return;
                }
                // The button stays enabled, so each tap sends another request, and each reply is
                // handled on its own.
                HSIPCUtil.setIPCDefPwd(HSIPCSetDefPwdActivity.this, pwd, mHandler);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
