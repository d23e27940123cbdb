/*
 * Wraps a receiver for incoming-SMS broadcasts that calls a single MessageListener's onReceived,
 * without passing the message content. register sets the listener and registers with a high filter
 * priority. unregister drops the receiver, so the wrapper works for one register and unregister
 * pair.
 */
package com.selnelia.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HSSmsStateListener {
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private Context mContext;
    private SMSBroadcastReceiver smsBroadcastReceiver;
    private MessageListener mMessageListener;

    public HSSmsStateListener(Context context) {
        this.mContext = context;
        smsBroadcastReceiver = new SMSBroadcastReceiver();
    }

    /**
     * Description : 注册短信状态监听的广播
     * @param mListener 监听接口
     */
    public void register(MessageListener mListener) {
        // A null argument keeps the previous listener. onReceive calls the listener without a
        // check, so a non-null listener must have been set before an SMS arrives.
        if (mListener != null) {
            mMessageListener = mListener;
        }
        if (smsBroadcastReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            // A high priority places this receiver early among the ordered SMS_RECEIVED receivers.
            filter.setPriority(1000);
            mContext.registerReceiver(smsBroadcastReceiver, filter);
        }
    }

    /**
     * Description : 解除短信状态监听的广播
     */
    public void unregister() {
        // Nulling the receiver makes repeated unregister calls do nothing and stops later register
        // calls from registering again.
        if (smsBroadcastReceiver != null) {
            mContext.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }

    public class SMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ljinhui",intent.getAction());
            // The action is compared against the same literal as ACTION; other actions are only
            // logged.
            if (intent.getAction().equals(
                    "android.provider.Telephony.SMS_RECEIVED")) {
                mMessageListener.onReceived();
            }
        }
    }

    /**
     * Description : 短信回调接口
     */
    public interface MessageListener {
        void onReceived();
    }

}
