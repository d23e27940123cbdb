/*
 * Wraps a broadcast receiver that reports call state to a single CallStateListener. Outgoing-call
 * broadcasts call onCallOUT directly. The first phone-state broadcast installs a
 * PhoneStateListener on TelephonyManager, and from then on that listener reports idle, off-hook
 * and ringing. The intended order is register, then unregister once: after unregister the receiver
 * is null, so a later register does nothing.
 */
package com.selnelia.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class HSPhoneStateListener {
    private Context mContext;
    private PhoneStateListener mListener;
    private CallStateListener mCallStateListener;
    /**
     * Set to null by unregister, which makes this wrapper single-use.
     */
    private PhoneStateReceiver receiver;
    /**
     * Null until the first PHONE_STATE broadcast. Its value decides whether the telephony listener
     * still needs to be installed.
     */
    private TelephonyManager tm;

    public HSPhoneStateListener(Context context) {
        this.mContext = context;
        receiver = new PhoneStateReceiver();
    }

    /**
     * Description : 注册电话状态监听
     * @param callStateListener 用户提供的监听接口
     */
    public void register(CallStateListener callStateListener) {
        // A null argument keeps any listener set earlier.
        if (callStateListener != null) {
            mCallStateListener = callStateListener;
        }
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            mContext.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Description :注销电话状态监听
     */
    public void unregister() {
        // Context.unregisterReceiver throws if the receiver was never registered, so unregister
        // must follow register.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            if (tm != null) {
                // LISTEN_NONE detaches the call-state listener, so no callbacks arrive after
                // unregister.
                tm.listen(mListener, PhoneStateListener.LISTEN_NONE);
                mListener = null;
                tm = null;
            }
            receiver = null;
        }
    }

    public class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action" + action);
            // Outgoing calls are reported only through this broadcast. The number is logged but
            // not passed to the callback.
            if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String phoneNumber = intent
                        .getStringExtra("android.intent.extra.PHONE_NUMBER");
                Log.e("cym", "去电:" + phoneNumber);
                if (mCallStateListener != null) {
                    mCallStateListener.onCallOUT();
                }
            } else if (tm == null) {
                mListener = listener;
                tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        /**
         * Maps each TelephonyManager call state to one callback. The incoming number is not
         * forwarded, and unknown states are ignored.
         */
        public PhoneStateListener listener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.e("cym", "挂断 ");
                        if (mCallStateListener != null) {
                            mCallStateListener.onCallIDLE();
                        }
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.e("cym", "接听 ");
                        if (mCallStateListener != null) {
                            mCallStateListener.onCallOFFHOOK();
                        }
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.e("cym", "响铃 ");
                        if (mCallStateListener != null) {
                            mCallStateListener.onCallRING();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Description : 电话状态的回调接口
     */
   public interface CallStateListener {
        void onCallIDLE();

        void onCallOUT();

        void onCallOFFHOOK();

        void onCallRING();
    }

}
