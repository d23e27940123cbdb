/*
 * Starts a photo and video query for one device type and passes the finished list on to a
 * registered OnDataCallBack. HSQueryPhotoes runs the query on its own thread and posts the result
 * to the mHandler defined here, which hands the device type and list to the callback.
 */
package com.selnelia.histor.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.interfaces.OnDataCallBack;

import java.util.List;

public class HSPhotoesManager {
    private Context mContext;
    private int mDeviceType;
    private HSQueryPhotoes queryPhotoes;

    private OnDataCallBack onDataCallBack;

    public void setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
    }

    public HSPhotoesManager(Context mContext, int mDeviceType) {
        this.mContext = mContext;
        this.mDeviceType = mDeviceType;
        // mHandler is already built at this point, because field initializers run before the
        // constructor body.
        queryPhotoes = new HSQueryPhotoes(mContext, mDeviceType, mHandler);
    }

    protected void loadData(long timeNode) {
        queryPhotoes.queryData(timeNode);
    }


    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs this
     * manager. setOnDataCallBack must be called before a QUERY_PHOTO_FINISH message is handled,
     * because the callback is read without a null check.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.QUERY_PHOTO_FINISH:
                    onDataCallBack.queryFinish(msg.arg1, (List) msg.obj);
                    break;
            }
        }
    };
}
