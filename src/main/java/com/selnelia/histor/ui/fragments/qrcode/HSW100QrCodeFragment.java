/*
 * Shows a guest-sharing QR code for a device and lets the user switch sharing on or off. initData
 * loads the stored token, gateway, device fields and last switch state from SharedPreferences,
 * then runs the matching branch. Turning on reuses a stored guest code if there is one, or else
 * posts create_guest to the gateway and renders the code only after the server accepts it. Turning
 * off hides the code and, if a guest code is stored, sends delete_guest, which clears the stored
 * code on success. The share link composes the current QR bitmap into an image file and offers it
 * through a send chooser.
 */
package com.selnelia.histor.ui.fragments.qrcode;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSCreateGuestData;
import com.selnelia.histor.bean.w100.HSQrCodeBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.ShareQRCodeLayout;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.ImageUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the switch listener, so both user taps and setChecked calls made in code
 * reach onCheckedChanged.
 */
public class HSW100QrCodeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {


    private View view;
    private TextView tvTitle;
    private TextView tvTip;
    private ImageView ivShare;
    private LinearLayout llShare;
    private Switch mShareSwitchBar;
    private String w100AccessToken;
    private String saveGateway;
    private String password;
    private String serialNum;
    private String mac;
    /**
     * Last rendered QR image; it stays null until a guest code is encoded, and the share click
     * does nothing while it is null.
     */
    private Bitmap qrCode;
    private String verison;
    /**
     * Copy of the persisted switch state, read once in initData.
     */
    private boolean isShareChecked;
    private LinearLayout llW100ShareClose;
    private TextView tvShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls, so it may still be attached to an
        // old parent and must be detached before being returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_qrcode, container, false);
        }
        //缓存的view需要判断是否已经被加入parent,如果有就直接移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        llW100ShareClose = (LinearLayout) view.findViewById(R.id.ll_w100_share_close);
        mShareSwitchBar = (Switch) view.findViewById(R.id.share_switch_bar);
        mShareSwitchBar.setOnCheckedChangeListener(this);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrCode != null) {
                    ShareQRCodeLayout shareQRCodeLayout = new ShareQRCodeLayout(getActivity());
                    // Composes the QR bitmap and a title string into a new picture, which is then
                    // written to a file so it can be sent as a stream.
                    Bitmap generatedPic = shareQRCodeLayout.generatePic(qrCode, getString(R.string.W100_qr_code));
                    File file = ImageUtil.bitMap2File(generatedPic);
                    if (file != null && file.exists() && file.isFile()) {
                        Intent shareIntent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        Uri imageUri = Uri.fromFile(file);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    }
                }
            }
        });
        // Runs after every view is bound, because initData writes into them straight away.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Missing preferences default to empty strings, so the later length checks see an empty
     * gateway or serial number rather than null.
     */
    public void initData() {
        w100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        password = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "password", "");
        serialNum = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        mac = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "mac", "");
        verison = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "verison", "");
        isShareChecked = (boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isShareChecked", false);
        tvTitle.setText(HSApplication.getInstance().getString(R.string.w100_qrcode));
        tvTip.setText(HSApplication.getInstance().getString(R.string.scan_qr_code_w100));
        mShareSwitchBar.setVisibility(View.VISIBLE);
        // The listener is removed while the saved state is restored, so setChecked does not
        // re-enter onCheckedChanged; the matching branch is then called once below.
        mShareSwitchBar.setOnCheckedChangeListener(null);
        mShareSwitchBar.setChecked(isShareChecked);
        mShareSwitchBar.setOnCheckedChangeListener(this);
        if (isShareChecked) {
            shareDeviceToOthers();
        } else {
            stopShareDeviceToOthers();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {// 分享开关打开
            shareDeviceToOthers();
        } else {
            stopShareDeviceToOthers();
        }
        // Stored after the branch runs, whatever the network result; a later failure that unchecks
        // the switch re-enters here and stores false.
        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isShareChecked", isChecked);
    }


    /**
     * 分享二维码给其他人
     */
    private void shareDeviceToOthers() {
        // Network callbacks and restores can arrive after the fragment has left its activity, when
        // getResources and view updates are not usable.
        if (isDetached() || !isAdded()) {
            return;
        }
        llShare.setVisibility(View.VISIBLE);
        llW100ShareClose.setVisibility(View.GONE);
        String guestRandomCode = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "guestRandomCode", "");
        // Reusing a stored code means turning sharing off and on again shows the same guest
        // instead of creating a new one.
        if (guestRandomCode != null && guestRandomCode.length() != 0) {
            qrCode = generateQrCode(guestRandomCode);
            if (qrCode != null)
                ivShare.setImageBitmap(qrCode);
        } else {
            // No stored code yet, so the QR stays blank until createGuest succeeds with this new
            // code.
            String randomCode = ToolUtils.generateRandomCode();
            //创建访客
            createGuest(w100AccessToken, randomCode);
            Log.d("jwfrandomCode", "generateRandomCode: " + randomCode);
        }
    }

    /**
     * 停止分享二维码给其他人
     */
    private void stopShareDeviceToOthers() {
        if (isDetached() || !isAdded()) {
            return;
        }
        llShare.setVisibility(View.GONE);
        llW100ShareClose.setVisibility(View.VISIBLE);
        String guestRandomCode = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "guestRandomCode", "");
        // With no stored code there is no guest to delete, so no request is sent.
        if (guestRandomCode != null && guestRandomCode.length() > 0) {
            deleteAllGuest();
        }
    }

    /**
     * 删除访客
     */
    private void deleteAllGuest() {
        // Uses the gateway read in initData, whereas createGuest re-reads it from preferences.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "delete_guest");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/login", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    Log.d("jwfdeleteguest", "onSuccess: ");
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            // Clearing the stored code makes the next switch-on create a fresh
                            // guest.
                            if (code == 0) {// 删除访客成功，清除sp中的数据
                                SharedPreferencesUtil.setParam(HSApplication.getInstance(), "guestRandomCode", "");
                            }
                            // The code is handed over whatever its value, including 0.
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    if (isDetached() || !isAdded()) {
                        return;
                    }

                }
            });
        }
    }


    private Bitmap generateQrCode(String guestRandomCode) {
        Bitmap mBitmap = null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Square side is 3/8 of the screen width; for example, 1080 px wide gives 1080 * 300 / 800
        // = 405 px.
        int width = dm.widthPixels * 300 / 800;
        // Returns null if either the serial number or the code is empty; createGuest passes that
        // null straight to the ImageView.
        if (serialNum.length() != 0 && guestRandomCode.length() != 0) {
            HSQrCodeBean qrCodeBean = new HSQrCodeBean();
            qrCodeBean.setV(verison);
            qrCodeBean.setSn(serialNum);
            qrCodeBean.setVn(password);
            qrCodeBean.setRn(guestRandomCode);
            qrCodeBean.setMac(mac);
            // Role is always "1" for the codes this screen generates.
            qrCodeBean.setRole("1");
            Gson gson = new Gson();
            String qrString = gson.toJson(qrCodeBean);
            Bitmap mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.w100_qr_code);
            // The decoded mipmap is passed to CodeUtils along with the JSON text and size.
            mBitmap = CodeUtils.createImage(qrString, width, width, mBackgroundBitmap);
        }
        return mBitmap;
    }

    /**
     * 创建访客
     */
    private void createGuest(String accessTokenCode, final String rcode) {
        // An empty gateway sends nothing, so the switch stays on with no code shown.
        String saveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        if (saveGateway != null && saveGateway.length() > 0) {

            HSCreateGuestData createGuestData = new HSCreateGuestData();
            // The request body carries a fixed expire_time of 7200 and a permit whose user may
            // create guests.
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
            // The same rcode is sent here, then encoded and stored on success, so the stored code
            // matches the guest the server made.
            params.put("rcode", rcode);

            HSOkHttp.getInstance().post(HSApplication.getInstance(), saveGateway + "/rest/1.0/login", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    Log.d("jwfcreateGuest", "onSuccess: =====" + response.toString());
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            qrCode = generateQrCode(rcode);
                            // Saved only after a code-0 reply; later switch-ons read it back and
                            // skip the request.
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "guestRandomCode", rcode);
                            ivShare.setImageBitmap(qrCode);
                        }else if (code == Constants.TOKEN_INVALID){
                            // Unchecking fires onCheckedChanged(false), which hides the panel and
                            // persists false; with no stored code, no delete is sent.
                            mShareSwitchBar.setChecked(false);
                        }
                        HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfcreateGuest", "onFailure: =====" + error_msg.toString());
                    // Any transport failure also unchecks the switch, with the same listener
                    // effects as a token error.
                    mShareSwitchBar.setChecked(false);
                }
            });
        }
    }

}
