/*
 * Adapts a list of file items to ListView rows by reusing HSSelectLocalAdapter's row layout,
 * Holder and bind, so these rows look the same as that chooser's RecyclerView rows.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;

import java.util.List;

/** The phone's folders and files as ListView rows (icon, name, time), for choosing an upload path. */
public class HSFileAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list, held as given and not copied; getCount treats null as empty, so no row is
     * ever requested from it.
     */
    private final List<HSFileItemForOperation> mItems;

    public HSFileAdapter(Context context, List<HSFileItemForOperation> items, boolean isEdit, boolean isSelectLocation) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The Holder is built once per inflated row and kept in the view's tag, so a recycled
        // convertView skips the three findViewById lookups and only rebinds the item at this
        // position.
        HSSelectLocalAdapter.Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_location, parent, false);
            holder = new HSSelectLocalAdapter.Holder(convertView, (ImageView) convertView.findViewById(R.id.iv_select_icon),
                    (TextView) convertView.findViewById(R.id.tv_select_name), (TextView) convertView.findViewById(R.id.tv_select_time));
            convertView.setTag(holder);
        } else {
            holder = (HSSelectLocalAdapter.Holder) convertView.getTag();
        }
        HSSelectLocalAdapter.bind(holder, mItems.get(position).getFileItem());
        return convertView;
    }
}
