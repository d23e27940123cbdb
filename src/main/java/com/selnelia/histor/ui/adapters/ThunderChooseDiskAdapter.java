/*
 * Shows a list of disks in a RecyclerView, one row per disk, with its name, a type label and its
 * free space. setData replaces the whole list and redraws it. A click on any row goes to one
 * shared listener, and each holder reads that listener when it is constructed, so the listener has
 * to be set before rows are created. The selected position and the selected view are stored here
 * only so that callers can set and read them.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ThunderChooseDiskAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter owns this list: setData copies entries into it, so later changes to the caller's
     * list do not appear until setData is called again.
     */
    private List<HSH100DiskList.DiskListBean> diskListBeans = new ArrayList<>();
    private View.OnClickListener onClickListener;
    /**
     * -1 stands for no selection until setItemSelected is called.
     */
    private int selected = -1;
    private View curSelect;

    public ThunderChooseDiskAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is cleared, then refilled, then notifyDataSetChanged rebinds every visible row. A
     * null argument makes addAll throw after the old entries have already been removed.
     */
    public void setData(List<HSH100DiskList.DiskListBean> diskListBeanList) {
        this.diskListBeans.clear();
        this.diskListBeans.addAll(diskListBeanList);
        notifyDataSetChanged();
    }

    /**
     * Holders attach the listener once, in their constructor, so holders created before this call
     * keep the listener that was set earlier, or null.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setSelectView(View view) {
        this.curSelect = view;
    }

    public View getCurSelect() {
        return curSelect;
    }
    public void setItemSelected(int selected) {
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and passing the
        // parent still lets the row's layout params be applied.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.thunder_disk_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            myHolder.diskName.setText(StringUtil.getAllDiskName(diskListBeans.get(position), StringUtil.DISK_NAME_TYPE.CUSTOM));
            int diskType = -1;
            // Maps disk_type to a code from 0 to 4, and any other value leaves -1, which hides the
            // label below. For example, "sd" gives 2, which shows the SD card string. A null
            // disk_type would throw in this string switch.
            switch (diskListBeans.get(position).getDisk_type()) {
                case "disk_a": {
                    diskType = 0;
                    break;
                }
                case "disk_b": {
                    diskType = 1;
                    break;
                }
                case "sd": {
                    diskType = 2;
                    break;
                }
                case "udisk_a": {
                    diskType = 3;
                    break;
                }
                case "udisk_b": {
                    diskType = 4;
                    break;
                }
            }

            switch (diskType) {
                case 0:
                    myHolder.diskType.setVisibility(View.VISIBLE);
                    // On H90 and H101 devices both disk slots share one NAS label. On other
                    // devices they read as disk 1 and disk 2.
                    if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device())
                        myHolder.diskType.setText(R.string.nas_disk);
                    else
                        myHolder.diskType.setText(R.string.disk1);
                    break;
                case 1:
                    myHolder.diskType.setVisibility(View.VISIBLE);
                    if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device())
                        myHolder.diskType.setText(R.string.nas_disk);
                    else
                        myHolder.diskType.setText(R.string.disk2);
                    break;
                case 2:
                    myHolder.diskType.setVisibility(View.VISIBLE);
                    myHolder.diskType.setText(R.string.sd_card);
                    break;
                case 3:
                    myHolder.diskType.setVisibility(View.VISIBLE);
                    myHolder.diskType.setText(R.string.usb_2);
                    break;
                case 4:
                    myHolder.diskType.setVisibility(View.VISIBLE);
                    myHolder.diskType.setText(R.string.usb_3);
                    break;
                default:
                    // The label is hidden explicitly rather than left alone, because a recycled
                    // row may still show a label from an earlier disk.
                    myHolder.diskType.setVisibility(View.GONE);
                    break;
            }
            // With zero total space the size view is cleared.
            if (diskListBeans.get(position).getTotal_space() != 0) {
                long totalSpace = diskListBeans.get(position).getTotal_space();
                long used = diskListBeans.get(position).getUsed();
                // Free space is total minus used, formatted and then inserted into the
                // thunder_useful_space string. For example, a total of 1000 and used of 400 pass
                // 600 to formatFromSize.
                myHolder.diskSize.setText(String.format(context.getString(R.string.thunder_useful_space), HSFileUtil.formatFromSize(totalSpace - used)));

            } else {
                // The size is set to empty rather than skipped, so a reused row does not keep
                // another disk's size.
                myHolder.diskSize.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return diskListBeans.size();
    }

    /**
     * This is an inner class rather than a static one, so its constructor can read the adapter's
     * onClickListener.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView diskName;
        @BindView(R.id.tvDiskType)
        TextView diskType;
        @BindView(R.id.tv_size)
        TextView diskSize;
        @BindView(R.id.ivStatus)
        ImageView choosed;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Every row gets the same listener, so the handler receives the clicked view and has
            // to work out which disk it is from that view.
            itemView.setOnClickListener(onClickListener);
            itemView.setClickable(true);
        }
    }
}
