/*
 * Confirms the administrator password in a hosted fragment, then posts a delete request for the
 * member named in the "userName" extra to the device's saved HTTP gateway. onCreate must run
 * first, because it reads the extra and attaches the fragment that onTopBarClickRight asks about
 * the password. The confirm button is disabled while the request is in flight and enabled again on
 * any answer. Only a response code of 0 sets result 2 and closes the screen.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.os.Bundle;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttpsSelfMade;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.h100.Permission.HSEnsureAdminFragment;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the device member "userName" (from the account list) once the administrator password
 * is confirmed, with 1.1/login:delete_user. Returns result 2 so that the list reloads.
 */
public class HSH100EnsureAdminActivity extends BaseActivity {

    /**
     * Created in onCreate and asked on every confirm tap; the tap does nothing until it reports a
     * correct password.
     */
    private HSEnsureAdminFragment ensureAdminFragment;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_ensure_admin);
        initBaseActivity();
        setCenterTitle(R.string.delete_user);
        setRightBtn(0, R.string.confirm);
        // May be null when the caller passed no extra; it is used as-is in the request body.
        userName = getIntent().getStringExtra("userName");
        ensureAdminFragment = new HSEnsureAdminFragment();
        getFragmentManager().beginTransaction().replace(R.id.fl_content, ensureAdminFragment).commit();
    }

    @Override
    public void onTopBarClickRight() {
        if (!ensureAdminFragment.isPasswordCorrect()) {
            return;
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no saved HTTP gateway nothing is sent and the button stays enabled, so the user can
        // tap again.
        if (ToolUtils.isEmpty(gateway)) return;
        // Disabled before posting so a second tap cannot send a second delete; both callbacks
        // enable it again.
        setRightEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "delete_user");
        JSONObject body = new JSONObject();
        try {
            body.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The client gets a 30000 ms timeout; the "delete_user" action parameter selects the
        // operation on the /rest/1.1/login path.
        HSH100OKHttpsSelfMade.getInstance(30000L).post(this, gateway + "/rest/1.1/login", params, body.toString(),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The activity may have been closed while the request was pending; then
                        // the UI is left untouched.
                        if (isFinishing()) return;
                        setRightEnabled(true);
                        // A missing "code" reads as -1, so it fails like any other non-zero code.
                        if (response.optInt("code", -1) == 0) {
                            ToastUtil.showShortToast(R.string.delete_success);
                            // Result 2 is the value HSH100GuestInfoActivity checks before passing
                            // the deletion on to the list.
                            setResult(2);
                            finish();
                        } else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if (isFinishing()) return;
                        setRightEnabled(true);
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                });
    }
}
