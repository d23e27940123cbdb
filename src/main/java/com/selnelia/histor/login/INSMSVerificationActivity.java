/*
 * Screen where the user types an SMS verification code and confirms one of four flows: login,
 * changing the bound phone number, transferring admin rights to a guest account, or unbinding the
 * current device. The flow is chosen by the "action" extra set in start(), and the bound phone
 * number comes from the PHONE_NUM extra. onCreate wires views, then initCustom picks the flow (and
 * for some flows requests a code), initView fills the labels, and initData starts a 60-second
 * resend cooldown. Typing six characters or tapping confirm runs checkSMSCode, which locks the
 * input via loadStart, calls the flow's server API, and unlocks via loadFinish; failures go
 * through handleErrorCode.
 */
package com.selnelia.histor.login;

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
import com.selnelia.histor.base.baserx.RxWebSubscriber;
import com.selnelia.histor.bean.HSActLoginBean;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.model.WebResBaseBean;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class INSMSVerificationActivity extends BaseActivity {

    @BindView(R.id.et_vn)
    EditText etVn;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_receive)
    TextView tvReceive;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * One of LOGIN, CHANGE_PHONE_NUMBER, CHANGE_ADMIN or UNBIND_DEVICE, read once in initCustom
     * and used again by initView and checkSMSCode to branch.
     */
    private int action;
    private String phone;
    /**
     * Latest code text from the watcher, cut to at most six characters; it is what checkSMSCode
     * sends and what loadFinish checks to decide whether confirm may be re-enabled.
     */
    private String vn;
    /**
     * Only set for CHANGE_ADMIN, from the "old_guest_account" extra, defaulting to 0 when absent;
     * it is sent to the admin-change API.
     */
    private long account;
    /**
     * Replaced by a new instance each time a resend starts; onDestroy and the send-failure path
     * cancel whichever instance is current.
     */
    private MyCountDownTimer countDownTimer;

    /**
     * Values passed as the "action" extra; initCustom falls back to LOGIN when the extra is
     * missing.
     */
    public static final int LOGIN = 0;
    public static final int CHANGE_PHONE_NUMBER = 1;
    public static final int CHANGE_ADMIN = 2;
    public static final int UNBIND_DEVICE = 3;
    public static final String PHONE = "phone";
    public static final String PHONE_NUM = "PHONE_NUM";

    /**
     * 启动InSMSVerificationActivity Activity
     *
     * @param activity
     * @param action
     */
    public static void start(Activity activity, int action, String phone) {
        // The extra keys here must match the ones initCustom reads: "action" for the flow and
        // PHONE_NUM for the number shown and sent.
        Intent intent = new Intent(activity, INSMSVerificationActivity.class);
        intent.putExtra("action", action);
        intent.putExtra(INSMSVerificationActivity.PHONE_NUM, phone);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        ButterKnife.bind(this);
        // The bind has to come first because initCustom and initView touch the bound views
        // (btnConfirm, tvPhone, etVn); initCustom must precede initView since initView reads
        // action and phone.
        initBaseActivity();
        initCustom();
        initView();
        initData();
    }

    /**
     * 根据传入的action初始化页面
     */
    private void initCustom() {
        // An unknown action value matches no case, so no title, no code request and no confirm
        // handling happen for it.
        action = getIntent().getIntExtra("action", LOGIN);
        phone = getIntent().getStringExtra(INSMSVerificationActivity.PHONE_NUM);
          switch (action) {
              case LOGIN:
                  //登录
                  initLogin();
                  break;
              case CHANGE_PHONE_NUMBER:
                  //更改登录手机号
                  initChangePhoneNum();
                  break;
              case CHANGE_ADMIN:
                 // 转移管理员权限给guest
                  account = getIntent().getLongExtra("old_guest_account", 0);
                  break;
              case UNBIND_DEVICE:
                  initUnbindDevice();
                  // 解绑当前设备
                  break;
              default:
                  break;
          }
    }

    /**
     * 解绑设备
     */
    private void initUnbindDevice() {
        setCenterTitle(getString(R.string.input_vn_code));
        // The unbind flow asks the server for a fresh code as soon as the screen opens.
        getSMSCode();
        btnConfirm.setText(R.string.confirm_and_unbind);
    }
    /**
     * 初始化登录
     */
    private void initLogin() {
        setCenterTitle(getString(R.string.input_vn_code));
        // The login flow does not request a code from this screen; it only relabels the button.
        btnConfirm.setText(R.string.login);
    }
    /**
     * 更改绑定的手机号
     */
    private void initChangePhoneNum() {
        setCenterTitle(getString(R.string.input_vn_code));
        getSMSCode();
    }

    private void initView() {
        if (action == CHANGE_ADMIN) {
            // Runs after initCustom, so for CHANGE_ADMIN the title ends up empty.
            setCenterTitle("");
        }
        setBgColor(R.color.transparent);
        setLeftBtn(R.mipmap.back_bla_nor, 0);
        // 显示接收验证码的手机号码
        tvPhone.setText(getString(R.string.sms_send_tip,
                HSCheckUtil.formatPhoneNumber(phone)));
        // From here on every edit goes through mTextWatcher, which can start verification
        // automatically.
        etVn.addTextChangedListener(mTextWatcher);
    }

    private void initData() {

        // 60 000 ms total with 1 000 ms ticks, so the resend link stays locked for about a minute
        // from opening the screen.
        countDownTimer = new MyCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
    }

    @OnClick({R.id.btn_confirm, R.id.tv_receive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                checkSMSCode();
                break;
            case R.id.tv_receive:
                // Resending starts a new cooldown before the request; if the request then fails,
                // getSMSCode ends the cooldown early so the user can retry.
                countDownTimer = new MyCountDownTimer(60 * 1000, 1000);
                countDownTimer.start();
                getSMSCode();
                break;
        }
    }


    private void getSMSCode() {

        HSRetrofitClient.getInstance()
                        .create(WebService.class)
                        .sendCheckCodeReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API201, phone,
                                                                           ToolUtils.getPhoneModel()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bean -> {
                                // A non-200 reply shows the mapped error message but leaves the
                                // cooldown running.
                                if (bean.getCode() != 200){
                                    handleErrorCode(this,bean.getCode());
                                }
                        }, e -> {
                            // Code 0 marks a transport failure, which handleErrorCode shows as a
                            // phone network error; cancelling and then calling onFinish by hand
                            // unlocks the resend link immediately.
                            handleErrorCode(this, 0);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }


                    });


    }


    /**
     * 如果需要监听剪贴板, 可在获取到验证码操作后调用此方法
     */
    private void clipboardChangeListener() {
        // 获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 添加剪贴板数据改变监听器
        cm.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // 剪贴板数据改变时会回调此处
                KLog.d("onPrimaryClipChanged()");
                // Each clipboard change re-reads the clip and searches it for a code.
                getClipboardContent();
            }
        });
    }

    /**
     * 从剪贴板中获取内容并解析处理
     */
    private void getClipboardContent() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        if (null != clipData && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence text = item.getText();
            KLog.d("text: " + text);
            // Takes the first run of six digits in the first clip item, e.g. "Code 482913, valid 5
            // min" yields "482913"; text without such a run is ignored.
            Pattern pattern = Pattern.compile("(\\d{6})"); // 匹配的模式
            Matcher m = pattern.matcher(text);
            if (m.find()) {
                String code = m.group(0);
                KLog.d("code: " + code);
                setSMSCode(code);
            }
        }
    }

    private void setSMSCode(String s) {
    }




    private void checkSMSCode() {
        // Input and confirm stay disabled until the chosen branch calls loadFinish, which also
        // blocks a second submit while a request is pending.
        loadStart();
        switch (action){
            case LOGIN:
                btnConfirm.setText(R.string.logging);
                // 178 of 255 is roughly 70% opacity, dimming the button while the login runs;
                // onFail restores 255.
                btnConfirm.getBackground().setAlpha(178);
                LoginBean.Syncer sycner= new LoginBean.Syncer(this,false);
                sycner.syncLoginInfo(new LoginBean.Callback() {
                    @Override
                    public void onSuc(LoginBean bean) {
                        loadFinish();
                        // The number is stored under "phone" only after the login succeeds, before
                        // handing navigation to the syncer.
                        SharedPreferencesUtil.setPersistentData(INSMSVerificationActivity.this, "phone", phone);//用户手机号
                        sycner.usualSucJump(bean);
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        loadFinish();
                        handleErrorCode(INSMSVerificationActivity.this,errorCode);
                        btnConfirm.setText(R.string.login);
                        btnConfirm.getBackground().setAlpha(255);

                        // Besides the on-screen message, each login failure writes a record with
                        // the server's message to a local file and triggers its upload.
                        HSActLoginBean bean = new HSActLoginBean();
                        bean.setModuleName("login");
                        bean.setClassName("INSMSVerificationActivity");
                        bean.setLine(346);
                        bean.setErrorName("登录失败");
                        bean.setErrorMsg(errorMsg);
                        bean.setErrorCode(1000);
                        FileUtil.writeActLoginErr2File(bean);
                        ToolUtils.upLoadActLoginFile();
                    }
                },phone,vn);
                break;
            case CHANGE_PHONE_NUMBER:
                // The phone-change request sends the number and the typed code under API205.
                HSRetrofitClient.getInstance()
                        .create(WebService.class)
                                .removeUserReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API205, phone,
                                                                                vn))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(bean -> {
                                    loadFinish();
                                    // On success the cached "servcieUrl" is blanked and the new
                                    // number is saved, so the stored settings follow the changed
                                    // account.
                                    if (200 == bean.getCode()) {
                                        //更换手机号 配置信息缓存也需要更换成当下手机号
                                        SharedPreferencesUtil
                                                        .setPersistentData(HSApplication.mContext, "servcieUrl", "");
                                        SharedPreferencesUtil.setPersistentData(HSApplication.mContext, "phone", phone);

                                        // NEW_TASK together with CLEAR_TASK drops every activity
                                        // in the current task, this one included, and makes the
                                        // main screen the new root.
                                        Intent intent = new Intent(this, MainActivitySecondVer.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        handleErrorCode(this, bean.getCode());
                                    }
                                }, e -> {
                                    loadFinish();
                                    handleErrorCode(this, 0);
                                });
                break;
            case CHANGE_ADMIN:
                // The admin-transfer request sends the current device's MAC, the typed code and
                // the guest account read in initCustom.
                HSRetrofitClient.getInstance()
                        .create(WebService.class)
                        .changeAdmin(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API216, HSDeviceInfo.getCurrentDevice().getMac(),
                                                           vn, account))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new RxWebSubscriber<WebResBaseBean>(this) {
                            @Override
                            protected void doNext(WebResBaseBean bean) {
                                loadFinish();
                                if (bean.getCode() == 200) {
                                    ToastUtil.showShortToast(getString(R.string.move_admin_success));

                                    //转让管理员成功以后，本地的设备账号要修改
                                    HSDeviceBean currentDevice = HSDeviceInfo.getCurrentDevice();
                                    // After the transfer the local device record is rewritten as a
                                    // guest, so the rest of the app treats this phone as no longer
                                    // admin.
                                    currentDevice.setRole(HSDeviceBean.GUEST);
                                    currentDevice.setUserName("guest");//这里设置为guest
                                    HSDeviceInfo.updateDevice(currentDevice);
                                    // Sets the app-wide flag HSApplication.isNeedRefreshToken so
                                    // the token is refreshed, since the role on this device has
                                    // changed.
                                    HSApplication.isNeedRefreshToken = true;
                                    Intent intent = new Intent(INSMSVerificationActivity.this, MainActivitySecondVer.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    handleErrorCode(INSMSVerificationActivity.this, bean.getCode());
                                }
                            }

                            @Override
                            protected void doError(Throwable e) {
                              // Only unlocks the input here; RxWebSubscriber is constructed with
                              // this activity and receives the error.
                              loadFinish();
                            }
                        });
                break;
            case UNBIND_DEVICE:
                // Without a current device there is no MAC to send, so the request is skipped and
                // the input is unlocked again.
                if (HSDeviceInfo.getCurrentDevice() == null) {
                    loadFinish();
                    return;
                }
                String mac = HSDeviceInfo.getCurrentDevice().getMac();
                // The unbind request sends the device MAC, the value 1, the code and the phone
                // number under API215.
                HSRetrofitClient.getInstance()
                        .create(WebService.class)
                        .removeUserReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API215, mac,
                                                                        1,vn, phone))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bean -> {
                            loadFinish();
                            if (200 == bean.getCode()) {
                                ToastUtil.showShortToast(getString(R.string.unbind_success));
                                HSH100Util.deleteNowDevice(this);
                            } else {
                                handleErrorCode(this, bean.getCode());
                            }
                        }, e -> {
                            loadFinish();
                            // Failures here do not go through handleErrorCode; they only tell no
                            // connectivity apart from any other failure.
                            if (!HSWIFIUtil.isConnectNetwork(this)){
                                ToastUtil.showShortToast(getString(R.string.phone_net_error));
                            }else {
                                ToastUtil.showShortToast(getString(R.string.unbind_fail));
                            }
                        });
                break;
            default:
                break;
        }
    }
    /**
     * 验证期间禁用输入和确认按钮
     */
    private void loadStart(){
        etVn.setEnabled(false);
        btnConfirm.setEnabled(false);
    }


    /**
     * 重新赋回原值
     */
    private void loadFinish(){
        etVn.setEnabled(true);
        // Confirm is re-enabled only when the stored code still has exactly six characters,
        // mirroring the watcher's rule.
        if (!TextUtils.isEmpty(vn) &&  vn.length() == 6){
            btnConfirm.setEnabled(true);
        }else {
            btnConfirm.setEnabled(false);
        }
    }

    private void handleErrorCode(Context context,int code){

        // Without connectivity the network message wins over whatever code the server or caller
        // passed.
        if (!HSWIFIUtil.isConnectNetwork(context)){
            ToastUtil.showShortToast(context.getString(R.string.phone_net_error));
            return;
        }
                switch (code) {

                    // 0 is the code the transport-failure callbacks in this class pass in.
                    case 0:
                        //手机网络错误
                        ToastUtil.showShortToast(context.getString(R.string.phone_net_error));
                        break;
                    case 401:
                        //参数错误
                        ToastUtil.showShortToast(getString(R.string.request_params_error));
                        break;
                    case 403:
                        //token认证错误，需要重新登录
                        ToastUtil.showShortToast(getString(R.string.token_error));
                        break;
                    case 300:
                        //token超时，需要重新登录
                        ToastUtil.showShortToast(getString(R.string.token_timeout));
                        break;
                    case 501:
                        ToastUtil.showShortToast(getString(R.string.vn_get_frequent));
                        break;
                    case 506:
                        ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail,-1));
                        break;

                    case 406:
                        //验证码错误
                        tvError.setText(R.string.vn_error);
                        break;

                    default:
                        ToastUtil.showShortToast(getString(R.string.operation_fail));

                }
        }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit removes the previous wrong-code message.
            tvError.setText("");
            vn = s.toString();
            // Only the stored value is cut, not the field's text; typing "1234567" keeps vn as
            // "123456".
            if (!TextUtils.isEmpty(vn) && vn.length() > 6){
                vn = vn.substring(0,6);
            }
            if (!TextUtils.isEmpty(vn) &&  vn.length() == 6){
                // Reaching six characters submits at once, so the confirm button mainly serves
                // retries after a failure.
                btnConfirm.setEnabled(true);
                // 开始验证
                checkSMSCode();
            }else {
                btnConfirm.setEnabled(false);
            }
        }
    };


    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so the timer cannot update tvReceive after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick so the resend link cannot be tapped until onFinish runs.
            tvReceive.setClickable(false);
            tvReceive.setEnabled(false);

            // Integer division drops the fraction, e.g. 42 500 ms left shows "42s".
            tvReceive.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Also called directly from getSMSCode's error path to unlock resending early.
            tvReceive.setText(getString(R.string.sms_retrieve));
            tvReceive.setClickable(true);
            tvReceive.setEnabled(true);
        }


    }
}
