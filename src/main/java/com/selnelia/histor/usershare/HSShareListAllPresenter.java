/*
 * Supplies share-list data to the attached fragment. start and loadData run a full load, while
 * loadDate(true) fetches a page to append. The needMore field carries that choice into getData,
 * which parses the json field with Gson and routes the result to showData or showMoreData. A
 * result is delivered only when a gateway address is available. interruptHttp cancels the
 * HSH100OKHttp requests held for the view's activity.
 */
package com.selnelia.histor.usershare;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.selnelia.histor.bean.ShareListBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.utils.ToolUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HSShareListAllPresenter extends AbstractShareListPresenter {

    private static final int PAGE_NUM = 50;
    private String mSaveGateway;
    private String mH100AccessToken;
    private int loadedIndex;
    /**
     * Set to false by loadData or to the given value by loadDate. getData reads it to choose
     * between replacing and appending the list.
     */
    private boolean needMore;

    /**
     * Holds six entries. Gson maps it to ShareListBean on every getData call, so each load
     * delivers the same items.
     */
    String json ="{\n" +
            "\"n\":6,\n" +
            "\"list\":[\n" +
            "{\"p\":\"disk_a1/1.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/2.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/3.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/4.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/5.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/6.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "}\n" +
            "]\n" +
            "}";

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {
        // Resetting the flag makes a full load replace the list, even if the last call was a
        // load-more.
        needMore = false;
        getView().loadStart();
        getData();
    }

    @Override
    public void loadDate(boolean needMore) {
        this.needMore = needMore;
        // With false, only the flag is stored; nothing is fetched or shown.
        if (needMore) {
            getData();
        }
    }

    @Override
    void interruptHttp() {
        // Does nothing when no view is attached or the view has no activity, because the activity
        // is what cancel is given.
        if (getView() != null) {
            Activity activity = getView().getActivity();
            if (activity != null) {
                HSH100OKHttp.getInstance().cancel(activity);
                KLog.e("wzy6", "断开网络连接");
            }
        }
    }

    /**
     * Parses the bundled sample share list and hands it to the view.
     */
    private void getData() {
        // Needs an attached view, since getView returns null after detachView. With an empty
        // gateway nothing reaches the view, so the loading view started by loadData stays shown.
        Activity context = getView().getActivity();
        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }

        if (!TextUtils.isEmpty(mSaveGateway)) {
            // The token is cached on first use, and only after a gateway is known.
            if (mH100AccessToken == null) {
                mH100AccessToken = ToolUtils.getH100Token();
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_sharelist");
            String path = "/rest/1.1/file";
            String url = mSaveGateway + path;

            Type type = new TypeToken<ShareListBean>() {
            }.getType();
            ShareListBean picListBean = new Gson().fromJson(json, type);
            // Example: a push calls loadDate(true), which sets needMore, so these six entries are
            // appended to what the list already shows. After loadData they replace the list
            // instead.
            if (needMore) {
                getView().showMoreData(picListBean);
            } else {
                getView().showData(picListBean);
            }
        }
    }
}
