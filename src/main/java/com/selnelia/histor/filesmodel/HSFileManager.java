/*
 * Routes file queries for many storage sources to per-source query helpers and turns the messages
 * that come back into updates of one shared item set plus listener callbacks. Each query method
 * builds a new helper, gives it the context and the single mHandler, stores it in a field, and
 * starts it. When a message arrives, handleMessage switches on msg.what: list cases copy items
 * from the helper currently held in the matching field into mData and call OnFileSetUpdated, while
 * frame and paged-data cases pass msg.obj, arg1, arg2 and Bundle flags to the frame or data
 * listeners. Listeners are checked for null only at delivery time.
 */
package com.selnelia.histor.filesmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.documentfile.provider.DocumentFile;

import com.socks.library.KLog;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.h100i.H100GetFilteredVideoFrame;
import com.selnelia.histor.filesmodel.h100i.H100QueryFilteredVideoData;
import com.selnelia.histor.filesmodel.h100i.HSH100IGetFrame;
import com.selnelia.histor.filesmodel.h100i.HSH100IQueryData;
import com.selnelia.histor.h100.babyAlbum.data.H100IGetBabyAlbumFrame;
import com.selnelia.histor.h100.babyAlbum.data.H100IQueryBabyAlbumData;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.transferlist.UploadPAVHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HSFileManager {

    /**
     * Notified with queryMatched by the list-replacing message cases and by queryByCallBack, and
     * with queryFailed by the failure codes. Because the handler checks for null when each message
     * arrives, this listener can be set or cleared at any time before a result is delivered.
     */
    public void setmOnFileSetUpdated(OnFileSetUpdated mOnFileSetUpdated) {
        this.mOnFileSetUpdated = mOnFileSetUpdated;
    }

    /**
     * Receives the frame and paged-data messages coded 1959, 1975, 1991, 2039 and 2295. It uses
     * the same OnFrameReceive type as mOnFrameReceive but is a separate slot, so the two streams
     * never reach the same listener unless the same object is set in both.
     */
    public void setOnFilteredVideoFrameReceive(OnFrameReceive onFilteredVideoFrameReceive){
        this.onFilteredVideoFrameReceive = onFilteredVideoFrameReceive;
    }
    /**
     * Returns the listener that handles codes 7001 to 7005, or null if none was set.
     */
    public OnBabyFrameReceive getOnBabyFrameReceive() {
        return onBabyFrameReceive;
    }

    public void setOnBabyFrameReceive(OnBabyFrameReceive onBabyFrameReceive) {
        this.onBabyFrameReceive = onBabyFrameReceive;
    }

    /**
     * Receives the frame and paged-data messages coded 1952, 1968, 1984, 2032 and 2302.
     */
    public void setmOnFrameReceive(OnFrameReceive mOnFrameReceive){
        this.mOnFrameReceive = mOnFrameReceive;
    }
    /**
     * Returns the listener for code 7007, or null if none was set.
     */
    public OnBabyAlbumDeleted getOnBabyAlbumDeleted() {
        return onBabyAlbumDeleted;
    }

    public void setOnBabyAlbumDeleted(OnBabyAlbumDeleted onBabyAlbumDeleted) {
        this.onBabyAlbumDeleted = onBabyAlbumDeleted;
    }

    /**
     * Receives the first-page list, each later page count, and the QUERY_FAIL_OUTSTORAGE signal.
     */
    public void setmOnDataReceive(OnDataReceive mOnDataReceive) {
        this.mOnDataReceive = mOnDataReceive;
    }

    /**
     * Gets the same first-page and count messages as mOnDataReceive, plus code 2017. If both
     * listeners are set, both are called with the same objects.
     */
    public void setOnProtectDataReceive(OnProtectDataReceive onPortectDataReceive) {
        this.mOnPortectDataReceive = onPortectDataReceive;
    }


    public enum ViewMode{
        LISTVIEW,
        GRIDVIEW,
    }
    /**
     * queryFailed receives true for codes 2286 and 55555555. It receives false for 2016, 444,
     * QUERY_FAIL_BY_PAGE and 4444444, and when the picture-and-video callback returns nothing.
     */
    public interface OnFileSetUpdated {
        void queryMatched();
        void queryFailed(boolean isIllegalPath);
    }
    public interface OnFileSetUpdatedError extends OnFileSetUpdated{
        void queryError(int errcode);
    }
    /**
     * dateReceiveCount also receives Constants.QUERY_FAIL_OUTSTORAGE itself as its argument, so an
     * implementation must tell that value apart from a real count.
     */
    public interface OnDataReceive{
        void dataReceived(ArrayList<HSFileItemForOperation> imageFileItemList);
        void dateReceiveCount(int count);
    }
    /**
     * protectDataReceiveCount receives the same msg.arg1 value that dateReceiveCount gets.
     */
    public interface OnProtectDataReceive{
        void protectDataReceived(ArrayList<HSFileItemForOperation> protectFileItemList);
        void protectDataReceiveCount(int position);
        void protectDataRecevieFail();
    }


    public enum SortMode
    {
        SORT_TYPE_BY_NAME_UP,
        SORT_TYPE_BY_NAME_DOWN,
        SORT_TYPE_BY_TIME_DOWN,
        SORT_TYPE_BY_TIME_UP,
        SORT_TYPE_BY_TIME_UP_HAS_HEADER,//带头部的向上排序模式
        SORT_TYPE_BY_NUMBER_UP,
        SORT_TYPE_BY_SIZE_UP,
        SORT_TYPE_BY_SIZE_DOWN,
        SORT_TYPE_BY_TIME_DOWN_ONLY,
    }

    /**
     * query routes on these values. Any value that query does not name explicitly, for example
     * MUSIC, VIDEO, EZ_ALL or BABY_ALBUM, falls through to a plain HSQueryDataByProvider query. A
     * new value added here is routed the same way unless query is changed.
     */
    public enum FileTypeFilter
    {
        PICTURE,
        MUSIC,
        VIDEO,
        DOCUMENT,
        ALL,
        BACKUP_FILE,
        IQIYI,
        W_PICTURE, //w100
        W_MUSIC,
        W_VIDEO,
        W_DOCUMENT,
        W_ALL,
        H_PICTURE, //h100
        H_MUSIC,
        H_VIDEO,
        H_DOCUMENT,
        H_ALL,
        NEW_H_ALL,
        H_ALBUM,
        UD_PICTURE, //U盘
        UD_MUSIC,
        UD_VIDEO,
        UD_DOCUMENT,
        UD_ALL,
        EZ_PICTURE,
        EZ_MUSIC,
        EZ_VIDEO,
        EZ_DOCUMENT,
        EZ_ALL,
        SUBTITLE,
        H_IQIYI,
        PICTURE_AND_VIDEO,
        BABY_ALBUM,
        PHONE_ALBUM,
        ALBUM_NAME,
        FILTERED_VIDEO,
        H_BAIDU,
        H_ALL_BAIDU,
        H_PROTECT_SETTING,
        DLNA_ALL,
    }

    public enum FileOperationType
    {
        COPY,
        CUT,
        DOWNLOAD,
        DEL,
        RENAME,
        REMOVE,
        NOP,
        DATAPROTECT,
        DOWNLOAD_ALBUM,
        DOWNLOAD_OFFLINE,
        BABY_REMOVE,
        BABY_DEL,
        BABY_ADDTO_ABLUM,
        BABY_ADDTO_ABLUM_BY_CHOOSE,
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread running the field
     * initializer, which is the thread that constructs this manager. So every listener call made
     * from handleMessage runs on that thread, and construction must happen on a thread that has a
     * Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Cases that take items from a helper field read that field when the message is handled,
        // not when it was sent. If a newer query has already replaced the field, the newer
        // helper's items are used.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 1 and 3 only notify the listener and leave mData untouched.
                case 1:
                    if (mOnFileSetUpdated != null){
                        mOnFileSetUpdated.queryMatched();
                    }
                    break;
                // Prefers the provider helper and then nulls it, so a later code 2 falls back to
                // mQueryData's items. If both fields are null, mData is set to an empty list and
                // queryMatched is still called.
                case 2:
                    ArrayList<HSFileItem> refrshList = new ArrayList<>();
                    if (mRefreshData != null){
                        refrshList.addAll(mRefreshData.getItems());
                        mRefreshData = null;
                    }else {
                        if (mQueryData != null){
                            refrshList.addAll(mQueryData.getItems());
                        }
                    }
                    // mData receives a fresh ArrayList holding the same item objects, so later
                    // changes to the helper's own list do not change the set.
                    mData.getFileItems().clear();
                    mData.setFileItems(refrshList);

                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    }
                    break;
                case 3:
                    if (mOnFileSetUpdated != null){
                        mOnFileSetUpdated.queryMatched();
                    }
                    break;
                // Needs mRefreshDataUri, which only queryByUri assigns. Unlike the other list
                // cases, it replaces the items through setFileItems without clearing the old list
                // first.
                case HSQueryDataByUri.QUERY_MATCH_BY_URI:
                    ArrayList<HSFileItem> refrshListUri = new ArrayList<>();
                    refrshListUri.addAll(mRefreshDataUri.getItems());
                    mData.setFileItems(refrshListUri);
                    KLog.d("cym", "handleMessage: " + mData.getFileItems().size());
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    }

                    break;
                case 2016:
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(false);
                    }
                    break;
                // Code 2017 goes only to the protect listener. OnDataReceive has no failure
                // callback.
                case 2017:
                    if (mOnPortectDataReceive != null) {
                        mOnPortectDataReceive.protectDataRecevieFail();
                    }
                    break;
                // The same list instance goes to both listeners, so a change one of them makes to
                // it is seen by the other.
                case Constants.FIRST_RECEIVE_PAGE_DATA_CODE:
                    ArrayList<HSFileItemForOperation> results = (ArrayList<HSFileItemForOperation>) msg.obj;
                    KLog.e("HSH100IAllBrowser","handleMessage: " + results.size());
                    if (mOnDataReceive != null){
                        mOnDataReceive.dataReceived(results);
                    }
                    if (mOnPortectDataReceive != null) {
                        mOnPortectDataReceive.protectDataReceived(results);
                    }
                    break;
                // The page count travels in arg1. Example: arg1 = 40 gives dateReceiveCount(40)
                // and protectDataReceiveCount(40).
                case Constants.RECEIVED_PAGE_DATA_CODE:
                    int count = msg.arg1;
                    if (mOnDataReceive != null){
                        mOnDataReceive.dateReceiveCount(count);
                    }
                    if (mOnPortectDataReceive != null) {
                        mOnPortectDataReceive.protectDataReceiveCount(count);
                    }
                    break;
                // The items come from the net helper that the latest query call stored for the W,
                // H, NEW_H_ALL, H_PROTECT_SETTING, DLNA_ALL or H_ALL_BAIDU filters.
                case HSQueryDataByNet.QUERY_MATCH_BY_NET:
                    ArrayList<HSFileItem> netList = new ArrayList<>();
                    netList.addAll(mQueryDataByNet.getItems());
                    mData.getFileItems().clear();
                    mData.setFileItems(netList);

                    KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    }
                    break;
                case 444:
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(false);
                    }
                    break;
                // Codes 1952 and 1959 report a frame failure to the plain listener and the
                // filtered-video listener respectively.
                case 1952:
                    if (mOnFrameReceive != null){
                        mOnFrameReceive.frameFailed();
                    }
                    break;
                case 1959:
                    if (onFilteredVideoFrameReceive != null) {
                        onFilteredVideoFrameReceive.frameFailed();
                    }
                    break;
                // Message layout: obj is the item list, arg1 the start, arg2 the end, and the
                // Bundle boolean "dataLoaded" becomes isOnlyIncrement. If no listener is set, the
                // message is logged and dropped.
                case 1968:
                    boolean isOnlyIncrement1 = msg.getData().getBoolean("dataLoaded");
                    int start1 = msg.arg1;
                    int end1 = msg.arg2;
                    KLog.e("jwftesttime1","manager收到100条");
                    if (mOnFrameReceive != null) {
                        mOnFrameReceive.dataReceived((ArrayList<HSFileItem>) msg.obj, start1, end1, isOnlyIncrement1);
                    }else {
                        KLog.e("jwf","mOnFileSetUpdated为空");
                    }
                    break;
                // Same layout as code 1968, but delivered to the filtered-video listener.
                case 1975:
                    boolean isOnlyIncrement = msg.getData().getBoolean("dataLoaded");
                    int start = msg.arg1;
                    int end = msg.arg2;
                    KLog.e("jwftesttime1","manager收到100条");
                    if (onFilteredVideoFrameReceive != null) {
                        onFilteredVideoFrameReceive.dataReceived((ArrayList<HSFileItem>) msg.obj, start, end, isOnlyIncrement);
                    }else {
                        KLog.e("jwf","mOnFileSetUpdated为空");
                    }
                    break;
                // Reports a failed range, with the start in arg1 and the end in arg2.
                case 1984:
                    KLog.e("jwftesttime1","manager收到100条");
                    if (mOnFrameReceive != null) {
                        mOnFrameReceive.dataReceiveFailed(msg.arg1, msg.arg2);
                    }else {
                        KLog.e("jwf","mOnFileSetUpdated为空");
                    }
                    break;
                case 1991:
                    KLog.e("jwftesttime1","manager收到100条");
                    if (onFilteredVideoFrameReceive != null) {
                        onFilteredVideoFrameReceive.dataReceiveFailed(msg.arg1, msg.arg2);
                    }else {
                        KLog.e("jwf","mOnFileSetUpdated为空");
                    }
                    break;
                // Copies the items of the helper created by h100QueryByFrame into mData.
                case 2000:
                    ArrayList<HSFileItem> list2 = new ArrayList<>();
                    list2.addAll(mh100QueryDataByFrame.getItems());
                    mData.getFileItems().clear();
                    mData.setFileItems(list2);

                    KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    } else {
                        KLog.e("jwf", "mOnFileSetUpdated为空");
                    }
                    break;
                // The items and frame list are read from the mh100iGetFrame field, not from the
                // message, so they belong to the latest getH100iFrame call.
                case 2032:
                    if (mOnFrameReceive != null){
                        mOnFrameReceive.frameReceived(mh100iGetFrame.getItems(), mh100iGetFrame.getFrameList());
                    }
                    break;
                // Reads from the helper that the latest getH100iFilteredVideoFrame call stored.
                case 2039:
                    if (onFilteredVideoFrameReceive != null) {
                        onFilteredVideoFrameReceive.frameReceived(h100GetFilteredVideoFrame.getItems(),
                                h100GetFilteredVideoFrame.getFrameList());
                    }
                    break;
                case 2286:
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(true);
                    }
                    break;
                // The Bundle boolean "frameChanged" is read only when a listener exists. A missing
                // key reads as false.
                case 2295:
                    if (onFilteredVideoFrameReceive != null) {
                        boolean isRefresh = msg.getData().getBoolean("frameChanged");
                        onFilteredVideoFrameReceive.frameRefresh(isRefresh);
                    }

                    break;
                case 2302:
                    if (mOnFrameReceive != null){
                        boolean isRefresh = msg.getData().getBoolean("frameChanged");
                        mOnFrameReceive.frameRefresh(isRefresh);
                    }

                    break;
                case 7007:
                    if (onBabyAlbumDeleted != null){
                        onBabyAlbumDeleted.onAlbumDeleted();
                    }
                    break;
                // Copies the items of the latest queryByPage helper into mData.
                case HSQueryDataByPage.QUERY_MATCH_BY_PAGE:
                    ArrayList<HSFileItem> list = new ArrayList<>();
                    list.addAll(mQueryDataByPage.getItems());
                    mData.getFileItems().clear();
                    mData.setFileItems(list);

                    KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    }
                    break;
                // The code value itself is passed as the count. See OnDataReceive.
                case Constants.QUERY_FAIL_OUTSTORAGE:
                    if (mOnDataReceive != null){
                        mOnDataReceive.dateReceiveCount(Constants.QUERY_FAIL_OUTSTORAGE);
                    }
                    break;
                case HSQueryDataByPage.QUERY_FAIL_BY_PAGE:
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(false);
                    }
                    break;
                // Copies the items of the helper created by the latest queryByFrame call.
                case 3333333:
                    ArrayList<HSFileItem> list3 = new ArrayList<>();
                    list3.addAll(mQueryDataByFrame.getItems());
                    mData.getFileItems().clear();
                    mData.setFileItems(list3);

                    KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    } else {
                        KLog.e("jwf", "mOnFileSetUpdated为空");
                    }
                    break;
                case 4444444:
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(false);
                    }
                    break;
                case 55555555:
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(true);
                    }
                    break;
                // obj holds the album id as a String. The items and frames are read from the
                // h100IGetBabyAlbumFrame field.
                case 7001:
                    if (onBabyFrameReceive != null){
                        onBabyFrameReceive.frameReceived((String) msg.obj, h100IGetBabyAlbumFrame.getItems(), h100IGetBabyAlbumFrame.getFrameList());
                    }
                    break;
                case 7002:
                    if (onBabyFrameReceive != null){
                        onBabyFrameReceive.frameFailed((String) msg.obj);
                    }
                    break;
                case 7003:
                    if (onBabyFrameReceive != null){
                        boolean isRefresh = msg.getData().getBoolean("frameChanged");
                        onBabyFrameReceive.frameRefresh((String) msg.obj, isRefresh);
                    }

                    break;
                // Here obj carries the item list, so the album id comes from the Bundle key
                // "albumId" instead. A missing key gives null.
                case 7004:
                    boolean isOnlyIncrement2 = msg.getData().getBoolean("dataLoaded");
                    int start2 = msg.arg1;
                    int end2 = msg.arg2;
                    KLog.e("jwftesttime1","manager收到100条");
                    if (onBabyFrameReceive != null) {
                        String albumId = msg.getData().getString("albumId");
                        onBabyFrameReceive.dataReceived(albumId, (ArrayList<HSFileItem>) msg.obj, start2, end2, isOnlyIncrement2);
                    }else {
                        KLog.e("jwf","mOnFileSetUpdated为空");
                    }
                    break;
                // obj is the album id, and arg1 and arg2 give the failed range.
                case 7005:
                    KLog.e("jwftesttime1","manager收到100条");
                    if (onBabyFrameReceive != null) {
                        onBabyFrameReceive.dataReceiveFailed((String) msg.obj,msg.arg1, msg.arg2);
                    }else {
                        KLog.e("jwf","mOnFileSetUpdated为空");
                    }
                    break;
                default:
                    break;

            }

        };
    };
    /**
     * Each helper field holds only the latest instance of its query type. A new query of the same
     * type replaces it, and the handler cases read from these fields.
     */
    private HSQueryBdData mQueryBdData;
    private HSQueryData mQueryData;
    private HSQueryDataByProvider mRefreshData;
    private HSQueryDataByUri mRefreshDataUri;
    private HSQueryDataByNet mQueryDataByNet;
    /**
     * Set owned by the caller and passed in the constructor. It is mutated on the handler thread
     * and inside the queryByCallBack callback, and it must not be null because those paths
     * dereference it.
     */
    private HSFileItemSet mData;
    private HSQueryDataByPage mQueryDataByPage;
    private HSQueryDataByFrame mQueryDataByFrame;
    private HSH100QueryDataByFrame mh100QueryDataByFrame;
    private Context mContext;
    private OnFileSetUpdated mOnFileSetUpdated;
    private OnDataReceive mOnDataReceive;
    private OnProtectDataReceive mOnPortectDataReceive;
    private HSH100IQueryData mH100IQueryData;
    private HSH100IGetFrame mh100iGetFrame;
    private H100IQueryBabyAlbumData h100IQueryBabyAlbumData;
    private H100IGetBabyAlbumFrame h100IGetBabyAlbumFrame;
    private H100QueryFilteredVideoData h100QueryFilteredVideoData;
    private H100GetFilteredVideoFrame h100GetFilteredVideoFrame;
    private OnBabyAlbumDeleted onBabyAlbumDeleted;
    private OnFrameReceive onFilteredVideoFrameReceive;
    private OnFrameReceive mOnFrameReceive;
    private OnBabyFrameReceive onBabyFrameReceive;

    public interface OnBabyAlbumDeleted {
        void onAlbumDeleted();
    }

    /**
     * One interface serves both mOnFrameReceive and onFilteredVideoFrameReceive. Frame results
     * come from helper fields, while data ranges come from message fields.
     */
    public interface OnFrameReceive {
        void frameReceived(ArrayList<HSFileItemForOperation> hsFileItemList, ArrayList<HSFrameListBean> frameArrayList);
        void frameRefresh(boolean isFrameChanged);
        void frameFailed();

        void dataReceived(ArrayList<HSFileItem> hsFileItemList, int start, int end, boolean isOnlyIncrement);

        void dataReceiveFailed(int start, int end);

    }

    public interface OnFilteredVideoFrameReceive {
        void frameReceived(ArrayList<HSFileItemForOperation> hsFileItemList, ArrayList<HSFrameListBean> frameArrayList);
        void frameRefresh(boolean isFrameChanged);
        void frameFailed();

        void dataReceived(ArrayList<HSFileItem> hsFileItemList, int start, int end, boolean isOnlyIncrement);

        void dataReceiveFailed(int start, int end);

    }

    /**
     * Every method carries an album id, so one listener can handle messages for several albums and
     * tell them apart.
     */
    public interface OnBabyFrameReceive{
        void frameReceived(String albumId, ArrayList<HSFileItemForOperation> hsFileItemList, ArrayList<HSFrameListBean> frameArrayList);
        void frameRefresh(String albumId, boolean isFrameChanged);
        void frameFailed(String albumId);

        void dataReceived(String albumId, ArrayList<HSFileItem> hsFileItemList, int start, int end, boolean isOnlyIncrement);

        void dataReceiveFailed(String albumId, int start, int end);

    }

    private static final String tag = "zyqBaby";

    /**
     * mHandler is created before this body runs, on the calling thread. Data must be non-null for
     * every result path.
     */
    public HSFileManager(Context context, HSFileItemSet Data) {
        this.mContext = context;
        this.mData = Data;
    }

    /**
     * Example: H_VIDEO with "/docs" starts an HSQueryDataByNet for device H100 with queryData. ALL
     * with "/sdcard" starts a local HSQueryData on new File("/sdcard"). src must be non-null in
     * the net branches because equals is called on it.
     */
    public void query(final String src, final FileTypeFilter filter) {
        KLog.e("HSFileManager---",src);
        // This path ignores src and skips mHandler, reporting through the helper callback instead.
        if (filter == FileTypeFilter.PICTURE_AND_VIDEO) {
            queryByCallBack();
        }  else if (filter != FileTypeFilter.ALL
                && filter != FileTypeFilter.PICTURE
                && filter != FileTypeFilter.BACKUP_FILE
                && filter != FileTypeFilter.UD_PICTURE
                && filter != FileTypeFilter.UD_MUSIC
                && filter != FileTypeFilter.UD_VIDEO
                && filter != FileTypeFilter.UD_DOCUMENT
                && filter != FileTypeFilter.UD_ALL
                && filter != FileTypeFilter.PHONE_ALBUM) {
            // W filters go to the net helper with device W100.
            if (filter == FileTypeFilter.W_ALL
                    || filter == FileTypeFilter.W_PICTURE
                    || filter == FileTypeFilter.W_MUSIC
                    || filter == FileTypeFilter.W_VIDEO
                    || filter == FileTypeFilter.W_DOCUMENT) { // W所有的数据源
                // With src equal to "/", no helper is started, so no success or failure callback
                // follows for this call.
                if (!src.equals("/")) {
                    mQueryDataByNet = new HSQueryDataByNet(mContext, mHandler);
                    mQueryDataByNet.setFolder(src);
                    mQueryDataByNet.setDevice(FileConstants.DeviceName.W100);
                    mQueryDataByNet.queryData(filter);
                }
            } else if (filter == FileTypeFilter.H_ALL
                    || filter == FileTypeFilter.H_PICTURE
                    || filter == FileTypeFilter.H_MUSIC
                    || filter == FileTypeFilter.H_VIDEO
                    || filter == FileTypeFilter.H_DOCUMENT) { // H

                if (!src.equals("/")) {
                    mQueryDataByNet = new HSQueryDataByNet(mContext, mHandler);
                    mQueryDataByNet.setFolder(src);
                    mQueryDataByNet.setDevice(FileConstants.DeviceName.H100);
                    mQueryDataByNet.queryData(filter);
                }
            } else if (filter == FileTypeFilter.NEW_H_ALL
                    || filter == FileTypeFilter.H_PROTECT_SETTING
                    || filter == FileTypeFilter.DLNA_ALL
                    || filter == FileTypeFilter.H_ALL_BAIDU) {
                if (!src.equals("/")) {
                    mQueryDataByNet = new HSQueryDataByNet(mContext, mHandler);
                    mQueryDataByNet.setFolder(src);
                    mQueryDataByNet.setDevice(FileConstants.DeviceName.H100);
                    mQueryDataByNet.queryAllPageData(filter);
                }
            } else {

                // ALBUM_NAME passes src both to the constructor and to queryData. The result
                // arrives through code 2, which prefers mRefreshData.
                if (filter == FileTypeFilter.ALBUM_NAME) {
                    mRefreshData = new HSQueryDataByProvider(mContext, src, mHandler);
                    mRefreshData.queryData(filter,src);
                } else if(filter == FileTypeFilter.H_BAIDU){
                    // The Baidu helper is stored in its own field and also receives mHandler.
                    mQueryBdData = new HSQueryBdData(mContext,mHandler);
                    mQueryBdData.setFolder(src);
                    KLog.e("HSFileManager--- queryAllPageData H_BAIDU",src);
                    mQueryBdData.queryAllPageData(filter);
                } else {
                    // All remaining filters use the provider with no folder, so src is not used
                    // here.
                    mRefreshData = new HSQueryDataByProvider(mContext, mHandler);
                    mRefreshData.queryData(filter);
                }


            }
        } else {
            // Local query: src becomes a java.io.File, and code 2 uses mQueryData's items when
            // mRefreshData is null.
            mQueryData = new HSQueryData(mContext, mHandler);
            File folder = new File(src);
            mQueryData.setFolder(folder);
            mQueryData.queryData(filter);
        }
    }

    // 通过 UploadPAVHelper 回调获取图片和视频
    private void queryByCallBack() {
        // The helper is obtained from getHelper and set up with an empty list and 0. Its result
        // does not pass through mHandler, so the listener runs on whatever thread the helper
        // invokes the callback on.
        UploadPAVHelper uploadPAVHelper = UploadPAVHelper.getHelper();
        uploadPAVHelper.init(mContext, new ArrayList<>(),0);
        uploadPAVHelper.getImageAndVideoDataForOperate(new UploadPAVHelper.IGetImageAndVideoDataForOperateList() {
            @Override
            public void getBabyImageAndVideo(List<HSFileItemForOperation> list) {
                // A null or empty result leaves mData unchanged and reports queryFailed(false). A
                // non-empty result replaces the items through addAllFile.
                if (list != null && list.size() > 0) {
                    mData.getFileItems().clear();
                    mData.addAllFile(list);
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    }
                }else {
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(false);
                    }
                }
            }
        });
        // execute is called only after the callback is registered, so the result always has a
        // receiver.
        uploadPAVHelper.execute(false);
    }

    /**
     * The DocumentFile is handed to a fresh helper, and code QUERY_MATCH_BY_URI later copies that
     * helper's items into mData.
     */
    public void queryByUri(DocumentFile df, FileTypeFilter filter) {
        KLog.e("FM DocumentFile---",df+"");
        mRefreshDataUri = new HSQueryDataByUri(mContext, mHandler);
        mRefreshDataUri.setDocumentFile(df);
        mRefreshDataUri.queryData(filter);
    }

    /**
     * The page index, page size and folder are passed unchanged to a fresh helper. The handler's
     * QUERY_MATCH_BY_PAGE and QUERY_FAIL_BY_PAGE cases handle the outcome.
     */
    public void queryByPage(int curPageIndex, int pageFileSize, String folder, FileTypeFilter filter) {
        mQueryDataByPage = new HSQueryDataByPage(mContext, mHandler);
        mQueryDataByPage.setParam(curPageIndex, pageFileSize, folder);
        mQueryDataByPage.queryData(filter);
    }

    /**
     * The handler's code 3333333 reads items from this helper.
     */
    public void queryByFrame( String time, FileTypeFilter filter){
        mQueryDataByFrame = new HSQueryDataByFrame(mContext, mHandler);
        mQueryDataByFrame.setParam(time);
        mQueryDataByFrame.queryData(filter);

    }

    /**
     * isCache goes to the helper's constructor. Code 2000 copies this helper's items.
     */
    public void h100QueryByFrame(boolean isCache, String time, FileTypeFilter filter){
        mh100QueryDataByFrame = new HSH100QueryDataByFrame(mContext, mHandler, isCache);
        mh100QueryDataByFrame.setParam(time);
        mh100QueryDataByFrame.queryData(filter);

    }

    /**
     * HSDeviceInfo.CURRENT_SN is read at call time, so a later change does not affect a query
     * already started. Code 2032 reads this helper's frames.
     */
    public void getH100iFrame(boolean isRefresh, int mode, String folder, long dirTime, FileTypeFilter filter){
        mh100iGetFrame = new HSH100IGetFrame(mContext, mHandler, isRefresh);
        mh100iGetFrame.setParam(HSDeviceInfo.CURRENT_SN, mode, folder, dirTime);
        mh100iGetFrame.queryFrame(filter);
    }

    /**
     * The time and date strings go to the helper unchanged, and code 2039 reads its frames.
     */
    public void getH100iFilteredVideoFrame(boolean isRefresh, int mode, String folder, long dirTime, FileTypeFilter filter, String startTime, String endTime, String startDate, String endDate){
        h100GetFilteredVideoFrame = new H100GetFilteredVideoFrame(mContext, mHandler, isRefresh);
        h100GetFilteredVideoFrame.setParam(startTime, endTime, startDate, endDate, mode, folder, dirTime);
        h100GetFilteredVideoFrame.queryFrame(filter);
    }

    /**
     * fromItem and toItem bound the requested range, and length is passed to setParam. No handler
     * case reads this field, so any results must come inside the message itself, as codes 1975 and
     * 1991 do.
     */
    public void queryH100iFilteredVideoData(int length, FileTypeFilter filter, String folder, HSFileItemForOperation fromItem, HSFileItemForOperation toItem, String startTime, String endTime, String startDate, String endDate){
        h100QueryFilteredVideoData = new H100QueryFilteredVideoData(mContext, mHandler, fromItem, toItem);
        h100QueryFilteredVideoData.setParam(length, startTime, endTime, startDate, endDate);
        h100QueryFilteredVideoData.queryData(filter,folder);
    }

    /**
     * Same pattern for the plain item stream. The handler never reads mH100IQueryData, and codes
     * 1968 and 1984 carry their data in the message.
     */
    public void queryH100iData(int length, FileTypeFilter filter, String folder, HSFileItemForOperation fromItem, HSFileItemForOperation toItem){
        mH100IQueryData = new HSH100IQueryData(mContext, mHandler,  fromItem, toItem);
        mH100IQueryData.setParam(length);
        mH100IQueryData.queryData(filter,folder);
    }

    /**
     * Baby-album data requests. Codes 7004 and 7005 carry the data and the album id in the
     * message, and this field is not read back.
     */
    public void queryH100iBabyAlbumData(int length, FileTypeFilter filter, String folder, HSFileItemForOperation fromItem, HSFileItemForOperation toItem){
        h100IQueryBabyAlbumData = new H100IQueryBabyAlbumData(mContext, mHandler,  fromItem, toItem);
        h100IQueryBabyAlbumData.setParam(length);
        h100IQueryBabyAlbumData.queryData(filter,folder);
    }

    /**
     * Code 7001 reads the items and frames from this helper, while the album id comes from
     * msg.obj.
     */
    public void getH100iBabyAlbumFrame(boolean isRefresh, int mode, String folder, long dirTime, FileTypeFilter filter){
        h100IGetBabyAlbumFrame = new H100IGetBabyAlbumFrame(mContext, mHandler, isRefresh);
        h100IGetBabyAlbumFrame.setParam(mode, folder, dirTime);
        h100IGetBabyAlbumFrame.queryFrame(filter);
    }
}
