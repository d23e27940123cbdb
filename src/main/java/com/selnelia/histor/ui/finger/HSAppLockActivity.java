/*
 * Keeps an on/off app lock and an MD5 hash of its password in persistent preferences, and enforces
 * it. In setting mode, switching off takes effect at once, but switching on is stored only after
 * onOk accepts two matching, non-empty entries. In verify mode, opened by GATE with EXTRA_VERIFY,
 * the same onOk hashes the entry, compares it with the stored hash and finishes on a match. GATE
 * acts only where it is registered as a BaseActivityLifeCycle.FrontBackListener.
 */
package com.selnelia.histor.ui.finger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.BaseActivityLifeCycle;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * App lock setting (from the mine tab): one switch, kept in the persistent preferences; turning it
 * on takes a lock password, typed twice. With EXTRA_VERIFY it is the lock itself: it asks for that
 * password and lets the app go on only on the right one.
 */
public class HSAppLockActivity extends BaseActivity {

    /**
     * Preference keys: the lock flag (boolean) and the hex MD5 of the password, both read by GATE
     * and onOk.
     */
    public static final String KEY_APP_LOCK = "appLock";
    public static final String KEY_APP_LOCK_PWD = "appLockPwd";
    public static final String EXTRA_VERIFY = "verify";

    /** While the lock is on, the app asks for its password when it starts and when it comes back to the foreground. */
    public static final BaseActivityLifeCycle.FrontBackListener GATE = new BaseActivityLifeCycle.FrontBackListener() {
        @Override
        public void onBackToFront(Activity activity, long intervalTime) {
            // Skips when the lock screen itself comes to front, so it is not stacked on itself;
            // intervalTime is ignored, so any return asks again.
            if (!(activity instanceof HSAppLockActivity)
                    && (boolean) SharedPreferencesUtil.getPersistentData(activity, KEY_APP_LOCK, false)) {
                activity.startActivity(new Intent(activity, HSAppLockActivity.class).putExtra(EXTRA_VERIFY, true));
            }
        }

        @Override
        public void onFrontToBack() {
        }
    };

    private boolean verify;
    private Switch switchLock;
    private EditText etPwd;
    private EditText etPwdAgain;
    private View btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        initBaseActivity();
        setCenterTitle(R.string.app_lock);
        // Absent extra means setting mode.
        verify = getIntent().getBooleanExtra(EXTRA_VERIFY, false);
        switchLock = (Switch) findView(R.id.switch_app_lock);
        etPwd = findView(R.id.et_lock_pwd);
        etPwdAgain = findView(R.id.et_lock_pwd_again);
        btnOk = findView(R.id.btn_lock_ok);
        btnOk.setOnClickListener(v -> onOk());
        // Verify mode: left button passed 0, no switch, one password field; the early return keeps
        // the switch listener from being attached.
        if (verify) {
            setLeftBtn(0, 0);
            switchLock.setVisibility(View.GONE);
            showPasswordInput(true);
            etPwdAgain.setVisibility(View.GONE);
            return;
        }
        setLeftBtn(R.mipmap.back, 0);
        // The stored state is set before the listener is attached, so restoring it does not fire
        // the listener.
        switchLock.setChecked((boolean) SharedPreferencesUtil.getPersistentData(this, KEY_APP_LOCK, false));
        switchLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // on once its password is chosen (onOk)
            if (!isChecked) {
                // Only the flag is cleared; the stored hash stays until a new password replaces
                // it.
                SharedPreferencesUtil.setPersistentData(this, KEY_APP_LOCK, false);
            }
            showPasswordInput(isChecked);
        });
    }

    /**
     * Clears both fields on every show or hide, so earlier input is never reused.
     */
    private void showPasswordInput(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        etPwd.setVisibility(visibility);
        etPwdAgain.setVisibility(visibility);
        btnOk.setVisibility(visibility);
        etPwd.setText("");
        etPwdAgain.setText("");
    }

    private void onOk() {
        String pwd = etPwd.getText().toString();
        if (verify) {
            // Compares hashes, not plain text; a wrong entry empties the field and the screen
            // stays.
            if (ToolUtils.md5Encrypt(pwd).equals(SharedPreferencesUtil.getPersistentData(this, KEY_APP_LOCK_PWD, ""))) {
                finish();
            } else {
                etPwd.setText("");
                ToastUtil.showShortToast(R.string.incorrect_password);
            }
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(R.string.password_cannot_be_empty);
        } else if (!pwd.equals(etPwdAgain.getText().toString())) {
            ToastUtil.showShortToast(R.string.password_not_the_same);
        } else {
            // Hash is saved before the flag is set, so GATE never sees the lock on without a
            // password.
            SharedPreferencesUtil.setPersistentData(this, KEY_APP_LOCK_PWD, ToolUtils.md5Encrypt(pwd));
            SharedPreferencesUtil.setPersistentData(this, KEY_APP_LOCK, true);
            // Hides the inputs but leaves the switch checked.
            showPasswordInput(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (verify) {
            // the app stays locked
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; onResume and onPause must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
