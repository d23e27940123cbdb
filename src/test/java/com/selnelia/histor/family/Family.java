package com.selnelia.histor.family;

import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A family on the cloud stand-in: one H100 whose admin is signed in on this phone, a member and an invited number. */
final class Family {
    static final String ADMIN = "13800000001";
    static final String MEMBER = "13800000002";
    static final String INVITED = "13800000003";
    static final String MAC = "AA:BB:CC:00:00:01";
    static final String SN = "H1000001";
    static final String SESSION = "saved-session";

    private Family() {
    }

    static JSONObject account(long id, String nick) throws JSONException {
        return new JSONObject().put("accountId", id).put("nickName", nick).put("headShot", "");
    }

    static JSONObject user(String phone, int role) throws JSONException {
        return new JSONObject().put("account", phone).put("role", role).put("createTime", 1700000000000L).put("addressBookName", "");
    }

    /** The cloud's state: {@code signedIn} holds session {@link #SESSION}; users and invites of the device as given. */
    static String state(String signedIn, JSONArray users, JSONArray invites) throws JSONException {
        JSONObject device = new JSONObject().put("serial", SN).put("deviceModel", "H100").put("number", "")
                .put("rconntype", "").put("rcode", "").put("remoteSwitch", 0).put("remoteFileLimit", 10)
                .put("users", users).put("invites", invites);
        return new JSONObject()
                .put("accounts", new JSONObject().put(ADMIN, account(1, "")).put(MEMBER, account(2, "Grandma"))
                        .put(INVITED, account(3, "")))
                .put("nextId", 4)
                .put("tokens", new JSONObject().put(SESSION, signedIn))
                .put("devices", new JSONObject().put(MAC, device)).toString();
    }

    /** Admin signed in, one member, one pending invitation. */
    static CloudStandIn cloud() throws Exception {
        return CloudStandIn.start(state(ADMIN,
                new JSONArray().put(user(ADMIN, 1)).put(user(MEMBER, 2)),
                new JSONArray().put(new JSONObject().put("account", INVITED).put("addressBookName", "Uncle")
                        .put("inviter", ADMIN).put("createTime", 1700000000000L))));
    }

    /** This phone: signed in as {@code phone} with the family's device as current device in role {@code role}. */
    static HSDeviceBean signedIn(String phone, int role) {
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "token", SESSION);
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "phone", phone);
        SharedPreferencesUtil.setPersistentData(AppFixture.app(), "currentSN", SN);
        HSDeviceInfo.CURRENT_SN = SN;
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn(SN);
        bean.setMac(MAC);
        bean.setModel("FamilyCloudH100");
        bean.setRole(role);
        bean.setUserName(role == 1 ? "admin" : "guest");
        HSDeviceInfo.replaceDevice(bean);
        return bean;
    }

    static JSONObject device(CloudStandIn cloud) throws Exception {
        return new JSONObject(cloud.stateText()).getJSONObject("devices").getJSONObject(MAC);
    }
}
