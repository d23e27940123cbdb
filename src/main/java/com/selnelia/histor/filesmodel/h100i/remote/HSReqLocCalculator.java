package com.selnelia.histor.filesmodel.h100i.remote;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds where a list position's files are to be requested: the frame the position belongs to and
 * the range of positions that frame covers (frames lie one after another, count items each).
 */
public class HSReqLocCalculator {
    private List<HSFileItemForOperation> mHeaderIdList;
    private ArrayList<HSFrameListBean> mFrameList;
    private int mode;

    public HSReqLocCalculator(List<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> frameList, int mode) {
        this.mHeaderIdList = headerIdList;
        this.mFrameList = frameList;
        this.mode = mode;
    }

    public void setmHeaderIdList(List<HSFileItemForOperation> headerIdList) {
        this.mHeaderIdList = headerIdList;
    }

    public void setmFrameList(ArrayList<HSFrameListBean> frameList) {
        this.mFrameList = frameList;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getFrameIndex(int position) {
        return mHeaderIdList.get(position).getFrameListIndex();
    }

    public int getStart(int frameIndex) {
        int start = 0;
        for (int i = 0; i < frameIndex; i++) {
            start += mFrameList.get(i).getCount();
        }
        return start;
    }
}
