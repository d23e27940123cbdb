/*
 * Builds the HTTP requests that identify this device and app to the relay server: POSTs that
 * register the device or fetch its node session ID, and a GET that queries a node SID. Replies go
 * asynchronously to the caller's listener through the RequestExecutors executor. The device
 * identity comes from a UUID created once per app and kept in default SharedPreferences; the
 * device ID is the hex MD5 of that UUID plus the package name. App tokens are read from manifest
 * meta-data at construction, and user credentials come from setUserInfo, which must run before
 * requests that need them.
 */
package com.zenvivio.liborbwebiot;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvivio.liborbwebiot.request.ApiRequest;
import com.zenvivio.liborbwebiot.request.RequestExecutors;
import com.zenvivio.liborbwebiot.request.SIDRequestListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIDObject {

    private Context context;
    private String rdzIp = "203.0.113.10";
    public String RDZ_POINT = "/api/v1/sessions/node";
    public String REG_CMD = "/register";
    public String GET_NODE_ID = "/getNodeSID";
    public String GET_CMD = "/quryNodeSID/";

    /**
     * Stay "unknow" if reading meta-data fails; a missing key replaces them with null.
     */
    public String hostToken = "unknow";
    public String clientToken = "unknow";

    public String node_token = null;
    public String account = null;

    public SIDObject(Context context) {
        this.context = context;
        readTokensFromMetaData();
    }
    /**
     * Skips reading meta-data, so both app tokens stay "unknow".
     */
    @Deprecated
    public SIDObject(Context context, String node_token, String account) {
        this.context = context;
        this.node_token = node_token;
        this.account = account;
    }

    /**
     * Returns 32 lowercase hex characters, built from the platform-default bytes of str, or an
     * empty string if MD5 is unavailable.
     */
    private String md5(String str) {
        String MD5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                sb.append(String.format("%02x", byteData[i]));
            }
            MD5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return MD5;
    }

    private void readTokensFromMetaData() {
        try {
            PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo info;
            String packagename = context.getPackageName();
            info = pkgManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;

            // A missing metaData bundle throws here and is caught below, leaving the defaults.
            hostToken = bundle.getString("com.orbwebsys.m2m.ckt1");
            clientToken = bundle.getString("com.orbwebsys.m2m.ckt2");
        } catch (Exception e) {
            Log.i("Relay connect", "read ctk error " + e.getMessage());
        }
    }

    private void sendRequest(String rdz, SIDRequestListener listener) {
        ApiRequest request = new ApiRequest(listener);

        JSONObject cmdJson = new JSONObject();
        try {

            cmdJson.put("nodeid", getDeviceID());
            cmdJson.put("nodeuuid", getNodeUuid());
            cmdJson.put("packagename", getAppPackageName());


            String nodeUuid = getNodeUuid();
            // The MAC field joins the first two dash groups of the UUID: "123e4567-e89b-…" becomes
            // "123e4567e89b". A UUID without a dash gives "". A null UUID throws, and the catch
            // below leaves the body with whatever fields were already added.
            String[] s = nodeUuid.split("-");
            if (s.length > 1) {
                nodeUuid = s[0] + s[1];
            } else {
                nodeUuid = "";
            }

            JSONArray macArray = new JSONArray();
            macArray.put(nodeUuid);
            cmdJson.put("node_macaddr", macArray);

            cmdJson.put("node_token", request.encodeToken(node_token));
            cmdJson.put("accountid", account);
            Log.i("RelayApi", "Relay api send...");
            Log.i("RelayApi", "user toekn : " + (node_token == null ? "null" : "****"));
            Log.i("RelayApi", "user id : " + account);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // POSTs carry hostToken only in the request; GETs use clientToken plus the node token and
        // account.
        request.setAppToken(hostToken);
        request.setMethod("POST");
        request.setUrl(rdz);
        request.setBody(cmdJson.toString());
        request.executeOnExecutor(RequestExecutors.getExecutor());
    }

    /**
     * The UUID is created once per package under "<package>.UUID". If createUuid returns null,
     * null is returned and the next call tries again.
     */
    private String getNodeUuid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuidKey = getAppPackageName() + ".UUID";
        String uuid = prefs.getString(uuidKey, null);
        if (uuid == null) {
            // Create a new deviceId
            uuid = createUuid();
            prefs.edit().putString(uuidKey, uuid).apply();
        }
        return uuid;
    }

    private void sendGetRequest(String rdz, SIDRequestListener listener) {
        ApiRequest request = new ApiRequest(listener);

        request.setAppToken(clientToken);
        request.setNodeToken(node_token);
        request.setAccount(account);
        request.setMethod("GET");
        request.setUrl(rdz);
        request.executeOnExecutor(RequestExecutors.getExecutor());
    }

    private String getAppPackageName() {
        return context.getApplicationContext().getPackageName();
    }

    private String createUuid() {
        String uuid = null;
        // Uses a name-based UUID of ANDROID_ID unless it is null or equals the fixed value below. In that
        // case it falls back to the telephony device ID, which needs READ_PHONE_STATE, or to a
        // random UUID when that ID is null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
            } else {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Without phone-state permission no UUID is made.
                    return null;
                }
                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure yields an empty UUID, which is then stored.
            uuid = "";
        }

        return uuid;
    }

    public String getDeviceID() {
        // Stable across calls only while the stored UUID exists; the MD5 hex of uuid + package
        // name.
        return md5(getNodeUuid() + getAppPackageName());
    }

    public void getSessionID(SIDRequestListener listener) {
        String url = "https://" + rdzIp + RDZ_POINT + GET_NODE_ID;
        Log.i("RelayApi", "Call get node id");
        sendRequest(url, listener);
    }

    public void onRegister(SIDRequestListener listerner) {
        String url = "https://" + rdzIp + RDZ_POINT + REG_CMD;
        Log.i("RelayApi", "Call register");
        sendRequest(url, listerner);
    }

    public void quryNodeSID(String nodeSID, SIDRequestListener listerner) {
        // Appends the SID to the path, as in ".../quryNodeSID/<sid>".
        String url = "https://" + rdzIp + RDZ_POINT + GET_CMD + nodeSID;
        Log.i("RelayApi", "Call qury node id");
        sendGetRequest(url, listerner);
    }

    /**
     * Must run before sendRequest for the node token and account to appear in the request body.
     */
    public void setUserInfo(String nodeToken, String account){
        this.node_token = nodeToken;
        this.account = account;
    }
}
