/*
 * Shows the membership screen: the user's name and avatar, a horizontal strip of cards, a grid of
 * membership rights and the current validity, with purchases driven through a presenter. Results
 * arrive as string events on the EventBus. vip_info_load_failed shows the error layout. The
 * success events hide the loader, and normal_refresh then reads the cached membership info from
 * HSApplication into refreshVipInfo. A card id in the launching intent makes the first matching
 * refresh select that card and start its purchase at once. Buying starts at
 * presenter.onBuyButtonClick, and the payment sheet from showPayView hands the order number and
 * platform to presenter.onPlatformClick.
 */
package com.selnelia.histor.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.ui.activities.HSWebViewActivity;
import com.selnelia.histor.ui.video.RecycleViewItemDecoration;
import com.selnelia.histor.ui.view.DialogCanDetectTouchOutside;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.shadowview.ShadowLayout;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.vip.bean.CardInfo;
import com.selnelia.histor.vip.bean.VipInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSVipActivity extends AppCompatActivity implements VipContract.IVipView {
    @BindView(R.id.user_icon)
    ImageView userIcon;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.vip_recycle)
    RecyclerView vipRecycle;
    @BindView(R.id.buy_button)
    TextView buyButton;
    @BindView(R.id.redeem_code)
    TextView redeemCode;
    @BindView(R.id.rights_recycle)
    RecyclerView rightsRecycle;
    @BindView(R.id.valid_time)
    TextView validTime;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.agreement)
    TextView agreement;
    @BindView(R.id.iv_load_img)
    ImageView mLoadImg;
    @BindView(R.id.rl_load)
    RelativeLayout loadLayout;
    @BindView(R.id.ll_load_tips)
    RelativeLayout loadTipsLayout;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.transfer)
    TaskStatusView transfer;

    private VipContract.IVipPresenter presenter;
    private DialogCanDetectTouchOutside dialog;
    CardInfoAdapter cardInfoAdapter;
    VipRightAdapter vipRightAdapter;
    /**
     * Sentinel -1000 means no card was requested; any other value is the id of the card to
     * preselect, consumed by the first refreshVipInfo that runs.
     */
    private int cardId = -1000;
    /**
     * True only when the launching intent carried a card id; it is forwarded to the success screen
     * after a paid purchase and then cleared.
     */
    private boolean isFromMain = false;

    /**
     * Time of the last accepted click in milliseconds, used by the one-second gate in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Set when a payment or free-claim event finishes loading and cleared by refreshVipInfo, so
     * onResume can redraw from cached info after the success screen closes.
     */
    private boolean isFirstRefresh = false;
    /**
     * Skips the refresh in the first onResume, since onCreate has already requested the data.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsvip);
        ButterKnife.bind(this);
        // Registers before initView starts the first load, so its result event has a subscriber.
        EventBus.getDefault().register(this);
        presenter = new VipPresenter(this, this);
        initView();

        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this,true);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        title.setText(R.string.mine_vip);
        agreement.setText("《" + getString(R.string.vip_agreement) + "》");
        edit.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);

        // Card tap: records the new selection, marks the tapped view selected and redraws only the
        // previously selected item so it loses its highlight.
        cardInfoAdapter = new CardInfoAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int prePosition = cardInfoAdapter.getCurPosition();
                cardInfoAdapter.setCurPosition(vipRecycle.getChildAdapterPosition(v));
                v.setSelected(true);
                // A negative previous position means nothing was selected yet, so there is no old
                // item to redraw.
                if (prePosition >= 0) {
                    KLog.d("YH", "curPosition  :  " + cardInfoAdapter.getCurPosition());
                    try {
                        cardInfoAdapter.notifyItemChanged(prePosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A price of 0 marks a free card, which gets the claim label instead of the
                // activate label.
                if (cardInfoAdapter.getData().get(cardInfoAdapter.getCurPosition()).getCardPrice() == 0) {
                    buyButton.setText(R.string.get_for_free);
                } else {
                    buyButton.setText(R.string.active_immediately);
                }
            }
        });

        vipRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Without an item animator, the notifyItemChanged redraws of the card strip are not
        // animated.
        vipRecycle.setItemAnimator(null);
        vipRecycle.addItemDecoration(new RecycleViewItemDecoration(0, DensityUtil.dip2px(this, -15), 0, 0));
        vipRecycle.setAdapter(cardInfoAdapter);

        vipRightAdapter = new VipRightAdapter(this);
        rightsRecycle.setAdapter(vipRightAdapter);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The gap between rights cells is the screen width, minus 8dp padding on both sides and
        // four 50dp cells, split into eight parts. With 8dp = 24px and 50dp = 150px on a 1080px
        // screen, (1080 - 48 - 600) / 8 = 54px.
        int spaceX = (metrics.widthPixels - DensityUtil.dip2px(this, 8) * 2 - DensityUtil.dip2px(this, 50) * 4) / 8;
        // Narrow screens can make the result zero or negative, so an 18dp gap is used instead.
        if (spaceX <= 0) spaceX = DensityUtil.dip2px(this, 18);
        rightsRecycle.addItemDecoration(new RecycleViewItemDecoration(0, spaceX, spaceX, 0));

        String userPhone = SharedPreferencesUtil.getPersistentData(this, "phone", "");
        String nickName = SharedPreferencesUtil.getPersistentData(this, "nickName", "");
        // Falls back to the phone number when no nickname is stored.
        userName.setText(TextUtils.isEmpty(nickName) ? userPhone : nickName);
        String iconUrl = SharedPreferencesUtil.getPersistentData(this, "headShot", "");
        UserInfoManager.getInstance().showCircleUserIcon(this, iconUrl, "user_name", "admin", R.mipmap.head_def, userIcon);
        cardId = getIntent().getIntExtra("cardId", -1000);
        // Any card id other than the -1000 default marks the launch as card-driven.
        isFromMain = cardId == -1000 ? false : true;
        // Shows the loader before requesting data; the normal_refresh event hides it again in
        // onMessageReceive.
        loadStart();
        VipContract.IVipPresenter.getVipInfo("normal_refresh");
    }

    @OnClick({R.id.iv_back, R.id.buy_button, R.id.redeem_code, R.id.agreement, R.id.tv_refresh})
    public void onClick(View view) {
        // One-second gate: a click at 5000 ms after one accepted at 4500 ms returns early without
        // moving lastClickTime, so the next accepted click must come at 5500 ms or later.
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = curClickTime;
        switch (view.getId()) {
            case R.id.iv_back:
                UmAppUtil.onVipClick("会员-返回");
                finish();
                break;
            case R.id.buy_button:
                // Reads the selected card by index. Any failure, such as having no card data yet,
                // is caught, and the click then does nothing more.
                try {
                    if (cardInfoAdapter.getData().get(cardInfoAdapter.getCurPosition()).getCardPrice() == 0) {
                        UmAppUtil.onVipClick("会员-免费领取");
                    } else {
                        UmAppUtil.onVipClick("会员-购买");
                    }
                    presenter.onBuyButtonClick(cardInfoAdapter.getData().get(cardInfoAdapter.getCurPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.redeem_code:
                UmAppUtil.onVipClick("会员-兑换码");
                startActivity(new Intent(HSVipActivity.this, HSRedemptionCodeActivity.class));
                break;
            // Retry restarts the same load that initView starts.
            case R.id.tv_refresh:
                loadStart();
                VipContract.IVipPresenter.getVipInfo("normal_refresh");
                break;
            case R.id.agreement:
                UmAppUtil.onVipClick("会员-服务协议");
                Intent intent = new Intent(HSVipActivity.this, HSWebViewActivity.class);
                intent.putExtra("title", getString(R.string.vip_agreement));
                intent.putExtra("url", "https://oss.example/static/html/vip_agreement_cn.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void refreshVipInfo(VipInfo vipInfo) {
        // Status 1 shows the formatted expiry date. Otherwise, type 0 shows the not-active text
        // and any other type shows the invalid text.
        if (vipInfo.getVipStatus() == 1) {
            validTime.setText(String.format(getString(R.string.valid_time), ToolUtils.formatDateStandard(this, vipInfo.getVipExpireDate())));
        } else {
            if (vipInfo.getVipType() == 0) {
                validTime.setText(R.string.not_active);
            } else {
                validTime.setText(R.string.invalid_vip);
            }
        }

        // A requested card is looked up by id. On a match it is selected and its purchase starts
        // at once, and cardId is reset so later refreshes do not start it again.
        if (cardId != -1000) {
            int position = 0;
            for (; position < vipInfo.getVipCardList().size(); position++) {
                if (vipInfo.getVipCardList().get(position).getId() == cardId) {
                    cardId = -1000;
                    cardInfoAdapter.setCurPosition(position);
                    presenter.onBuyButtonClick(vipInfo.getVipCardList().get(position));
                    break;
                }
            }
            // The loop ran to the end without a match, so the request is dropped and the first
            // card is selected.
            if (position >= vipInfo.getVipCardList().size()) {
                cardId = -1000;
                cardInfoAdapter.setCurPosition(0);
            }
        } else {
            cardInfoAdapter.setCurPosition(0);
        }
        // Clearing this stops onResume from applying the same info again.
        isFirstRefresh = false;
        // The button label is chosen from the new list, using the position just set, before the
        // list is handed to the adapter.
        if (vipInfo.getVipCardList().get(cardInfoAdapter.getCurPosition()).getCardPrice() == 0) {
            buyButton.setText(R.string.get_for_free);
        } else {
            buyButton.setText(R.string.active_immediately);
        }
        cardInfoAdapter.setData(vipInfo.getVipCardList());
        KLog.d("YH", "total dp : " + DensityUtil.px2dip(this, 1080));
        // Up to eight rights use a vertical grid of four columns (two rows for eight). Nine or
        // more switch to a horizontal grid two rows high that scrolls sideways; for example, ten
        // rights give five columns.
        if (vipInfo.getVipRightsList().size() <= 8) {
            rightsRecycle.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        } else {
            rightsRecycle.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false));
        }
        vipRightAdapter.setData(vipInfo.getVipRightsList());
    }

    @Override
    public void loadStart() {
        // Loading state: the spinner is visible and the retry tips are hidden, while the content
        // view is left as it is.
        loadTipsLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        // Animated loading image, disk-cached from its source.
        Glide.with(this).load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    @Override
    public void loadFinish() {
        loadLayout.setVisibility(View.GONE);
        loadTipsLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadError() {
        loadTipsLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's space in the layout while the error tips
        // show.
        scrollView.setVisibility(View.INVISIBLE);
        loadLayout.setVisibility(View.GONE);

    }

    @Override
    public void loadNoData() {
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void showPayView(final CardInfo cardInfo, final String sn_order) {
        @SuppressLint("InflateParams") View content = LayoutInflater.from(this).inflate(R.layout.vip_pay_layout, null);
        // The sheet is shown first and then filled in; the outside-touch listener only records the
        // cancel for analytics.
        dialog = DialogUtil.showBottomDialog(this, content);
        dialog.setOnTouchOutsideListener(new DialogCanDetectTouchOutside.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside() {
                UmAppUtil.onVipClick("会员-取消支付");
            }
        });
        TextView payTitle = content.findViewById(R.id.pay_title);
        TextView payPrice = content.findViewById(R.id.pay_price);
        TextView payOriginalPrice = content.findViewById(R.id.pay_original_price);
        ShadowLayout wechatPay = content.findViewById(R.id.wechat_pay);
        TextView cancelPay = content.findViewById(R.id.cancel_pay);

        payTitle.setText(String.format(getString(R.string.pay_title), cardInfo.getCardTitle()));
        int cardPrice = cardInfo.getCardPrice();
        if (cardPrice > 0) {
            // The span enlarges only the first character, the currency sign from getPriceFromFen,
            // to 16sp.
            SpannableStringBuilder style = new SpannableStringBuilder(getPriceFromFen(cardPrice));
            style.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 16)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            payPrice.setText(style);
            // The struck-through original price appears only when it is set and higher than the
            // price charged.
            if (cardInfo.getCardPriceOriginal() > 0 && cardPrice < cardInfo.getCardPriceOriginal()) {
                payOriginalPrice.setText(getPriceFromFen(cardInfo.getCardPriceOriginal()));
                payOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                payOriginalPrice.setVisibility(View.VISIBLE);
            } else {
                payOriginalPrice.setVisibility(View.GONE);
            }
            cancelPay.setOnClickListener(v -> {
                UmAppUtil.onVipClick("会员-取消支付");
                dialog.dismiss();
            });
            wechatPay.setOnClickListener(v -> {
                UmAppUtil.onVipClick("会员-微信支付");
                // platform 2: WeChat pay
                if (presenter.isSupportPlatform(2)) {
                    presenter.onPlatformClick(sn_order, 2);
                    dialog.dismiss();
                } else {
                    DialogUtil.showOneButtonDialog(this, getString(R.string.wechat_unsupport),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil.dialog.dismiss();
                                }
                            });
                }
            });
        } else {
            // A price of 0 or less leaves nothing to pay, so the sheet closes straight away.
            dialog.dismiss();
        }
    }

    /**
     * Formats an amount in hundredths with trailing zeros dropped: 2000 gives ¥20, 1990 gives
     * ¥19.9 (19, then 199 % 10 = 9), and 1999 gives ¥19.99.
     */
    private String getPriceFromFen(int price) {
        StringBuilder builder = new StringBuilder();
        builder.append("¥");
        if (price % 100 == 0) {
            builder.append(price / 100);
        } else if (price % 10 == 0) {
            builder.append(price / 100).append(".").append((price / 10) % 10);
        } else {
            builder.append(price / 100).append(".").append((price / 10) % 10).append(price % 10);
        }
        return builder.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Skipped on the first resume. Later, only a pending success event (pay_suc or
        // get_for_free, which leave isFirstRefresh set) triggers a redraw from HSApplication's
        // cached info, for example on returning from HSVipBuySuc.
        if (!isFirstResume && isFirstRefresh) {
            refreshVipInfo(HSApplication.getVipInfo());
        }
        isFirstResume = false;
    }

    /**
     * Events are delivered on the main thread because every case touches views. The intent is
     * built up front, but only the two success cases start it; unknown messages do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(String message) {
        Intent intent = new Intent(this, HSVipBuySuc.class);
        switch (message) {
            case "vip_info_load_failed":
                loadError();
                break;
            case "pay_suc":
                loadFinish();
                isFirstRefresh = true;
                intent.putExtra("from", "buy");
                // Only a paid purchase reports the card-driven launch, and the flag is then
                // cleared so a second purchase on this screen reports false.
                intent.putExtra("fromMain", isFromMain);
                startActivity(intent);
                isFromMain = false;
                break;
            case "get_for_free":
                loadFinish();
                isFirstRefresh = true;
                intent.putExtra("from", "free");
                startActivity(intent);
                break;
            case "normal_refresh":
                loadFinish();
                // Set and then cleared again by refreshVipInfo, so a plain refresh does not
                // trigger the onResume redraw.
                isFirstRefresh = true;
                refreshVipInfo(HSApplication.getVipInfo());
                break;
            case "pay_suc_load_start":
                loadStart();
                break;
            case "pay_err":
                ToastUtil.show(this.getString(R.string.pay_error), R.mipmap.fail_icon);
                break;
            case "user_cancel_pay":
                ToastUtil.show(this.getString(R.string.already_cancel_pay), R.mipmap.fail_icon);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }
}
