/*
 * Base for video sources that answer HSFileManager's frame callbacks; each source owns an
 * HSFileManager built on a fresh HSFileItemSet. A frame result replaces both the item list and the
 * frame list. Later dataReceived calls fill that item list at offsets summed from the frame counts
 * and mark those frames requested. Subclasses supply loading, item handling and a source type, and
 * every callback passes that type on, so one presenter can tell several sources apart.
 */
package com.selnelia.histor.h100.newVideo.data.source;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.remote.HSReqLocCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * A video list fed frame by frame through HSFileManager: the frames' placeholder items are kept in
 * headerIdList and filled as their files arrive; the presenter hears of it through
 * dataReceivedCallback, told which source (getSourceType) it came from.
 */
public abstract class H100VideoDataSource implements HSFileManager.OnFrameReceive {

    /**
     * onFrameReceived follows new or unchanged frames, onDataReceived follows filled items, and
     * onDataReceiveFailed follows any frame or data failure.
     */
    public interface DataReceivedCallback {
        void onFrameReceived(int sourceType);

        void onDataReceived(int sourceType);

        void onDataReceiveFailed(int sourceType);
    }

    protected Context context;
    protected HSFileManager mFileManager;
    protected int mode;
    protected HSFileManager.FileTypeFilter fileTypeFilter;
    /**
     * Its order must match mFrameList: the entries for frame i follow the counts of all frames
     * before it.
     */
    protected List<HSFileItemForOperation> headerIdList = new ArrayList<>();
    protected ArrayList<HSFrameListBean> mFrameList = new ArrayList<>();
    protected HSReqLocCalculator reqLocCalculator;
    protected DataReceivedCallback dataReceivedCallback;

    public H100VideoDataSource(Context context, int mode, HSFileManager.FileTypeFilter fileTypeFilter) {
        this.context = context;
        this.mode = mode;
        this.fileTypeFilter = fileTypeFilter;
        this.mFileManager = new HSFileManager(context, new HSFileItemSet());
    }

    public H100VideoDataSource(Context context) {
        this(context, HSModeType.TimeMode.getModeType(), HSFileManager.FileTypeFilter.H_VIDEO);
    }

    public void setDataReceivedCallback(DataReceivedCallback dataReceivedCallback) {
        this.dataReceivedCallback = dataReceivedCallback;
    }

    public abstract void h100iloadFrame(boolean refresh, int mode, String sortCode, HSFileManager.FileTypeFilter fileTypeFilter);

    public abstract void handleData(int position);

    protected abstract int getSourceType();

    public List<HSFileItemForOperation> getData() {
        return headerIdList;
    }

    public ArrayList<HSFrameListBean> getFrameData() {
        return mFrameList;
    }

    protected void notifyPresenterDataReceived(int sourceType) {
        if (dataReceivedCallback != null) {
            dataReceivedCallback.onDataReceived(sourceType);
        }
    }

    /**
     * The new contents are copied into the held lists, so getData and getFrameData keep returning
     * the same list objects that adapters may already hold.
     */
    @Override
    public void frameReceived(ArrayList<HSFileItemForOperation> hsFileItemList, ArrayList<HSFrameListBean> frameArrayList) {
        headerIdList.clear();
        headerIdList.addAll(hsFileItemList);
        mFrameList.clear();
        mFrameList.addAll(frameArrayList);
        if (dataReceivedCallback != null) {
            dataReceivedCallback.onFrameReceived(getSourceType());
        }
    }

    @Override
    public void frameRefresh(boolean isFrameChanged) {
        // An unchanged frame list is reported so the presenter redraws; when isFrameChanged is
        // true nothing is reported here.
        if (!isFrameChanged && dataReceivedCallback != null) {
            dataReceivedCallback.onFrameReceived(getSourceType());
        }
    }

    @Override
    public void frameFailed() {
        if (dataReceivedCallback != null) {
            dataReceivedCallback.onDataReceiveFailed(getSourceType());
        }
    }

    /** Fills the placeholders of frames start..end with the files received, in order. */
    @Override
    public void dataReceived(ArrayList<HSFileItem> hsFileItemList, int start, int end, boolean isOnlyIncrement) {
        // The offset is the sum of the counts of frames before start. With counts [3, 2, 4] and
        // start 2, files go to entries 5, 6 and on. Files past the end of the item list are
        // dropped, and frames start..end are marked requested even when fewer files came.
        int position = 0;
        for (int i = 0; i < start && i < mFrameList.size(); i++) {
            position += mFrameList.get(i).getCount();
        }
        for (int i = 0; i < hsFileItemList.size() && position + i < headerIdList.size(); i++) {
            headerIdList.get(position + i).setFileItem(hsFileItemList.get(i));
        }
        for (int i = start; i <= end && i < mFrameList.size(); i++) {
            mFrameList.get(i).setRequested(true);
        }
        notifyPresenterDataReceived(getSourceType());
    }

    @Override
    public void dataReceiveFailed(int start, int end) {
        // The failed range is not passed on; it is reported like a frame failure.
        frameFailed();
    }
}
