package com.selnelia.histor.filesmodel.h100i;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryData;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.selnelia.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Before an operation on a frame-loaded list: checks that the selected items have their files,
 * and otherwise loads every frame not yet requested, one after another, then reports
 * dataUpdated(type, true) (false on a failed load; nothing once cancelled).
 */
public class HSUnloadDataManager {

    public interface OnDataUpdate {
        void dataUpdated(HSFileManager.FileOperationType type, boolean isSuccess);
    }

    private final Context mContext;
    private final HSFileManager.FileTypeFilter filter;
    private final int modeType;
    private String albumId;
    private String[] videoFilter = new String[4];
    private OnDataUpdate onDataUpdate;
    private boolean cancelled;

    public HSUnloadDataManager(Context context, HSFileManager.FileTypeFilter filter, int modeType) {
        this.mContext = context;
        this.filter = filter;
        this.modeType = modeType;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /** The filter of a filtered video list (duration st..et, dates sd..ed), sent with each frame request. */
    public void setVideoFilterParams(String st, String et, String sd, String ed) {
        videoFilter = new String[]{st, et, sd, ed};
    }

    public void setOnDataUpdate(OnDataUpdate onDataUpdate) {
        this.onDataUpdate = onDataUpdate;
    }

    public boolean checkDataIsDone(List<HSFileItemForOperation> list) {
        for (HSFileItemForOperation item : list) {
            if (item.getFileItem() == null) {
                return false;
            }
        }
        return true;
    }

    public void updateUnloadData(HSFileManager.FileOperationType type, List<HSFileItemForOperation> items, ArrayList<HSFrameListBean> frames) {
        cancelled = false;
        loadFrom(0, type, new HSReqLocCalculator(items, frames, modeType), items, frames);
    }

    private void loadFrom(int index, final HSFileManager.FileOperationType type, final HSReqLocCalculator calculator,
                          final List<HSFileItemForOperation> items, final ArrayList<HSFrameListBean> frames) {
        if (cancelled) {
            return;
        }
        while (index < frames.size() && frames.get(index).isRequested()) {
            index++;
        }
        if (index >= frames.size()) {
            if (onDataUpdate != null) {
                onDataUpdate.dataUpdated(type, true);
            }
            return;
        }
        final int next = index + 1;
        new HSCategoryData(mContext, calculator, items, frames)
                .setParams(HSDeviceInfo.CURRENT_SN, filter, modeType, "0000")
                .setAlbumId(albumId)
                .setVideoFilterParams(videoFilter[0], videoFilter[1], videoFilter[2], videoFilter[3])
                .setPosition(calculator.getStart(index))
                .register(new HSCategoryDataListener("unload") {
                    @Override
                    public void onProgress(int startIndex, int endIndex) {
                    }

                    @Override
                    public void onFailed() {
                        if (!cancelled && onDataUpdate != null) {
                            onDataUpdate.dataUpdated(type, false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadFrom(next, type, calculator, items, frames);
                    }
                }).start();
    }

    public void cancelUpdateData() {
        cancelled = true;
    }
}
