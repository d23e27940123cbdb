/*
 * Lists a device folder over a long-lived streaming connection. load picks the gateway and token
 * by device and builds the get_list URL with the encoded folder. It collects every streamed chunk
 * into one buffer, and when the stream finishes it parses the whole body into beans, converts and
 * filters them, and swaps them into mItems under the list's lock. setFolder must be called before
 * a query, and setDevice chooses between W100 credentials from shared preferences and the H100
 * ones used by default. queryData and queryAllPageData run the same load, and getItems returns a
 * copy once the success message arrives.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.w100.HSListBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.transferlist.transferPart.HSDirParseJsonManager;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

/**
 * Lists one folder of the device (H100 or W100) through the streamed file?action=get_list and
 * keeps the entries that match the type filter. The handler gets QUERY_MATCH_BY_NET when the
 * listing is complete, QUERY_FAIL_BY_NET when it fails.
 */
public class HSQueryDataByNet {
    private static final String TAG = "HSQueryDataByNet";
    static final int QUERY_MATCH_BY_NET = 333;
    static final int QUERY_FAIL_BY_NET = 444;
    private final Context mContext;
    private final Handler responseHandler;
    private final ArrayList<HSFileItem> mItems = new ArrayList<>();
    private String folder;
    /**
     * Starts as H100. Any value other than W100 takes the H100 gateway and token.
     */
    private FileConstants.DeviceName device = FileConstants.DeviceName.H100;

    public HSQueryDataByNet(Context context, Handler handler) {
        this.mContext = context;
        this.responseHandler = handler;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setDevice(FileConstants.DeviceName device) {
        this.device = device;
    }

    /** Lists the folder, keeping folders and the files of the filter's kind. */
    public void queryData(HSFileManager.FileTypeFilter filter) {
        load(filter);
    }

    /** Lists the whole folder: the stream carries every page, all of them are kept. */
    public void queryAllPageData(HSFileManager.FileTypeFilter filter) {
        load(filter);
    }

    public List<HSFileItem> getItems() {
        synchronized (mItems) {
            return new ArrayList<>(mItems);
        }
    }

    private void load(final HSFileManager.FileTypeFilter filter) {
        String gateway;
        String token;
        if (device == FileConstants.DeviceName.W100) {
            gateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
            token = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        } else {
            gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            token = ToolUtils.getH100Token();
        }
        // Missing credentials fail at once, and no request is sent.
        if (ToolUtils.isEmpty(gateway) || ToolUtils.isEmpty(token)) {
            responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET);
            return;
        }
        String path = folder;
        try {
            // The folder goes into the query string, so it is form-encoded: "/my docs" becomes
            // "%2Fmy+docs". If encoding throws, the raw path is used.
            path = URLEncoder.encode(folder, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the path is encoded; the token is appended exactly as stored.
        String url = gateway + "/rest/1.0/file?access_token=" + token + "&action=get_list&path=" + path;
        // Accumulates the whole streamed reply, and parsing waits for onFinish. The listing is
        // therefore read only from the complete body, never from a partial chunk.
        final Buffer body = new Buffer();
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                if (buffer != null && buffer.size() > 0) {
                    // Moves the chunk's bytes into body, which leaves the chunk itself empty.
                    body.write(buffer, buffer.size());
                }
            }

            @Override
            public void onFinish() {
                // The full text is decoded as UTF-8 and parsed in one pass after the stream ends.
                List<HSListBean> beans = new HSDirParseJsonManager().appendString(body.readString(StandardCharsets.UTF_8));
                ArrayList<HSFileItem> items = new ArrayList<>();
                for (HSListBean bean : beans) {
                    HSFileItem item = toItem(bean);
                    if (matches(item, filter)) {
                        items.add(item);
                    }
                }
                // The list is swapped as a whole under the lock, so getItems sees either the old
                // listing or the new one.
                synchronized (mItems) {
                    mItems.clear();
                    mItems.addAll(items);
                }
                responseHandler.sendEmptyMessage(QUERY_MATCH_BY_NET);
            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e(TAG, folder + ": " + error_msg);
                responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET);
            }
        });
    }

    private HSFileItem toItem(HSListBean bean) {
        // An isdir of 1 marks a folder, and any other value is treated as a file.
        boolean isDir = bean.getIsdir() == 1;
        String name = bean.getName();
        HSFileItem item = new HSFileItem();
        // Joins without doubling the slash: "/a" or "/a/" with "b" both give "/a/b".
        item.setFilePath(folder.endsWith("/") ? folder + name : folder + "/" + name);
        item.setFileName(name);
        item.setDirectory(isDir);
        if (isDir) {
            item.setMenuFileType(1);
        } else {
            int dot = name.lastIndexOf('.');
            item.setExtraName(dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
            item.setFileSize(bean.getSize());
        }
        // mtime arrives in seconds and the item stores milliseconds, so 60 becomes 60000.
        item.setModifyDate(bean.getMtime() * 1000);
        item.setSelected(false);
        return item;
    }

    private static boolean matches(HSFileItem item, HSFileManager.FileTypeFilter filter) {
        // Folders always pass. The W_ and H_ filters keep only files of their kind, and any other
        // filter keeps every file.
        if (item.isDirectory()) return true;
        HSTypeResource types = HSTypeResource.get();
        String extra = item.getExtraName();
        switch (filter) {
            case W_PICTURE:
            case H_PICTURE:
                return types.isImageFile(extra);
            case W_MUSIC:
            case H_MUSIC:
                return types.isAudioFile(extra);
            case W_VIDEO:
            case H_VIDEO:
                return types.isVideoFile(extra);
            case W_DOCUMENT:
            case H_DOCUMENT:
                return types.isDocFile(extra);
            default:
                return true;
        }
    }
}
