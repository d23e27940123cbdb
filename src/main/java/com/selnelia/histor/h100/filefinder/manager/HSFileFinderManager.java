/*
 * startFind resets all state, then handles the response as it streams in. Each onProgress adds the
 * bytes to mBytes, moves the decodable prefix into mPending as text, and parses every segment
 * already followed by another boundary. onFinish flushes the rest and parses everything left.
 * Groups holding more than one file are appended to mGroups, and the listener is told whether the
 * check has finished.
 */
package com.selnelia.histor.h100.filefinder.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSFileFinderOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

/**
 * Duplicate-file check of the device: streams 1.1/file:find_duplicate_file (segments
 * "--myboundary" + {"list":[[{"filePath":...}, ...], ...]}, one inner list per group of equal
 * files) through HSFileFinderOKHttp, and keeps the groups found and the files the user selected.
 */
public class HSFileFinderManager {
    private static final String TAG = "HSFileFinderManager";
    private static final String BOUNDARY = "--myboundary";
    private static HSFileFinderManager instance;
    /**
     * Static and handed out as the list itself, so whatever callers add or remove is the shared
     * selection.
     */
    private static final ArrayList<HSDuplicateFileBean> mSelectedList = new ArrayList<>();

    private final List<List<HSDuplicateFileBean>> mGroups = new ArrayList<>();
    /**
     * Text received but not yet parsed; between chunks it holds only the part after the last
     * boundary.
     */
    private final StringBuilder mPending = new StringBuilder();
    /**
     * Bytes not yet decoded, such as a multi-byte character split across two chunks.
     */
    private final Buffer mBytes = new Buffer();
    /**
     * True from a successful start until finish or failure; a missing gateway leaves it false.
     */
    private boolean isFinding;

    public interface OnFindListener {
        void onGroupsChanged(boolean finished);

        void onFail(String msg);
    }

    public static synchronized HSFileFinderManager getInstance() {
        if (instance == null) {
            instance = new HSFileFinderManager();
        }
        return instance;
    }

    public static ArrayList<HSDuplicateFileBean> getmSelectedList() {
        return mSelectedList;
    }

    /**
     * The live list: it grows while a check runs and is emptied by recoverDefault.
     */
    public List<List<HSDuplicateFileBean>> getGroups() {
        return mGroups;
    }

    public boolean isFinding() {
        return isFinding;
    }

    /** Stops a running check and forgets its results (device switched, signed out). */
    public void recoverDefault() {
        // Cancels the request first, then clears the groups, the selection and both buffers.
        HSFileFinderOKHttp.getInstance().cancel();
        isFinding = false;
        mGroups.clear();
        mSelectedList.clear();
        mPending.setLength(0);
        mBytes.clear();
    }

    public void startFind(final OnFindListener listener) {
        // Every start resets first, so earlier groups and the selection are lost even when no
        // gateway is found.
        recoverDefault();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(gateway)) {
            listener.onFail("no gateway");
            return;
        }
        isFinding = true;
        String url = gateway + "/rest/1.1/file?action=find_duplicate_file&access_token=" + ToolUtils.getH100Token();
        HSFileFinderOKHttp.getInstance().load(url, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                mBytes.write(buffer, buffer.size());
                try {
                    // Only the byte count returned by StringUtil.completeUtf8Length is read as
                    // text; the rest waits in mBytes for the next chunk. On EOFException, this
                    // chunk adds no text.
                    mPending.append(mBytes.readString(StringUtil.completeUtf8Length(mBytes), StandardCharsets.UTF_8));
                } catch (EOFException e) {
                    e.printStackTrace();
                }
                if (parseSegments(false)) listener.onGroupsChanged(false);
            }

            @Override
            public void onFinish() {
                // At the end, everything left in mBytes is decoded, whether or not it forms a
                // complete character.
                mPending.append(mBytes.readString(StandardCharsets.UTF_8));
                parseSegments(true);
                isFinding = false;
                listener.onGroupsChanged(true);
            }

            @Override
            public void onFailure(String error_msg) {
                isFinding = false;
                listener.onFail(error_msg);
            }
        });
    }

    /** Parses the complete segments received so far (all of them at the end); true if groups were added. */
    private boolean parseSegments(boolean last) {
        boolean added = false;
        // The -1 limit keeps trailing empty parts. For "--myboundary{A}--myboundary{B", the parts
        // are "", "{A}" and "{B". Mid-stream, "" is skipped, "{A}" is parsed and "{B" is kept; at
        // the end "{B" is parsed too.
        String[] parts = mPending.toString().split(BOUNDARY, -1);
        int complete = last ? parts.length : parts.length - 1;
        for (int i = 0; i < complete; i++) {
            String part = parts[i].trim();
            if (part.isEmpty()) continue;
            try {
                // A segment that fails to parse is logged and skipped; its text is gone once
                // mPending is reset below.
                JSONObject object = new JSONObject(part);
                if (object.has("list")) {
                    List<List<HSDuplicateFileBean>> groups = new Gson().fromJson(object.getJSONArray("list").toString(),
                            new TypeToken<List<List<HSDuplicateFileBean>>>() {
                            }.getType());
                    for (List<HSDuplicateFileBean> group : groups) {
                        // Null groups and groups of fewer than two files are not kept.
                        if (group != null && group.size() > 1) {
                            mGroups.add(group);
                            added = true;
                        }
                    }
                }
            } catch (Exception e) {
                KLog.e(TAG, "segment: " + e);
            }
        }
        // Resets the text, then puts back the unfinished tail unless this is the final pass.
        mPending.setLength(0);
        if (!last) mPending.append(parts[parts.length - 1]);
        return added;
    }
}
