/*
 * Binds parallel icon and name arrays to grid cells, one cell per index.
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

/** The device page's category grid: an icon with its name per cell. */
public class HSGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] mIcons;
    private final String[] mNames;

    public HSGridViewAdapter(Context context, int[] icons, String[] names) {
        mContext = context;
        mIcons = icons;
        mNames = names;
    }

    @Override
    public int getCount() {
        // Uses the shorter array's length, so a surplus entry in either array is never shown and
        // never indexed.
        return Math.min(mIcons.length, mNames.length);
    }

    @Override
    public Object getItem(int position) {
        // Returns the name; the icon is reachable only through the array.
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, but its two views are looked up on every bind because no
        // holder is kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_category, parent, false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_grid_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_grid_name);
        ivIcon.setImageResource(mIcons[position]);
        tvName.setText(mNames[position]);
        return convertView;
    }
}
