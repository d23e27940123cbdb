/*
 * Binds a list of file items to chooser rows. The static bind and Holder here are also used by
 * HSFileAdapter and HSSelectH100Adapter, so a change to this row layout or to bind affects all
 * three.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.ToolUtils;

import java.util.List;

/**
 * The phone's folders and files in the "choose location" screen: icon, name and time per row.
 * The click listener gets the row view (the screen reads its adapter position).
 */
public class HSSelectLocalAdapter extends RecyclerView.Adapter<HSSelectLocalAdapter.Holder> {

    private final Context mContext;
    /**
     * The caller's list, not copied; getItemCount treats null as empty.
     */
    private final List<HSFileItemForOperation> mItems;
    private View.OnClickListener clickListener;

    public HSSelectLocalAdapter(Context context, List<HSFileItemForOperation> items, boolean isEdit, boolean isSelectLocation) {
        mContext = context;
        mItems = items;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_location, parent, false);
        return new Holder(view, (ImageView) view.findViewById(R.id.iv_select_icon),
                (TextView) view.findViewById(R.id.tv_select_name), (TextView) view.findViewById(R.id.tv_select_time));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder, mItems.get(position).getFileItem());
        // Set on every bind because holders are recycled.
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * Sets all three views on each call, so nothing from a recycled row survives.
     */
    static void bind(Holder holder, HSFileItem item) {
        holder.tvName.setText(item.getFileName());
        // The modify date goes to ToolUtils.dataTransferForW100 with a pattern giving
        // year-month-day and 24-hour time.
        holder.tvTime.setText(ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        // Folders always get the folder icon; files get an icon chosen by extension through
        // HSApplication.getFileIconId.
        holder.ivIcon.setImageResource(item.isDirectory() ? R.mipmap.folder : HSApplication.getFileIconId(item.getExtraName()));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Fields are package-private, so only adapters in this package can bind through it.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;
        final TextView tvTime;

        Holder(View itemView, ImageView ivIcon, TextView tvName, TextView tvTime) {
            super(itemView);
            this.ivIcon = ivIcon;
            this.tvName = tvName;
            this.tvTime = tvTime;
        }
    }
}
