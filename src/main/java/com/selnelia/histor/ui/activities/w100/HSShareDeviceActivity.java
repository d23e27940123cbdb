/*
 * Lets the user switch guest sharing of the gateway device on and off, and shows a QR code a guest
 * can scan while sharing is on. The switch state is stored as "isShareChecked". Turning sharing on
 * either redraws the QR from a stored "guestRandomCode" or makes a new random code and asks the
 * gateway to create a guest. Only a gateway reply with code 0 stores that code and shows the QR.
 * Turning it off asks the gateway to delete guests and clears the stored code on code 0, and
 * closing the screen returns the stored switch state to the caller as a result extra.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSCreateGuestData;
import com.selnelia.histor.bean.w100.HSQrCodeBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSShareDeviceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch mShareSwitchBar;

    private ImageView qrCodeImageView;
    private ImageView qrAppCodeImageView;
    private RelativeLayout mShareQrCode,mAppQrCode;
    private TextView shareTip;
    private TextView appTip;
    private Context mContext;

    /**
     * Last share QR bitmap, set both by the reuse path in shareDeviceToOthers and by the
     * createGuest success callback.
     */
    private Bitmap qrCode;

    /**
     * Device identity and password loaded once in onCreate; generateQrCode puts them into the QR
     * JSON payload.
     */
    private String serialNum;
    private String mac;
    private String verison;
    private String saveGateway;
    private String w100AccessToken;
    /**
     * Switch state as read at creation only; later toggles update the preference, not this field.
     */
    private boolean isShareChecked;
    private String password;
    private TextView tip1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        initBaseActivity();
        setCenterTitle(getString(R.string.share_device));
        // Each value falls back to an empty string when nothing is stored, which the gateway and
        // serial-number length checks further down rely on.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        password = SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = SharedPreferencesUtil.getParam(this,"serialNum","");
        mac =  SharedPreferencesUtil.getParam(this,"mac","");
        verison =  SharedPreferencesUtil.getParam(this,"verison","");
        isShareChecked = (boolean)SharedPreferencesUtil.getParam(this, "isShareChecked", false);
        mContext = this;
        // initView must run before the switch is touched, since it binds mShareSwitchBar and the
        // views the share methods update.
        initView();
        // The listener is detached while the stored state is applied, because setChecked fires
        // onCheckedChanged when the value changes; that would send a second request and rewrite
        // the preference. It is attached again afterwards.
        mShareSwitchBar.setOnCheckedChangeListener(null);
        mShareSwitchBar.setChecked(isShareChecked);
        mShareSwitchBar.setOnCheckedChangeListener(this);

       // The stored state is applied once by hand instead. On with a stored code redraws the QR
       // without a request. Off with a leftover stored code sends the delete request again.
       if (isShareChecked)
       {
           shareDeviceToOthers();
       }
       else
       {
           stopShareDeviceToOthers();
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Reads the preference again rather than the field, so the caller gets the state after any
     * toggles made on this screen.
     */
    @Override
    public void onTopBarClickLeft() {
        Intent intent = new Intent();
        boolean isShareChecked = (boolean)SharedPreferencesUtil.getParam(mContext, "isShareChecked", false);
        intent.putExtra("isShareChecked", isShareChecked);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * shareTip and appTip are assigned before generateAppQrCode runs, because it sets their text
     * size.
     */
    private void initView()
    {
        mShareSwitchBar = (Switch)findViewById(R.id.share_switch_bar);
        mShareSwitchBar.setOnCheckedChangeListener(this);

        mShareQrCode = (RelativeLayout) findViewById(R.id.share_qr_code);
        mAppQrCode = (RelativeLayout) findViewById(R.id.app_qr_code);
        qrCodeImageView = (ImageView)findViewById(R.id.qr_code_image);
        qrAppCodeImageView = (ImageView)findViewById(R.id.app_qr_code_image);


        shareTip = (TextView)findViewById(R.id.share_tip);
        shareTip.setText(getString(R.string.scan_qr_code_w100));

        appTip = (TextView)findViewById(R.id.app_tip);

        tip1 = (TextView)findViewById(R.id.tip1);
        tip1.setText(StringDeviceUitl.getStringByDevice(R.string.open_share_h100,-1));

        // The app QR is built once here; a null result leaves the image view empty.
        Bitmap bitmap = generateAppQrCode();
        if (bitmap != null)
        {
            qrAppCodeImageView.setImageBitmap(bitmap);
        }
    }

    private void shareDeviceToOthers()
    {
        String guestRandomCode = SharedPreferencesUtil.getParam(this, "guestRandomCode", "");
        // An empty stored code means the gateway has no guest for this screen yet. Creation is
        // asynchronous, so the QR appears only later, from createGuest's success callback.
        if (guestRandomCode == null || guestRandomCode.length() == 0)
        {
           String newRandomCode = ToolUtils.generateRandomCode();

           createGuest(w100AccessToken, newRandomCode);

            Log.d("jwfrandomCode", "generateRandomCode: " + guestRandomCode);
        }
        else
        {
            // An existing code is reused with no request. A null bitmap (empty serialNum) keeps
            // the QR hidden and tip1 shown.
            qrCode = generateQrCode(guestRandomCode);
            if (qrCode != null)
            {
                qrCodeImageView.setImageBitmap(qrCode);
                mShareQrCode.setVisibility(View.VISIBLE);
                tip1.setVisibility(View.GONE);
            }
        }

    }

    private void stopShareDeviceToOthers()
    {
        String guestRandomCode = SharedPreferencesUtil.getParam(this, "guestRandomCode", "");
        // With no stored code, turning sharing off sends no request.
        if (guestRandomCode != null && guestRandomCode.length() > 0)
        {
            deleteAllGuest();
        }

    }

    private void deleteAllGuest()
    {
        // Without a stored gateway address nothing is sent and nothing is shown.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "delete_guest");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/login", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfdeleteguest", "onSuccess: ");
                    if(response.has("code")) {
                        try {

                            int code = (int) response.get("code");

                            // Clearing the stored code on success means the next time sharing is
                            // turned on, a new guest is created with a new random code.
                            if (code == 0) {
                                Toast.makeText(mContext, getString(R.string.cancel_to_share_success), Toast.LENGTH_LONG).show();
                                SharedPreferencesUtil.setParam(mContext, "guestRandomCode","");
                                mShareQrCode.setVisibility(View.GONE);
                                tip1.setVisibility(View.VISIBLE);

                            } else {
                                Toast.makeText(mContext, getString(R.string.cancel_to_share_fail), Toast.LENGTH_LONG).show();

                            }
                            // Every code, 0 included, is passed to the shared response handler
                            // after the local handling.
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.cancel_to_share_fail), Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {

                    // onCheckedChanged has already stored "off" while the code stays stored. On
                    // the next launch, onCreate therefore takes the off branch and sends the
                    // delete request again.
                    Toast.makeText(mContext, getString(R.string.network_anomaly), Toast.LENGTH_LONG).show();

                }

            });
        }

    }


    /**
     * The preference is written after the request starts, whatever the outcome. When createGuest
     * fails it calls setChecked(false), which re-enters here: stopShareDeviceToOthers finds no
     * stored code, sends nothing, and false is stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        if (isChecked)
        {
            shareDeviceToOthers();
        }
        else
        {
            stopShareDeviceToOthers();
        }

        SharedPreferencesUtil.setParam(this,"isShareChecked", isChecked);
    }


    private Bitmap generateQrCode(String guestRandomCode){
        Bitmap bitmap;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes follow screen width with integer division. For example, 1080 px gives a QR side of
        // 1080*300/800 = 405 px and a text size of 1080*14/800 = 18 (18.9 truncated), which
        // setTextSize reads as scaled pixels.
        int width = dm.widthPixels*300/800;
        int textsize = dm.widthPixels *14/800;
        shareTip.setTextSize(textsize);
        appTip.setTextSize(textsize);
        // Returns null when there is no serial number or code, so callers must check before
        // showing it.
        if (serialNum.length() == 0 || guestRandomCode.length() == 0){
            bitmap = null;
        }
        else
        {
            HSQrCodeBean qrCodeBean = new HSQrCodeBean();
            qrCodeBean.setV(verison);
            qrCodeBean.setSn(serialNum);
            qrCodeBean.setVn(password);
            qrCodeBean.setRn(guestRandomCode);
            qrCodeBean.setMac(mac);
            // The payload is the Gson JSON of version, serial, password, random code, MAC and a
            // fixed role "1".
            qrCodeBean.setRole("1");
            Gson gson = new Gson();
            String qrCodeJson = gson.toJson(qrCodeBean);
            // The decoded drawable is passed as the logo argument of the QR image.
            bitmap = CodeUtils.createImage(qrCodeJson, width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.w100_share));

        }
        return bitmap;
    }

    private Bitmap generateAppQrCode(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Same sizing and text-size side effect as generateQrCode; the encoded text is a fixed
        // download link.
        int width = dm.widthPixels*300/800;
        int textsize = dm.widthPixels *14/800;
        shareTip.setTextSize(textsize);
        appTip.setTextSize(textsize);
        return CodeUtils.createImage("http://a.app.qq.com/o/simple.jsp?pkgname=com.hikistor.histor", width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.app_download_icon));
    }
    /**
     * 创建访客用户
     */
    private void createGuest(String accessTokenCode, final String rcode) {
        // Reads the gateway address from preferences again; it is the same stored key the field
        // was loaded from.
        String saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            HSCreateGuestData createGuestData = new HSCreateGuestData();
            // The body carries expire_time 7200 and a permit with create_guest "1". Token, action
            // and rcode go as request parameters.
            createGuestData.setExpire_time(7200);
            HSCreateGuestData.PermitBean permitBean = new HSCreateGuestData.PermitBean();
            HSCreateGuestData.PermitBean.UserBean userBean = new HSCreateGuestData.PermitBean.UserBean();
            userBean.setCreate_guest("1");
            permitBean.setUser(userBean);
            createGuestData.setPermit(permitBean);

            Gson gson = new Gson();
            String toJson = gson.toJson(createGuestData);
            Log.d("jwfcreateGuest", "gson: =====" + toJson.toString());
            Map<String, String> params = new HashMap<>();
            params.put("access_token", accessTokenCode);
            params.put("action", "create_guest");
            params.put("rcode", rcode);
            HSOkHttp.getInstance().post(HSShareDeviceActivity.this,saveGateway + "/rest/1.0/login",params,toJson,new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfcreateGuest", "onSuccess: =====" + response.toString());

                    try {
                        // There is no has("code") check here. A missing key throws JSONException,
                        // which is caught and printed, so the switch stays on with no QR and
                        // nothing stored.
                        int code = (int) response.get("code");

                        if (code == 0) {
                            qrCode = generateQrCode(rcode);
                            // The code is stored only after the gateway accepts it. A failed
                            // creation stores nothing, so the next attempt generates a new code.
                            SharedPreferencesUtil.setParam(mContext, "guestRandomCode",rcode);
                            qrCodeImageView.setImageBitmap(qrCode);
                            mShareQrCode.setVisibility(View.VISIBLE);
                            tip1.setVisibility(View.GONE);
                        }
                        else {

                            // Turning the switch back off re-enters onCheckedChanged, which stores
                            // false; no delete request is sent because no code was stored.
                            mShareSwitchBar.setChecked(false);

                            // Shows the gateway's own "return" text, which the cast requires to be
                            // a string.
                            Toast.makeText(mContext, (String)response.get("return"), Toast.LENGTH_LONG).show();
                        }
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {

                    Log.d("jwfcreateGuest", "onFailure: =====" + error_msg.toString());
                    // A transport failure reverts the switch in the same way as a non-zero code,
                    // but shows no message.
                    mShareSwitchBar.setChecked(false);


                }

            });
        }
    }


    /**
     * 保存二维码为图片
     * */
    private void saveQrCodePicture(Bitmap bitmap){
        // Writes to a fixed DCIM path and removes any earlier file of that name first.
        File qrImage = new File("/mnt/sdcard/DCIM/", "qrCodePicture.jpg");
        if (qrImage.exists()) {
            qrImage.delete();
        }
        try {
            qrImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(qrImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null bitmap is checked only after the file has already been created empty and opened.
        if (bitmap == null){
            Toast.makeText(mContext, getString(R.string.image_not_exists), Toast.LENGTH_SHORT).show();
        }
        else {
            // JPEG at quality 100; the stream is flushed and closed before the success toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            try {
                fOut.flush();
                fOut.close();
                Toast.makeText(mContext, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does the same as onTopBarClickLeft, so the system back key also hands the stored switch
     * state to the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        boolean isShareChecked = (boolean)SharedPreferencesUtil.getParam(this, "isShareChecked", false);
        intent.putExtra("isShareChecked", isShareChecked);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
