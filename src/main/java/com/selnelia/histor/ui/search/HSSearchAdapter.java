/*
 * Shows search results as rows built from a list of HSFileItem. An item whose header id is 1 gets
 * a title row showing its type, and any other item gets a file row with the shared click listener
 * on its root view. RecyclerView's payload bind passes the item and its payloads to the holder's
 * bindHolder. The list is kept by reference, so callers change it and then notify the adapter.
 */
package com.selnelia.histor.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;

import java.util.List;

public class HSSearchAdapter extends RecyclerView
        .Adapter<MyViewHolder> {

    private List<HSFileItem> files;
    private Context mContext;
    private View.OnClickListener clickListener;
    private int title;

    public HSSearchAdapter(Context context, List<HSFileItem> files) {
        mContext = context;
        this.files = files;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The click listener is read only when a file row is created, so set it before the first
     * layout. A later call to either setter does not reach rows that already exist.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        // viewType is the item's header id from getItemViewType, and only the value 1 picks the
        // title layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_device_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
            view.setOnClickListener(clickListener);
            holder = new SearchViewHodler(view, mContext);
        }
        return holder;
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, which does all the
     * binding.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        // An empty payloads list asks for a full bind, and a non-empty one asks for a partial
        // refresh. The holder decides what each means.
        holder.bindHolder(files.get(position), payloads);
    }

    @Override
    public int getItemViewType(int position) {
        return files.get(position).getHeaderId();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    /**
     * Does the same thing as setOnItemClickListener.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void onItemClick(List<HSFileItem> files, int position, int requestCode);
    }

    /**
     * Header row that shows the item's type text in a single TextView.
     */
    class TitleViewHolder extends MyViewHolder {
        private TextView tvTitile;

        public TitleViewHolder(View view) {
            super(view);
            tvTitile = (TextView) view.findViewById(R.id.tvTitile);
        }

        @Override
        public void bindHolder(HSFileItem fileItem, List<Object> payloads) {
            tvTitile.setText(fileItem.getType());
        }
    }
}
