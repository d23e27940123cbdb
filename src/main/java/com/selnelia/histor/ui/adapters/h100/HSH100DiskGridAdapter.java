/*
 * Grid adapter that turns a list of disk beans into cards, each half the screen width less 80
 * pixels. getView reuses rows through a ViewHolder kept in the view tag. It takes the label from
 * the disk name, type or path, and picks an icon from the upper-cased type. It then styles the
 * card by status: mounted shows grey text with used/total and a fill percentage, umounting shows
 * an ejecting label, and any other status shows a not-recognised label with zero capacity. refresh
 * swaps in a new list and redraws.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.HSFileUtil;

import java.util.ArrayList;
import java.util.List;

public class HSH100DiskGridAdapter extends BaseAdapter {

    private List<HSH100DiskList.DiskListBean> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holder of the row currently being bound; getView overwrites it on every call, so it only
     * means something inside that call.
     */
    ViewHolder mViewHolder;
    public ArrayList<String> pathsList = new ArrayList<>();

    public HSH100DiskGridAdapter(Context context, List<HSH100DiskList.DiskListBean> mData) {
        this.mContext = context;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself as the data source, then asks the grid to redraw from it.
     */
    public void refresh(List<HSH100DiskList.DiskListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and searched for its children; the holder goes into the tag
        // so a recycled row skips the findViewById calls.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.disk_grid_item, parent, false);
            mViewHolder.mDiskIcon = (ImageView) convertView.findViewById(R.id.disk_icon);
            mViewHolder.mDiskName = (TextView) convertView.findViewById(R.id.disk_name);
            mViewHolder.mDiskType = (TextView) convertView.findViewById(R.id.disk_type);
            mViewHolder.mDiskCapacity = (TextView) convertView.findViewById(R.id.disk_capacity);
            mViewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        HSH100DiskList.DiskListBean diskListBean = mData.get(position);
        // Cell width is recomputed on every bind: for a 1080-pixel-wide screen, (1080 - 80) / 2 =
        // 500 pixels, with the height wrapping the content.
        int itemWidth = (getScreenWidth() - 80) / 2;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(param);
        String diskName = diskListBean.getDisk_name();
        // Upper-casing lets the type checks below match whatever case arrives; a null type throws
        // NullPointerException here.
        String type = diskListBean.getDisk_type().toUpperCase();
        // With no name, an SSD uses the localized SSD string and any other disk shows the last
        // path segment upper-cased, so /mnt/usb/sda1 gives SDA1; a path without a slash is shown
        // whole, because lastIndexOf returns -1.
        if (diskName == null || diskName.length() == 0) {
            if (type.equals("SSD")) {
                mViewHolder.mDiskName.setText(HSApplication.mContext.getString(R.string.w100_ssd));
            } else {
                String diskPath = diskListBean.getDisk_path();
                String suffix = diskPath.substring(diskPath.lastIndexOf("/") + 1,
                        diskPath.length()).toUpperCase();
                mViewHolder.mDiskName.setText(suffix);
            }
        } else {
            mViewHolder.mDiskName.setText(diskName);
        }
        // UDISK must be tested before DISK, since any UDISK type also contains DISK; unmatched
        // types clear the icon background with resource 0.
        if (type.equals("SSD")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.ssd);
        } else if (type.equals("SD")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.sd);
        } else if (type.contains("UDISK")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.external_usb);
        } else if (type.contains("DISK")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.disk);
        } else {
            mViewHolder.mDiskIcon.setBackgroundResource(0);
        }
        mViewHolder.mDiskType.setText("(" + type + ")");
        String status = diskListBean.getStatus();
        // Calling equals on the literal lets a null status fall through to the last branch instead
        // of throwing.
        if ("mounted".equals(status)){
            mViewHolder.mDiskName.setTextColor(Color.GRAY);
            mViewHolder.mDiskType.setTextColor(Color.GRAY);
            mViewHolder.mDiskCapacity.setTextColor(Color.GRAY);
            convertView.setBackgroundResource(R.drawable.shape_corner);
            mViewHolder.mDiskCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed())+"/"+
                    HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
            // Fill percentage is used over total, rounded: 30 used of 120 total gives 0.25, so 25.
            // A zero total skips the division and shows 0.
            if (diskListBean.getTotal_space() != 0){
                float used = diskListBean.getUsed();
                float storageSpace = diskListBean.getTotal_space();
                float f = (used/storageSpace);
                int progress = Math.round(100*f);
                mViewHolder.mProgress.setProgress(progress);
            } else {
                mViewHolder.mProgress.setProgress(0);
            }
        }else if ("umounting".equals(status)){
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskType.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskCapacity.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            convertView.setBackgroundResource(R.drawable.shape_gray_corner);
            mViewHolder.mDiskCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed())+"/"+
                    HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
            if (diskListBean.getTotal_space() != 0){
                float used = diskListBean.getUsed();
                float storageSpace = diskListBean.getTotal_space();
                float f = (used/storageSpace);
                int progress = Math.round(100*f);
                mViewHolder.mProgress.setProgress(progress);
            }
            mViewHolder.mDiskName.setText(mContext.getString(R.string.ejecting));
        }else{
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskType.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskCapacity.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            convertView.setBackgroundResource(R.drawable.shape_gray_corner);
            mViewHolder.mDiskCapacity.setText("0.0 B/0.0 B");
            mViewHolder.mProgress.setProgress(0);
            mViewHolder.mDiskName.setText(mContext.getString(R.string.fail_recognized));
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mDiskIcon;
        TextView mDiskName;
        TextView mDiskType;
        TextView mDiskCapacity;
        ProgressBar mProgress;
    }

    /**
     * Pixel width of the default display, read through the application context's window manager.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

}
