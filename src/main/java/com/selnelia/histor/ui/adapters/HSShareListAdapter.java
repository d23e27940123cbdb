/*
 * Keeps its own list of share entries, filled from ShareListBean pages, and shows each entry's
 * name in one row.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.ShareListBean;

import java.util.ArrayList;
import java.util.List;

/** The shared items of the share lists, one row per entry; pages are added as they load. */
public class HSShareListAdapter extends RecyclerView.Adapter<HSShareListAdapter.Holder> {

    private final Context mContext;
    /**
     * Owned by the adapter; pages are copied into it, while getData hands out this same list.
     */
    private final List<ShareListBean.ListBean> mData = new ArrayList<>();

    public HSShareListAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the rows with this page. */
    public void setData(ShareListBean bean) {
        mData.clear();
        // Clearing first and then appending reuses addData's notify, so one refresh covers both
        // steps; a null page leaves the rows empty.
        addData(bean);
    }

    /** Appends a further page. */
    public void addData(ShareListBean bean) {
        // A null page or a null page list adds nothing, but the adapter still notifies.
        if (bean != null && bean.getList() != null) {
            mData.addAll(bean.getList());
        }
        notifyDataSetChanged();
    }

    public List<ShareListBean.ListBean> getData() {
        return mData;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share_list, parent, false);
        return new Holder(view, (TextView) view.findViewById(R.id.tv_share_name));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.tvName.setText(mData.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;

        Holder(View itemView, TextView tvName) {
            super(itemView);
            this.tvName = tvName;
        }
    }
}
