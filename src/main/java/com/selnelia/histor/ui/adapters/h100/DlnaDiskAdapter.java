/*
 * Feeds a ListView-style widget with disk rows. Each row shows a name built by StringUtil and an
 * icon picked from the disk's DLNA status. Rows reuse convertView through a tagged ViewHolder.
 * Each bind attaches three click handlers again, for the select icon, the pre icon and the whole
 * row, and each passes the row position to the single onItemClickListener. setList swaps the list
 * without notifying, so the caller must refresh the widget.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.utils.StringUtil;

import java.util.List;

/**
 * Constructor:
 *
 * @param context 传context
 * @param mList   传DLNA的磁盘列表
 */
public class DlnaDiskAdapter extends BaseAdapter {
    private Context context;
    private List<HSH100DiskList.DiskListBean> mList;
    private LayoutInflater inflater;

    public void setList(List<HSH100DiskList.DiskListBean> list) {
        mList = list;
    }

    public DlnaDiskAdapter(Context context, List<HSH100DiskList.DiskListBean> diskList) {
        this.context = context;
        mList = diskList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item if the list changes.
        return position;
    }

    ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row, so it is inflated and its holder tagged. Otherwise
        // the holder in the tag is reused and findViewById is skipped.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dlna_disk_list_item, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            holder.iv_pre = convertView.findViewById(R.id.iv_pre);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HSH100DiskList.DiskListBean diskListBean = mList.get(position);
        // The name text comes wholly from StringUtil using the CUSTOM_PANWEI style.
        String allDiskName = StringUtil.getAllDiskName(diskListBean, StringUtil.DISK_NAME_TYPE.CUSTOM_PANWEI);
        holder.tv_name.setText(allDiskName);

        int DLNAStatus = diskListBean.getDLNA();
        // Status 0 and any value outside 0 to 2 show sel_uncheck, 1 shows check_nor and 2 shows
        // sel_check. A status of 5, for example, falls to default and looks the same as 0.
        switch (DLNAStatus) {
            case 0:
                holder.iv_selected.setImageResource(R.mipmap.sel_uncheck);
                break;
            case 1:
                holder.iv_selected.setImageResource(R.mipmap.check_nor);
                break;
            case 2:
                holder.iv_selected.setImageResource(R.mipmap.sel_check);
                break;
            default:
                holder.iv_selected.setImageResource(R.mipmap.sel_uncheck);
                break;
        }

        // Listeners are set again on each bind so a reused view reports its current position, not
        // the one it was created for. A click before setOnItemClickListener is called throws
        // NullPointerException.
        holder.iv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onSelectClick(position);
            }
        });

        holder.iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onPreClick(position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private ImageView iv_selected;
        private ImageView iv_pre;
    }

    /**
     * The one receiver for all three click kinds; null until setOnItemClickListener is called.
     */
    private onItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(int position);

        void onSelectClick(int position);

        void onPreClick(int position);
    }
}
