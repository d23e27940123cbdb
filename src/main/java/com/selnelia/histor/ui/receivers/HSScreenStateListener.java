/*
 * Wraps one BroadcastReceiver that forwards screen-on, screen-off and user-present broadcasts to a
 * single listener. register must come before unregister, because unregistering a receiver that was
 * never registered throws.
 */
package com.selnelia.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a player when the screen goes on or off or the user unlocks the phone.
 */
public class HSScreenStateListener {
    private final Context mContext;
    private ScreenStateListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts delivered after unregister has cleared the listener.
            if (mListener == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            }
        }
    };

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public HSScreenStateListener(Context context) {
        // The context is kept as given and must outlive the registration; unregister uses the same
        // one.
        this.mContext = context;
    }

    public void register(ScreenStateListener listener) {
        // The listener is stored before registering, so the first broadcast already finds it.
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unregister() {
        mContext.unregisterReceiver(mReceiver);
        // Cleared after unregistering, so a broadcast already queued is ignored by the null check
        // in onReceive.
        mListener = null;
    }
}
