/*
 * Lets the user rename one disk: the screen opens with the disk's current nickname from the
 * intent, edits it, and sends the new name to the device gateway. initView wires a right-hand
 * clear icon, keyboard hiding and a text watcher that enables the top bar's Finish button only for
 * non-blank text. Tapping Finish runs showTipText, and only sends the request through setDiskName
 * when no tip became visible. On a reply with code 0, the activity requests the disk list again,
 * posts the matching disk on EventBus and closes. loadStart and loadFinish show and hide a loading
 * overlay around the request.
 */
package com.selnelia.histor.ui.activities.h100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DeviceNameUtils;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSModifyDiskNameActivity extends BaseActivity{

    private Activity mContext;
    private EditText nameEdit;
    private TextView tvTip;
    private LinearLayout llModify;
    private Drawable mDrawable;
    private InputMethodManager mInputMethodManager;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private AnimationDrawable animation;
    /**
     * Filled from the "nickName" intent extra and only used as the starting text of the edit box.
     */
    private String nickName;
    /**
     * Filled from the "uuid" intent extra; it is sent as disk_uuid and also used to pick this disk
     * out of the refreshed disk list.
     */
    private String uuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_name);
        initBaseActivity();
        mContext = this;
        setLeftBtn(R.mipmap.back,0);
        setCenterTitle(mContext.getString(R.string.modify_disk_name));
        setRightBtn(0, R.string.finish);
        setLeftBtn(0,R.string.cancel);

        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        nickName = intent.getStringExtra("nickName");
        nameEdit.setText(nickName);
        nameEdit.setSelection(nameEdit.getText().length());
        // initView has already attached the text watcher, so the setText above enables Finish for
        // a non-blank name; this call disables it again, keeping Finish off until the user
        // actually edits.
        setRightEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        nameEdit = (EditText) this.findViewById(R.id.name_edit);
        tvTip = (TextView) this.findViewById(R.id.tv_tip);
        tvTip.setVisibility(View.GONE);
        llModify = (LinearLayout) this.findViewById(R.id.ll_modify_device);
        mLoadLayout = (RelativeLayout) this.findViewById(R.id.rl_item_loading);
        mLoadImg = (ImageView) this.findViewById(R.id.iv_loading);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The pattern allows the Unicode range U+4E00 to U+9FA5, ASCII letters, digits, underscore
        // and hyphen; showTipText checks against the same pattern.
        nameEdit.setFilters(new InputFilter[]{DeviceNameUtils.getEditInputFilter("^[\\u4E00-\\u9FA5A-Za-z0-9_-]+$")});
        llModify.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false lets the touch still reach the layout's normal handling after
                // the keyboard is hidden.
                return false;
            }
        });

        ToolUtils.showSoftInputFromWindow(this,nameEdit);

        // Index 2 is the right drawable, in left, top, right, bottom order. It is kept here so the
        // text watcher can put the clear icon back after it has been removed.
        mDrawable = nameEdit.getCompoundDrawables()[2];
        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            // 根据坐标点事件处理大小图标的隐藏与显示特效
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                tvTip.setVisibility(View.GONE);
                // Reading the current right drawable means a tap clears text only while the icon
                // is shown; once the watcher removes it, this returns early.
                Drawable mDrawable = nameEdit.getCompoundDrawables()[2];
                if (mDrawable == null) {
                    return false;
                }

                // 只在手指抬起时处理
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // 在可点击的范围内
                if (event.getX() > nameEdit.getWidth() - nameEdit.getPaddingRight() - mDrawable.getIntrinsicWidth()) {
                    // Emptying the text also fires afterTextChanged, which disables Finish.
                    nameEdit.setText("");
                    nameEdit.setCompoundDrawables(null, null, null, null);
                }
                // Always false, so the EditText still handles the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes a name of only spaces count as empty. It then hides the clear
                // icon and disables Finish.
                if(editable.toString().trim().length() == 0){
                    nameEdit.setCompoundDrawables(null, null, null, null);
                    setRightEnabled(false);
                }else{
                    setRightEnabled(true);
                    nameEdit.setCompoundDrawables(null, null, mDrawable, null);
                }
            }
        });
        nameEdit.setSingleLine();
    }

    private void hideSoftInput() {
        if (getCurrentFocus() != null) {
            if (mInputMethodManager != null && mInputMethodManager.isActive()) {
                mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(llModify.getWindowToken(), 0);
            }
        }
    }

    private void showTipText() {
        // This only shows a tip. onTopBarClickRight sends the request only when no tip is shown.
        DeviceNameUtils.DEVICE_NAME_TIP nametip = DeviceNameUtils.checkDeviceName(nameEdit.getText().toString(), "^[\\u4E00-\\u9FA5A-Za-z0-9_-]+$");
        // Any result other than these three cases leaves the tip hidden, which onTopBarClickRight
        // reads as a valid name.
        switch (nametip) {
            case NAME_NULL:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_null));
                break;
            case NAME_LARGE:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_large));
                break;
            case NAME_SPECAIL:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_speacil));
                break;
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickRight() {
        // Hiding first keeps a tip from an earlier tap from blocking a name that is now valid.
        tvTip.setVisibility(View.GONE);
        showTipText();
        if (tvTip.getVisibility() == View.VISIBLE) {
            return;
        }
        String name = nameEdit.getText().toString();
        setDiskName(mContext, name);

    }

    public void setDiskName(final Activity context, final String diskName) {
        // With a null or empty gateway URL, nothing is sent and no overlay or toast appears.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String token = ToolUtils.getH100Token();
        if (url != null && url.length() > 0) {
            loadStart();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "set_disk_nickname");
            params.put("disk_nickname", diskName);
            params.put("disk_uuid", uuid);
            // The parameters go to the gateway's /rest/1.1/config endpoint as a GET request
            // carrying the access token.
            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/config", params,  new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int resultCode = response.getInt("code");
                        // Only code 0 counts as success. Any other code hides the overlay and
                        // shows the failure toast, and the screen stays open.
                        if (resultCode == 0) {
                            // The list request runs on its own. The overlay is hidden and the
                            // activity finishes right after starting it, without waiting for its
                            // result.
                            RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                                @Override
                                public void onSuccess(int statusCode, HSH100DiskList hsH100DiskList) {
                                    List<HSH100DiskList.DiskListBean> disk_lists = hsH100DiskList.getDisk_list();
                                    for (HSH100DiskList.DiskListBean diskListBean:disk_lists) {
                                        // Only the first disk whose uuid matches is posted, and
                                        // nothing is posted if none matches.
                                        if(uuid.equals(diskListBean.getDisk_uuid())){
                                            EventBus.getDefault().post(diskListBean);
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int statusCode, String error) {
                                    KLog.w("modifyName",error);
                                }
                            });
                            loadFinish();
                            ToastUtil.showShortToast(getString(R.string.modify_success));
                          context.finish();

                        } else {
                            loadFinish();
                            ToastUtil.showShortToast(getString(R.string.modify_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A failed request hides the overlay, logs the message and shows the same
                    // failure toast as a non-zero code.
                    loadFinish();
                    KLog.e("modifyDisk",error_msg);
                    ToastUtil.showShortToast(getString(R.string.modify_fail));
                }

                }
            );

        }

    }

    private void loadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        // Clearing the foreground image lets the animated background show through.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable)mLoadImg.getBackground();
        // Stopping a running animation before start makes it play again from the start.
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
    }
    private void loadFinish() {
        mLoadLayout.setVisibility(View.GONE);
        // The null check covers loadFinish being reached before loadStart has ever set the
        // animation.
        if (animation!=null && animation.isRunning()) {
            animation.stop();
        }
    }
}
