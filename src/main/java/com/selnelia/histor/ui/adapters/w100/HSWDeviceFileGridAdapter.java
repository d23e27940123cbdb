/*
 * Shows the same file set and edit state as the list adapter it extends, but as grid cells that
 * have no time or size. The icon still goes through showIcon, so its choice stays in one place.
 * Data changes through the inherited refresh, and this class adds a two-argument form of it.
 */
package com.selnelia.histor.ui.adapters.w100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemSet;

/** Files of a device folder as GridView cells: type icon and name, a check mark in edit mode. */
public class HSWDeviceFileGridAdapter extends HSWDeviceFileListAdapter {

    public HSWDeviceFileGridAdapter(Context context, HSFileItemSet data, boolean edit) {
        super(context, data, edit);
    }

    /**
     * Passes false for reset. The parent's refresh does not read that flag, so both forms redraw
     * the same way.
     */
    public void refresh(HSFileItemSet data, boolean edit) {
        refresh(data, edit, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_file_grid, parent, false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_grid_file_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_grid_file_name);
        ImageView ivChoice = (ImageView) convertView.findViewById(R.id.iv_grid_file_choice);
        // Each entry of the set wraps an HSFileItem, which getFileItem takes out.
        HSFileItem item = mData.getFileItems().get(position).getFileItem();
        tvName.setText(item.getFileName());
        ivChoice.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The check image is set even when it is hidden, so it is already right when edit mode
        // shows it.
        ivChoice.setImageResource(item.isSelected() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
        showIcon(ivIcon, item);
        return convertView;
    }
}
