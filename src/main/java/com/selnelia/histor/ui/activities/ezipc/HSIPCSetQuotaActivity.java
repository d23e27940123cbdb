/*
 * Takes a quota string from the user and sends it through HSIPCUtil.quotaIPC. A main-thread
 * handler then waits for the MSG_QUOTA reply. An arg1 of zero opens HSIPCListActivity and closes
 * this screen. Any other value shows a failure toast and keeps the screen, so the user can change
 * the value and save again.
 */
package com.selnelia.histor.ui.activities.ezipc;

import android.content.Intent;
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
 * Opened when the device answers -2401 (no space quota for camera recordings): the user gives a
 * quota in GB, which is set through HSIPCUtil.quotaIPC; its reply (message 113) opens the camera
 * list.
 */
public class HSIPCSetQuotaActivity extends BaseActivity {

    private EditText etQuota;

    /**
     * Bound to the main looper, so the reply can start an activity and show a toast whatever
     * thread delivers it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages of any other type are ignored, and so are replies that arrive once the
            // activity is finishing.
            if (msg.what != HSIPCUtil.MSG_QUOTA || isFinishing()) {
                return;
            }
            if (msg.arg1 == 0) {
                startActivity(new Intent(HSIPCSetQuotaActivity.this, HSIPCListActivity.class));
                finish();
            } else {
                ToastUtil.showShortToast(R.string.request_fail);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_set_quota);
        initBaseActivity();
        setCenterTitle(R.string.ipc_set_quota);
        etQuota = (EditText) findViewById(R.id.et_quota);
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is only trimmed and checked for emptiness; it is not parsed as a
                // number, so for example "20" goes out exactly as typed.
                String quota = etQuota.getText().toString().trim();
                if (TextUtils.isEmpty(quota)) {
                    ToastUtil.showShortToast(R.string.ipc_input_quota);
                    return;
                }
                // Only the quota varies between calls. The other string arguments are fixed, and
                // the handler receives the reply.
                HSIPCUtil.quotaIPC(HSIPCSetQuotaActivity.this, "", quota, "1", "1", mHandler);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
