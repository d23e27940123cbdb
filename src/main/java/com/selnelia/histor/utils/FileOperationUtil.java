/*
 * Shows detail dialogs for a device file or folder and fills them asynchronously from the device's
 * REST file endpoint. It also screens a delete selection for items that must not be deleted. The
 * three static flags are state shared by findDeleteFileKind and getDeleteMessage: the first resets
 * and sets them while pruning the list, and the second reads them. So the message reflects only
 * the most recent screening and must be asked for after it.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.view.View;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.HSDirDetailDialog;
import com.selnelia.histor.ui.view.HSFileDetailDialog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operations on selected device files shared by the file screens: the details dialogs
 * and the delete rules for protected files.
 */
public class FileOperationUtil {
    /**
     * Static, so every caller of findDeleteFileKind shares these, and each call replaces what the
     * previous one noted.
     */
    private static boolean hasProtectFile;
    private static boolean hasDoubleProtect;
    private static boolean hasNetDiskFolder;

    /** Shows the details dialog of one device file, then fills size and date from get_info. */
    public static void fileDetails(Context context, HSFileItem item) {
        final HSFileDetailDialog dialog = new HSFileDetailDialog(context, item);
        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown before the request so it appears at once; without a saved gateway it
        // switches straight to its error state and no request is sent.
        dialog.show();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateway)) {
            dialog.getError();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_info");
        try {
            // If encoding throws, the path parameter is left out and the request is still sent.
            params.put("path", URLEncoder.encode(item.getFilePath(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Replies that arrive after the dialog was closed are dropped.
                if (!dialog.isShowing()) {
                    return;
                }
                // A not-exist code in the body is checked first; a body without size is treated as
                // an error.
                if (response.optInt("code") == Constants.FILE_NOT_EXIST) {
                    dialog.fileNoExist();
                } else if (response.has("size")) {
                    long size = response.optLong("size");
                    // mtime arrives in seconds and is scaled to milliseconds for dateToString, so
                    // 1600000000 becomes 1600000000000.
                    long mtime = response.optLong("mtime") * 1000;
                    dialog.setSizeAndDate(HSFileUtil.formatFromSizeByByte(size), ToolUtils.dateToString(mtime, "yyyy-MM-dd HH:mm"));
                } else {
                    dialog.getError();
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                if (!dialog.isShowing()) {
                    return;
                }
                // The failure path checks the same not-exist constant, here against the error code
                // passed to onFailure.
                if (errorCode == Constants.FILE_NOT_EXIST) {
                    dialog.fileNoExist();
                } else {
                    dialog.getError();
                }
            }
        });
    }

    /** Shows the details dialog of one device folder, then fills its size and counts from count_dir. */
    public static void dirDetails(Context context, HSFileItem item) {
        String path = item.getFilePath();
        // The folder name is the text after the last slash, so /a/b gives b and a path with no
        // slash gives itself. The dialog opens with the do_get_dir_info text and -1 for both
        // counts until setSizeAndCount replaces them.
        final HSDirDetailDialog dialog = new HSDirDetailDialog(context, item, ToolUtils.dateToString(item.getModifyDate(), "yyyy-MM-dd HH:mm"),
                path, path.substring(path.lastIndexOf("/") + 1), context.getString(R.string.do_get_dir_info), -1, -1);
        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "count_dir");
        try {
            params.put("path", URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!dialog.isShowing()) {
                    return;
                }
                // The presence of dir_count is taken as success; total_size and file_count fall
                // back to 0 through optLong and optInt when absent.
                if (response.has("dir_count")) {
                    dialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(response.optLong("total_size")),
                            response.optInt("file_count"), response.optInt("dir_count"));
                } else {
                    dialog.getError();
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                if (dialog.isShowing()) {
                    dialog.getError();
                }
            }
        });
    }

    /**
     * Removes from the selection the items that may not be deleted (protected read-only files,
     * files under mirror protection, net-disk folders) and notes which kinds were found, for
     * getDeleteMessage.
     */
    public static void findDeleteFileKind(List<HSFileItemForOperation> list) {
        // Reset first, so each call reports only the selection it was given.
        hasProtectFile = false;
        hasDoubleProtect = false;
        hasNetDiskFolder = false;
        // After a removal, i-- keeps the index on the element that slid into place; removing index
        // 2 of 5 re-examines the new index 2.
        for (int i = 0; i < list.size(); i++) {
            HSFileItem item = list.get(i).getFileItem();
            if (item == null) {
                continue;
            }
            int status = item.getDouble_backup_status();
            int attr = item.getFile_attr();
            // Precedence groups this as (read-only and one of the listed status or attr codes) or
            // attr 6. Items with attr 6 are therefore removed whether writable or not.
            if (!item.isCanWrite() && (status == 2 || status == 3 || status == 6 || status == 7
                    || attr == 1 || attr == 3 || attr == 11 || attr == 5 || attr == 12) || attr == 6) {
                list.remove(i--);
                hasProtectFile = true;
            } else if (item.isDirectory() && attr == 14) {
                list.remove(i--);
                hasNetDiskFolder = true;
            } else if (!item.isCanWrite() && status == 1) {
                hasDoubleProtect = true;
            }
        }
    }

    /** The delete confirmation text for the kinds the last findDeleteFileKind noted. */
    public static String getDeleteMessage() {
        Context context = HSApplication.mContext;
        // Removed kinds outrank the mirror-protection warning; when nothing was noted, the plain
        // delete text is returned.
        if (hasProtectFile || hasNetDiskFolder) {
            return context.getString(R.string.protect_file_delete_message);
        }
        if (hasDoubleProtect) {
            return context.getString(R.string.delete_protect_tips);
        }
        return context.getString(R.string.delete_tips);
    }
}
