/*
 * Builds a download URL for each chosen device file and hands the batch to ShareImageUtil after
 * checking its total size. The gateway and token are read once per call. Each URL is set on the
 * item returned by getFileItem.
 */
package com.selnelia.histor.h100.fileshare;

import android.app.Activity;
import android.text.TextUtils;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares selected device files of any type to other apps: each gets its download URL on the
 * device gateway, then ShareImageUtil downloads them to the cache and opens the share sheet.
 * A batch over 100 MiB in all is refused.
 */
public class FileShareManager {
    private static final String TAG = "FileShareManager";
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, small enough that the int product does not overflow
     * before it widens to long.
     */
    private static final long MAX_SHARE_SIZE = 100 * 1024 * 1024;
    private static FileShareManager instance;

    /**
     * Created lazily; the synchronized method means concurrent first calls still get one instance.
     */
    public static synchronized FileShareManager getInstance() {
        if (instance == null) {
            instance = new FileShareManager();
        }
        return instance;
    }

    public void sendShareFileList(Activity activity, List<HSFileItemForOperation> fileItems) {
        if (fileItems == null || fileItems.isEmpty()) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }
        String accessToken = ToolUtils.getH100Token();
        List<HSFileItem> shareItems = new ArrayList<>();
        long size = 0;
        for (HSFileItemForOperation operation : fileItems) {
            HSFileItem item = operation.getFileItem();
            try {
                // Percent-encoding keeps slashes, spaces and & in the path from breaking the
                // query. A file whose encoding fails is left out of both the batch and the size
                // total.
                String path = URLEncoder.encode(item.getFilePath(), "UTF-8");
                item.setFileUrl(saveGateway + "/rest/1.0/file?access_token=" + accessToken + "&action=download&path=" + path);
            } catch (UnsupportedEncodingException e) {
                KLog.e(TAG, e.toString());
                continue;
            }
            shareItems.add(item);
            size += item.getFileSize();
        }
        // The limit applies to the whole sum: two 60 MiB files (125,829,120 bytes together) are
        // refused, though either alone would pass.
        if (size > MAX_SHARE_SIZE) {
            ToastUtil.showShortToast(R.string.too_large_file_tip);
            return;
        }
        new ShareImageUtil(activity).checkAll(shareItems);
    }
}
