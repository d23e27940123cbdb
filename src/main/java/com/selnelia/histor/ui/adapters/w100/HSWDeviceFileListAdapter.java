/*
 * Shows a device folder as ListView rows, drawn from an HSFileItemSet that the adapter keeps.
 * refresh swaps the set and the edit flag, then asks the ListView to redraw. getView reads each
 * row's item straight from the current set. Selection flags the browser changes on those items
 * therefore show on the next redraw. The icon is chosen in showIcon, which the grid and USB-disk
 * adapters rely on to supply their own icons.
 */
package com.selnelia.histor.ui.adapters.w100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToolUtils;

/**
 * Files of a device folder as ListView rows: type icon, name, time, size, and a check box in edit
 * mode. Reads the browser's live file set.
 */
public class HSWDeviceFileListAdapter extends BaseAdapter {

    protected final Context mContext;
    /**
     * The set is the one the caller passes in, and null means an empty list.
     */
    protected HSFileItemSet mData;
    protected boolean isEdit;

    public HSWDeviceFileListAdapter(Context context, HSFileItemSet data, boolean edit) {
        mContext = context;
        mData = data;
        isEdit = edit;
    }

    /** New data and edit state; {@code reset} is the browsers' "list reloaded" flag. */
    public void refresh(HSFileItemSet data, boolean edit, boolean reset) {
        mData = data;
        isEdit = edit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null set gives zero rows, so the ListView asks for no views.
        return mData == null ? 0 : mData.getFileItems().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the wrapper entry, not the HSFileItem that getView takes out of it.
        return mData.getFileItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated. A reused row has its views looked up again and every field
        // set anew.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_file_list, parent, false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_file_name);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_file_time);
        TextView tvSize = (TextView) convertView.findViewById(R.id.tv_file_size);
        ImageView ivChoice = (ImageView) convertView.findViewById(R.id.iv_file_choice);
        HSFileItem item = mData.getFileItems().get(position).getFileItem();
        tvName.setText(item.getFileName());
        tvTime.setText(ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        // Folders show no size.
        tvSize.setText(item.isDirectory() ? "" : HSFileUtil.formatFromSizeByByte(item.getFileSize()));
        ivChoice.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        ivChoice.setImageResource(item.isSelected() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
        showIcon(ivIcon, item);
        return convertView;
    }

    protected void showIcon(ImageView ivIcon, HSFileItem item) {
        // Folders get the folder icon. Any other item gets the icon HSApplication maps to its
        // extension name.
        ivIcon.setImageResource(item.isDirectory() ? R.mipmap.folder : HSApplication.getFileIconId(item.getExtraName()));
    }
}
