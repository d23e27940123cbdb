/*
 * Supplies filtered video frames to the H100 video list, fixing the file type filter to
 * FILTERED_VIDEO and carrying four filter strings (st, et, sd, ed) plus a mode into every request.
 * setFilterParameter stores them, h100iloadFrame hands them to the file manager for frame lists,
 * and handleData starts loadVideoData for a row whose frame is not yet marked requested.
 * loadVideoData runs an HSCategoryData request whose progress and failure go back through the
 * inherited presenter callbacks, tagged with source type 4.
 */
package com.selnelia.histor.h100.newVideo.data.source;

import android.content.Context;

import com.socks.library.KLog;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryData;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.selnelia.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class NewFilteredVideoDataSource extends H100VideoDataSource {

    /**
     * Filter strings sent with each request; they stay null until setFilterParameter is called and
     * are passed through unchanged.
     */
    protected String st;
    protected String sd;
    protected String et;
    protected String ed;

    public NewFilteredVideoDataSource(Context context, int mode, HSFileManager.FileTypeFilter fileTypeFilter) {
        super(context, mode, HSFileManager.FileTypeFilter.FILTERED_VIDEO);

        // Registers this source to receive filtered video frame callbacks from the inherited file
        // manager.
        mFileManager.setOnFilteredVideoFrameReceive(this);
        this.fileTypeFilter = HSFileManager.FileTypeFilter.FILTERED_VIDEO;
    }

    public NewFilteredVideoDataSource(Context context) {
        super(context);
        mFileManager.setOnFilteredVideoFrameReceive(this);
        this.fileTypeFilter = HSFileManager.FileTypeFilter.FILTERED_VIDEO;
    }

    /**
     * Arguments come in the order st, et, sd, ed, the order the request calls use; mode replaces
     * the inherited mode used by later loads.
     */
    public void setFilterParameter(int mode, String st, String et, String sd, String ed){
        this.mode = mode;
        this.st = st;
        this.sd = sd;
        this.et = et;
        this.ed= ed;
    }


    @Override
    public void h100iloadFrame(boolean refresh, int mode, String sortCode, HSFileManager.FileTypeFilter fileTypeFilter) {
        this.mode = mode;
        // Filtering follows whatever setFilterParameter last stored.
        mFileManager.getH100iFilteredVideoFrame(refresh, mode, sortCode, -1L, HSFileManager.FileTypeFilter.FILTERED_VIDEO,st,et,sd,ed);
    }

    @Override
    public void handleData(int position) {
        KLog.i("zyqfv", "loadVidoeData   Postion = " + position);
        int index;
        List<HSFileItemForOperation> list = getData();
        ArrayList<HSFrameListBean> mFrameList = getFrameData();
        // Nothing loads when either list is null or empty or the position is out of range; the
        // row's frame list index picks the frame, and its data is fetched only if that frame is
        // not marked requested.
        if (mFrameList != null && mFrameList.size() > 0 && list != null && list.size() > 0) {
            if (position < list.size() && position >= 0) {
                index = list.get(position).getFrameListIndex();
                HSFrameListBean bean = mFrameList.get(index);
                boolean videoDateIsRequested = bean.isRequested();
                if (!videoDateIsRequested) {
                    loadVideoData(position);
                }
            }
        }
    }

    public void loadVideoData(int position) {
        KLog.i("zyqfv", "loadVidoeData   Postion = " + position);
        //查找起始位置
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);
        } else {
            reqLocCalculator.setmFrameList(mFrameList);
            reqLocCalculator.setmHeaderIdList(headerIdList);
            reqLocCalculator.setMode(mode);
        }
        // The request carries the device serial, the fixed filter, the mode and the stored filter
        // strings, and starts at the given position.
        new HSCategoryData(context.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList)
                .setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, "0000").setVideoFilterParams(st,et,sd,ed)
                .setPosition(position)
                .register(new HSCategoryDataListener("") {
                    @Override
                    public void onProgress(int progress, int total) {
                        NewFilteredVideoDataSource.this.notifyPresenterDataReceived(NewFilteredVideoDataSource.this.getSourceType());
                    }

                    @Override
                    public void onFailed() {
                        if (NewFilteredVideoDataSource.this.dataReceivedCallback != null) {
                            NewFilteredVideoDataSource.this.dataReceivedCallback.onDataReceiveFailed(NewFilteredVideoDataSource.this.getSourceType());
                        }
                    }

                    @Override
                    public void onFinish() {
                        KLog.e("jwfonFinish", "frameReceived headerIdList: " + NewFilteredVideoDataSource.this.headerIdList.size());
                    }
                }).start();
    }


    @Override
    protected int getSourceType() {
        return 4;
    }



}
