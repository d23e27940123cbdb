package com.selnelia.histor.h100.babyAlbum.data;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSH100IQueryData;

/**
 * HSH100IQueryData within one baby album (folder is the album id); results come as 7004 (album id
 * in "albumId") and 7005 (album id as obj).
 */
public class H100IQueryBabyAlbumData extends HSH100IQueryData {

    public H100IQueryBabyAlbumData(Context context, Handler handler, HSFileItemForOperation fromItem, HSFileItemForOperation toItem) {
        super(context, handler, fromItem, toItem);
        okWhat = 7004;
        failWhat = 7005;
    }

    @Override
    public void queryData(HSFileManager.FileTypeFilter filter, String albumId) {
        msgObj = albumId;
        params.put("album_id", String.valueOf(albumId));
        super.queryData(filter, "");
    }
}
