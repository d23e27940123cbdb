package com.selnelia.histor.h100.newVideo.data;

import android.content.Context;

/**
 * Data entry of the video list screen, handed to its presenter.
 */
public class VideoDataRepository {
    private final Context mContext;

    public VideoDataRepository(Context context) {
        this.mContext = context.getApplicationContext();
    }

}
