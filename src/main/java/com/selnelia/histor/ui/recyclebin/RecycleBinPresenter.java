/*
 * Drives a recycle-bin screen against the gateway's /rest/1.1/file endpoint: it streams the list
 * of recycled items, empties the whole bin, and deletes or restores chosen items. A load gathers
 * streamed text, parses it into batches of items and posts each batch to the main thread, where it
 * is appended to itemBeans. onChoose and selectAll fill operateItems, which delete and recover
 * then work through one request at a time, each answered reply taking the head off and starting
 * the next request. When the queue is empty, reSetList drops items flagged isRemoved and hands the
 * shorter list to the view. isOperationCanceled, set by cancelCurrentOperate, makes later
 * callbacks return early.
 */
package com.selnelia.histor.ui.recyclebin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.CommonLongConnectParser;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.HSOkHttpDiskFormat;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

import org.json.JSONObject;

public class RecycleBinPresenter implements RecycleBinContract.RecyclePresenter {
    public static final String TAG = "RecycleBinPresenter";
    private Context context;
    private RecycleBinContract.RecycleBinView recycleBinView;
    /**
     * Reset to false at the start of each clear, delete or recover run; any callback that sees it
     * true returns without changing counters or the queue.
     */
    private boolean isOperationCanceled = false;
    /**
     * Items currently shown; a load grows it batch by batch, and reSetList replaces it with a new
     * filtered list rather than editing it in place.
     */
    private List<RecycleItemBean> itemBeans;
    /**
     * Selected items in the order they were picked; delete and recover consume it from the front,
     * so it is empty after a completed run.
     */
    private List<RecycleItemBean> operateItems = new ArrayList<>();
    private String mAccessToken;//清空回收站需要
    private String mSaveGateway;
    /**
     * Counters for one delete or recover run; totalCount keeps the starting queue size while the
     * queue shrinks, so the dialog can show, for example, 2 of 5.
     */
    private int operateSuccessCount;
    private int operateFailCount;
    private int totalCount;

    /**
     * The view must also be a Context, because the cast throws ClassCastException otherwise.
     */
    public RecycleBinPresenter(RecycleBinContract.RecycleBinView recycleBinView) {
        this.context = (Context) recycleBinView;
        this.recycleBinView = recycleBinView;
        itemBeans = new ArrayList<>();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
    }

