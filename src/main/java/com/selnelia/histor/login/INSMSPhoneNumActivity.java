/*
 * Collects and checks a phone number on one screen that serves four modes, chosen by the integer
 * "action" extra: login, relogin, checking the current number, and entering a new number during a
 * number change. onCreate binds views, reads the mode, wires the text watcher and the
 * keyboard-hiding touch handler, then applies the titles, hints and visible views for that mode.
 * The text watcher keeps the phone field in step with the input. Pressing next validates the
 * number and sends a request over RxJava, handled on the main thread: success moves on to the
 * verification screen or to the new-number step, and failure is reported through handleErrorCode
 * and, for login requests, also logged to a file that is then uploaded.
 */
package com.selnelia.histor.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnelia.histor.bean.HSActLoginBean;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.activities.HSWebViewActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.model.WebResBaseBean;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class INSMSPhoneNumActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.tv_top)
    TextView tvTop;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_policy)
    TextView tvPolicy;
    @BindView(R.id.ll_protocol)
    LinearLayout llProtocol;
    @BindView(R.id.rl_top)
    RelativeLayout rlLoginTop;
    @BindView(R.id.tv_top_tag)
    TextView tvTopTag;
    @BindView(R.id.container)
    LinearLayout container;

    /**
     * Mode values carried in the "action" extra; onCreate falls back to LOGIN (0) when the extra
     * is absent.
     */
    public static final int LOGIN=0;//登录
    public static final int CHANGE_PHONE_NUMBER_OLD=1;//旧手机号验证
    public static final int CHANGE_PHONE_NUMBER_NEW=2;//新手机号获取验证码
    public static final int RELOGIN=4;//重新登录

    /**
     * Set once in onCreate and read by initCustom, setHint and next to pick behaviour for the
     * current mode.
     */
    private int action;
    /**
     * Mirrors the input text through mTextWatcher (or the stored number in relogin mode) and is
     * the number sent by every request below.
     */
    private String phone;

    /**
     * LOGIN adds CLEAR_TOP|SINGLE_TOP so an existing instance is reused and screens above it are
     * dropped; RELOGIN replaces all flags with NEW_TASK|CLEAR_TASK so the old task is wiped; the
     * change-number modes start with no flags.
     */
    public static void start(Activity act, int action) {
        Intent intent=new Intent(act, INSMSPhoneNumActivity.class);
        intent.putExtra("action",action);
        if (action==LOGIN)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(action==RELOGIN)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    /**
     * Always wipes the current task whatever the mode, unlike start, which does so only for
     * RELOGIN.
     */
    public static void startClear(Activity act,int action){
        Intent intent=new Intent(act, INSMSPhoneNumActivity.class);
        intent.putExtra("action",action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        ButterKnife.bind(this);
        initBaseActivity();

        // Must be read before initView, because setHint inside initView already depends on the
        // mode.
        action =getIntent().getIntExtra("action",0);
        initView();
        // Runs after initView so the watcher is already attached when initReLogin fills in the
        // stored number; a prefilled 11-character number then enables the next button at once.
        initCustom();
    }

    private void initCustom() {
        // An action value outside the four constants matches no case, leaving only the layout's
        // default views.
        switch(action){
            case CHANGE_PHONE_NUMBER_OLD:
                initChangePhoneNumOld();
                break;
            case CHANGE_PHONE_NUMBER_NEW:
                initChangePhoneNumNew();
                break;
            case RELOGIN:
                initReLogin();
                break;
            case LOGIN:
                initLogin();
                break;
        }
    }

    private void initChangePhoneNumOld() {
        setCenterTitle(getString(R.string.check_phone_number));

        tvTop.setText(R.string.check_old_phone);
        ((ViewGroup.MarginLayoutParams) tvTop.getLayoutParams()).topMargin= DensityUtil.dip2px(this,24);
        tvTop.requestLayout();
    }

    private void initChangePhoneNumNew() {
        setCenterTitle(getString(R.string.check_phone_number));

        tvTop.setText(R.string.input_new_phone);
        ((ViewGroup.MarginLayoutParams) tvTop.getLayoutParams()).topMargin=DensityUtil.dip2px(this,24);
        tvTop.requestLayout();
    }

    private void initLogin(){
        setCenterTitle("");
        setBgColor(R.color.transparent);
        setLeftBtn(0,0);

        rlLoginTop.setVisibility(View.VISIBLE);
        llProtocol.setVisibility(View.VISIBLE);
        tvTopTag.setVisibility(View.VISIBLE);
        tvTop.setText(R.string.phone_login);

        btnNext.setText(R.string.get_veri_code);

    }

    private void initReLogin(){
        setCenterTitle("");
        setBgColor(R.color.transparent);
        setLeftBtn(0,0);

        rlLoginTop.setVisibility(View.VISIBLE);
        llProtocol.setVisibility(View.VISIBLE);
        tvTopTag.setVisibility(View.VISIBLE);
        tvTop.setText(R.string.phone_login);

        // Falls back to an empty string when no number was stored, leaving the field empty and the
        // button disabled.
        phone = SharedPreferencesUtil.getPersistentData(this, "phone", "");
        etPhone.setText(phone);
        // Moves the cursor to the end of the prefilled number.
        etPhone.setSelection(etPhone.getText().length());

        btnNext.setText(R.string.get_veri_code);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(){
        setHint();
        etPhone.addTextChangedListener(mTextWatcher);
        ivDelete.setVisibility(View.INVISIBLE);

        // Tapping the background hides the soft keyboard while any view has focus; the result of
        // hideSoftInputFromWindow is returned, so the touch is consumed only when the keyboard was
        // actually hidden.
        container.setOnTouchListener((v, event) -> {
            if (getCurrentFocus()!=null) {
                return ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(container.getWindowToken(),0);
            }
            return false;
        });

    }

    private void setHint(){
        String hint=null;
        switch(action){
            case CHANGE_PHONE_NUMBER_OLD:
                // The hint for checking the old number embeds the stored number as formatted by
                // HSCheckUtil.
                hint=getString(R.string.input_old_phone_number, HSCheckUtil.formatPhoneNumber(SharedPreferencesUtil.getPersistentData(this, "phone", "")));
                break;
            case CHANGE_PHONE_NUMBER_NEW:
                hint=getString(R.string.input_new_phone_number);
                break;
            case LOGIN:
                hint=getString(R.string.enter_phone_num);
                break;
            case RELOGIN:
                hint=getString(R.string.enter_phone_num);
                break;
            default:
                hint=getString(R.string.enter_phone_num);
                break;
        }
        SpannableString ss=new SpannableString(hint);
        // The second argument makes 14 a dip size, so the hint is drawn at 14dp regardless of the
        // EditText's own text size.
        AbsoluteSizeSpan as=new AbsoluteSizeSpan(14,true);
        ss.setSpan(as,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        etPhone.setHint(new SpannedString(ss));
    }

    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Clears any earlier error on every edit. The button is enabled only at exactly 11
        // characters, while the delete icon shows for any non-empty text; for example 10 typed
        // digits leave the icon visible and the button disabled.
        @Override
        public void afterTextChanged(Editable s) {
            tvError.setText("");
            phone=s.toString();
            if(TextUtils.isEmpty(phone)){
                btnNext.setEnabled(false);
                ivDelete.setVisibility(View.INVISIBLE);
            } else if(phone.length()==11){
                btnNext.setEnabled(true);
                ivDelete.setVisibility(View.VISIBLE);
            }else{
                btnNext.setEnabled(false);
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
    };

    @OnClick({R.id.btn_next, R.id.iv_delete,R.id.tv_protocol,R.id.tv_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                next();
                break;
            // Clearing the text also fires the watcher, which disables the button; the hint is
            // reapplied and the icon hidden explicitly.
            case R.id.iv_delete:
                etPhone.setText("");
                setHint();
                ivDelete.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_protocol://协议
                Intent intent = new Intent(this, HSWebViewActivity.class);
                intent.putExtra("title", getString(R.string.user_protocol));
                intent.putExtra("url", "https://docs.example/static/html/agreement_cn.html");
                startActivity(intent);
                break;
            case R.id.tv_policy://隐私
                Intent policyIntent = new Intent(this, HSWebViewActivity.class);
                policyIntent.putExtra("title", getString(R.string.privacy_policy));
                policyIntent.putExtra("url", "https://docs.example/static/html/privacypolicy_cn.html");
                startActivity(policyIntent);
                break;
        }
    }

    /**
     * Checks the current text with HSCheckUtil.isMobile; on failure the tip stays in tvError until
     * the next edit clears it. Login and relogin share the same request.
     */
    private void next() {
        if (!HSCheckUtil.isMobile(etPhone.getText().toString())) {
            tvError.setText(R.string.input_phone_number_tip);
            return;
        }
        switch(action){
            case CHANGE_PHONE_NUMBER_OLD:
                checkOldPhone();
                break;
            case CHANGE_PHONE_NUMBER_NEW:
                checkNewPhone();
                break;
            case LOGIN:
                getVerifyCode();
                break;
            case RELOGIN:
                getVerifyCode();
                break;
        }
    }

    /**
     * Sends request API201 with the number and device model. On code 200 it opens the verification
     * screen in LOGIN mode, for relogin as well. Any other code is shown through handleErrorCode,
     * then an HSActLoginBean record is written to file and upload is triggered. A transport error
     * shows the network toast and logs the throwable's message the same way.
     */
    @SuppressLint("CheckResult")
    private void getVerifyCode(){
        loadStart();
        Observable<WebResBaseBean> observable = HSRetrofitClient.getInstance().create(WebService.class).sendCheckCodeReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API201, phone, ToolUtils.getPhoneModel()));
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(webResBaseBean -> {
            loadFinish();
            if(webResBaseBean.getCode()==200){
                INSMSVerificationActivity.start(this, LOGIN, phone);
            }else{
                handleErrorCode(webResBaseBean);
                HSActLoginBean loginBean = new HSActLoginBean();
                loginBean.setModuleName("login");
                loginBean.setClassName("INSMSPhoneNumActivity");
                loginBean.setLine(328);
                loginBean.setErrorName("获取验证码失败");
                // The server message may be null, so an empty string is logged instead.
                loginBean.setErrorMsg(webResBaseBean.getMsg() == null ? "" : webResBaseBean.getMsg());
                loginBean.setErrorCode(1000);
                FileUtil.writeActLoginErr2File(loginBean);
                ToolUtils.upLoadActLoginFile();
            }
        }, throwable -> {
            loadFinish();
            ToastUtil.showShortToast(getString(R.string.phone_net_error));
            HSActLoginBean loginBean = new HSActLoginBean();
            loginBean.setModuleName("login");
            loginBean.setClassName("INSMSPhoneNumActivity");
            loginBean.setLine(339);
            loginBean.setErrorName("获取验证码失败");
            loginBean.setErrorMsg(throwable.getMessage());
            loginBean.setErrorCode(1000);
            FileUtil.writeActLoginErr2File(loginBean);
            ToolUtils.upLoadActLoginFile();
        });
    }

    /**
     * Sends API204 with flag 1 for the current number. On success it restarts this screen in
     * CHANGE_PHONE_NUMBER_NEW mode and finishes itself, so going back skips this step. Errors go
     * through handleErrorCode, transport failures show the network toast, and nothing is logged to
     * file here.
     */
    @SuppressLint("CheckResult")
    private void checkOldPhone() {
        loadStart();
        Observable<WebResBaseBean> observable = HSRetrofitClient.getInstance().create(WebService.class).sendCheckCodeReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API204, phone, 1));
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(webResBaseBean -> {
            loadFinish();
            if(webResBaseBean.getCode()==200) {
                INSMSPhoneNumActivity.start(this, CHANGE_PHONE_NUMBER_NEW);
                finish();
            }else{
                handleErrorCode(webResBaseBean);
            }
        }, throwable -> {
            loadFinish();
            ToastUtil.showShortToast(getString(R.string.phone_net_error));
        });

    }

    /**
     * Sends API204 with flag 2 for the new number. On success it opens the verification screen
     * with CHANGE_PHONE_NUMBER_OLD and the number, without finishing, so this screen stays below
     * it.
     */
    @SuppressLint("CheckResult")
    private void checkNewPhone() {
        loadStart();
        Observable<WebResBaseBean> observable = HSRetrofitClient.getInstance().create(WebService.class).sendCheckCodeReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API204, phone, 2));
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(webResBaseBean -> {
            loadFinish();
            if (webResBaseBean.getCode()==200) {
                INSMSVerificationActivity.start(this, CHANGE_PHONE_NUMBER_OLD, phone);
            } else {
                handleErrorCode(webResBaseBean);
            }
        }, throwable -> {
            loadFinish();
            ToastUtil.showShortToast(getString(R.string.phone_net_error));
        });
    }

    /**
     * With no network connection the network toast is shown whatever the code. Otherwise 504 and
     * 406 are shown inline in tvError and the other codes as toasts; 504 and 505 include the
     * server message in the text, and any unlisted code gets the generic failure message.
     */
    private void handleErrorCode(WebResBaseBean webResBaseBean) {
        if (!HSWIFIUtil.isConnectNetwork(HSApplication.getContext())) {
            ToastUtil.showShortToast(getString(R.string.phone_net_error));
        } else {
            int responseCode = webResBaseBean.getCode();
            switch (responseCode) {
                case 504:
                    tvError.setText(getString(R.string.wrong_phone_number,webResBaseBean.getMsg()));
                    break;
                case 505:
                    ToastUtil.showShortToast(getString(R.string.phone_error_too_munch,webResBaseBean.getMsg()));
                    break;
                case 406:
                    tvError.setText(R.string.vn_error);
                    break;
                case 405:
                    ToastUtil.showShortToast(getString(R.string.phone_used));
                    break;
                case 501:
                    ToastUtil.showShortToast(getString(R.string.vn_get_frequent));
                    break;
                default:
                    ToastUtil.showShortToast(getString(R.string.operation_fail));
                    break;
            }
        }
    }

    /**
     * Locks input while a request is in flight so the number cannot change or be sent twice;
     * loadFinish undoes this in both the success and the error paths.
     */
    private void loadStart(){
        etPhone.setEnabled(false);
        btnNext.setEnabled(false);
        ivDelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-enables the button for any non-empty number, not only at 11 characters as the watcher
     * does; next still validates with isMobile before sending.
     */
    private void loadFinish(){
        etPhone.setEnabled(true);
        if(TextUtils.isEmpty(phone)){
            btnNext.setEnabled(false);
            ivDelete.setVisibility(View.INVISIBLE);
        }else{
            btnNext.setEnabled(true);
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    long[] mHits = new long[3];

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    /**
     * Only finishes and does not call super, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
