/*
 * Declares the VIP screen's view and presenter contracts and a shared request for current VIP
 * info. getVipInfo runs the request on an IO thread, stores a successful result in the
 * application-wide holder, and reports the outcome as an EventBus string delivered on the main
 * thread, where the views and presenters can react.
 */
package com.selnelia.histor.vip;

import com.selnelia.histor.base.baseui.BaseView;
import com.selnelia.histor.bean.HSBaseRequestResult;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.activities.h101.mvp.BasePresenter;
import com.selnelia.histor.vip.bean.CardInfo;
import com.selnelia.histor.vip.bean.VipInfo;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class VipContract {

    public interface IVipView extends BaseView {
        void showPayView(CardInfo info, String animalName);
        void refreshVipInfo(VipInfo info);
    }

    public interface IVipPresenter extends BasePresenter {

        boolean isSupportPlatform(int platformType);
        void onBuyButtonClick(CardInfo info);
        void onRedeemCodeClick();
        void onPlatformClick(String platform, int platType);

        /** 获取VIP信息 */
        static void getVipInfo(String successInfo) {
            WebService webService = HSRetrofitClient.getInstance().create(WebService.class);
            Observable<HSBaseRequestResult<VipInfo>> observable = webService.queryVipInfo(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API230));
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(requestResult -> {
                        // Codes other than 200 and 300 post nothing, so listeners get no event for
                        // them.
                        switch (requestResult.getCode()) {
                            case VipConstants.SUC:
                                // Stored before posting, so subscribers reading
                                // HSApplication.getVipInfo on successInfo see the new data.
                                HSApplication.setVipInfo(requestResult.getData());
                                EventBus.getDefault().post(successInfo);
                                break;
                            case VipConstants.TOKEN_INVALID:
                                EventBus.getDefault().post(VipConstants.VIP_INFO_LOAD_FAILED);
                                break;
                        }
                    }, throwable -> {
                        EventBus.getDefault().post(VipConstants.VIP_INFO_LOAD_FAILED);
                    });
        }
    }
}
