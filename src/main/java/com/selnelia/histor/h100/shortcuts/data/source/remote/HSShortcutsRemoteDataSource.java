/*
 * Fetches the shortcut list for the current device from its HTTP gateway and turns the JSON reply
 * into HSShortcutBean objects tagged with that device's sn and username. getShortcuts reads the
 * current device, the token and the gateway, makes a blocking GET, and hands the body to
 * parseResult. parseResult also clears the local rows for that sn and username when the reply has
 * a code field or an empty list. Because the request blocks on the network, callers run it off the
 * main thread.
 */
package com.selnelia.histor.h100.shortcuts.data.source.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.utils.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSShortcutsRemoteDataSource implements HSShortcutsDataSource {

    private static HSShortcutsRemoteDataSource INSTANCE;
    private static Context mContext;
    private String h100AccessToken;
    private String saveGateway;



    /**
     * Each call replaces the static context, even when the instance already exists.
     */
    public static HSShortcutsRemoteDataSource getInstance(@NonNull Context context) {
        mContext = context;
        if (INSTANCE == null) {
            INSTANCE = new HSShortcutsRemoteDataSource();
        }
        return INSTANCE;
    }

    private HSShortcutsRemoteDataSource() {

    }

    @Nullable
    @Override
    public List<HSShortcutBean> getShortcuts() {
        List<HSShortcutBean> HSShortcutBeanList = null;
        HSDeviceBean HSDeviceBean = HSDeviceInfo.getCurrentDevice();
        if (HSDeviceBean != null) {
            String sn = HSDeviceBean.getSn();
            String username = HSDeviceBean.getUserName();
            h100AccessToken = ToolUtils.getH100Token();
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            // Sends no request when the gateway is missing, empty or contains "-1", and returns
            // null.
            if (null != saveGateway && saveGateway.length() != 0 && !saveGateway.contains("-1")) {
                Map map = new HashMap<>();
                map.put("access_token", h100AccessToken);
                map.put("action", "get_shortcuts_list");

                // A synchronous call that sends the token and the get_shortcuts_list action to the
                // gateway's /rest/1.1/file path.
                Response response = HSH100OKHttp.getInstance().get(null, saveGateway + "/rest/1.1/file", map);

                try {
                    HSShortcutBeanList = parseResult(response.body().string(), sn, username);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return HSShortcutBeanList;
    }

    /**
     * Returns an empty list when the reply has a code field, one bean per element when it has a
     * list field, and null when it has neither or the JSON is malformed. For example, {"list":[]}
     * returns an empty list and deletes the local rows for sn and username.
     */
    public static List<HSShortcutBean> parseResult(String jsonString,String sn,String username){
        JSONObject jsonObject = null;
        int code = -1;
        List<HSShortcutBean> list =null;
        try {
            jsonObject = new JSONObject(jsonString);
            KLog.e("cym7",jsonObject.toString());
            if (jsonObject.has("code")) {
                code = Integer.valueOf(jsonObject.get("code").toString());
                list = new ArrayList<>();
                // The local rows are dropped here without looking at the code value.
                HSShortcutsLocalDataSource.getInstance().deleteAllShortcuts(sn,username);
            }else if (jsonObject.has("list")){
                list = new ArrayList<>();
                JSONArray array = (JSONArray) jsonObject.get("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObject = (JSONObject) array.get(i);
                    // Each element is written back to a JSON string, read by Gson as a ListBean,
                    // and then converted with sn and username attached.
                    Type listType = new TypeToken<HSShortcutBean.ListBean>(){}.getType();
                    HSShortcutBean.ListBean listBean = new Gson().fromJson(itemObject.toString(),listType);
                    list.add(HSShortcutBean.transferListBeanToShortBean(listBean,sn,username));
                }
                if (null!=list && list.size()==0) {
                    HSShortcutsLocalDataSource.getInstance().deleteAllShortcuts(sn,username);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void saveShortcut(HSShortcutBean bean) {

    }
}
