/*
 * Shows a promotional dialog in one of two layouts chosen by isFirst, each with a close image and
 * one action button bound by ButterKnife. With isFirst true, the button sends an API231 request
 * through HSRetrofitClient on an io thread and handles the TradeInfo result on the main thread.
 * Success toasts, refreshes VIP info and dismisses; failure only toasts. With isFirst false, the
 * button opens HSVipActivity with cardId 2 unless HSH100Util.isOffline reports true. The close
 * image logs an event that matches the layout and then dismisses.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSBaseRequestResult;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.vip.HSVipActivity;
import com.selnelia.histor.vip.VipContract;
import com.selnelia.histor.vip.bean.TradeInfo;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class HSGetMemberBenefitsDialog extends Dialog {

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.get)
    TextView btnGet;

    public HSGetMemberBenefitsDialog(final Context context, final boolean isFirst) {
        super(context, R.style.Dialog);
        if(isFirst){
            setContentView(R.layout.dialog_member_benefits);
            // bind must follow setContentView because it looks the ids up in the content just set,
            // so both layouts have to contain img_close and get.
            ButterKnife.bind(this);
            btnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmAppUtil.onEventMainViewClick("首页-弹窗-免费领取");
                    // The body for API231 carries the argument 1; the result is observed on the
                    // main thread so the toasts and dismiss run on the UI thread.
                    HSRetrofitClient.getInstance().create(WebService.class).createTradeId(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API231,1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HSBaseRequestResult<TradeInfo>>() {
                        @Override
                        public void accept(HSBaseRequestResult<TradeInfo> tradeInfoHSBaseRequestResult) {
                            if(tradeInfoHSBaseRequestResult.getCode() == 200) {
                                // Status 0, and any value other than 1 or 2, changes nothing and
                                // leaves the dialog open; only status 1 dismisses it.
                                switch (tradeInfoHSBaseRequestResult.getData().getTradeStatus()){
                                    case 0:
                                        break;
                                    case 1:
                                        ToastUtil.show(context.getResources()
                                                .getString(R.string.receive_success_and_start_enjoying_member_benefits), R.mipmap.success_icon);
                                        // Reloads VIP info with "normal_refresh" after a
                                        // successful claim.
                                        VipContract.IVipPresenter.getVipInfo("normal_refresh");
                                        dismiss();
                                        break;
                                    case 2:
                                        ToastUtil.show(context.getResources().getString(R.string.receive_fail), R.mipmap.fail_icon);
                                        break;
                                }
                            }else {
                                ToastUtil.show(context.getResources().getString(R.string.receive_fail), R.mipmap.fail_icon);
                            }
                        }
                    }, throwable -> {
                        ToastUtil.show(context.getResources().getString(R.string.receive_fail), R.mipmap.fail_icon);
                    });
                }
            });
        } else {
            setContentView(R.layout.dialog_first_charge);
            ButterKnife.bind(this);
            btnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmAppUtil.onEventMainViewClick("首页-弹窗-一元购");
                    // When offline, the tap does nothing: no activity starts and the dialog stays
                    // up.
                    if(!HSH100Util.isOffline(context)) {
                        context.startActivity(new Intent(context, HSVipActivity.class).putExtra("cardId", 2));
                        dismiss();
                    }
                }
            });
        }


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFirst is captured from the constructor, so the logged event matches the layout
                // that was inflated.
                if(isFirst) {
                    UmAppUtil.onEventMainViewClick("首页-弹窗-免费领取-关闭");
                } else {
                    UmAppUtil.onEventMainViewClick("首页-弹窗-一元购-关闭");
                }
                dismiss();
            }
        });

        // Only outside taps are disabled; setCancelable is left unchanged here.
        setCanceledOnTouchOutside(false);
    }

}
