/*
 * Filters a caller-supplied list of database file rows by file type on a background thread and
 * turns the matches into operation items. The constructor stores the rows and a Handler. queryData
 * records the filter, creates a fresh result list and returns it at once while a QueryDataThread
 * fills it. The thread captures that list and filter when it is created, keeps directories under
 * every handled filter, and builds each item through setFileItem and addFileItem. It then sends
 * QUERY_MATCH_BY_DB to the Handler, so the list is complete only once that message arrives.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.w100.db.FileListDao;
import com.selnelia.histor.w100.db.FileListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  查询本地数据库
 */
public class HSQueryDataByDB {
    /**
     * Result list of the latest queryData call. Each call replaces it, while earlier threads keep
     * writing into the list they captured. It is null until the first queryData call.
     */
    private ArrayList<HSFileItemForOperation> mItems;
    /**
     * Type classifier fetched from the application in queryData. The worker thread reads this
     * field when it runs rather than a captured copy.
     */
    private HSTypeResource mTypeResource;
    private HSFileManager.FileTypeFilter mFileTypeFilter;
    private Context mContext;
    private QueryDataThread queryDataThread;
    private static final String TAG = HSQueryDataByDB.class.getSimpleName();
    private final FileListDao fileListDBDao;
    /**
     * Rows to filter, given once in the constructor. Every queryData call scans this same list, so
     * it must not be null.
     */
    private List<FileListInfo> list;
    private Handler responseHandler;
    /**
     * Message code sent to responseHandler when a scan ends, also when the list is empty or the
     * filter matches no case.
     */
    static final int QUERY_MATCH_BY_DB = 222;

    public HSQueryDataByDB(Context context, Handler handler, List<FileListInfo> subfileListInfos) {
        this.mContext = context;
        this.list = subfileListInfos;
        this.responseHandler = handler;
        fileListDBDao = new FileListDao();//本地数据库
    }

    /**
     * Returns the result list immediately, before any item is added, so a caller sees the full
     * result only after QUERY_MATCH_BY_DB. The type must be non-null, because the thread switches
     * on it.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter type) {
        mFileTypeFilter = type;
        mItems = new ArrayList<>();
        mTypeResource = HSApplication.getInstance().getTypeResource();
        queryDataThread = new QueryDataThread();
        queryDataThread.start();
        return mItems;
    }

    private class QueryDataThread extends Thread {
        /**
         * These initializers run in the thread's constructor inside queryData, right after mItems
         * and mFileTypeFilter are set. A later queryData call therefore cannot redirect this
         * thread's output or change its filter.
         */
        private final ArrayList<HSFileItemForOperation> items = mItems;
        private final HSFileManager.FileTypeFilter filter = mFileTypeFilter;

