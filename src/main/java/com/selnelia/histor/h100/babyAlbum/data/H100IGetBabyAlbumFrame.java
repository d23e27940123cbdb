package com.selnelia.histor.h100.babyAlbum.data;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.filesmodel.h100i.HSH100IGetFrame;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

/**
 * Frames of one baby album (folder is the album id); results come as 7001, 7002 and 7003 with the
 * album id as the message's obj.
 */
public class H100IGetBabyAlbumFrame extends HSH100IGetFrame {

    public H100IGetBabyAlbumFrame(Context context, Handler handler, boolean isRefresh) {
        super(context, handler, isRefresh);
        okWhat = 7001;
        failWhat = 7002;
        refreshWhat = 7003;
    }

    public void setParam(int mode, String albumId, long dirTime) {
        setParam(HSDeviceInfo.CURRENT_SN, mode, "", dirTime);
        params.put("album_id", String.valueOf(albumId));
        msgObj = albumId;
    }
}
