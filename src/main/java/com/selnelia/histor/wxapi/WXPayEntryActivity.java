/*
 * Receives WeChat payment results: the SDK api parses the launching intent and calls onResp, which
 * turns the result code into an EventBus string event and then closes the activity. onNewIntent
 * repeats the dispatch when the activity is reused, so a later result arrives by the same path.
 * Only payment-type responses are acted on; any other type leaves the activity open.
 */
package com.selnelia.histor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.socks.library.KLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selnelia.histor.R;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.vip.VipContract;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    /**
     * Matched against BaseResp.errCode in onResp; a code equal to none of these three posts no
     * event.
     */
    private static final int suc = 0;
    private static final int err = -1;
    private static final int cancel = -2;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpayentry);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaced so that getIntent returns the newest intent rather than the one that first
		// started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        KLog.d(TAG, "onPayFinish, errCode = " + resp.errCode+" errStr : "+resp.errStr);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            switch (resp.errCode){
                case suc:
                    EventBus.getDefault().post("pay_suc_load_start");
                    // On success, listeners are first told that loading has started; 3000 ms later
                    // the VIP info is requested with "pay_suc". The Handler posts to the looper of
                    // the thread that delivered onResp.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VipContract.IVipPresenter.getVipInfo("pay_suc");
                        }
                    },3000);
                    break;
                case err:
                    EventBus.getDefault().post("pay_err");
                    break;
                case cancel:
                    EventBus.getDefault().post("user_cancel_pay");
                    break;
            }
		    // Reached for every pay response, including codes other than 0, -1 and -2, so the
		    // activity does not stay open after a payment result.
		    finish();
		}
	}
}
