/*
 * Binds disk records to rows of a vertical list, with a divider above the first external disk.
 * getView reuses rows through a ViewHolder stored in the view tag. It decides the divider, takes
 * the name from StringUtil.getWDiskName and hands icon choice to setIcon. It then branches on the
 * status: mounted rows show capacity, usage and an arrow image, ejecting rows show a text in place
 * of the arrow, and any other status shows an unrecognized message with no bar.
 * firstExternalDiskPosition is state shared across getView calls, and notifyDataSetChanged resets
 * it so each rebind finds the divider row again.
 */
package com.selnelia.histor.ui.adapters.w100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HSWDeviceDiskListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<HSDiskList.DiskListBean> mData;
    /**
     * Reassigned in every getView call; setIcon reads it, so setIcon must run only after the
     * holder for the current row is set.
     */
    ViewHolder mViewHolder;
    public ArrayList<String> pathsList = new ArrayList<>();
    /**
     * A value of -1 means not yet found; the first external row that getView binds after a reset
     * claims it, so the value depends on which external row is bound first.
     */
    private int firstExternalDiskPosition=-1;//第一个外接硬盘的位置，第一个外接硬盘需要一条分隔线
    public HSWDeviceDiskListAdapter(Context context, List<HSDiskList.DiskListBean> data) {
        super();
        this.mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The overridden notifyDataSetChanged clears the divider marker before the rebind.
     */
    public void refresh(List<HSDiskList.DiskListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        firstExternalDiskPosition=-1;
        super.notifyDataSetChanged();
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
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.disk_list_item, parent, false);
            mViewHolder.dividerView=convertView.findViewById(R.id.divider);
            mViewHolder.mDiskIcon = (ImageView) convertView.findViewById(R.id.disk_icon);
            mViewHolder.mDiskName = (TextView) convertView.findViewById(R.id.disk_name);
            mViewHolder.mDiskType = (TextView) convertView.findViewById(R.id.disk_type);
            mViewHolder.mDiskCapacity = (TextView) convertView.findViewById(R.id.disk_capacity);
            mViewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
            mViewHolder.tvMoreOperate = (TextView) convertView.findViewById(R.id.tvMoreOperate);
            mViewHolder.imgMoreOperate = (ImageView) convertView.findViewById(R.id.imgMoreOperate);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        HSDiskList.DiskListBean diskListBean = mData.get(position);
        //1 外接硬盘 external_disk 为1     0 为本地硬盘
        if (diskListBean.getExternal_disk()==1){
            //第一次进来||已经为第一个外接硬盘了
           if(firstExternalDiskPosition==-1|| position==firstExternalDiskPosition){
               // Example: local disks at 0 and 1 and external disks at 2 and 3. Binding row 2
               // stores 2 and shows the divider, row 3 fails both tests and hides it, and
               // rebinding row 2 later keeps it.
               firstExternalDiskPosition=position;
               mViewHolder.dividerView.setVisibility(View.VISIBLE);
           }else {
               mViewHolder.dividerView.setVisibility(View.GONE);
           }
        }else {
            // Local rows set the divider to GONE explicitly because a reused row may have shown
            // it.
            mViewHolder.dividerView.setVisibility(View.GONE);
        }
        mViewHolder.mDiskName.setText(StringUtil.getWDiskName(mContext,diskListBean));
        mViewHolder.mDiskType.setVisibility(View.GONE);//不显示
        setIcon(diskListBean);
        String status = diskListBean.getStatus();
        // The status must not be null: setIcon above and the umounting test below both call equals
        // on it.
        if ("mounted".equals(status)) {
            mViewHolder.tvMoreOperate.setVisibility(View.GONE);
            mViewHolder.imgMoreOperate.setVisibility(View.VISIBLE);
            mViewHolder.imgMoreOperate.setImageResource(R.mipmap.cg_back_nor);
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.C444444));
            mViewHolder.mProgress.setVisibility(View.VISIBLE);
            mViewHolder.mDiskCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed())
                    + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
            if (diskListBean.getTotal_space() != 0) {
                // Example: used 3 of a total of 4 gives 0.75, shown as 75; the zero check keeps
                // the division from running on an empty total.
                float v = diskListBean.getUsed() / (float) diskListBean.getTotal_space();
                int round = Math.round(v * 100);
                mViewHolder.mProgress.setProgress(round);
            }
        } else if (status.equals("umounting")) {
            // When ejecting, the text label takes the arrow's place and the name turns light grey,
            // while the capacity and the bar stay visible.
            mViewHolder.tvMoreOperate.setVisibility(View.VISIBLE);
            mViewHolder.imgMoreOperate.setVisibility(View.GONE);
            mViewHolder.tvMoreOperate.setText(mContext.getString(R.string.ejecting));
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
            mViewHolder.mDiskType.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
            mViewHolder.mProgress.setVisibility(View.VISIBLE);
            mViewHolder.mDiskCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed())
                    + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
            if (diskListBean.getTotal_space() != 0) {
                float v = diskListBean.getUsed() / (float) diskListBean.getTotal_space();
                int round = Math.round(v * 100);
                mViewHolder.mProgress.setProgress(round);
            }
        } else {
            // An unrecognized disk puts the message in the capacity slot and hides the bar.
            mViewHolder.tvMoreOperate.setVisibility(View.GONE);
            mViewHolder.imgMoreOperate.setVisibility(View.VISIBLE);
            mViewHolder.imgMoreOperate.setImageResource(R.mipmap.cg_back_nor);
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
            mViewHolder.mDiskCapacity.setText(mContext.getString(R.string.fail_recognized));
            mViewHolder.mProgress.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Picks the image from the external flag, status and type: a flag of 0 gets the SSD image,
     * normal when mounted and abnormal otherwise, while any other flag maps sd, udisk_a and
     * udisk_b to the SD, USB 2 and USB 3 images in the same two states. Type matching is
     * case-sensitive, and a type outside those three leaves the image view untouched.
     */
    private void setIcon(HSDiskList.DiskListBean diskListBean){
        String disk_type=diskListBean.getDisk_type();
        int isExternalDisk = diskListBean.getExternal_disk();
        String status =diskListBean.getStatus();
        if (isExternalDisk==0){
            if (status.equals("mounted")){
                mViewHolder.mDiskIcon.setImageResource(R.mipmap.w100_ssd_def);
            }else {
                mViewHolder.mDiskIcon.setImageResource(R.mipmap.w100_ssd_abn);
            }
        }else {
            if (status.equals("mounted")){
                if (disk_type.equals("sd")){
                    mViewHolder.mDiskIcon.setImageResource(R.mipmap.sd_def);
                }else if (disk_type.equals("udisk_a")){
                    mViewHolder.mDiskIcon.setImageResource(R.mipmap.usb_2_def);
                }else if (disk_type.equals("udisk_b")){
                    mViewHolder.mDiskIcon.setImageResource(R.mipmap.usb_3_def);
                }
            }else {
                if (disk_type.equals("sd")){
                    mViewHolder.mDiskIcon.setImageResource(R.mipmap.sd_abn);
                }else if (disk_type.equals("udisk_a")){
                    mViewHolder.mDiskIcon.setImageResource(R.mipmap.usb_2_abn);
                }else if (disk_type.equals("udisk_b")){
                    mViewHolder.mDiskIcon.setImageResource(R.mipmap.usb_3_abn);
                }
            }
        }
    }

    /**
     * Caches the eight child views of one row, including the divider and both more-operation
     * views.
     */
    private class ViewHolder {
        View dividerView;
        ImageView mDiskIcon;
        TextView mDiskName;
        TextView mDiskType;
        TextView mDiskCapacity;
        ProgressBar mProgress;
        TextView tvMoreOperate;
        ImageView imgMoreOperate;
    }
}
