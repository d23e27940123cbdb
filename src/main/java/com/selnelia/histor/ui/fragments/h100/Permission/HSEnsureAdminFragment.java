package com.selnelia.histor.ui.fragments.h100.Permission;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.AESEncryptor;
import com.socks.library.KLog;

/**
 * First step of the user operations that need the administrator: the administrator types the
 * device password, which is checked against the one saved for the current device.
 */
public class HSEnsureAdminFragment extends Fragment {

    private EditText etPassword;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ensure_admin, container, false);
        etPassword = (EditText) view.findViewById(R.id.et_admin_password);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        return view;
    }

    /** True when the typed password is the saved administrator password; shows a tip otherwise. */
    public boolean isPasswordCorrect() {
        String typed = etPassword == null ? "" : etPassword.getText().toString();
        String saved = null;
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device != null && !TextUtils.isEmpty(device.getPassword())) {
            try {
                saved = AESEncryptor.decrypt("<AES_PASSWORD_SEED>", device.getPassword());
            } catch (Exception e) {
                KLog.e("HSEnsureAdminFragment", e.toString());
            }
        }
        boolean correct = !TextUtils.isEmpty(typed) && typed.equals(saved);
        if (tvError != null) {
            tvError.setText(correct ? "" : getString(TextUtils.isEmpty(typed) ? R.string.input_password : R.string.incorrect_password));
        }
        return correct;
    }
}
