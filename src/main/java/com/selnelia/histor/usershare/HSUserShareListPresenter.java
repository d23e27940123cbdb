/*
 * Supplies share-list data to the fragment view. start and loadData run a fresh load: they clear
 * needMore and show the loading view first. loadDate(true) appends instead, and loadDate(false)
 * only clears needMore. getData looks up the gateway and token once and caches them in fields.
 * When the gateway is non-empty, it parses the json field with Gson into a ShareListBean and hands
 * it to showMoreData or showData, chosen by needMore. interruptHttp cancels HTTP calls tied to the
 * view's activity.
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

public class HSUserShareListPresenter extends AbstractShareListPresenter {
    private static final int PAGE_NUM = 50;
    /**
     * Decides which view callback receives the next result; each entry point sets it before
     * getData runs.
     */
    private boolean needMore;
    private int loadedIndex;

    private String mSaveGateway;
    private String mH100AccessToken;

    /**
     * Six list entries, matching the n value of 6, that getData parses on every load.
     */
    String json = "{\n" +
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
        needMore = false;
        // The loading view is shown first; because getData delivers its result in the same call,
        // showData's loadFinish hides it again before this method returns.
        getView().loadStart();
        getData();
    }

    @Override
    public void loadDate(boolean loadMore) {
        needMore = loadMore;
        // With false nothing is fetched, so the view gets no callback.
        if (loadMore) {
            getData();
        }
    }

    @Override
    void interruptHttp() {
        // The view or its activity may be gone when this is called, so both are checked before
        // cancelling.
        if (getView() != null) {
            Activity activity = getView().getActivity();
            if (activity != null) {
                HSH100OKHttp.getInstance().cancel(activity);
                KLog.e("wzy6","断开网络连接");
            }
        }
    }

    private void getData(){
        getView().getActivity();
        // Looked up only while the field is null; an empty result is cached too, and then every
        // later load skips delivery.
        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        // With no gateway nothing reaches the view, so a loading view shown by loadStart stays
        // visible.
        if (!TextUtils.isEmpty(mSaveGateway)) {
            if (mH100AccessToken == null) {
                mH100AccessToken = ToolUtils.getH100Token();
            }
            Map<String, String> parameters = new HashMap<>();
            parameters.put("access_token", mH100AccessToken);
            parameters.put("action", "get_sharelist");
            final String requestUrl = mSaveGateway + "/rest/1.1/file";
            // The anonymous TypeToken subclass keeps the full ShareListBean type for Gson at
            // runtime.
            final Type type = new TypeToken<ShareListBean>(){}.getType();

            ShareListBean mShareListBean;
            mShareListBean = new Gson().fromJson(json, type);
            // Example: loadDate(true) sets needMore, so the same six entries are appended again
            // through showMoreData rather than replacing the list.
            if (needMore){
                getView().showMoreData(mShareListBean);
            }else {
                getView().showData(mShareListBean);
            }
        }
    }
}
