/*
 * Shows a list of VIP card offers in a RecyclerView, with one row per CardInfo built from a single
 * layout. Each row shows a title, a price remark, an optional corner badge and a formatted price.
 * The adapter keeps its own copy of the offer list, filled by setData, and a selected index,
 * curPosition, that marks one row as selected when it is bound. Every row shares the single click
 * listener passed in, so the caller has to work out which row was tapped from the clicked view.
 */
package com.selnelia.histor.vip;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.vip.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardInfoAdapter extends RecyclerView.Adapter {
    /**
     * Holds the adapter's own list; setData copies items into it instead of keeping the caller's
     * list.
     */
    private List<CardInfo> cardInfos = new ArrayList<>();
    private Context context;
    /**
     * -1 means no row is selected, because no adapter position ever equals it.
     */
    private int curPosition = -1;
    private View.OnClickListener onClickListener;
    CardInfoAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Clears first, so a null or empty list leaves the adapter empty; the full refresh then
     * rebinds every visible row.
     */
    public void setData(List<CardInfo> list) {
        cardInfos.clear();
        if (list!=null && list.size()>0) {
            cardInfos.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getCurPosition() {
        return curPosition;
    }

    /**
     * Only stores the index; rows show the new selection when they are next bound, for example
     * after setData.
     */
    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    /**
     * Returns the internal list itself, so changes made through it show only after the adapter is
     * notified.
     */
    public List<CardInfo> getData() {
        return cardInfos;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BuyPolicyHolder holder = new BuyPolicyHolder(LayoutInflater.from(context).inflate(R.layout.vip_card_info_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BuyPolicyHolder) {
            // Both values are set on every bind because recycled rows keep the state of the item
            // they showed before.
            holder.itemView.setOnClickListener(onClickListener);
            holder.itemView.setSelected(position==curPosition);
            // Icon type 1 shows the badge and its image with the badge title; any other value
            // hides both with INVISIBLE, which keeps their space in the layout.
            if (cardInfos.get(position).getCardIconType()==1) {
                ((BuyPolicyHolder) holder).leftCorner.setVisibility(View.VISIBLE);
                ((BuyPolicyHolder) holder).leftTopImage.setVisibility(View.VISIBLE);
                ((BuyPolicyHolder) holder).leftCorner.setText(cardInfos.get(position).getCardIconTitle());
            } else {
                ((BuyPolicyHolder) holder).leftCorner.setVisibility(View.INVISIBLE);
                ((BuyPolicyHolder) holder).leftTopImage.setVisibility(View.INVISIBLE);
            }
            ((BuyPolicyHolder) holder).title.setText(cardInfos.get(position).getCardTitle());
            ((BuyPolicyHolder) holder).remark.setText(cardInfos.get(position).getCardPriceRemark());
            // The price is in hundredths of a yuan. Zero shows the free label at 30sp with 4dp of
            // top padding, and a positive price shows a yuan amount at 38sp with the padding
            // reset. A negative price sets no text, size or padding.
            int cardPrice = cardInfos.get(position).getCardPrice();
            if (cardPrice==0) {
                ((BuyPolicyHolder) holder).price.setText(R.string.free);
                ((BuyPolicyHolder) holder).price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
                ((BuyPolicyHolder) holder).price.setPadding(0, DensityUtil.dip2px(context, 4f),0,0);
            } else if (cardPrice>0){
                ((BuyPolicyHolder) holder).price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38f);
                ((BuyPolicyHolder) holder).price.setPadding(0, 0,0,0);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("¥");
                // Whole amounts drop the decimals, and a trailing zero digit is trimmed: 1000
                // gives ¥10, 1990 gives ¥19.9, 1999 gives ¥19.99 and 1905 gives ¥19.05.
                if (cardPrice % 100 == 0)
                    builder.append(String.valueOf(cardPrice / 100));
                else {
                    int yushu = cardPrice%10;
                    if(yushu==0)    builder.append(String.valueOf(cardPrice / 100)).append(".").append(String.valueOf(cardPrice / 10 % 10));
                    else    builder.append(String.valueOf(cardPrice / 100)).append(".").append(String.valueOf(cardPrice / 10 % 10)).append(String.valueOf(cardPrice%10));
                }
                // Shrinks only the first character, the currency sign, to 16sp, while the digits
                // keep the 38sp text size.
                builder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(context, 16f)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((BuyPolicyHolder) holder).price.setText(builder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cardInfos.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    private class BuyPolicyHolder extends RecyclerView.ViewHolder {
        public TextView leftCorner;
        public ImageView choice;
        public ImageView leftTopImage;
        public TextView title;
        public TextView price;
        public TextView remark;

        BuyPolicyHolder(@NonNull View itemView) {
            super(itemView);
            leftCorner = itemView.findViewById(R.id.left_top_corner);
            leftTopImage = itemView.findViewById(R.id.left_top_corner_image);
            choice = itemView.findViewById(R.id.choice);
            title = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            remark = itemView.findViewById(R.id.remark);
        }
    }
}
