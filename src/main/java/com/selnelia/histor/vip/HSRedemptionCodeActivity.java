/*
 * Lets the user enter a redemption code and redeem it for VIP membership. The code input enables
 * the redeem button only once the code is complete, and it stores the finished code. A click sends
 * that code to the server on an IO thread and handles the reply on the main thread. On success it
 * saves the returned card time in HSVipBuySuc.cardTime and requests VIP info with the tag
 * "get_from_redeem"; when an EventBus string with that same tag arrives, the screen opens
 * HSVipBuySuc and closes. Failure codes map to toasts, and code 300 sends the user to the phone
 * login screen.
 */
package com.selnelia.histor.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.VerificationCodeInput;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.intel.model.RedemptionCodeInfoBean;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSRedemptionCodeActivity extends BaseActivity {
    @BindView(R.id.redeem_code_input)
    VerificationCodeInput input;
    @BindView(R.id.redeem_btn)
    TextView redeemBtn;

    /**
     * Set only when the input reports completion, which is also when the button is enabled, so a
     * click normally sends a full code.
     */
    private String redeemCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_code);
        initBaseActivity();
        setCenterTitle(getString(R.string.redeem_member));
        // Binding must come after setContentView, because the views exist only once the layout is
        // set. It must also come before initView, which uses the bound input and button.
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so the success message can reach
        // onMessageReceive for the whole life of the screen.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        input.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                KLog.d("完成输入：" + content);
                redeemCode = content;
                redeemBtn.setEnabled(true);
            }

            @Override
            public void onTextChanged(boolean completed) {
                // Disables the button again whenever the entered text becomes incomplete, for
                // example after the user deletes a digit.
                redeemBtn.setEnabled(completed);
            }
        });
    }

    @OnClick(R.id.redeem_btn)
    public void onClick(View view) {
        if (view.getId() == R.id.redeem_btn) {
            // Records the click with the analytics helper before the request is sent.
            UmAppUtil.onRedeemClick("兑换会员-立即兑换");
            //调用兑换接口
            HSRetrofitClient.getInstance()
                    .create(WebService.class)
                    .redredemptionCode(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API235, redeemCode))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bean -> {
                        // Only 200 counts as success, and any other code in the body goes to
                        // handleErrorCode. A request that fails outright, such as one with no
                        // connection, shows the network error toast instead.
                        if (bean.getCode() == 200) {
                            // Stored in a static field of HSVipBuySuc, the screen that is opened
                            // on success.
                            HSVipBuySuc.cardTime = bean.getData().getCodeTime();
                            VipContract.IVipPresenter.getVipInfo("get_from_redeem");
                        } else {
                            handleErrorCode(bean);
                        }
                    }, e -> {
                        ToastUtil.showShortToast(getString(R.string.phone_net_error));
                    });
        }
    }

    private void handleErrorCode(RedemptionCodeInfoBean bean) {
        // With no network, the server code is ignored and the network error toast shows instead.
        if (HSWIFIUtil.isConnectNetwork(HSApplication.getContext())) {
            switch (bean.getCode()) {
                // 300 is treated as an expired token: after the toast, the user is sent to the
                // phone-number login screen and this screen closes.
                case 300:
                    ToastUtil.showShortToast(getString(R.string.token_timeout));
                    INSMSPhoneNumActivity.start(this, 0);
                    finish();
                    break;
                case 401:
                    ToastUtil.showShortToast(getString(R.string.request_params_error));
                    break;
                case 403:
                    ToastUtil.showShortToast(getString(R.string.token_error));
                    break;
                case 404:
                    ToastUtil.showShortToast(getString(R.string.redemtion_code_invalid));
                    break;
                case 405:
                    ToastUtil.showShortToast(getString(R.string.too_many_attempts_try_again_later));
                    break;
                case 410:
                    ToastUtil.showShortToast(getString(R.string.redeemed_not_repeatable));
                    break;
                case 411:
                    ToastUtil.showShortToast(getString(R.string.redemtion_code_timeout));
                    break;
                // Any code not listed above shows the generic redeem failure message.
                default:
                    ToastUtil.showShortToast(getString(R.string.redeem_fail));
                    break;
            }
        } else {
            ToastUtil.showShortToast(getString(R.string.phone_net_error));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(String msg) {
        // Only the tag used in onClick starts the success screen, with "from" set to "redeem"; any
        // other string posted on the bus is ignored.
        switch (msg) {
            case "get_from_redeem":
                startActivity(new Intent(this, HSVipBuySuc.class).putExtra("from", "redeem"));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume, paired with the pause in onPause, to the Umeng analytics agent for
        // session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTopBarClickLeft() {
        UmAppUtil.onRedeemClick("兑换会员-返回");
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
