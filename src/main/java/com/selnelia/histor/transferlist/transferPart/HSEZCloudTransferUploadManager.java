/*
 * Turns each selected local file into a TransferInfo upload record for the cloud target, filled
 * from its HSFileItem. Each record gets a task id from nextTaskId, which raises a static counter
 * under the class lock. Because that counter is static, ids keep increasing across every instance,
 * not just the shared one from getInstance.
 */
package com.selnelia.histor.transferlist.transferPart;

import android.content.Context;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.transferlist.transfer.TransferInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSEZCloudTransferUploadManager {
    private static HSEZCloudTransferUploadManager mInstance;
    private Context mContext;
    private List<Map<String, String>> paramMap;
    /**
     * Last id handed out by nextTaskId; only read and written inside that synchronized static
     * method.
     */
    private static long sLastTaskId;

    public HSEZCloudTransferUploadManager() {
        paramMap = new ArrayList<>();
    }

    /**
     * Lazily creates one shared instance under the class lock; later calls return that same
     * object.
     */
    public static HSEZCloudTransferUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSEZCloudTransferUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSEZCloudTransferUploadManager();
                }
            }
        }
        return mInstance;
    }

    public void saveDataAndUpload(Context context, String url, List<Map<String, String>> paramMap, List<HSFileItemForOperation> fileItems) {
        mContext = context;
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItem item = fileItems.get(i).getFileItem();
            TransferInfo transferInfo = new TransferInfo();
            // The id is nanoTime in units of 100 microseconds, raised above the previous id when
            // needed, as a string. For example, 1234567890000 ns gives "12345678".
            transferInfo.setTaskUniqueId(nextTaskId() + "");
            // 3 is the same state HSTransferUploadManager gives new and requeued tasks.
            transferInfo.setState(3);
            transferInfo.setItemType(0);
            transferInfo.setFileName(item.getFileName());
            transferInfo.setFileExtraName(item.getExtraName());
            transferInfo.setTotalLength(item.getFileSize());
            transferInfo.setFileSource(item.getFilePath());
            transferInfo.setFromDev(context.getString(R.string.local));
            // Integer division drops the last three digits, e.g. 1500000001234 becomes
            // "1500000001".
            transferInfo.setModifyDate(item.getModifyDate()/1000 + "");
            transferInfo.setToDev(context.getString(R.string.ezcloud));
            String path = null;
            transferInfo.setTargetPath(path);

        }
    }

    private void doUpload() {
    }

    /**
     * If two calls fall in the same 100 µs tick, both compute the same value, e.g. 12345678, and
     * the second is raised to 12345679. Ids therefore strictly increase within one process run.
     */
    private static synchronized long nextTaskId() {
        long id = System.nanoTime() / (100 * 1000);
        if (id <= sLastTaskId) {
            id = sLastTaskId + 1;
        }
        sLastTaskId = id;
        return id;
    }

}
