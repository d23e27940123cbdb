/*
 * Binds the entries of an HSFileItemSet to the chooser's location rows through
 * HSSelectLocalAdapter's layout, Holder and bind.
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
import com.selnelia.histor.bean.HSFileItemSet;

/**
 * The device's folders and files in the "choose location" screen (same rows as
 * HSSelectLocalAdapter), over the screen's live file set.
 */
public class HSSelectH100Adapter extends RecyclerView.Adapter<HSSelectLocalAdapter.Holder> {

    private final Context mContext;
    /**
     * Held by reference; getFileItems is read on every count and bind, so the screen's changes to
     * the set appear once it notifies the adapter.
     */
    private final HSFileItemSet mData;
    private View.OnClickListener clickListener;

    public HSSelectH100Adapter(Context context, HSFileItemSet data, boolean isEdit, boolean isSelectLocation) {
        mContext = context;
        mData = data;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public HSSelectLocalAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_location, parent, false);
        return new HSSelectLocalAdapter.Holder(view, (ImageView) view.findViewById(R.id.iv_select_icon),
                (TextView) view.findViewById(R.id.tv_select_name), (TextView) view.findViewById(R.id.tv_select_time));
    }

    @Override
    public void onBindViewHolder(HSSelectLocalAdapter.Holder holder, int position) {
        HSSelectLocalAdapter.bind(holder, mData.getFileItems().get(position).getFileItem());
        // The same listener goes on every row and receives the row view, so it must map that view
        // back to a position itself.
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return mData.getFileItems().size();
    }
}
