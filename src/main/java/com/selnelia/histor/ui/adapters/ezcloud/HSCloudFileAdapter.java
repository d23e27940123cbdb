/*
 * Shows a list of maps as ListView rows. On each getView it reads every field by key and checks
 * its type before showing it. The adapter keeps the caller's list itself, so changes to it show
 * once the caller notifies the ListView. The edit flag is fixed when the adapter is built, so a
 * new adapter is needed to show or hide the check marks.
 */
package com.selnelia.histor.ui.adapters.ezcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.List;
import java.util.Map;

/**
 * Cloud folder entries as ListView rows, each a map with "name", "image" (icon id), "time",
 * "size" and "isSelected" (as the contacts restore screen builds them).
 */
public class HSCloudFileAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Map<String, Object>> mData;
    private final boolean isEdit;

    public HSCloudFileAdapter(Context context, List<Map<String, Object>> data, boolean edit) {
        mContext = context;
        mData = data;
        isEdit = edit;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row skips inflation, but its child views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_file, parent, false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_cloud_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_cloud_name);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_cloud_time);
        TextView tvSize = (TextView) convertView.findViewById(R.id.tv_cloud_size);
        ImageView ivChoice = (ImageView) convertView.findViewById(R.id.iv_cloud_choice);
        Map<String, Object> map = mData.get(position);
        // String.valueOf accepts a name of any type.
        tvName.setText(String.valueOf(map.get("name")));
        Object image = map.get("image");
        // Only an Integer is taken as an icon resource id. Any other value leaves the icon as the
        // row already shows it.
        if (image instanceof Integer) {
            ivIcon.setImageResource((Integer) image);
        }
        Object time = map.get("time");
        // Time and size are shown only when they are stored as Long. Any other type, or no value,
        // gives empty text; for example, a size stored as an Integer shows nothing.
        tvTime.setText(time instanceof Long ? ToolUtils.dataTransferForW100((Long) time, "yyyy-MM-dd HH:mm:ss") : "");
        Object size = map.get("size");
        tvSize.setText(size instanceof Long ? HSFileUtil.formatFromSizeByByte((Long) size) : "");
        ivChoice.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // A missing or non-Boolean "isSelected" counts as unselected.
        ivChoice.setImageResource(Boolean.TRUE.equals(map.get("isSelected"))
                ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
        return convertView;
    }
}
