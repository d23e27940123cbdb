/*
 * Collects an 11-digit phone number, asks the server to send an SMS verification code to it, then
 * opens HSSMSVerificationActivity for that number. A text watcher keeps the phone value and the
 * Next button state in step with typing, and a format check runs again when Next is pressed. While
 * the code request is pending, the input and button are locked, then restored from the current
 * number. The screen registers a receiver for the finish action so the verification screen can
 * close it after a successful login.
 */
package com.selnelia.histor.login.acount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnelia.histor.R;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.network.server.HSWebServerManager;
import com.selnelia.histor.ui.activities.HSWebViewActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

public class HSSMSPhoneNumActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_policy)
    TextView tvPolicy;
    @BindView(R.id.ll_protocol)
    LinearLayout llProtocol;
    @BindView(R.id.rl_top)
    RelativeLayout rlLoginTop;
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_top)
    TextView tvTop;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.container)
    LinearLayout container;

    /**
     * Latest text of the phone field, updated by the text watcher; the code request sends this
     * value rather than reading the field again.
     */
    private String phone;

    private int action;

    public static final int LOGIN = 0;
    public static final int CHANGE_PHONE_NUMBER_OLD = 1;
    public static final int CHANGE_PHONE_NUMBER_NEW = 2;
    public static final int RELOGIN = 4;

    private FinishReceiver finishReceiver;

    /**
     * Opens this screen with the given action in its extras. LOGIN reuses an instance already on
     * the back stack and drops anything above it. RELOGIN replaces the intent flags to start a
     * fresh task, clearing every activity in the current one. Other actions use the default launch
     * flags.
     */
    public static void start(Activity activity, int action) {
        Intent intent = new Intent(activity, HSSMSPhoneNumActivity.class);
        intent.putExtra("action", action);
        if (action == LOGIN)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (action == RELOGIN)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Unlike start, this always clears the existing task whatever action is passed.
     */
    public static void startClear(Activity activity, int action) {
        Intent intent = new Intent(activity, HSSMSPhoneNumActivity.class);
        intent.putExtra("action", action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_phone_num);
        ButterKnife.bind(this);
        initBaseActivity();
        initCustom();
        initView();
        // Registered here and unregistered in onDestroy; a FINISH broadcast closes this screen.
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FinishReceiver.FINISH);
        registerReceiver(finishReceiver, filter);
    }

    private void initLogin() {
        setCenterTitle(R.string.add_account);
        setLeftBtn(R.mipmap.back, 0);
        rlLoginTop.setVisibility(View.VISIBLE);
        tvTop.setText(R.string.add_phone_num);
        btnNext.setText(R.string.get_veri_code);
    }

    private void initReLogin() {
        setCenterTitle("");
        setBgColor(R.color.transparent);
        setLeftBtn(0, 0);
        rlLoginTop.setVisibility(View.VISIBLE);
        llProtocol.setVisibility(View.VISIBLE);
        tvTop.setText(R.string.add_phone_num);
        // Prefills the last stored phone number and moves the cursor to its end so the user can
        // edit it directly.
        phone = SharedPreferencesUtil.getPersistentData(this, "phone", "");
        etPhone.setText(phone);
        etPhone.setSelection(etPhone.getText().length());
        btnNext.setText(R.string.get_veri_code);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        //设置提示
        setHint();
        etPhone.addTextChangedListener(mTextWatcher);
        ivDelete.setVisibility(View.INVISIBLE);
        // Tapping the background hides the soft keyboard when a view has focus; the touch counts
        // as consumed only when the keyboard was actually hidden.
        container.setOnTouchListener((view, motionEvent) -> {
            if (getCurrentFocus() != null)
                return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(container.getWindowToken(), 0);
            return false;
        });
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
            phone = editable.toString();
            if (TextUtils.isEmpty(phone)) {
                btnNext.setEnabled(false);
                ivDelete.setVisibility(View.INVISIBLE);
            } else if (phone.length() == 11) {
                btnNext.setEnabled(true);
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                btnNext.setEnabled(false);
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setHint() {
        String s = getString(R.string.enter_phone_num);
        SpannableString ss = new SpannableString(s);//定义hint的值
        // The value 14 with true means 14 sp, so the hint keeps this size independent of the
        // field's own text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etPhone.setHint(new SpannedString(ss));
    }

    @OnClick({R.id.btn_next, R.id.iv_delete, R.id.tv_protocol, R.id.tv_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Clearing the text fires the text watcher, which also disables Next; the sized
                // hint is then applied again.
                etPhone.setText("");
                setHint();
                ivDelete.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_next:
                next();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, HSWebViewActivity.class);
                intent.putExtra("title",getString(R.string.user_protocol));
                intent.putExtra("url", "https://static.vendor.example/html/user_agreement.html");
                startActivity(intent);
                break;
            case R.id.tv_policy:
                intent = new Intent(this, HSWebViewActivity.class);
                intent.putExtra("title",getString(R.string.privacy_policy));
                intent.putExtra("url", "https://static.vendor.example/html/privacy_policy.html");
                startActivity(intent);
                break;
        }
    }

    private void next() {
        // Length alone enabled Next; this second check validates the number format and shows an
        // inline error instead of sending the request.
        if (!HSCheckUtil.isMobile(etPhone.getText().toString())) {
            tvError.setText(R.string.input_phone_number_tip);
            return;
        }
        getVericode();
    }

    @SuppressLint("CheckResult")
    private void getVericode() {
        loadStart();
        // Code 200 moves on to entering the SMS code; 405 shows its own toast, separate from the
        // generic failure toast for any other code. Network errors show the shared failure toast.
        HSWebServerManager.getVericode(phone).subscribe(resultBean -> {
            loadFinish();
            if (resultBean.getCode() == 200) {
                HSSMSVerificationActivity.start(HSSMSPhoneNumActivity.this, HSSMSVerificationActivity.LOGIN, phone);
            } else if (resultBean.getCode() == 405){
                ToastUtil.showShortToast(getString(R.string.vn_get_frequent));
            } else
                ToastUtil.showShortToast(getString(R.string.vn_get_fail));
        }, throwable -> {
            loadFinish();
            HSH100Util.netFailToast();
        });
    }

    private void loadStart() {
        etPhone.setEnabled(false);
        btnNext.setEnabled(false);
        ivDelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the controls after the request. Next is enabled here for any non-empty number,
     * without the 11-digit length check the watcher applies.
     */
    private void loadFinish() {
        etPhone.setEnabled(true);
        if (TextUtils.isEmpty(phone)) {
            btnNext.setEnabled(false);
            ivDelete.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setEnabled(true);
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void initCustom() {
        initLogin();
    }

    /**
     * Inner, non-static receiver so onReceive can finish this activity; the verification screen
     * sends FINISH after login succeeds.
     */
    class FinishReceiver extends BroadcastReceiver {
        public static final String FINISH = "finish";

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
