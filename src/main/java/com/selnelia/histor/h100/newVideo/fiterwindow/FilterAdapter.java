/*
 * Base adapter for one filter column; the subclass supplies the option texts and stores the chosen
 * index. The options are fetched once, in the constructor, so they stay fixed for the adapter's
 * life. Each bind compares the row with getSelectPosition to pick its colours. A tap stores the
 * new index, redraws every row so the old choice loses its highlight, then calls the listener.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;

import java.util.List;

/**
 * One column of the video filter (length, year, month): the subclass gives the options and where
 * the chosen one is kept; a tap chooses the option, redraws and tells the listener.
 */
public abstract class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnClickListener {
        void OnClick(int position);
    }

    protected final Context context;
    protected final List<String> list;
    private OnClickListener onClickListener;

    public FilterAdapter(Context context) {
        this.context = context;
        // getList runs inside this constructor, before the subclass's own field initialisers, so
        // it must not depend on them.
        this.list = getList();
    }

    abstract List<String> getList();

    abstract int getSelectPosition();

    abstract void setSelectPosition(int position);

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_filter, parent, false);
        TextView tvItem = (TextView) view.findViewById(R.id.tv_filter_item);
        return new ViewHolder(view, tvItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvItem.setText(list.get(position));
        boolean selected = position == getSelectPosition();
        holder.tvItem.setBackgroundResource(selected ? R.color.FFF5F7FA : R.color.white);
        holder.tvItem.setTextColor(context.getResources().getColor(selected ? R.color.ff51a3ff : R.color.ff444444));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when tapped rather than captured at bind, so it stays correct
            // after rows shift.
            int p = holder.getAdapterPosition();
            setSelectPosition(p);
            notifyDataSetChanged();
            if (onClickListener != null) {
                onClickListener.OnClick(p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
