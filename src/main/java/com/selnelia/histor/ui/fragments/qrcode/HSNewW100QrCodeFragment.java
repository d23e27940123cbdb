/*
 * Shows and shares a QR code for W100 guest access, with a switch that mirrors the device's guest
 * mode. initData loads the serial number and token from preferences and calls getGuestStatus,
 * which reads the mode over HTTPS and sets the switch and the visible panel. A user toggle goes
 * through onCheckedChanged to createNewGuest, which sends set_guest and swaps the panel; loadStart
 * and loadFinish wrap each such request with an overlay and a disabled switch. The QR code encodes
 * JSON holding the serial number and role "1", and the share text turns it into a picture file and
 * sends it through a chooser.
 */
package com.selnelia.histor.ui.fragments.qrcode;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSQrCodeBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.response.HSW100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.ShareQRCodeLayout;
import com.selnelia.histor.utils.ImageUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSNewW100QrCodeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private View view;
    /**
     * Latest generated code; null until guest mode is on and the serial number is non-empty, and
     * sharing does nothing while it is null.
     */
    private Bitmap qrCode;
    private String saveGateway, serialNum, w100AccessToken;
    private ImageView ivShare;
    private TextView tvTitle, tvTip;
    private TextView tvShare;

    private Switch mShareSwitchBar;
    private LinearLayout llShare;
    private LinearLayout llW100ShareClose;
    private ImageView mLoadImg;
    private RelativeLayout rlLoading;
    /**
     * Guest mode from the last status reply: true only for mode "1".
     */
    private boolean isShareChecked;
    /**
     * Set when the status query reports mode "1" while the switch is off, so the setChecked(true)
     * that follows is not sent back to the device as a set_guest request. That switch-on event
     * clears it.
     */
    private Boolean isFirstGetState = false;
    /**
     * Set by loadStart and read by loadFinish. That order holds because createNewGuest, the only
     * caller of loadFinish, is reached only from onCheckedChanged after loadStart.
     */
    private AnimationDrawable animaition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; onDestroyView and this method both detach it from any old
        // parent, since a View can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_qrcode, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rlLoading = (RelativeLayout)view.findViewById(R.id.load_layout);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        // initData later replaces this tip with the W100 text.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.scan_qr_code_h100, -1));

        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        mLoadImg = (ImageView) view.findViewById(R.id.load_img);
        llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        llW100ShareClose = (LinearLayout) view.findViewById(R.id.ll_w100_share_close);
        mShareSwitchBar = (Switch) view.findViewById(R.id.share_switch_bar);
        // Registered before initData, so the setChecked call in the status reply also reaches
        // onCheckedChanged; isFirstGetState keeps the switch-on case from sending a request.
        mShareSwitchBar.setOnCheckedChangeListener(this);

        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != qrCode) {
                    ShareQRCodeLayout qrLayout = new ShareQRCodeLayout(getActivity());
                    // The code is drawn into a captioned picture and saved as a file; if the file
                    // is null, missing or not a regular file, nothing is shared.
                    File qrImgFile =  ImageUtil.bitMap2File(qrLayout.generatePic(qrCode, getString(R.string.W100_qr_code)));
                    if (qrImgFile != null && qrImgFile.exists() && qrImgFile.isFile()) {
                        Intent shareIntent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        Uri imageUri = Uri.fromFile(qrImgFile);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

                    }

                }

            }
        });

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
     * Must run after the views are found in onViewCreated, because it writes to tvTitle and tvTip
     * and getGuestStatus updates the panels and the switch.
     */
    public void initData() {
        serialNum = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        w100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        tvTitle.setText(HSApplication.getInstance().getString(R.string.w100_qrcode));
        tvTip.setText(HSApplication.getInstance().getString(R.string.scan_qr_code_w100));

        mShareSwitchBar.setVisibility(View.VISIBLE);

        getGuestStatus();
    }

    private void getGuestStatus(){
        if (HSNewW100QrCodeFragment.this.isDetached() || !HSNewW100QrCodeFragment.this.isAdded()) {
            return;
        }
        // Uses the HTTPS gateway preference; with none saved no request is made and the switch
        // stays unchanged.
        final String saveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGatewayHttps", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_guest_status");
            HSW100OKHttps.getInstance().get(HSNewW100QrCodeFragment.this.getActivity(),saveGateway +  "/rest/1.1/login", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                if (HSNewW100QrCodeFragment.this.isDetached() || !HSNewW100QrCodeFragment.this.isAdded()) {
                                    return;
                                }
                                // A reply without "code" throws a JSONException here, which is
                                // caught below, so the view is left as it was.
                                int code = (int) response.get("code");
                                // "0" means off, "1" means on, and any other value counts as off.
                                // Example: mode "1" with the switch off sets the flag to true, so
                                // the setChecked(true) below is absorbed. If the switch is already
                                // on, there is no change and no event.
                                if (response.getString("mode").equals("0")) {
                                    isShareChecked = false;
                                } else if (response.getString("mode").equals("1")) {
                                    isFirstGetState = !mShareSwitchBar.isChecked();
                                    isShareChecked = true;
                                } else {
                                    isShareChecked = false;
                                }

                                if (isShareChecked) {
                                    llShare.setVisibility(View.VISIBLE);
                                    llW100ShareClose.setVisibility(View.GONE);
                                    qrCode = generateQrCode();
                                    if (null != qrCode) {
                                        ivShare.setImageBitmap(qrCode);
                                    }

                                } else {
                                    llShare.setVisibility(View.GONE);
                                    llW100ShareClose.setVisibility(View.VISIBLE);
                                }
                                // If the switch is on and the mode comes back off, this fires the
                                // listener with false, which shows the overlay and sends set_guest
                                // "0".
                                mShareSwitchBar.setChecked(isShareChecked);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // On failure the switch and panels stay as they were; there is no
                            // retry.
                            if (HSNewW100QrCodeFragment.this.isDetached() || !HSNewW100QrCodeFragment.this.isAdded()) {
                                return;
                            }
                        }
                    });

        }
    }

    /**
     * Sends set_guest with mode "1" or "0". The caller has already shown the loading overlay and
     * disabled the switch. The two callbacks below call loadFinish, as does the missing HTTPS
     * gateway case. On an early return when detached the overlay stays up.
     */
    private void createNewGuest(final String accessTokenCode,final String mode){
        if (HSNewW100QrCodeFragment.this.isDetached() || !HSNewW100QrCodeFragment.this.isAdded()) {
            return;
        }
        // Uses the same HTTPS gateway preference as getGuestStatus; the else branch below still
        // closes the overlay when it is empty.
        final String saveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGatewayHttps", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", accessTokenCode);
            params.put("action", "set_guest");
            params.put("mode", mode);
            HSW100OKHttps.getInstance().get(HSNewW100QrCodeFragment.this.getActivity(),saveGateway +  "/rest/1.1/login", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                if (HSNewW100QrCodeFragment.this.isDetached() || !HSNewW100QrCodeFragment.this.isAdded()) {
                                    return;
                                }
                                // If "code" is missing, the JSONException skips loadFinish, so the
                                // overlay stays up and the switch stays disabled.
                                int code = (int) response.get("code");
                                loadFinish();
                                // The panel follows the mode that was requested, not any field of
                                // the reply; turning on regenerates the code so it matches the
                                // current serial number.
                                if (mode.equals("1")) {
                                    llShare.setVisibility(View.VISIBLE);
                                    llW100ShareClose.setVisibility(View.GONE);
                                    qrCode = generateQrCode();
                                    if (null != qrCode) {
                                        ivShare.setImageBitmap(qrCode);
                                    }

                                } else {
                                    llShare.setVisibility(View.GONE);
                                    llW100ShareClose.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            if (HSNewW100QrCodeFragment.this.isDetached() || !HSNewW100QrCodeFragment.this.isAdded()) {
                                return;
                            }

                            // The overlay is removed, but the switch keeps its toggled position
                            // and the panels stay unchanged.
                            loadFinish();
                        }
                    });

        } else {
            loadFinish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view so the next onCreateView can attach it to a new container.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning on is skipped once when isFirstGetState marks it as coming from the status
        // reply. Turning off always sends a request, whether the user or setChecked(false) made
        // the change.
        if (isChecked) {
            if (isFirstGetState) {
                isFirstGetState = false;
            } else {
                loadStart("");
                //开关打开
                createNewGuest(w100AccessToken, "1");
            }
        }
        else {
            loadStart("");
            //开关关闭
            createNewGuest(w100AccessToken, "0");
        }
    }

    /**
     * Disables the switch so a second toggle cannot send a new request while one is pending. It
     * clears the image source so only the loading background shows, and it stops the animation
     * first if it is running so start() begins it again.
     */
    private void loadStart(String text) {
        rlLoading.setVisibility(View.VISIBLE);
        mShareSwitchBar.setEnabled(false);

        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable)mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Shows the switch as usable again; it stops the animation only when it is running.
     */
    private void loadFinish() {
        rlLoading.setVisibility(View.GONE);
        mShareSwitchBar.setEnabled(true);

        if (animaition.isRunning()) {
            animaition.stop();
        }
    }


    /**
     * Returns null when the serial number is empty; otherwise it encodes the JSON of the serial
     * number and role "1" as a square code, passing the w100_qr_code bitmap to CodeUtils.
     */
    private Bitmap generateQrCode() {
        Bitmap bitmap = null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Multiplying before the integer division keeps precision: a 1080-pixel-wide screen gives
        // 300 * 1080 / 800 = 405 pixels.
        int qrWidth = 300 * dm.widthPixels / 800;
        if (serialNum.length() != 0) {
            HSQrCodeBean bean = new HSQrCodeBean();
            bean.setSn(serialNum);
            bean.setRole("1");
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            bitmap = CodeUtils.createImage(json, qrWidth, qrWidth,BitmapFactory.decodeResource(getResources(), R.mipmap.w100_qr_code));
        }
        return bitmap;
    }

}
