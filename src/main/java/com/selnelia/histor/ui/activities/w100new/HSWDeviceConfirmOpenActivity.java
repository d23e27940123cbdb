/*
 * Shows a start-up guide animation for the W100, in a Chinese or English version picked from the
 * device locale, and moves on to the manual device search when Next is pressed. The search screen
 * is started without finishing this one, so Back from it returns here.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

// W100确认开启界面
public class HSWDeviceConfirmOpenActivity extends HSHDeviceGuideBaseActivity {
    private Button btnNext;
    private ImageView ivW100Open;
    private AnimationDrawable animaition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_confirm_open);
        setCenterTitle(getString(R.string.connect_w100));
        initView();
        initData();
    }

    private void initView() {
        ivW100Open = (ImageView) findViewById(R.id.iv_w100_open);
        // Country code "CN" selects the Chinese GIF; any other country gets the English one.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            // DiskCacheStrategy.SOURCE keeps the original GIF data in Glide's disk cache.
            Glide.with(this).load(R.mipmap.start_guide_gif_cn).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivW100Open);
        } else {
            Glide.with(this).load(R.mipmap.start_guide_gif_en).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivW100Open);
        }
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HSWDeviceConfirmOpenActivity.this, HSW100ManualSearchDeviceActivity.class);
                    startActivity(intent);
            }
        });
    }

    private void initData() {
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Returns to the main screen in a new task, clearing this guide flow from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics start report, paired with the end report in onPause.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
