/*
 * Shows a list of VIP rights as rows, each with a rounded icon loaded by Glide and a remark text.
 * setData replaces the adapter's own list and refreshes every row. Every row uses the single
 * layout vip_right_layout and is bound through VipRightViewHolder.
 */
package com.selnelia.histor.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.RoundCornersTransformation;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.vip.bean.VipRight;

import java.util.ArrayList;
import java.util.List;

public class VipRightAdapter extends RecyclerView.Adapter {
    /**
     * This is the adapter's own copy and is never null, so getItemCount and binding work before
     * any data arrives.
     */
    private List<VipRight> rights = new ArrayList<>();
    private Context  context;

    public VipRightAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given entries; null or an empty list just leaves the list cleared.
     * notifyDataSetChanged redraws every row, since no finer change is tracked.
     */
    public void setData(List<VipRight> rights){
        this.rights.clear();
        if (rights != null&&rights.size()>0){
            this.rights.addAll(rights);
        }
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VipRightViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_right_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns VipRightViewHolder, so this check passes for every
        // row.
        if (holder instanceof VipRightViewHolder){
            ((VipRightViewHolder) holder).textView.setText(rights.get(position).getRightsRemark());
            // The icon shows the vip_right_normal placeholder while loading, is center-cropped,
            // and gets all corners rounded by 8 dp converted to pixels with DensityUtil.
            Glide.with(context)
                    .load(rights.get(position).getRightsIconUrl())
                    .placeholder(R.mipmap.vip_right_normal)
                    .centerCrop()
                    .bitmapTransform(new CenterCrop(context),new RoundCornersTransformation(context, DensityUtil.dip2px(context,8), RoundCornersTransformation.CornerType.ALL))
                    .into(((VipRightViewHolder) holder).imageView);
        }
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    /**
     * Looks up the icon and name views once per row, so binding does not search the layout again.
     */
    private class VipRightViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        VipRightViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.vip_right_pic);
            textView = (TextView) itemView.findViewById(R.id.vip_right_name);
        }
    }
}
