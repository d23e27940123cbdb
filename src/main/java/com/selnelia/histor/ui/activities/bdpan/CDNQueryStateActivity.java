/*
 * Entry screen that asks BdPanUtil.queryCDNLead for the CDN flag on every resume. It routes to
 * CDNGuideActivity when onflag is 1 and to CDNH5Activity otherwise, finishing itself with a fade.
 * A loading layout shows while the query runs. A failure or a malformed reply shows the error
 * layout, whose reload button runs the query again.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.BdPanUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNQueryStateActivity extends HSHDeviceGuideBaseActivity {
    private RelativeLayout mLoadLayout;
    private TextView tvLoad;
    private ImageView mLoadImg;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_query_state);
        setCenterTitle(getString(R.string.cdn));
        setRightBtn(0, 0);
        initView();
    }

    private void initView() {
        mLoadLayout = findViewById(R.id.load_flyt);
        tvLoad = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.img_load);
        errorLayout = findViewById(R.id.error_layout);
        imgLoadTip = findViewById(R.id.load_tip);
        // setBackground exists only from API 16, so older versions clear the background with
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = findViewById(R.id.load_tip_tv);
        tvReload = findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCDNGuide();
            }
        });
        findViewById(R.id.action_settting).setVisibility(View.VISIBLE);
    }

    private void showCDNGuide() {
        loadStart();
        BdPanUtil.queryCDNLead(this, new JsonResponseHandler() {
            @Override public void onSuccess(int code, JSONObject response) {
                // Once the activity is finishing or destroyed, the reply neither navigates nor
                // touches views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadFinish();
                try {
                    // Routing depends on the code field of the JSON body, not on the callback's
                    // code. handleErrorCode sees every code, including 0.
                    code = response.getInt("code");
                    BdPanUtil.handleErrorCode(code);
                    // With a nonzero code no screen opens and the loading layout is already
                    // hidden; only handleErrorCode reacts.
                    if (code == 0) {
                        int status = response.getInt("onflag");
                        // An onflag of 1 opens the guide, and any other value opens the web
                        // screen. A missing field throws and falls to the catch below.
                        if (status == 1) {
                            startActivity(new Intent(CDNQueryStateActivity.this, CDNGuideActivity.class));
                            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                            finish();
                        } else {
                            startActivity(new Intent(CDNQueryStateActivity.this, CDNH5Activity.class));
                            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows the error layout, so the user can retry through
                    // reload.
                    loadNetError();
                }
            }

            @Override public void onFailure(int statusCode, String s) {
                KLog.e("onFailure statusCode:" + statusCode + " " + s);
                // A network failure shows the load-fail image and text together with the reload
                // button.
                loadNetError();
            }
        });

    }

    private void loadNetError() {
        loadNoData(R.mipmap.load_fail, R.string.load_data_fail);
    }

    private void loadNoData(int imgRes, int textRes) {
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgRes);
        tvLoadTip.setText(getString(textRes));
    }

    /**
     *  开始加载中
     */
    private void loadStart() {
        // Glide is given the application context, so this load is not tied to the activity's
        // lifecycle.
        Glide.with(HSApplication.getContext()).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     *  完成加载
     */
    public void loadFinish() {
        // Only the loading layout is hidden here; the error layout keeps whatever state it had.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override protected void onResume() {
        super.onResume();
        // The query runs on every resume, including the first one after onCreate, so returning to
        // this screen routes again.
        showCDNGuide();
    }
}
