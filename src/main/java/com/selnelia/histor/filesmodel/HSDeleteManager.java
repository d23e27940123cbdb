/*
 * Deletes a batch of selected files on a storage device through its HTTP file endpoint, one
 * request at a time, and reports progress and a final tally to an IDeleteListener. deleteFile
 * picks the access token and gateway for the device type and turns each selected item into a query
 * map with action delete and recycle 1. doH100Delete or doW100Delete then sends the head of
 * mParams. Each response updates the success or failure count, removes that map and calls back
 * into the same method, which calls onDeleteFinish once mParams is empty. The queue, counters and
 * cancel flag are instance state shared by every callback, so one manager runs one batch at a
 * time.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSDeleteManager {

    private static final String TAG = "HSDeleteManager";
    private IDeleteListener mDeleteListener;
    private String mSaveGateway;
    private String mAccessToken;
    private Context mContext;
    /**
     * Queue of pending request parameters; its head is the request currently in flight.
     */
    private List<Map<String, String>> mParams = new ArrayList<>();
    private int delSuccessCount;
    private int delFailCount;
    private int delTotalCount;
    /**
     * Items that got a request map, in selection order. They are handed to onDeleteFinish whatever
     * each result was.
     */
    private List<HSFileItemForOperation> mDeletedList = new ArrayList<>();
    /**
     * Checked at the top of every response callback. Once true, responses are ignored and no
     * further request or finish callback follows. deleteFile does not reset it.
     */
    private Boolean isDelCancel = false;

    public void setDelCancel(Boolean delCancel) {
        isDelCancel = delCancel;
    }

    public HSDeleteManager(Context context) {
        mContext = context;
    }

    public void setDeleteListener(IDeleteListener deleteListener) {
        this.mDeleteListener = deleteListener;
    }

    /**
     * deviceType is compared with the string resource ids R.string.h100 and R.string.w100. For any
     * other value, the earlier token and gateway stay in place and doDelete sends nothing.
     */
    public void deleteFile(int deviceType, List<HSFileItemForOperation> selectedList) {
        if (deviceType == R.string.h100) {
            mAccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        } else if (deviceType == R.string.w100) {
            mAccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        }
        // The counters and lists are reset on every call, but delTotalCount is reset only when at
        // least one map is built.
        delSuccessCount = 0;
        delFailCount = 0;
        mParams.clear();
        mDeletedList.clear();
        // Without a gateway nothing is queued and no listener callback fires.
        if (mSaveGateway != null && mSaveGateway.length() > 0) {
            if (!selectedList.isEmpty()) {
                for (int i = 0; i < selectedList.size(); i++) {
                    HSFileItem selectedItem = selectedList.get(i).getFileItem();
                    // Items without a file item are skipped and left out of both the total and the
                    // list given to onDeleteFinish. Example: 3 selected items, one without a file
                    // item, give a delTotalCount of 2.
                    if (selectedItem != null) {
                        String path = selectedItem.getFilePath();
                        KLog.e(TAG, path);
                        Map<String, String> param = new HashMap<>();
                        param.put("access_token", mAccessToken);
                        param.put("action", "delete");
                        param.put("recycle", "1");
                        try {
                            // Every Java platform must support UTF-8, so the raw path would be
                            // kept only if that guarantee failed.
                            path = URLEncoder.encode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        param.put("path", path);
                        mParams.add(param);
                        mDeletedList.add(selectedList.get(i));
                    }
                }
                if (mParams.size() > 0) {
                    delTotalCount = mParams.size();
                    if (mDeleteListener != null) {
                        // Initial progress report of 0 out of the total, sent before any request
                        // goes out.
                        mDeleteListener.onDeleteListener(delSuccessCount, delTotalCount);
                    }
                    doDelete(deviceType);
                }
            }
        }
    }

    private void doDelete(int deviceType) {
        if (deviceType == R.string.h100) {
            doH100Delete();
        } else if (deviceType == R.string.w100) {
            doW100Delete();
        }
    }

    //==============H100 start
    private void doH100Delete() {
        // Only the head is sent; the next request goes out from inside the response callback.
        // Example with two maps: send A, get a response, remove A and report 1/2, send B, get a
        // response, remove B, then call onDeleteFinish with success plus failure equal to 2.
        if (!mParams.isEmpty()) {
            Map<String, String> param = mParams.get(0);
            sendH100DeleteRequest(param);
        } else {
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteFinish(mDeletedList, delSuccessCount, delFailCount, delTotalCount);
            }
        }
    }

    private void sendH100DeleteRequest(final Map<String, String> param) {
        HSH100OKHttp.getInstance().get(mContext, mSaveGateway + "/rest/1.0/file",
                param, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                        if (isDelCancel) {
                            return;
                        }
                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                // A reply counts as a success only when code is 0. Any other code
                                // counts as a failure but still advances to the next item.
                                if (code == 0) {
                                    delSuccessCount++;
                                } else {
                                    delFailCount++;
                                }
                                if (!mParams.isEmpty()) {
                                    // remove matches by map equality, and the head is the first
                                    // equal entry, so duplicate paths still remove only the head.
                                    mParams.remove(param);
                                }
                                if (mDeleteListener != null) {
                                    mDeleteListener.onDeleteListener(delSuccessCount, delTotalCount);
                                }
                                doH100Delete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        if (isDelCancel) {
                            return;
                        }
                        // A transport failure counts as a failed item and moves on, but unlike a
                        // reply it sends no onDeleteListener progress report.
                        delFailCount++;
                        if (!mParams.isEmpty()) {
                            mParams.remove(param);
                        }
                        doH100Delete();
                        // Runs after the chain has already moved on, either by sending the next
                        // request or by reporting the finish.
                        HSH100Util.responseFailureProc(mContext, statusCode);
                    }
                });
    }

    //=========== H100 end
    //==========W100 start
    private void doW100Delete() {
        // Runs the same serial chain as doH100Delete, but sends through HSOkHttp instead of
        // HSH100OKHttp.
        if (!mParams.isEmpty()) {
            Map<String, String> param = mParams.get(0);
            sendW100DeleteRequest(param);
        } else {
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteFinish(mDeletedList, delSuccessCount, delFailCount, delTotalCount);
            }
        }
    }

    private void sendW100DeleteRequest(final Map<String, String> param) {
        HSOkHttp.getInstance().get(mContext, mSaveGateway + "/rest/1.0/file",
                param, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.d(TAG, "sendW100DeleteRequest: " + response.toString());
                        if (isDelCancel) {
                            return;
                        }
                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                if (code == 0) {
                                    delSuccessCount++;
                                } else {
                                    delFailCount++;
                                }
                                if (!mParams.isEmpty()) {
                                    mParams.remove(param);
                                }
                                if (mDeleteListener != null) {
                                    mDeleteListener.onDeleteListener(delSuccessCount, delTotalCount);
                                }
                                doW100Delete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        if (isDelCancel) {
                            return;
                        }
                        // Unlike the H100 path, this failure branch calls no failure-status
                        // handling.
                        delFailCount++;
                        if (!mParams.isEmpty()) {
                            mParams.remove(param);
                        }
                        doW100Delete();
                    }
                });
    }




    public interface IDeleteListener {
        /**
         * currentCounts counts successes only, so when some deletions fail it can end below
         * TotalCounts.
         */
        void onDeleteListener(int currentCounts, int TotalCounts);

        /**
         * Called once, when the queue empties; at that point successCount plus failCount equals
         * totalCount.
         */
        void onDeleteFinish(List<HSFileItemForOperation> fileItems, int successCount, int failCount, int totalCount);
    }
}
