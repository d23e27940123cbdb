package com.selnelia.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItemForOperation;

/**
 * HSH100IQueryData for the filtered video list: the filter goes along, results come as 1975/1991.
 */
public class H100QueryFilteredVideoData extends HSH100IQueryData {

    public H100QueryFilteredVideoData(Context context, Handler handler, HSFileItemForOperation fromItem, HSFileItemForOperation toItem) {
        super(context, handler, fromItem, toItem);
        okWhat = 1975;
        failWhat = 1991;
    }

    public void setParam(int length, String st, String et, String sd, String ed) {
        setParam(length);
        H100GetFilteredVideoFrame.putFilter(params, st, et, sd, ed);
    }
}
