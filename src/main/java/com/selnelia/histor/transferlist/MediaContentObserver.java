package com.selnelia.histor.transferlist;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the phone's image and video store and tells the handler (message 272) when it changes, so
 * the album backup can pick up new media.
 */
public class MediaContentObserver extends ContentObserver {
    public static final int MEDIA_CHANGED = 272;
    private final Handler mHandler;

    public MediaContentObserver(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mHandler.sendEmptyMessage(MEDIA_CHANGED);
    }
}
