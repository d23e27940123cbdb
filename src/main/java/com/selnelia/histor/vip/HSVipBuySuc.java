/*
 * Shows the success screen after VIP is obtained for free, bought or redeemed. Callers set the
 * static cardTime and pass "from" and "fromMain" extras; initView reads these with the
 * application-wide VIP info to fill the headline, tip, expiry date and a grid of rights. Confirm
 * always returns to the main screen, while back does so only when opened from it, and both clicks
 * are logged.
 */
package com.selnelia.histor.vip;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.video.RecycleViewItemDecoration;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.UmAppUtil;

public class HSVipBuySuc extends AppCompatActivity {

    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.rights_recycle)
    RecyclerView rightsRecycle;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    @BindView(R.id.buy_suc)
    TextView buySuc;
    @BindView(R.id.buy_suc_tips)
    TextView buySucTips;
    @BindView(R.id.valid_time)
    TextView validTimeTv;

    VipRightAdapter vipRightAdapter;
    /**
     * Static, so it must be set before this activity starts and keeps its value for later
     * launches.
     */
    public static long cardTime;
    private boolean isFromMain = false; // 标记从内部主页进入的

    /*
        兑换成功页
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsvip_buy_suc);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        title.setText(R.string.mine_vip);
        edit.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);

        vipRightAdapter = new VipRightAdapter(this);
        rightsRecycle.setAdapter(vipRightAdapter);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Width left after two 8dp margins and four 50dp items, split into eight gaps, two per
        // item; e.g. a 1080px screen where dip2px gives 24 and 150 yields (1080 - 48 - 600) / 8 =
        // 54.
        int itemInterv =  (dm.widthPixels - DensityUtil.dip2px(this, 8) * 2 - DensityUtil.dip2px(this, 50) * 4) / 8;
        // A screen too narrow for four items gives zero or less, so a fixed 18dp gap is used.
        if (itemInterv <= 0) {
            itemInterv = DensityUtil.dip2px(this, 18);
        }
        rightsRecycle.addItemDecoration(new RecycleViewItemDecoration(0, itemInterv, itemInterv, 0));
        String from = getIntent().getStringExtra("from");
        isFromMain = getIntent().getBooleanExtra("fromMain", false);
        // The cast applies before dividing, so 365 gives 12 months and 45 gives 1; a remainder
        // under 30 is dropped.
        int month = (int) cardTime / 30;
        String timeStr;
        // 12 months shows "1" plus the year string, 18 stays "18" plus the month string, and 0
        // months also lands here as "0" years.
        if (month % 12 == 0) {
            timeStr = month / 12 + getString(R.string.year);
        } else {
            timeStr = month + getString(R.string.month);
        }
        // Any other or missing "from" leaves headline and tip as the layout defines them.
        if ("free".equals(from)) {
            buySuc.setText(R.string.get_for_free_suc);
            buySucTips.setText(String.format(getString(R.string.get_for_free_suc_tips), timeStr));
        } else if ("buy".equals(from)) {
            buySuc.setText(R.string.buy_suc);
            buySucTips.setText(String.format(getString(R.string.buy_suc_tips), timeStr));
        } else if ("redeem".equals(from)) {
            buySuc.setText(R.string.redeem_suc);
            buySucTips.setText(String.format(getString(R.string.redeem_suc_tips), timeStr));
        }
        // VIP info must already be loaded, as it is dereferenced without a check.
        validTimeTv.setText(String.format(getString(R.string.valid_time_to), HSApplication.getVipInfo().getVipExpireDate()));
        if (HSApplication.getVipInfo().getVipRightsList().size() <= 8) { // <= 8按照4列布局，否则按照2行横向布局
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            rightsRecycle.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
            rightsRecycle.setLayoutManager(layoutManager);
        }
        vipRightAdapter.setData(HSApplication.getVipInfo().getVipRightsList());
    }

    @OnClick({R.id.sure, R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                UmAppUtil.onBuySucClick("兑换成功-确定");
                Intent intent = new Intent(HSVipBuySuc.this, MainActivitySecondVer.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running main activity, closing screens above
                // it and delivering the intent to onNewIntent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_back:
                UmAppUtil.onBuySucClick("兑换成功-返回");
                // Otherwise finish alone returns to whichever screen launched this one.
                if (isFromMain) {
                    Intent intent1 = new Intent(HSVipBuySuc.this, MainActivitySecondVer.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent1);
                }
                finish();
                break;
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
}