    @Override
    public void startLoadData() {
        // A nonzero status means the network is not ready; that same status is passed on so the
        // view can choose which toast to show.
        if (NetUtils.isNetworkPrepared(context) != 0) {
            recycleBinView.showNetWorkErrToast(NetUtils.isNetworkPrepared(context));
            return;
        }
        // Cancels any earlier stream with the same tag, so two loads never append to itemBeans at
        // the same time.
        HSLongConnectOKHttp.getInstance().cancel("recycle_load");
        XLog.d(TAG, "start load data");
        String mAccessToken = ToolUtils.getH100Token();
        String host = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String url = host + "/rest/1.1/file?access_token=" + mAccessToken + "&action=recycle_get_list";
        // The URL is built before this check, but with an empty host no request is sent.
        if (TextUtils.isEmpty(host)) {
            recycleBinView.loadError();
            return;
        }

        // Logs the URL without the access token.
        XLog.d(TAG, "load url : " + host + "/rest/1.1/file?action=recycle_get_list");

        // Emptied first so a reload starts from nothing and does not duplicate items.
        itemBeans.clear();
        HSLongConnectOKHttp.getInstance().load("recycle_load", url, new ResponseHandler() {
            // Holds text that has not yet produced any item; it is reset only after the parser
            // returns at least one item, so text that cannot be parsed yet waits for the next
            // chunk.
            StringBuilder totalResult = new StringBuilder();

            @Override
            public void onProgress(Buffer progress) {
                if (progress != null && progress.size() > 0) {
                    // readString drains the buffer, so each chunk is read exactly once.
                    final String result = progress.readString(Charset.forName("utf-8"));
                    XLog.i(TAG, "onProgerss  : " + result.toString());
                    totalResult.append(result);
                    try {
                        // If parsing throws, totalResult keeps its text and the next chunk is
                        // appended to it before the next attempt.
                        final List<RecycleItemBean> list = new CommonLongConnectParser<RecycleItemBean>("list", RecycleItemBean.class).splitToJson(totalResult.toString());
                        if (list.size() > 0) {
                            totalResult.setLength(0);
                            // The append and view updates for each parsed batch are posted to the
                            // main looper; the final list captures only that batch.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                itemBeans.addAll(list);
                                recycleBinView.loadFinish();
                                recycleBinView.loadSuc(list);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                XLog.i(TAG, "finish   result  :  " + totalResult);
                // Sent whenever the stream ends, whatever the outcome.
                recycleBinView.realLoadFinish();
                // totalResult now holds only leftover text that produced no items; if it is an
                // error body such as {"code":5}, the nonzero code reports loadError and skips the
                // empty-state check.
                if(totalResult.toString().contains("code")){
                    try{
                        JSONObject object = new JSONObject(totalResult.toString());
                        if(object.has("code")){
                            if(object.getInt("code") != 0) {
                                recycleBinView.loadFinish();
                                recycleBinView.loadError();
                                return;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Shows the empty state when no batch was appended.
                if (itemBeans.size() == 0) {
                    recycleBinView.loadFinish();
                    recycleBinView.loadNoData();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                XLog.i(TAG, "onFailure  :  " + error_msg);
                // A closed socket follows from cancelling the stream, for example when a new load
                // cancels the previous one, so it is not reported as an error.
                if(!error_msg.contains("java.net.SocketException: Socket closed")) {
                    recycleBinView.loadFinish();
                    recycleBinView.loadError();
                }
            }
        });
        recycleBinView.loadStart();
    }

    @Override
    public void onClearButtonClicked() {
        //Umeng_清空_回收站
        UmAppUtil.onRecycleBinClick("event_clear");
        recycleBinView.showClearDialog();
    }

    @Override
    public void clearRecycleBin() {
        // Clears any cancel left over from an earlier run, so this reply is not ignored.
        isOperationCanceled = false;
        // Kept in fields because the callbacks and later requests in a run read them.
        mAccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", mAccessToken);
        paramsMap.put("action", "recycle_clear");
        HSOkHttpDiskFormat.getInstance().get(context,
                mSaveGateway + "/rest/1.1/file", paramsMap, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        XLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                        // Called before the cancel check, so the progress indicator ends even when
                        // the reply is discarded.
                        recycleBinView.loadFinish();
                        if (isOperationCanceled){
                            return;
                        }
                        if (response.has("code")) {
                            try {
                                // If code is not an Integer, the cast throws; the exception is
                                // only printed and the view gets no completion message.
                                int code = (int) response.get("code");
                                if (code == 0) {//清空成功
                                    // After a successful clear the local list is emptied and the
                                    // same empty list is passed to the view.
                                    itemBeans.clear();
                                    recycleBinView.setItemBeans(itemBeans);
                                    recycleBinView.onOperationCompletion(
                                            context.getString(R.string.clear_recycle_bin_suc));

                                } else {//清空失败
                                    recycleBinView.onOperationCompletion(
                                            context.getString(R.string.clearFailed));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        recycleBinView.onOperationCompletion(
                                context.getString(R.string.clearFailed));
                        recycleBinView.loadFinish();
                    }
                });

    }

    @Override
    public void onDeleteClicked() {
        // With nothing selected, the call does nothing.
        if (operateItems == null || operateItems.size() == 0)
            return;
        isOperationCanceled = false;
        mAccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        operateFailCount = 0;
        operateSuccessCount = 0;
        // Fixed for the whole run, even though the queue shrinks as replies arrive.
        totalCount = operateItems.size();
        // The field itself is passed, so every later step removes items from operateItems
        // directly.
        startRealDelete(operateItems);
    }

    /**
     * Sends the request for the head item only, which is why the queue must not be empty here;
     * onDeleteClicked and judgeDeleteEnd call it only when it has items.
     */
    private void startRealDelete(final List<RecycleItemBean> operateItems) {
        RecycleItemBean itemBean = operateItems.get(0);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", mAccessToken);
        paramsMap.put("action", "recycle_file_delete");
        try {
            // The path is URL-encoded as UTF-8 before it goes into the parameter map.
            paramsMap.put("recyclepath", URLEncoder.encode(itemBean.recyclepath, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HSH100OKHttp.getInstance().get(context,
                mSaveGateway + "/rest/1.1/file", paramsMap, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        XLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                        if (isOperationCanceled) {
                            return;
                        }
                        if (response.has("code")) {
                            try {
                                // The head is removed only when a reply carries a code, so while a
                                // request is in flight the head is still the item being processed.
                                RecycleItemBean itemBean = operateItems.remove(0);
                                int code = (int) response.get("code");
                                if (code == 0) {//删除成功
                                    operateSuccessCount++;
                                    // Flags the item for reSetList; a failed item stays in the
                                    // list but is unselected.
                                    itemBean.isRemoved = true;
                                } else {//删除失败
                                    operateFailCount++;
                                    itemBean.isSelected = false;
                                }
                                // Counts only successes; for example, after 3 successes and 1
                                // failure out of 5 the dialog shows 3 of 5.
                                recycleBinView.refreshDialog("", operateSuccessCount, totalCount);
                                judgeDeleteEnd(operateItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        if (isOperationCanceled) {
                            return;
                        }
                        // A transport failure counts as a failed item and moves on to the next one
                        // without refreshing the dialog.
                        operateFailCount++;
                        operateItems.remove(0);
                        judgeDeleteEnd(operateItems);
                    }
                });
    }

    /**
     * Ends the run or sends the next request; for example, 4 items with 1 failure give
     * recycle_delete_failed formatted with 1.
     */
    private void judgeDeleteEnd(List<RecycleItemBean> operateItems) {
        if (operateItems.size() == 0) {//全部处理完毕
            reSetList();
            if (operateFailCount == 0) {
                recycleBinView.onOperationCompletion(
                        context.getString(R.string.delete_success));
            } else {
                recycleBinView.onOperationCompletion(
                        String.format(context.getString(R.string.recycle_delete_failed), operateFailCount));
            }
        } else {
            startRealDelete(operateItems);
        }
    }

    @Override
    public void onRecoverClicked() {
        if (operateItems == null || operateItems.size() == 0)
            return;
        //Umeng_还原 回收站
        UmAppUtil.onRecycleBinClick("event_recover");
        isOperationCanceled = false;
        mAccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        operateFailCount = 0;
        operateSuccessCount = 0;
        totalCount = operateItems.size();
        startRealRecover(operateItems);
    }

    private void startRealRecover(final List<RecycleItemBean> operateItems) {
        // An empty queue only refreshes the dialog and returns, with no completion message.
        if (operateItems.size() == 0) {
            recycleBinView.refreshDialog("", operateSuccessCount, totalCount);
            return;
        }
        RecycleItemBean itemBean = operateItems.get(0);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", mAccessToken);
        paramsMap.put("action", "file_recovery");
        try {
            paramsMap.put("recyclepath", URLEncoder.encode(itemBean.recyclepath, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HSH100OKHttp.getInstance().get(context,
                mSaveGateway + "/rest/1.1/file", paramsMap, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        XLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                        if (isOperationCanceled) {
                            return;
                        }
                        if (response.has("code")) {
                            try {
                                // The same head-removal rule as in delete: the queue advances only
                                // on replies that carry a code.
                                RecycleItemBean itemBean = operateItems.remove(0);
                                int code = (int) response.get("code");
                                if (code == 0) {//还原成功
                                    operateSuccessCount++;
                                    itemBean.isRemoved = true;
                                } else {//还原失败
                                    operateFailCount++;
                                    itemBean.isSelected = false;
                                }
                                recycleBinView.refreshDialog("", operateSuccessCount, totalCount);
                                judgeRecoverEnd(operateItems, code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        if (isOperationCanceled) {
                            return;
                        }
                        operateFailCount++;
                        operateItems.remove(0);
                        // The HTTP status is passed where the success path passes the reply code.
                        judgeRecoverEnd(operateItems, statusCode);
                    }
                });
    }

    private void judgeRecoverEnd(List<RecycleItemBean> operateItems, int code) {
        if (operateItems.size() == 0) {//全部处理完毕
            reSetList();
            if (operateFailCount == 0) {
                recycleBinView.onOperationCompletion(
                        context.getString(R.string.recover_suc));
            } else {
                recycleBinView.onOperationCompletion(
                        String.format(context.getString(R.string.recycle_recover_failed), operateFailCount));
            }
        } else {
            startRealRecover(operateItems);
        }
    }

    /**
     * Builds a new list without the items flagged isRemoved in the last run; for example, 10 items
     * with 3 removed give a list of 7 for the view.
     */
    private void reSetList() {
        List<RecycleItemBean> list = new ArrayList<>();
        for (int i = 0; i < itemBeans.size(); i++) {
            if (!itemBeans.get(i).isRemoved)
                list.add(itemBeans.get(i));
        }
        XLog.d(TAG, itemBeans.size());
        XLog.d(TAG, list.size());
        itemBeans = list;
        recycleBinView.setItemBeans(itemBeans);
    }

    @Override
    public void onChoose(RecycleItemBean recycleItemBean) {
        // Toggles the item; remove uses RecycleItemBean's equals, which it does not override, so
        // it matches the same instance.
        if (recycleItemBean.isSelected) {
            recycleItemBean.isSelected = false;
            operateItems.remove(recycleItemBean);
        } else {
            recycleItemBean.isSelected = true;
            operateItems.add(recycleItemBean);
        }
        recycleBinView.onSelectItemChange(operateItems.size());
    }

    @Override
    public void cancelCurrentOperate() {
        // The flag is set first, so replies that arrive during or after the cancel are ignored.
        // The list is then rebuilt so items already handled disappear, while the unprocessed rest
        // stays in operateItems.
        isOperationCanceled = true;
        HSH100OKHttp.getInstance().cancel(context);
        reSetList();
    }

    @Override
    public void clearOperateItems() {
        // Clears each item's flag before emptying the list, so no item stays marked as selected.
        for (int i = 0; i < operateItems.size(); i++) {
            operateItems.get(i).isSelected = false;
        }
        operateItems.clear();
    }


    @Override
    public void selectAll(boolean select) {
        if (select) {
            // Emptied first so items that were already selected are not added twice.
            operateItems.clear();
            for (int i = 0; i < itemBeans.size(); i++) {
                RecycleItemBean recycleItemBean = itemBeans.get(i);
                recycleItemBean.isSelected = true;
                operateItems.add(recycleItemBean);
            }
        } else {
            clearOperateItems();
        }
        recycleBinView.onSelectItemChange(operateItems.size());
    }
}
