// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing stand-in; every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result format with status 4000 (payment failed): no payment is made. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={payment service unavailable};result={}";
    }
}
