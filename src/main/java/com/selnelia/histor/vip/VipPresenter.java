/*
 * Drives the purchase of a VIP card from a screen. It asks the server for a trade, then for
 * platform pay data, then hands off to the Alipay or WeChat SDK. onBuyButtonClick comes first: its
 * trade status decides whether to show the pay view, claim a free card or report failure, and the
 * order number it passes to showPayView is what onPlatformClick later sends back. Alipay runs on a
 * worker thread and posts its raw result to PayHandler, which parses it and schedules a delayed
 * getVipInfo poll. The chosen card's cardTime is written to the shared static HSVipBuySuc.cardTime
 * before a payment or free claim proceeds.
 */
package com.selnelia.histor.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.socks.library.KLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.utils.PayUtils;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.vip.bean.AliPayResult;
import com.selnelia.histor.vip.bean.CardInfo;
import com.selnelia.histor.vip.bean.PlatformPayInfo;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class VipPresenter implements VipContract.IVipPresenter{
    public Context context;
    public VipContract.IVipView vipView;

    /**
     * Builds the Alipay result handler around the view and registers the app with the WeChat API
     * once, before isSupportPlatform or onPlatformClick use wxapi.
     */
    public VipPresenter(Context context, VipContract.IVipView vipView) {
        this.context = context;
        this.vipView = vipView;
        payHandler = new PayHandler(vipView);
        wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void start() {

    }

    @Override
    public void onBuyButtonClick(final CardInfo info) {
        // Requests a trade for the card's id with API231. A card price of 0 marks a free card, so
        // failures show receive_fail instead of a payment message. CardInfo's default price of -1
        // keeps a card with no price set on the paid path.
        HSRetrofitClient.getInstance().create(WebService.class).createTradeId(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API231,info.getId()))
                .subscribeOn(Schedulers.io())  //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程中执行
                .subscribe(result -> {
                            switch (result.getCode()){
                                case 200:
                                    switch (result.getData().getTradeStatus()){
                                        // Status 0 means the trade is open for payment. cardTime
                                        // is recorded even if the view is gone, but showPayView
                                        // runs only while the view exists and its Activity is not
                                        // destroyed.
                                        case 0:
                                            HSVipBuySuc.cardTime = info.getCardTime();
                                            if (vipView != null && !((Activity) context).isDestroyed()){
                                                vipView.showPayView(info,result.getData().getOutTradeNo());
                                            }
                                            break;
                                        // Status 1 acts only for a free card: it calls getVipInfo
                                        // with the tag "get_for_free" and records cardTime. For a
                                        // priced card nothing happens.
                                        case 1:
                                            if (info.getCardPrice() == 0){
                                                VipContract.IVipPresenter.getVipInfo("get_for_free");
                                                HSVipBuySuc.cardTime = info.getCardTime();
                                            }
                                            break;
                                        // Status 2 shows receive_fail only for a free card. Other
                                        // status values match no case and do nothing.
                                        case 2:
                                            if (info.getCardPrice() == 0){
                                                ToastUtil.show(context.getResources().getString(R.string.receive_fail),R.mipmap.fail_icon);
                                            }
                                            break;
                                    }
                                    break;
                                // 300 opens INSMSPhoneNumActivity with argument 0 instead of
                                // showing a toast, so context must be an Activity here.
                                case 300:
                                    INSMSPhoneNumActivity.start((Activity) context,0);
                                    break;
                                // These four codes share one branch: a free card gets receive_fail
                                // with the fail icon, and a priced card gets pay_error with icon
                                // 0.
                                case 401:
                                case 409:
                                case 403:
                                case 404:
                                    if (info.getCardPrice() == 0){
                                        ToastUtil.show(context.getResources().getString(R.string.receive_fail),R.mipmap.fail_icon);
                                    }else {
                                        ToastUtil.show(context.getResources().getString(R.string.pay_error),0);
                                    }
                                    break;
                                default:
                                    if (info.getCardPrice() == 0){
                                        ToastUtil.show(context.getResources().getString(R.string.receive_fail),R.mipmap.fail_icon);
                                    }else {
                                        ToastUtil.show(context.getResources().getString(R.string.pay_failed),R.mipmap.fail_icon);
                                    }
                                    break;
                            }
                        },throwable -> {
                            // A failed request or an error in the handler above splits by price
                            // the same way as the default branch.
                            if (info.getCardPrice() == 0){
                                ToastUtil.show(context.getResources().getString(R.string.receive_fail),R.mipmap.fail_icon);
                            }else {
                                ToastUtil.show(context.getResources().getString(R.string.pay_failed),R.mipmap.fail_icon);
                            }
                        });
    }

    /**
     * Both are created once in the constructor. payHandler receives Alipay results from the worker
     * thread, and wxapi is the registered WeChat client used for the version check and for
     * sendReq.
     */
    PayHandler payHandler;
    IWXAPI wxapi ;

    @Override
    public boolean isSupportPlatform(int platformType) {
        // Only platform 2 is checked: it counts as supported when the installed WeChat app reports
        // an API level at or above the fixed threshold. Every other platform type returns true
        // without a check.
        if (platformType == 2){
            int wxSdkVersion = wxapi.getWXAppSupportAPI();
            return wxSdkVersion >= 570425345;
        }
        return true;
    }

    @Override
    public void onPlatformClick(final String orderNum,final int platformType) {
        // Fetches pay parameters with API232 for the order number from onBuyButtonClick and the
        // chosen platform. The branch below uses the platform type the server returns, not the one
        // requested.
        HSRetrofitClient.getInstance().create(WebService.class).queryPayInfo(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API232,orderNum,platformType))
                .subscribeOn(Schedulers.io())  //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程中执行
                .subscribe(result -> {
                            switch (result.getCode()){
                                case 200:
                                    switch (result.getData().getPlatformType()){
                                        case 1://支付宝
                                            // PayTask.pay blocks until the Alipay flow ends, so it
                                            // runs on a new thread. Its raw result string goes
                                            // back to payHandler as message 0 and is processed on
                                            // the handler's looper, not on this thread.
                                            Runnable payRunnable = new Runnable() {

                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask((Activity) context);
                                                    // The reply data is cast to PlatformPayInfo to read
                                                    // the order string handed to Alipay.
                                                    String str = ((PlatformPayInfo)result.getData()).getStr();
                                                    String s = alipay.pay(str,true);
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = s;
                                                    payHandler.sendMessage(msg);
                                                }
                                            };
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                            break;
                                        // For WeChat, sendReq only reports whether the request was
                                        // dispatched. That boolean is logged, and nothing in this
                                        // class handles the payment outcome.
                                        case 2://微信
                                            boolean s = wxapi.sendReq(PayUtils.wechatPay(result.getData()));
                                            KLog.d("YH","result  :  " + s);
                                            break;
                                    }
                                    break;
                                case 401:
                                case 403:
                                case 404:
                                    ToastUtil.show(context.getResources().getString(R.string.pay_error),0);
                                    break;
                                // 300 is ignored here, unlike in onBuyButtonClick, where it opens
                                // the phone-number screen.
                                case 300:
                                    break;
                                default:
                                    ToastUtil.show(context.getResources().getString(R.string.pay_error),0);
                                    break;
                            }
                        },throwable -> {
                            ToastUtil.show(context.getResources().getString(R.string.pay_failed),R.mipmap.fail_icon);
                        });
    }

    @Override
    public void onRedeemCodeClick() {
    }

    /**
     * The handler is static and holds the view through a weak reference, so a pending Alipay
     * message or poll does not keep the view alive. Once the view has been collected, every
     * message is dropped.
     */
    public static class PayHandler extends Handler {
        WeakReference<VipContract.IVipView> vipViewWeakReference;

        public PayHandler(VipContract.IVipView vipView) {
            vipViewWeakReference = new WeakReference<>(vipView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            VipContract.IVipView vipView = vipViewWeakReference.get();
            if (vipView == null){
                return;
            }
            // Message 0 carries the Alipay result string. Message 1 is the delayed poll that calls
            // getVipInfo with "pay_suc".
            switch (msg.what) {
                case 0: {
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Nothing is shown once the view's Activity is destroyed. The view is cast to
                    // Activity here, so the view must be one.
                    if (((Activity)vipView).isDestroyed())break;
                    // A payment counts as done only when the status is "9000" and the raw text
                    // also contains success="true". For example, "9000" without that flag falls to
                    // the else branch, matches none of the listed codes and shows task_error_401.
                    if (TextUtils.equals(resultStatus, "9000") && payResult.isSuc()) {
                        vipView.loadStart();
                        /// 轮寻VIP时间
                        removeMessages(1);
                        // removeMessages(1) runs first so that only one poll is pending even if
                        // results arrive twice. The paid case polls after 3 s.
                        sendEmptyMessageDelayed(1,3000);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.show(HSApplication.getContext().getResources().getString(R.string.already_cancel_pay),R.mipmap.fail_icon);
                        }
                        else if (TextUtils.equals(resultStatus, "6002"))
                        {
                            ToastUtil.show(HSApplication.getContext().getResources().getString(R.string.task_error_401),R.mipmap.fail_icon);
                        }
                        else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                            // 8000 and 6004 are treated as unresolved: a loader is shown and the
                            // poll waits 6 s, twice the paid delay.
                            vipView.loadStart();
                            /// 轮寻VIP时间
                            removeMessages(1);
                            sendEmptyMessageDelayed(1,6000);
                        }else {
                            ToastUtil.show(HSApplication.getContext().getResources().getString(R.string.task_error_401),R.mipmap.fail_icon);
                        }
                    }
                    break;
                }
                case 1:{
                    // Nothing is rescheduled here, so each accepted Alipay result leads to one
                    // poll.
                    VipContract.IVipPresenter.getVipInfo("pay_suc");
                }
            }
        }
    }
}
