/*
 * Lets the user enter the six-digit SMS code sent to the phone number passed in by
 * HSSMSPhoneNumActivity, and logs in with it. Typing the sixth character submits automatically,
 * and the confirm button submits as well. A 60-second countdown on the resend text blocks new
 * requests until it ends; resending restarts it and asks the server for a new code. After a
 * successful login, the session data is stored, the account screen opens, and a FINISH broadcast
 * closes the phone entry screen.
 */
package com.selnelia.histor.login.acount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.network.server.HSWebServerManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HSSMSVerificationActivity extends BaseActivity {
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_receive)
    TextView tvReceive;
    @BindView(R.id.et_vn)
    EditText etVn;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_error)
    TextView tvError;

    /**
     * Number the code was sent to, read from the PHONE_NUM extra; both the resend and the login
     * request use it.
     */
    private String phone;
    /**
     * Current text of the code field, kept by the text watcher and sent by checkSMSCode.
     */
    private String vn;
    private long account;
    /**
     * Latest started timer; onDestroy cancels it so onTick and onFinish do not touch views after
     * the screen is gone.
     */
    private CountDownTimer countDownTimer;

    private int action;
    public static final int LOGIN = 0;
    public static final  int CHANGE_PHONE_NUMBER = 1;
    public static final int CHANGE_ADMIN = 2;
    public static final int UNBIND_DEVICE = 3;
    public static final String PHONE_NUM = "PHONE_NUM";


    public static void start(Activity activity, int action, String phone) {
        Intent intent = new Intent(activity, HSSMSVerificationActivity.class);
        intent.putExtra("action", action);
        intent.putExtra(PHONE_NUM, phone);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        ButterKnife.bind(this);
        initBaseActivity();
        initCustom();
        initData();
    }

    private void initCustom() {
        // Defaults to LOGIN (0) when the extra is missing.
        action = getIntent().getIntExtra("action",0);
        phone = getIntent().getStringExtra(PHONE_NUM);
        initLogin();
    }

    private void initLogin() {
        setCenterTitle(getString(R.string.add_account));
        tvPhone.setText(getString(R.string.sms_send_tip,phone));
        etVn.addTextChangedListener(mTextWatcher);
    }

    private void initChangePhoneNum(){
    }

    private void initUnbindDevice(){
    }

    private void initData() {
        // Starts at 60000 ms with 1000 ms ticks, so the resend text counts down once per second
        // for one minute.
        countDownTimer = new MyCountDownTimer(60000,1000).start();
    }

    @OnClick({R.id.btn_confirm, R.id.tv_receive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_receive:
                countDownTimer = new MyCountDownTimer(60000,1000).start();
                // Empties the old code, which makes the text watcher disable confirm, before
                // requesting a fresh code.
                etVn.setText("");
                getSMSCode();
                break;
            case R.id.btn_confirm:
                checkSMSCode();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void getSMSCode() {
        loadStart();
        // Success needs no further step because the countdown has already restarted. Code 405
        // shows its own toast, and any other code shows the generic failure toast.
        HSWebServerManager.getVericode(phone).subscribe(resultBean -> {
            loadFinish();
            if (resultBean.getCode() == 200) {
            } else if (resultBean.getCode() == 405){
                ToastUtil.showShortToast(getString(R.string.vn_get_frequent));
            } else
                ToastUtil.showShortToast(getString(R.string.vn_get_fail));
        }, throwable -> {
            loadFinish();
            HSH100Util.netFailToast();
        });
    }


    private void clipboardChangeListener() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                KLog.d("onPrimaryClipChanged()");
                getClipboardContent();
            }
        });
    }

    private void getClipboardContent() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Takes the first clip item and looks for the first run of six digits in its text.
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).getText();
            // non-text clips carry no text
            if (text == null)
                return;
            KLog.d("clipboard text received");
            Pattern p = Pattern.compile("(\\d{6})");
            Matcher m = p.matcher(text);
            if (m.find()) {
                KLog.d("code found");

            }
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            tvError.setText("");
            vn = editable.toString();
            // Exactly six characters submits straight away; for example, typing the sixth digit
            // calls checkSMSCode without a tap on confirm.
            if (!TextUtils.isEmpty(vn) && vn.length() == 6) {
                btnConfirm.setEnabled(true);
                checkSMSCode();
            } else
                btnConfirm.setEnabled(false);
        }
    };

    @SuppressLint("CheckResult")
    private void checkSMSCode() {
        btnConfirm.setText(R.string.logining);
        loadStart();
        // On code 200, the returned account, session id and account id are saved, the account
        // screen starts and this screen finishes. Codes 406 and any other code show two different
        // inline error messages.
        HSWebServerManager.login(phone, vn).subscribe(resultBean -> {
            loadFinish();
            if (resultBean.getCode() == 200) {
                SP.set("phone", resultBean.getData().getAccount());
                SP.set("sessionId", resultBean.getData().getSessionId());
                SP.set("account_id", Long.valueOf(resultBean.getData().getAccountId()));
                startActivity(new Intent(this, HSAccountActivity.class));
                finish();
                // Sent so HSSMSPhoneNumActivity, still registered for FINISH, closes too and back
                // does not return to it.
                sendBroadcast(new Intent(HSSMSPhoneNumActivity.FinishReceiver.FINISH));
            } else if (resultBean.getCode() == 406){
                tvError.setText(R.string.vn_error);
            } else
                tvError.setText(R.string.vn_fail);
        }, throwable -> {
            loadFinish();
            HSH100Util.netFailToast();
        });
    }

    private void loadStart() {
        etVn.setEnabled(false);
        btnConfirm.setEnabled(false);
    }

    /**
     * Enables confirm again only when the field still holds exactly six characters.
     */
    private void loadFinish() {
        btnConfirm.setText(R.string.ensure_baby_upload);
        etVn.setEnabled(true);
        if (TextUtils.isEmpty(vn) || vn.length() != 6) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The resend text stays disabled on every tick; only onFinish makes it clickable
            // again.
            tvReceive.setClickable(false);
            tvReceive.setEnabled(false);
            // Shows whole seconds left by integer division; for example, 42500 ms shows as 42s.
            tvReceive.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            tvReceive.setText(getString(R.string.sms_retrieve));
            tvReceive.setClickable(true);
            tvReceive.setEnabled(true);
        }
    }
}
