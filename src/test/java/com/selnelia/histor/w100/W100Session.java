/*
 * Fills the app's preferences and device registry so W100 screens behave as though the admin is
 * already signed in to a given device. signIn writes the gateway keys, a real access code fetched
 * with accessCode, the login flags and the current device, then starts a firmware-version query
 * and waits for its answer; it must run before the screen under test is built. state reads the
 * device's state.json so tests can check what the device did.
 */
package com.selnelia.histor.w100;

import android.app.Application;

import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The W100 keys the W100 screens read, aimed at the device stand-in, signed in as its admin. */
public final class W100Session {
    private W100Session() {
    }

    static void signIn(DeviceStandIn device, String password) throws Exception {
        Application app = AppFixture.app();
        // All three gateway keys point to the same plain HTTP address of the device.
        for (String key : new String[]{"saveGateway", "saveGatewayHttp", "saveGatewayHttps"}) {
            SharedPreferencesUtil.setParam(app, key, device.http());
        }
        SharedPreferencesUtil.setParam(app, "w100AccessToken", accessCode(device, password));
        SharedPreferencesUtil.setParam(app, "identity", "0");
        SharedPreferencesUtil.setParam(app, "isLogin", true);
        SharedPreferencesUtil.setParam(app, "isOnline", true);
        SharedPreferencesUtil.setParam(app, "isW100Add", true);
        // The serial is set both in persistent data and in HSDeviceInfo, along with a matching
        // device bean, so screens that read either place see the W100.
        SharedPreferencesUtil.setPersistentData(app, "currentSN", "W100");
        HSDeviceInfo.CURRENT_SN = "W100";
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("W100");
        bean.setModel("W100");
        HSDeviceInfo.replaceDevice(bean);
        // The firmware query also exercises the new session. signIn returns once firmwareVersion
        // is non-empty, or after 5 s whether or not it arrived, since the waitFor result is
        // ignored.
        HSW100Util.getFirmwareVersion();
        AppFixture.waitFor(() -> !"".equals(SharedPreferencesUtil.getParam(app, "firmwareVersion", "")), 5000);
    }

    /** The access code the device gives its admin (the W100 sends it back as it is). */
    public static String accessCode(DeviceStandIn device, String password) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, carrying the admin name and password as
        // a JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL(device.http() + "/rest/1.1/login?action=login&mode=0").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("user_name", "admin").put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The token is read from the reply field named exactly as written, space included. A
            // reply without that field makes getString throw JSONException, and an error status
            // makes getInputStream throw.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("access_token code");
        }
    }

    /** The stand-in's saved state (settings, users...). */
    static JSONObject state(DeviceStandIn device) throws Exception {
        // state.json sits in the parent of the device's root folder, beside it rather than inside
        // it.
        File f = new File(device.root.getParentFile(), "state.json");
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }
}