        @Override
        public void run() {

            /** 查询本地数据库*/
            if (list.size() > 0) {
                // An empty list skips this switch, yet the completion message below is still sent.
                // Filter values other than the five handled cases fall to default and yield no
                // items.
                switch (filter) {
                    case W_PICTURE:
                        for (int i = 0; i < list.size(); i++) {
                            FileListInfo fileListInfo = list.get(i);
                            String parentPath = fileListInfo.getParentPath();
                            String fileLogicName = fileListInfo.getName();
                            // Parent and name are joined by one slash. For example, parent /photos
                            // and name a.jpg give /photos/a.jpg.
                            String filePath = parentPath + "/" + fileLogicName;
                            String extraName = fileListInfo.getExtraName();
                            long fileItemModifyDate = fileListInfo.getMtime();
                            long fileItemCreateDate = fileListInfo.getCtime();
                            int isDirInt = fileListInfo.getIsdir();
                            long size = fileListInfo.getSize();
                            boolean isDir = false;
                            // Only the value 1 marks a directory; any other value is taken as a
                            // file.
                            if (isDirInt == 1)
                                isDir = true;
                            // Directories pass regardless of extension, while files pass only when
                            // the classifier accepts their extension.
                            if (isDir || mTypeResource.isImageFile(extraName))
                                setFileItem(filePath, fileLogicName, isDir, extraName, fileItemModifyDate, size);
                        }
                        break;
                    // The music, video and document cases repeat the picture steps and differ only
                    // in the classifier call.
                    case W_MUSIC:
                        for (int i = 0; i < list.size(); i++) {
                            FileListInfo fileListInfo = list.get(i);
                            String parentPath = fileListInfo.getParentPath();
                            String fileLogicName = fileListInfo.getName();
                            String filePath = parentPath + "/" + fileLogicName;
                            String extraName = fileListInfo.getExtraName();
                            long fileItemModifyDate = fileListInfo.getMtime();
                            long fileItemCreateDate = fileListInfo.getCtime();
                            int isDirInt = fileListInfo.getIsdir();
                            long size = fileListInfo.getSize();
                            boolean isDir = false;
                            if (isDirInt == 1)
                                isDir = true;
                            if (isDir || mTypeResource.isAudioFile(extraName))
                                setFileItem(filePath, fileLogicName, isDir, extraName, fileItemModifyDate, size);
                        }
                        break;
                    case W_VIDEO:
                        for (int i = 0; i < list.size(); i++) {
                            FileListInfo fileListInfo = list.get(i);
                            String parentPath = fileListInfo.getParentPath();
                            String fileLogicName = fileListInfo.getName();
                            String filePath = parentPath + "/" + fileLogicName;
                            String extraName = fileListInfo.getExtraName();
                            long fileItemModifyDate = fileListInfo.getMtime();
                            long fileItemCreateDate = fileListInfo.getCtime();
                            int isDirInt = fileListInfo.getIsdir();
                            long size = fileListInfo.getSize();
                            boolean isDir = false;
                            if (isDirInt == 1)
                                isDir = true;
                            if (isDir || mTypeResource.isVideoFile(extraName))
                                setFileItem(filePath, fileLogicName, isDir, extraName, fileItemModifyDate, size);
                        }
                        break;
                    case W_DOCUMENT:
                        for (int i = 0; i < list.size(); i++) {
                            FileListInfo fileListInfo = list.get(i);
                            String parentPath = fileListInfo.getParentPath();
                            String fileLogicName = fileListInfo.getName();
                            String filePath = parentPath + "/" + fileLogicName;
                            String extraName = fileListInfo.getExtraName();
                            long fileItemModifyDate = fileListInfo.getMtime();
                            long fileItemCreateDate = fileListInfo.getCtime();
                            int isDirInt = fileListInfo.getIsdir();
                            long size = fileListInfo.getSize();
                            boolean isDir = false;
                            if (isDirInt == 1)
                                isDir = true;
                            if (isDir || mTypeResource.isDocFile(extraName))
                                setFileItem(filePath, fileLogicName, isDir, extraName, fileItemModifyDate, size);
                        }
                        break;
                    // Keeps every row, files and directories alike, without consulting the
                    // classifier.
                    case W_ALL:
                        for (int i = 0; i < list.size(); i++) {
                            FileListInfo fileListInfo = list.get(i);
                            String parentPath = fileListInfo.getParentPath();
                            String fileLogicName = fileListInfo.getName();
                            String filePath = parentPath + "/" + fileLogicName;
                            String extraName = fileListInfo.getExtraName();
                            long fileItemModifyDate = fileListInfo.getMtime();
                            long fileItemCreateDate = fileListInfo.getCtime();
                            int isDirInt = fileListInfo.getIsdir();
                            long size = fileListInfo.getSize();
                            boolean isDir = false;
                            if (isDirInt == 1)
                                isDir = true;
                            setFileItem(filePath, fileLogicName, isDir, extraName, fileItemModifyDate, size);
                        }
                        break;
                    default:
                        break;
                }

            }
            // Sent from the worker thread after the last add. The Handler's own looper decides
            // which thread handles the message.
            responseHandler.sendEmptyMessage(QUERY_MATCH_BY_DB);

        }
    }


    /**
     * Wraps one row in an HSFileItem inside an HSFileItemForOperation, always unselected, with the
     * modify date taken from the row's mtime. Directories get no extension set, so a folder named
     * x.jpg leaves the extension field unset.
     */
    private void setFileItem(final String filePath, String fileName, boolean isDir, String extraName, long modifyDate, long size) {
        HSFileItemForOperation operationItem = new HSFileItemForOperation();
        HSFileItem fileItem = new HSFileItem();

        fileItem.setFilePath(filePath);
        fileItem.setModifyDate(modifyDate);
        fileItem.setFileName(fileName);
        if (!isDir)
            fileItem.setExtraName(extraName);
        fileItem.setDirectory(isDir);
        fileItem.setFileSize(size);
        fileItem.setSelected(false);

        operationItem.setFileItem(fileItem);
        addFileItem(operationItem);
    }

    /**
     * Appends to the list of the running query thread, or else to the list of the most recent
     * queryData call.
     */
    public void addFileItem(HSFileItemForOperation fileItem) {
        // Called from the worker, this picks the thread's captured list. From any other thread it
        // uses mItems, which is null before the first queryData call.
        Thread current = Thread.currentThread();
        if (current instanceof QueryDataThread)
            ((QueryDataThread) current).items.add(fileItem);
        else
            this.mItems.add(fileItem);
    }

    /**
     * This is the list queryData returned most recently, and it may still be filling.
     */
    public List<HSFileItemForOperation> getItems() {
        return this.mItems;
    }
}
